/*
 * Asks whether the user is a single parent and saves the yes/no answer through the shared
 * getting-started update endpoint. onAttach reads the step index from the host activity, and
 * initViews fills the shared yes/no layout with it. If an answer is already stored, initViews may
 * jump straight to the completion screen. onClick records the choice in answer, posts it only when
 * it differs from the value in YesUApp.dataService, and moves on without waiting for the reply.
 * responseListener checks the server status and, on success, writes answer back into dataService.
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

public class FragmentIndependentSingleParent extends Fragment implements
		View.OnClickListener {
/**
 * Set in onAttach, before any view exists, and shown in the txtNumber view by initViews.
 */
int stepNumber=0;
	private LinkEnabledTextView questionView;
	private TextView titleView; 
	private TextView yesButton; 
	private TextView noButton; 

	private CustomProgressBar progressBar;
	private FragmentFamilyInfoTaskComplete taskCompleteFragment;

	/**
	 * Tag passed to ApiTask.execute and checked again in both listener callbacks; a response
	 * carrying any other request code is dropped.
	 */
	private int requestId = 1;
	/**
	 * -1 until a button is clicked, then 1 for yes or 2 for no, the same codes getSingleParent
	 * returns; buildRequestJson and onResponse both read this field, so onResponse stores
	 * whichever answer was clicked last.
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
		// The cast requires the host to be a MissionsFragmentActivity; any other host throws
		// ClassCastException here.
		stepNumber= ((MissionsFragmentActivity)getActivity()).getCurrentIndex();
	}
	
	

	private void initViews() {
		
		TextView txtStepNumber=(TextView)getView().findViewById(R.id.txtNumber);
		txtStepNumber.setText(stepNumber+"");
		questionView = (LinkEnabledTextView) getView().findViewById(R.id.txtQuestion);
		titleView = (TextView) getView().findViewById(R.id.txtTitle);
		TextView txtNumber=(TextView)getView().findViewById(R.id.txtNumber);
		yesButton = (TextView) getView().findViewById(R.id.btnYes);
		yesButton.setOnClickListener(this);
		noButton = (TextView) getView().findViewById(R.id.btnNo);
		noButton.setOnClickListener(this);

		questionView
				.setText("Are you a single parent?");
		questionView.enableLinks();
		titleView.setText("Single Parent");
		
		progressBar = (CustomProgressBar) getView().findViewById(
				R.id.goalProgress);
		// Fixed progress value for this step; the parent-graduate screen uses 72 and the military
		// screen 0.
		updateProgress(90);
		
		// A stored 1 or 2 means the question was already answered, so the completion screen opens
		// at once unless FragmentOverviewFamilyInfo.getProgressState() returns 3; a stored 0 keeps
		// the question on screen.
		if(FragmentOverviewFamilyInfo.getProgressState() != 3 && (YesUApp.dataService.getSingleParent() == 1 || YesUApp.dataService.getSingleParent() == 2)) {
			taskCompleteFragment = new FragmentFamilyInfoTaskComplete();
			taskCompleteFragment.setParentInfoRequired(false);
			((MissionsFragmentActivity) getActivity()).showFragment(
					taskCompleteFragment, true, String.valueOf(2131111));

		}
		
				
	}

	private void updateProgress(final int progressValue) {
		// The Handler binds to the calling thread's looper, so the animation runs in a later
		// message rather than inside initViews.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressBar.animateProgress(progressValue);
			}
		});
	}

	/**
	 * Builds the body from the current answer and sends it asynchronously with no progress
	 * indicator; the outcome comes back through responseListener.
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
			// With answer still -1, the AreYouSingleParent key is left out of the body entirely.
			if (answer == 1) {
				jsonInput.put("AreYouSingleParent", true);
			} else if (answer == 2) {
				jsonInput.put("AreYouSingleParent", false);
			}
			// Task3RateValue is always sent as an empty string, and a successful reply sets the
			// local task-3 rate to 0 to match.
			jsonInput.put("Task3RateValue", "");

		} catch (JSONException e) {
			// The exception is only logged, so a partly filled object is still returned and sent.
			e.printStackTrace();
		}
		return jsonInput;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnYes:
			answer = 1;
			// The request is skipped when 1 is already stored, but navigation below still happens,
			// so picking the same answer again just moves forward.
			if (YesUApp.dataService.getSingleParent() != 1) {
				submitAnswer();
			}
			// Navigation does not wait for the server; the completion screen opens even if the
			// update later fails, and the failure then shows only as a toast.
			taskCompleteFragment = new FragmentFamilyInfoTaskComplete();
			taskCompleteFragment.setParentInfoRequired(false);
			((MissionsFragmentActivity) getActivity()).showFragment(
					taskCompleteFragment, true, String.valueOf(2131111));
			break;

		case R.id.btnNo:
			answer = 2;
			if (YesUApp.dataService.getSingleParent() != 2) {
				submitAnswer();
			}
			taskCompleteFragment = new FragmentFamilyInfoTaskComplete();
			taskCompleteFragment.setParentInfoRequired(false);
			((MissionsFragmentActivity) getActivity()).showFragment(
					taskCompleteFragment, true, String.valueOf(2131111));
			
			break;

		default:
			break;
		}

	}

	/**
	 * Highlights the stored choice each time the screen resumes; a stored 0 leaves both buttons as
	 * the layout draws them.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(YesUApp.dataService.getSingleParent() == 1) {
			yesButton.setBackgroundResource(R.drawable.bg_green_selected);
		} else if(YesUApp.dataService.getSingleParent() == 2) {
			noButton.setBackgroundResource(R.drawable.bg_red_selected);
		}
	}

	/**
	 * Runs on every start, not only the first, so the host's fragment id and header are set again
	 * whenever this screen starts.
	 */
	@Override
	public void onStart() {
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(21332);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}

	/**
	 * processResponse filters and parses the raw reply; onResponse acts on a NetworkResponse and
	 * treats null as a silent failure.
	 */
	private ResponseProcessor responseListener = new ResponseProcessor() {

		@Override
		public NetworkResponse processResponse(NetworkResponse response) {
			// A reply with another request code becomes null; one already marked unsuccessful
			// passes through without parsing.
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
			// With no body there is nothing to parse, so a new unsuccessful response is returned
			// and nothing from the original is carried over.
			if (response == null || response.getResultString() == null) {
				response = new NetworkResponse();
				response.setSuccess(false);
				return response;
			}
			try {
				JSONObject jsonResponse = new JSONObject(
						response.getResultString());
				// Expects UpdateGettingStartedResult containing resultStatus; if either object is
				// missing, getJSONObject throws and the catch below marks the response
				// unsuccessful.
				JSONObject updatedGettingStareted = jsonResponse
						.getJSONObject("UpdateGettingStartedResult");
				JSONObject resultStatus = updatedGettingStareted
						.getJSONObject("resultStatus");
				// optInt yields 0 when Status is missing or not numeric, so only an explicit 1
				// counts as success, and any other value shows StatusMessage.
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
			// Failures stop here; a null response from a mismatched request code produces no
			// toast.
			if (response == null || !response.isSuccess()) {
				CommonUtils.dismissProgressDialog();
				if (response != null) CommonUtils.showToast(response.getDispMessage(), getActivity());
				return;
			}
			if (response.getRequestCode() == requestId) {
				// success
				YesUApp.dataService.setSingleParent(answer);
				YesUApp.dataService.setTask3Rate(0);
			}
		}

	};
}
