/*
 * Asks about military service, posts the yes/no answer, and routes to the next question. A yes
 * always leads to FragmentMiletryStudentArmedForce. A no goes through navigateNext, which compares
 * the stored birth date with cutoffDate to choose between FragmentCheckDependency and
 * FragmentIsParentGraduteFromCollage. The same comparison decides DependentStatusID in the request
 * and the dependent status saved on success. The request sends many other answers empty, so a
 * successful reply also resets the matching dataService fields to 0.
 */
package com.app.yesu.missions.gettingstarted.familyinfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.ui.CustomProgressBar;
import com.app.yesu.ui.LinkEnabledTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMiletryEducationBenifits extends Fragment implements
		View.OnClickListener {

	private LinkEnabledTextView questionView;
	private TextView titleView;
	private TextView numberView;
	private TextView yesButton;
	private TextView noButton;

	private CustomProgressBar progressBar;

	/**
	 * compareDates parses this with the dd/MM/yyyy pattern, so the day comes first and
	 * single-digit fields are accepted.
	 */
	String cutoffDate = "1/1/1994";
	/**
	 * Tag sent with the request; replies with another request code are dropped in processResponse.
	 */
	private int requestId = 1;
	/**
	 * -1 until a button is clicked, then 1 for yes or 2 for no, the codes
	 * getEligibleForMilitaryEducation returns.
	 */
	private int answer = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_family_info_not_sure, null);
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		initViews();

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	private void initViews() {
		questionView = (LinkEnabledTextView) getView().findViewById(
				R.id.txtQuestion);
		titleView = (TextView) getView().findViewById(R.id.txtTitle);
		numberView = (TextView) getView().findViewById(R.id.txtNumber);

		yesButton = (TextView) getView().findViewById(R.id.btnYes);
		yesButton.setOnClickListener(this);
		noButton = (TextView) getView().findViewById(R.id.btnNo);
		noButton.setOnClickListener(this);

		questionView
				.setText("Did you, your parent, or spouse serve in the military after 9/11/2001? If so, you may be eligible for Military Education Benefits!");
		questionView.enableLinks();
		// The step number is fixed at 1 here, while the other family-info screens show the host's
		// current index.
		numberView.setText("1");
		titleView.setText("VA Benefits Questions");

		progressBar = (CustomProgressBar) getView().findViewById(
				R.id.goalProgress);
		// Progress starts at 0 on this screen; the later questions show 72 and 90.
		updateProgress(0);

	}

	private void updateProgress(final int progressValue) {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressBar.animateProgress(progressValue);
			}
		});
	}

	/**
	 * Posts the body built from answer in the background without a progress indicator;
	 * responseListener receives the result.
	 */
	private void submitAnswer() {
		ApiTask apiTask = new ApiTask(getActivity());
		apiTask.setResponseProcessor(responseListener);
		apiTask.setShowProgress(false);
		ApiRequests apiRequests = new ApiRequests();
		apiTask.setRequestBody(buildRequestJson().toString());
		apiTask.execute(apiRequests.getServiceUrl() + apiRequests.getUpdateGettingStartedUrl(), String.valueOf(requestId));
	}

	private JSONObject buildRequestJson() {
		JSONObject jsonInput = new JSONObject();
		try {
			jsonInput.put("UserID", YesUApp.preferenceHelper.getString("userId")
					+ "");
			jsonInput.put("UserToken",
					YesUApp.preferenceHelper.getString("userToken"));
			
			// If answer is still -1, the IsEligibleForMilitaryEducationBenefits key is left out.
			if (answer == 1) {
				jsonInput.put("IsEligibleForMilitaryEducationBenefits", true);
			} else if (answer == 2) {
				jsonInput.put("IsEligibleForMilitaryEducationBenefits", false);
			}
			
			// Reformats the stored birth date from MM/dd/yyyy HH:mm:ss into dd/MM/yyyy, the
			// pattern compareDates parses.
			String dateOfBirth = CommonUtils.convertDateFormat(YesUApp.preferenceHelper.getString("date_of_birth"), "MM/dd/yyyy HH:mm:ss", "dd/MM/yyyy");
			int result =  compareDates(dateOfBirth, cutoffDate);
			// For example, a birth date one day before cutoffDate gives 2, so DependentStatusID is
			// sent as 2; the same day, a later day or an unparsable date gives 3, and the field is
			// sent empty.
			if(result == 2) {
				jsonInput.put("DependentStatusID", 2);
			} else {
				jsonInput.put("DependentStatusID", "");
			}

			// The remaining answers are sent empty. On success, onResponse resets the local
			// statuses to 0 to match.
			jsonInput.put("StudentIncome", "");
			jsonInput.put("Task3RateValue", "");
			jsonInput.put("AreYouSingleParent", "");
			jsonInput.put("IsMarried", "");
			jsonInput.put("IsWorkingOnMastersDegree", "");
			jsonInput.put("IsActiveDutyArmedForces", "");
			jsonInput.put("WasInFosterCareAfterAge13", "");
			jsonInput.put("AreEmancipatedMinor", "");
			jsonInput.put("IsSomeoneOtherThanParentGuardian", "");
			jsonInput.put("IsHomeless", "");
			jsonInput.put("IsStudentInUSArmedForce", "");
			jsonInput.put("IsParentInUSArmedForce", "");
			jsonInput.put("DidStudentServeActiveDuty", "");
			jsonInput.put("DoesStudentDisabilityRating", "");
			jsonInput.put("HasUserViewedEligibleForMilitaryVideo", "");
			jsonInput.put("HasUserViewedNotEligibleForMilitaryVideo", "");
			jsonInput.put("DidParentServeActiveDuty", "");
			jsonInput.put("IsParentOnActiveDutyOrTransferDone", "");
			jsonInput.put("HasUserViewedEligibleToTransferVideo", "");

		} catch (JSONException e) {
			// The exception is only logged, so whatever keys were added before it are still sent.
			e.printStackTrace();
		}
		return jsonInput;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnYes:
			answer = 1;
			// Skips the request when 1 is already stored; the screen change below happens either
			// way.
			if (YesUApp.dataService.getEligibleForMilitaryEducation() != 1) {
				submitAnswer();
			}
			((MissionsFragmentActivity) getActivity()).showFragment(
					new FragmentMiletryStudentArmedForce(), true,
					String.valueOf(21333));
			break;

		case R.id.btnNo:
			answer = 2;
			if (YesUApp.dataService.getEligibleForMilitaryEducation() != 2) {
				submitAnswer();
			}
			// A no answer is routed by birth date, while a yes always goes to the armed-forces
			// question regardless of it.
			navigateNext();
			
			break;

		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Highlights the stored answer on each resume; a stored 0 leaves both buttons unmarked.
		if(YesUApp.dataService.getEligibleForMilitaryEducation() == 1) {
			yesButton.setBackgroundResource(R.drawable.bg_green_selected);
		} else if(YesUApp.dataService.getEligibleForMilitaryEducation() == 2) {
			noButton.setBackgroundResource(R.drawable.bg_red_selected);
		}
	}

	/**
	 * Reads the raw stored birth date; when CommonUtils.isEmpty reports it empty, the dependency
	 * check opens without any date comparison.
	 */
	private void navigateNext() {
		String dateOfBirth = YesUApp.preferenceHelper.getString("date_of_birth");
		if(CommonUtils.isEmpty(dateOfBirth)) {
			((MissionsFragmentActivity) getActivity()).showFragment(new FragmentCheckDependency(), true, String.valueOf(2131));
		} else {
			int result = compareDates(CommonUtils.convertDateFormat(
					dateOfBirth, "MM/dd/yyyy HH:mm:ss", "dd/MM/yyyy"),
					cutoffDate);
			// compareDates returns only 2 or 3, so one of these two branches always runs.
			if (result == 3) {
				((MissionsFragmentActivity) getActivity()).showFragment(
						new FragmentCheckDependency(), true,
						String.valueOf(2131));

			} else if (result == 2) {

				((MissionsFragmentActivity) getActivity()) .showFragment(new FragmentIsParentGraduteFromCollage(),
								true,
								String.valueOf(21333));
			}
	
		}
	}
	
	
	
	
	
	public int compareDates(String dateOfBirth, String cutoffDate) { // 2 if dateOfBirth is before cutoffDate, otherwise 3
		int status = 3;
		// Both strings are parsed with this one pattern. The three tests together hold only when
		// dateOfBirth falls strictly before cutoffDate, so an equal date stays 3. A ParseException
		// from either string is logged and also leaves 3.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		try {
			if (!sdf.parse(dateOfBirth).equals(sdf.parse(cutoffDate))
					&& !sdf.parse(dateOfBirth).after(sdf.parse(cutoffDate))
					&& sdf.parse(dateOfBirth).before(sdf.parse(cutoffDate))) {
				status = 2;
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		return status;
	}

	@Override
	public void onStart() {
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(21333);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}

	private ResponseProcessor responseListener = new ResponseProcessor() {

		@Override
		public NetworkResponse processResponse(NetworkResponse response) {
			// Replies for other request codes are dropped as null; transport failures pass through
			// without parsing.
			if (response.getRequestCode() == requestId) {
				if (response.isSuccess()) {
					response = parseResponse(response);
				}
			} else {
				response = null;
			}
			return response;
		}

		private NetworkResponse parseResponse(NetworkResponse response) {
			// With no body, a fresh unsuccessful response is returned and nothing from the
			// original is kept.
			if (response == null || response.getResultString() == null) {
				response = new NetworkResponse();
				response.setSuccess(false);
				return response;
			}
			try {
				JSONObject jsonResponse = new JSONObject(
						response.getResultString());
				// A missing UpdateGettingStartedResult or resultStatus object throws and becomes
				// the Json Exception message.
				JSONObject updatedGettingStareted = jsonResponse
						.getJSONObject("UpdateGettingStartedResult");
				JSONObject resultStatus = updatedGettingStareted
						.getJSONObject("resultStatus");
				// optInt turns a missing or non-numeric Status into 0, so only an explicit 1
				// succeeds.
				int status = resultStatus.optInt("Status");
				if (status == 1) {
					response.setSuccess(true);
				} else {
					response.setDispMessage(resultStatus
							.optString("StatusMessage"));
					response.setSuccess(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				response.setDispMessage("Json Exception");
				response.setSuccess(false);
				return response;
			}
			return response;
		}

		@Override
		public void onResponse(NetworkResponse response) {
			// A null response, from a mismatched request code, ends here without a toast.
			if (response == null || !response.isSuccess()) {
				CommonUtils.dismissProgressDialog();
				if (response != null) {
					CommonUtils.showToast(response.getDispMessage(), getActivity());
				}
				return;
			}
			if (response.getRequestCode() == requestId) {
				// success

				if (answer == 1) {
					YesUApp.dataService.setEligibleForMilitaryEducation(1);
				} else if (answer == 2) {
					YesUApp.dataService.setEligibleForMilitaryEducation(2);
				}
				
				// Clears the stored military follow-up answers and video-viewed flags, since the
				// request sent them empty.
				YesUApp.dataService.setStudentServedActiveDuty(0);
				YesUApp.dataService.setStudentDisabilityRating(0);
				YesUApp.dataService.setParentServedActiveDuty(0); 
				YesUApp.dataService.setParentOnActiveDutyOrTransferDone(0); 
				YesUApp.dataService.setViewedTransferVideo(0);
				YesUApp.dataService.setViewedEligibleMilitaryVideo(0);
				YesUApp.dataService.setViewedNotEligibleMilitaryVideo(0);
				
				YesUApp.dataService.setStudentInArmedForces(0);
				YesUApp.dataService.setHomeless(0);
				
				// Repeats the birth-date comparison when the reply arrives: 2 stores dependent
				// status 2 and anything else stores 0, matching the DependentStatusID that was
				// sent.
				String dateOfBirth = CommonUtils.convertDateFormat(
						YesUApp.preferenceHelper.getString("date_of_birth"), "MM/dd/yyyy HH:mm:ss",
						"dd/MM/yyyy");
				if (compareDates(dateOfBirth, cutoffDate) == 2) {
					YesUApp.dataService.setDependentStatus(2);
				} else {
					// A stored 0 matches neither branch of openNextScreen in
					// FragmentIsParentGraduteFromCollage.
					YesUApp.dataService.setDependentStatus(0);
				}
				// Resets the rest of the family-info answers, including the single-parent answer
				// and task-3 rate, so those screens start unanswered.
				YesUApp.dataService.setSingleParent(0);
				YesUApp.dataService.setEmancipatedMinor(0);
				YesUApp.dataService.setFosterCareAfterAge13(0);
				YesUApp.dataService.setStudentIncome(0);
				YesUApp.dataService.setMarried(0);
				YesUApp.dataService.setWorkingOnMasters(0);
				YesUApp.dataService.setActiveDutyArmedForces(0);
				YesUApp.dataService.setSomeoneOtherThanParentGuardian(0);
				YesUApp.dataService.setParentInArmedForces(0);
				YesUApp.dataService.setTask3Rate(0);
				
			}
		}

	};
}
