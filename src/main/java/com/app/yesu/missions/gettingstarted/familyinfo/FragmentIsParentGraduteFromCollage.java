/*
 * Asks whether either parent graduated from college, saves the yes/no answer through the shared
 * update endpoint, and then routes by the stored dependent status. initViews fills the shared
 * yes/no layout with the step number captured in onAttach. onClick sets answer and posts it only
 * when it differs from getParentGraduatedCollege. It then calls openNextScreen without waiting for
 * the reply. responseListener validates the server status and, on success, saves the answer and
 * clears the stored single-parent answer and task-3 rate.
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

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentIsParentGraduteFromCollage extends Fragment implements
		View.OnClickListener {
	int stepNumber=0;
	private LinkEnabledTextView questionView;
	private TextView titleView; 
	private TextView numberView;
	private TextView yesButton; 
	private TextView noButton; 

	private CustomProgressBar progressBar;

	/**
	 * Tag sent with the request and compared in both listener callbacks to discard replies with
	 * any other code.
	 */
	private int requestId = 1;
	/**
	 * -1 until a button is clicked, then 1 for yes or 2 for no, matching the codes stored by
	 * setParentGraduatedCollege.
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
		// Requires a MissionsFragmentActivity host; any other host throws ClassCastException on
		// this cast.
		stepNumber= ((MissionsFragmentActivity)getActivity()).getCurrentIndex();
	}
	

	private void initViews() {
		
		questionView = (LinkEnabledTextView) getView().findViewById(R.id.txtQuestion);
		titleView = (TextView) getView().findViewById(R.id.txtTitle);
		numberView=(TextView)getView().findViewById(R.id.txtNumber);
		yesButton = (TextView) getView().findViewById(R.id.btnYes);
		yesButton.setOnClickListener(this);
		noButton = (TextView) getView().findViewById(R.id.btnNo);
		noButton.setOnClickListener(this);

		questionView
				.setText("Have either of your parents graduated from college?");
		questionView.enableLinks();
		// stepNumber was captured in onAttach, which runs before onActivityCreated calls
		// initViews, so the value is ready here.
		numberView.setText(stepNumber+"");
		titleView.setText("Student Situation");
		
		progressBar = (CustomProgressBar) getView().findViewById(
				R.id.goalProgress);
		// Fixed progress value for this question, between the military screen's 0 and the
		// single-parent screen's 90.
		updateProgress(72);
				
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
	 * Sends the body built from the current answer in the background without a progress indicator;
	 * the result arrives in responseListener.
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
			// If answer is still -1, the IsParentGraduateFromCollage key is omitted.
			if (answer == 1) {
				jsonInput.put("IsParentGraduateFromCollage", true);
			} else if (answer == 2) {
				jsonInput.put("IsParentGraduateFromCollage", false);
			}
			// StudentIncome and Task3RateValue are always sent as empty strings alongside the
			// answer.
			jsonInput.put("StudentIncome", "");
			jsonInput.put("Task3RateValue", "");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonInput;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnYes:
			answer = 1;
			// No request is made when 1 is already stored, yet openNextScreen still runs, so
			// re-picking the same answer just moves on.
			if (YesUApp.dataService.getParentGraduatedCollege() != 1) {
				submitAnswer();
			}
			// Navigation happens at once, before the server replies, so a failed update only shows
			// a toast after this screen is replaced.
			openNextScreen();
			break;

		case R.id.btnNo:
			answer = 2;
			if (YesUApp.dataService.getParentGraduatedCollege() != 2) {
				submitAnswer();
			}
			openNextScreen();
			break;

		default:
			break;
		}

	}

	/**
	 * Routes on the stored dependent status: 2 opens the independent-student income question and 1
	 * the dependent family income question; any other value, such as the 0 the military screen can
	 * store, leaves this screen in place.
	 */
	public void openNextScreen() {
		if (YesUApp.dataService.getDependentStatus() == 2) {
			((MissionsFragmentActivity) getActivity()).showFragment(
					new FragmentInDependentStudentIncome(), true,
					String.valueOf(2132));

		} else if (YesUApp.dataService.getDependentStatus() == 1) {
			((MissionsFragmentActivity) getActivity()).showFragment(
					new FragmentDependentFamilyIncome(), true,
					String.valueOf(21311));

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks the stored choice each time the screen resumes; with 0 stored, neither button is
		// highlighted.
		if(YesUApp.dataService.getParentGraduatedCollege() == 1) {
			yesButton.setBackgroundResource(R.drawable.bg_green_selected);
		} else if(YesUApp.dataService.getParentGraduatedCollege() == 2) {
			noButton.setBackgroundResource(R.drawable.bg_red_selected);
		}
	}

	@Override
	public void onStart() {
		// Uses the same fragment id that FragmentMiletryEducationBenifits sets in its onStart.
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(21333);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}

	private ResponseProcessor responseListener = new ResponseProcessor() {

		@Override
		public NetworkResponse processResponse(NetworkResponse response) {
			// Replies for other request codes become null, and transport failures pass through
			// unparsed.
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
			// With no body, a new unsuccessful response is returned without copying anything from
			// the original.
			if (response == null || response.getResultString() == null) {
				response = new NetworkResponse();
				response.setSuccess(false);
				return response;
			}
			try {
				JSONObject jsonResponse = new JSONObject(
						response.getResultString());
				// A missing UpdateGettingStartedResult or resultStatus object throws here and is
				// turned into the Json Exception message below.
				JSONObject updatedGettingStareted = jsonResponse
						.getJSONObject("UpdateGettingStartedResult");
				JSONObject resultStatus = updatedGettingStareted
						.getJSONObject("resultStatus");
				// A missing or non-numeric Status reads as 0, so only an explicit 1 is treated as
				// success.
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
			// A null response produces no toast because there is no message to show.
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
					YesUApp.dataService.setParentGraduatedCollege(1);
				} else if (answer == 2) {
					YesUApp.dataService.setParentGraduatedCollege(2);
				}
				// Resets the single-parent answer to 0, so FragmentIndependentSingleParent, whose
				// initViews skips ahead only on 1 or 2, asks that question again.
				YesUApp.dataService.setSingleParent(0);
				YesUApp.dataService.setTask3Rate(0);
			}
		}

	};
}
