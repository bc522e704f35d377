/*
 * Collects a Twitter ID and an Instagram ID for the personal info mission and sends them to the
 * getting-started update service. initViews runs from onActivityCreated and builds one "Social
 * Media" section with two single-line fields, tagged 1 for Twitter and 2 for Instagram. getAnswer
 * and setAnswer find those fields by tag, and onResume refills them from YesUApp.dataService. Done
 * validates the input, stores it in dataService, starts the request and at once opens a completion
 * screen picked by the stored immigration status. On a successful reply, responseListener resets
 * the task 2 rate and stores the IDs again.
 */
package com.app.yesu.missions.gettingstarted.personalinfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.ui.CustomButtonRegular;
import com.app.yesu.ui.CustomProgressBar;
import com.app.yesu.ui.CustomTextViewRegular;
import com.app.yesu.ui.CustomTextViewSemiBold;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSoicalMediaAccount extends Fragment implements
		View.OnClickListener {
	private CustomTextViewSemiBold titleText;
	private CustomTextViewSemiBold numberText;
	private CustomTextViewRegular questionText;
	private CustomButtonRegular laterButton;
	private CustomButtonRegular doneButton;
	/**
	 * Passed to ApiTask.execute as the request code; processResponse and onResponse only act on
	 * replies carrying this value.
	 */
	private int requestType = 1;
	private LinearLayout answersContainer;
	private CustomProgressBar progressBar;
	/**
	 * Both IDs are filled from the fields when Done is pressed and read later by buildRequestJson
	 * and onResponse, so they hold the values from the most recent Done tap.
	 */
	String twitterId;
	String instagramId;
	/**
	 * Read in onAttach from the activity's current index and shown as the step number by
	 * initViews, which runs later in onActivityCreated.
	 */
	int stepCount = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		stepCount = ((MissionsFragmentActivity) getActivity()).getCurrentIndex();
	}

	@Override
	public void onClick(View v) {
		Fragment fragment;
		switch (v.getId()) {
		case R.id.btnDone:
			// Tags 2 and 1 match the ones initViews gives the Instagram and Twitter fields; a tag
			// with no matching field yields an empty string.
			instagramId = getAnswer(2);
			twitterId = getAnswer(1);

			// A non-empty Twitter ID must start with @ and have something after it: "abc" and "@"
			// are rejected and "@abc" passes. An empty Twitter ID skips this check.
			if (!CommonUtils.isEmpty(twitterId)
					&& twitterId.length() > 0) {
				if (!String.valueOf(twitterId.charAt(0)).equals("@")) {
					CommonUtils.showMessage(
							"Enter in a valid Twitter ID including the @ sign. ",
							getActivity());
					return;
				}
				if (twitterId.length() == 1) {
					CommonUtils.showMessage(
							"Enter in a valid Twitter ID including the @ sign. ",
							getActivity());
					return;
				}
			}
			// At least one ID is required, so an Instagram ID alone with an empty Twitter field is
			// accepted.
			if (CommonUtils.isEmpty(instagramId)
					&& CommonUtils.isEmpty(twitterId)) {
				CommonUtils.showMessage("Please fill atleast one social media ID.",
						getActivity());
				return;
			}
			// Stored before the request so the fields refill from dataService if the user comes
			// back. onResponse stores the same values again on success.
			YesUApp.dataService.setInstagramId(instagramId);
			YesUApp.dataService.setTwitterId(twitterId);
			// The next screen is opened right after the request is started, without waiting for
			// onResponse, so a failure reported later appears as a message from responseListener.
			sendUpdateRequest();
			// Status 1 leads to FragmentPersonalInfoTaskCompleted, and any other stored value
			// leads to FragmentUnDocMissionCompleted.
			if (YesUApp.dataService.getImmigrationStatus() == 1) {
				fragment = new FragmentPersonalInfoTaskCompleted();
				((MissionsFragmentActivity) getActivity()).replaceFragment(
						fragment, true, String.valueOf(21211));
			}else{
				fragment = new FragmentUnDocMissionCompleted();
				((MissionsFragmentActivity) getActivity()).replaceFragment(
						fragment, true, String.valueOf(21211));
			}
			
			
			break;
		case R.id.btnLater:
			// Later adds a calendar event and leaves this screen open; nothing is stored or sent.
			CommonUtils.addCalendarEvent(getActivity(),
					"[Social Media]Add Social Media");
			break;

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_template_inputtext,
				null);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// setAnswer skips empty values, so text the user typed is not wiped when dataService holds
		// nothing for that field.
		setAnswer(2, YesUApp.dataService.getInstagramId()); // Instagram
		setAnswer(1, YesUApp.dataService.getTwitterId()); // Twitter
	}

	@Override
	public void onStart() {
		super.onStart();
		((MissionsFragmentActivity) getActivity())
				.setFragmentId(212123);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}

	private void initViews() {
		numberText = (CustomTextViewSemiBold) getView().findViewById(
				R.id.txtNumber);
		titleText = (CustomTextViewSemiBold) getView().findViewById(
				R.id.txtTitle);
		answersContainer = (LinearLayout) getView().findViewById(R.id.content);
		titleText.setText("Add Social Media");
		numberText.setText("" + stepCount);
		questionText = (CustomTextViewRegular) getView().findViewById(
				R.id.txtQuestion);
		laterButton = (CustomButtonRegular) getView()
				.findViewById(R.id.btnLater);
		doneButton = (CustomButtonRegular) getView().findViewById(R.id.btnDone);
		questionText
				.setText("YesU will use your social media accounts to send you critical information and reminders to help you with the financial aid process.");
		progressBar = (CustomProgressBar) getView().findViewById(
				R.id.goalProgress);
		showProgress(85);
		laterButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);

		// The outer loop runs once and builds a single section. In the inner loop, j 0 adds the
		// Twitter field with tag 1 and j 1 adds the Instagram field with tag 2. The tags are
		// Integer objects, so getAnswer and setAnswer can match them with equals against an int.
		for (int k = 0; k < 1; k++) {
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.row_input_data, null);
			TextView txtTitle = (TextView) view
					.findViewById(R.id.txtDocumentName);
			txtTitle.setText("Social Media");
			LinearLayout contentHolder = (LinearLayout) view
					.findViewById(R.id.lenEdittextContent);
			for (int j = 0; j < 2; j++) {
				View view1 = getActivity().getLayoutInflater().inflate(
						R.layout.item_enter_data, null);
				EditText editTextData = (EditText) view1
						.findViewById(R.id.edtAnswer);
				if (j == 0) {
					editTextData.setHint("Twitter ID");
					editTextData.setTag(Integer.valueOf(1));
					if (!CommonUtils.isEmpty(YesUApp.dataService
							.getTwitterId()))
						editTextData.setText(""
								+ YesUApp.dataService.getTwitterId());
				}

				else {
					editTextData.setHint("Instagram ID");
					editTextData.setTag(Integer.valueOf(2));
					if (!CommonUtils.isEmpty(YesUApp.dataService
							.getInstagramId()))
						editTextData.setText(""
								+ YesUApp.dataService.getInstagramId());
				}
				// Each field accepts at most 50 characters on a single line.
				setMaxLength(editTextData, 50);
				editTextData.setSingleLine(true);
				editTextData.setMaxLines(1);
				contentHolder.addView(view1);

			}
			answersContainer.addView(view);
		}

	}

	/**
	 * setFilters replaces any filters already on the field with this single LengthFilter.
	 */
	public void setMaxLength(EditText editText, int maxSize) {
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxSize) });
	}

	/**
	 * Walks each section's lenEdittextContent children and returns the text of the first field
	 * whose tag equals the boxed number, or "" when no field matches.
	 */
	public String getAnswer(int tag) {
		for (int i = 0; i < answersContainer.getChildCount(); i++) {
			View view = answersContainer.getChildAt(i);
			LinearLayout contentHolder = (LinearLayout) view
					.findViewById(R.id.lenEdittextContent);
			for (int j = 0; j < contentHolder.getChildCount(); j++) {
				View view1 = contentHolder.getChildAt(j);
				EditText edtAns = (EditText) view1.findViewById(R.id.edtAnswer);
				if (edtAns.getTag().equals(tag))
					return edtAns.getText().toString();
			}
		}

		return "";
	}

	/**
	 * Uses the same search as getAnswer but updates every matching field, and leaves a field
	 * untouched when CommonUtils.isEmpty reports the value empty.
	 */
	public void setAnswer(int viewId, String answers) {
		for (int i = 0; i < answersContainer.getChildCount(); i++) {
			View view = answersContainer.getChildAt(i);
			LinearLayout contentHolder = (LinearLayout) view
					.findViewById(R.id.lenEdittextContent);
			for (int j = 0; j < contentHolder.getChildCount(); j++) {
				View view1 = contentHolder.getChildAt(j);
				EditText edtAns = (EditText) view1.findViewById(R.id.edtAnswer);
				if (edtAns.getTag().equals(viewId)) {
					if (!CommonUtils.isEmpty(answers))
						edtAns.setText(""
								+ answers);
				}
			}
		}
	}

	/**
	 * The animation is posted to a Handler on the calling thread's looper, so it runs after the
	 * current lifecycle callback returns rather than inside it.
	 */
	private void showProgress(final int progress) {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				progressBar.animateProgress(progress);
			}
		});

	}

	private void sendUpdateRequest() {
		ApiTask task = new ApiTask(getActivity());
		task.setResponseProcessor(responseListener);
		task.setShowProgress(false);
		ApiRequests request = new ApiRequests();
		task.setRequestBody(buildRequestJson().toString());
		// requestType is sent as the second argument, and responseListener compares each reply's
		// request code with that same value.
		task.execute(request.getServiceUrl() + request.getUpdateGettingStartedUrl(), requestType + "");
	}

	private ResponseProcessor responseListener = new ResponseProcessor() {

		@Override
		public NetworkResponse processResponse(
				NetworkResponse response) {
			// A response that already failed in transport is passed through unparsed, so onResponse
			// can show its message.
			if (response.getRequestCode() == requestType) {
				if (response.isSuccess())
					response = parseResponse(response);
			} else
				response = null;
			return response;
		}

		@Override
		public void onResponse(NetworkResponse response) {
			// On failure the progress dialog is dismissed and, when a response exists, its display
			// message is shown.
			if (response != null && response.isSuccess()) {
				if (response.getRequestCode() == requestType) {
					// On success the task 2 rate is reset to 0 and the IDs read at the last Done
					// tap are stored again.
					YesUApp.dataService.setTask2Rate(0);
					YesUApp.dataService
							.setInstagramId(instagramId);
					YesUApp.dataService.setTwitterId(twitterId);
				}

			} else {
				CommonUtils.dismissProgressDialog();
				if (response != null) CommonUtils.showMessage(response.getDispMessage(), getActivity());

			}

		}

	};

	/**
	 * Expects a body shaped like {"UpdateGettingStartedResult":{"resultStatus":{"Status":1}}}.
	 * Status 1 marks success, while any other value, including a missing Status that optInt reads
	 * as 0, fails with StatusMessage as the display text. A missing object throws JSONException
	 * and sets the message "Json Exception", and a null response or result string yields a new
	 * failed NetworkResponse.
	 */
	private NetworkResponse parseResponse(
			NetworkResponse response) {
		if (response != null && response.getResultString() != null) {
			JSONObject json;
			try {
				json = new JSONObject(response.getResultString());
				json = json.getJSONObject("UpdateGettingStartedResult")
						.getJSONObject("resultStatus");
				if (json.optInt("Status") == 1) {
					response.setSuccess(true);
				} else {
					response.setDispMessage(json.optString("StatusMessage"));
					response.setSuccess(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				response.setDispMessage("Json Exception");
				response.setSuccess(false);
			}
		} else {
			response = new NetworkResponse();
			response.setSuccess(false);
		}

		return response;
	}

	/**
	 * Sends the user ID and token from preferences together with the current twitterId and
	 * instagramId; either ID may be empty when only the other was given. Task2RateValue is always
	 * sent as an empty string.
	 */
	private JSONObject buildRequestJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserID",
					"" + YesUApp.preferenceHelper.getString("userId"));
			jsonObject.put("UserToken",
					YesUApp.preferenceHelper.getString("userToken"));
			jsonObject.put("TwitterID", twitterId);
			jsonObject.put("InstagramID", instagramId);
			jsonObject.put("Task2RateValue", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
