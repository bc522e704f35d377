/*
 * Shows the "not eligible for military benefits" overlay step and decides where the mission goes
 * next from the stored date of birth. initViews fills the overlay text and image and animates the
 * goal bar to 24 once onActivityCreated has a view. Tapping Next sends an update unless the
 * not-eligible flag is already 1, then routes at once: an empty birth date, or one on or after
 * 1/1/1994, leads to FragmentCheckDependency, and an earlier one leads to
 * FragmentIsParentGraduteFromCollage. getDependencyStatus makes this split, and the request body
 * and the success handler reuse it to pick the dependent status they store.
 */
package com.app.yesu.missions.gettingstarted.familyinfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ApiTask;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.ui.CustomProgressBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMiletryEducationBenifitsNotAligibleVideo extends Fragment
		implements View.OnClickListener {
	/**
	 * Sent as the second execute argument; processResponse returns null for replies whose request
	 * code differs.
	 */
	private int requestId = 1;

	private CustomProgressBar goalProgress = null;
	private TextView descriptionText = null;
	private TextView titleText = null;
	private TextView nextText = null;

	int stepNumber = 0;
	/**
	 * Parsed with the same dd/MM/yyyy pattern as the converted birth date; the single-digit day
	 * and month still parse, as 1 January 1994.
	 */
	String referenceDate = "1/1/1994";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View viewHierarchy = inflater.inflate(
				R.layout.fragment_task_overlay, null);

		return viewHierarchy;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	private void initViews() {

		titleText = (TextView) getView().findViewById(R.id.txtTitle);
		titleText.setText("Not Eligible for Military Benefits");

		descriptionText = (TextView) getView().findViewById(R.id.txtDescription);
		nextText = (TextView) getView().findViewById(R.id.txtNext);
		nextText.setOnClickListener(this);
		descriptionText
				.setText("You are not eligible for Military Benefits. That’s okay, there are plenty of other forms of financial aid out there! Keep going, champ!");

		ImageView taskOverlayImage = (ImageView) getView().findViewById(R.id.imgTaskOverlay);
		taskOverlayImage
				.setImageResource(R.drawable.information_not_eligle);

		goalProgress = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
		postProgress(24);
	}

	private void postProgress(final int progess) {
		// new Handler() uses the main looper here, so the animation starts after initViews and
		// onActivityCreated have returned.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				goalProgress.animateProgress(progess);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.txtNext:

			// Only onResponse sets this flag to 1, after a successful update; routeNextScreen
			// still runs right away whether or not the update is sent or succeeds.
			if (YesUApp.dataService.getViewedNotEligibleMilitaryVideo() != 1) {
				submitUpdate();
			}

			routeNextScreen();
			break;

		default:
			break;
		}
	}

	private void routeNextScreen() {
		String dateOfBirth = YesUApp.preferenceHelper.getString("date_of_birth");
		
		// With no stored birth date the classification is skipped and the user goes straight to
		// the dependency check.
		if(CommonUtils.isEmpty(dateOfBirth))
		{
			((MissionsFragmentActivity) getActivity()).showFragment(
			new FragmentCheckDependency(), true,
			String.valueOf(2131));
		}
		else
		{
			// The stored value is in MM/dd/yyyy HH:mm:ss and is rewritten as dd/MM/yyyy before
			// comparison; for example 03/15/1990 00:00:00 becomes 15/03/1990, which is before the
			// cut-off and gives 2.
			int dependencyStatus = getDependencyStatus(CommonUtils.convertDateFormat(dateOfBirth,
					"MM/dd/yyyy HH:mm:ss",
					"dd/MM/yyyy"), referenceDate);

			
			// getDependencyStatus returns only 2 or 3, so one of these two branches always runs.
			if (dependencyStatus == 3) {
		
				((MissionsFragmentActivity) getActivity()).showFragment(
				new FragmentCheckDependency(), true,
				String.valueOf(2131));
			} else if (dependencyStatus == 2) {

				((MissionsFragmentActivity) getActivity()).showFragment(
						new FragmentIsParentGraduteFromCollage(), true,
						String.valueOf(21333));
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Runs before onActivityCreated; the cast requires a MissionsFragmentActivity host.
		stepNumber = ((MissionsFragmentActivity) getActivity()).getCurrentIndex();
	}

	@Override
	public void onStart() {
		// After the base call the host is told this screen's id is 21333 and its header is
		// refreshed for it.
		super.onStart();

		((MissionsFragmentActivity) getActivity()).setFragmentId(21333);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void submitUpdate() {
		ApiTask task = new ApiTask(getActivity());
		task.setResponseProcessor(listener);
		task.setShowProgress(false);
		ApiRequests requests = new ApiRequests();
		task.setRequestBody(buildRequestJson().toString());
		task.execute(new String[] { requests.getServiceUrl() + requests.getUpdateGettingStartedUrl(),String.valueOf(requestId) });
	}

	private JSONObject buildRequestJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserID", "" + YesUApp.preferenceHelper.getString("userId"));
			jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
			
			jsonObject.put("HasUserViewedNotEligibleForMilitaryVideo", true);

			String dateOfBirth = YesUApp.preferenceHelper.getString("date_of_birth");

			int dependencyStatus = getDependencyStatus(CommonUtils.convertDateFormat(dateOfBirth,
					"MM/dd/yyyy HH:mm:ss",
					"dd/MM/yyyy"), referenceDate);

			// Status 2 is sent as a number; in every other case the field is an empty string,
			// which onResponse matches by storing 0.
			if (dependencyStatus == 2) {
				jsonObject.put("DependentStatusID", 2);
			} else {
				jsonObject.put("DependentStatusID", "");
			}

			// The remaining answers are sent empty; the eligible-video and transfer fields cleared
			// by the eligible screen are left out of this body.
			jsonObject.put("StudentIncome", "");
			jsonObject.put("Task3RateValue", "");
			jsonObject.put("AreYouSingleParent", "");
			jsonObject.put("IsMarried", "");
			jsonObject.put("IsWorkingOnMastersDegree", "");
			jsonObject.put("IsActiveDutyArmedForces", "");
			jsonObject.put("WasInFosterCareAfterAge13", "");
			jsonObject.put("AreEmancipatedMinor", "");
			jsonObject.put("IsSomeoneOtherThanParentGuardian", "");
			jsonObject.put("IsHomeless", "");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	private ResponseProcessor listener = new ResponseProcessor() {
		@Override
		public NetworkResponse processResponse(NetworkResponse rawResponse) {
			if (rawResponse.getRequestCode() == requestId) {
				if (rawResponse.isSuccess()) {
					return parseResponse(rawResponse);
				}
				return rawResponse;
			}
			return null;
		}

		@Override
		public void onResponse(NetworkResponse processedResponse) {
			// Null means the reply carried another request code; only the dialog is dismissed
			// then.
			if (processedResponse == null || !processedResponse.isSuccess()) {
				CommonUtils.dismissProgressDialog();
				if (processedResponse != null) {
					CommonUtils.showToast(processedResponse.getDispMessage(),
							getActivity());
				}
			} else if (processedResponse.isSuccess()) {
				if (processedResponse.getRequestCode() == requestId) {
					YesUApp.dataService.setViewedNotEligibleMilitaryVideo(1);

					// The birth date is read again rather than reused from the request, so a date
					// changed between sending and the reply decides the stored status.
					String dateOfBirth = YesUApp.preferenceHelper.getString("date_of_birth");

					int dependencyStatus = getDependencyStatus(
							CommonUtils.convertDateFormat(dateOfBirth,
									"MM/dd/yyyy HH:mm:ss",
									"dd/MM/yyyy"),
							referenceDate);

					if (dependencyStatus == 2) {
						YesUApp.dataService.setDependentStatus(2);
					} else {
						YesUApp.dataService.setDependentStatus(0);
					}
					
					YesUApp.dataService.setStudentIncome(0);
					YesUApp.dataService.setTask3Rate(0);
					YesUApp.dataService.setSingleParent(0);
					YesUApp.dataService.setMarried(0);

					YesUApp.dataService.setWorkingOnMasters(0);
					YesUApp.dataService.setActiveDutyArmedForces(0);
					YesUApp.dataService.setFosterCareAfterAge13(0);
					YesUApp.dataService.setEmancipatedMinor(0);
					YesUApp.dataService.setSomeoneOtherThanParentGuardian(0);
					YesUApp.dataService.setHomeless(0);
				}
			}
		}

		private NetworkResponse parseResponse(NetworkResponse rawReponse) {
			// A missing body becomes a new failed response with no message set here.
			if (rawReponse == null || rawReponse.getResultString() == null) {
				rawReponse = new NetworkResponse();
				rawReponse.setSuccess(false);
				return rawReponse;
			}
			String response = rawReponse.getResultString();
			JSONObject wrapperObject = null;
			JSONObject jsonObject = null;
			try {
				// Status is nested under UpdateGettingStartedResult.resultStatus; a missing level
				// throws JSONException and fails with "Json Exception", while an absent Status
				// reads as 0 through optInt and fails with StatusMessage.
				wrapperObject = new JSONObject(response);
				jsonObject = wrapperObject
						.getJSONObject("UpdateGettingStartedResult");
				JSONObject jb = jsonObject.getJSONObject("resultStatus");
				int status =  jb
						.optInt("Status");
				if (status == 1) {
					rawReponse.setSuccess(true);
					return rawReponse;
				} else {
					String messsage = jb.optString("StatusMessage");
					rawReponse.setDispMessage(messsage);
					rawReponse.setSuccess(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				rawReponse.setDispMessage("Json Exception");
				rawReponse.setSuccess(false);
			}
			return rawReponse;
		}
	};

	// Returns 2 when the birth date lies before the reference date, otherwise 3
	public int getDependencyStatus(String dateOfBirth, String referenceDate) {

		// A ParseException from either date leaves this default, so an unreadable birth date
		// routes like a late one.
		int dependencyStatus = 3;
		java.text.SimpleDateFormat sdf = new SimpleDateFormat(
				"dd/MM/yyyy");

		try {
			// Example: 15/03/1990 reaches the before branch and gives 2, while 01/01/1994 matches
			// equals and 20/05/1995 matches after, both leaving 3. SimpleDateFormat is lenient by
			// default, so a day such as 32/01/1990 rolls over to 1 February instead of failing.
			if (sdf.parse(dateOfBirth).equals(sdf.parse(referenceDate))) {

			} else if (sdf.parse(dateOfBirth).after(sdf.parse(referenceDate))) {

			} else if (sdf.parse(dateOfBirth).before(sdf.parse(referenceDate))) {
				dependencyStatus = 2;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dependencyStatus;
	}
}
