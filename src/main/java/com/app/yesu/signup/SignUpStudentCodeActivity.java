/*
 * Lets the user enter a license code and either submit it or skip ahead. Submitting shows a
 * progress dialog and posts the code through ApiTask with request code 1. processResponse then
 * parses the reply through parseSubmitResponse, which on success saves the purchase flag to
 * preferences, records secretUrl and reports to Mixpanel and EventTracker. onResponse then
 * dismisses the dialog and shows either a success alert or the error line. The "Paywall" and
 * "from" intent extras decide where the user goes next: a paywall launch finishes back to the
 * caller, and otherwise the next sign-up screen opens.
 */
package com.app.yesu.signup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.ShareAccountActivity;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpStudentCodeActivity extends Activity implements TextWatcher, View.OnClickListener, ResponseProcessor {

	private EditText codeInput = null;
	private TextView errorText = null;
	private Button submitButton = null;
	private Button continueButton = null;
	/**
	 * Starts empty and is filled from the SecretURL field of a successful submit response, which
	 * is then logged.
	 */
	private String secretUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up_student_code);
		initViews();
	}

	/**
	 * Method to initialize view objects
	 */
	private void initViews() {
		CommonUtils.makeStatusBarTransparent(this);
		ImageView back = (ImageView) findViewById(R.id.imgBack);
		back.setOnClickListener(this);
		// The back arrow is wired to onBackPressed but hidden, so it can only act if something
		// makes it visible again.
		back.setVisibility(View.GONE);
		submitButton = (Button) findViewById(R.id.btnSubmitCode);
		submitButton.setOnClickListener(this);
		continueButton = (Button) findViewById(R.id.btnContinueWithout);
		continueButton.setOnClickListener(this);
		codeInput = (EditText) findViewById(R.id.edtStudentCode);
		codeInput.addTextChangedListener(this);
		// With the "Paywall" extra the user cannot skip, and after a successful submit the alert
		// just finishes this screen instead of moving forward.
		if (getIntent().hasExtra("Paywall")) {
			continueButton.setVisibility(View.GONE);
		}
		errorText = (TextView) findViewById(R.id.txtError);
	}

	/**
	 * This method is used to show specified message at top of the screen
	 * @param string
	 *        - message string
	 */
	private void showError(String string) {
		// An empty message uses INVISIBLE rather than GONE, so the error line keeps its space and
		// the layout does not shift.
		if (CommonUtils.isNotEmpty(string)) {
			errorText.setVisibility(View.VISIBLE);
			errorText.setText(string);
		} else {
			errorText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Method to enable or disable submit button
	 * @param b
	 *        - if b is true enable otherwise disable
	 */
	private void setSubmitEnabled(boolean b) {
		// The alpha of 0.3 only dims the button; setEnabled is what actually blocks clicks.
		submitButton.setAlpha(b ? 1.0f : 0.3f);
		submitButton.setEnabled(b);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both branches pass true, so the button stays enabled for empty text, and the empty-input
		// check happens in onClick.
		if (s.length() > 0) {
			setSubmitEnabled(true);
		} else {
			setSubmitEnabled(true);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSubmitCode:
				// Trimming makes whitespace-only input such as "   " count as empty and show the
				// error without any request; submitCode still sends the untrimmed text.
				if (codeInput.getText().toString().trim().length() == 0) {
					showError("Invalid License Code");
				} else
					submitCode();
				break;
			case R.id.btnContinueWithout:
				// Skipping opens the next screen without finishing this one, unlike the success
				// path, so back returns here.
				if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equalsIgnoreCase("linkAccount")) {
					Intent intentt = new Intent(SignUpStudentCodeActivity.this, SignUpPrepareMyMapActivity.class);
					startActivity(intentt);
				} else {
					Intent intentt = new Intent(SignUpStudentCodeActivity.this, ShareAccountActivity.class);
					startActivity(intentt);
				}
				break;
			case R.id.imgBack:
				onBackPressed();
				break;
		}
	}

	/**
	 * Method to submit the entered student code to the server to verify
	 */
	private void submitCode() {
		// ApiTask's own progress display is turned off below, so this dialog has to be dismissed
		// in onResponse.
		CommonUtils.showProgressDialog(this);
		ApiTask apiTask = new ApiTask(this);
		apiTask.setResponseProcessor(this);
		apiTask.setShowProgress(false);
		ApiRequests apiRequests = new ApiRequests();
		// The request body is the JSON from getLicenceCodeParams, serialised to a string.
		apiTask.setRequestBody(apiRequests.getLicenceCodeParams(codeInput.getText().toString()).toString());
		// Request code 1 is what processResponse and onResponse switch on; processResponse turns any
		// other code into null.
		apiTask.execute(apiRequests.getServiceUrl() + apiRequests.getSubmitLicenceCodeUrl(), String.valueOf(1));
	}

	@Override
	public void onResponse(NetworkResponse result) {

		// Clears any earlier error before the new outcome is shown.
		showError("");
		if (result != null && result.isSuccess()) {
			switch (result.getRequestCode()) {
				case 1:
					// Dismissed before the alert, because ApiTask's own progress display was
					// turned off in submitCode.
					CommonUtils.dismissProgressDialog();

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.app_name));
					builder.setMessage("Congrats! You've unlocked all of YesU. Continue on your mission!");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Off the paywall, the next screen starts before finish so that back
							// does not return to code entry.
							if (getIntent().hasExtra("Paywall")) {
								finish();
							} else {
								if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equalsIgnoreCase("linkAccount")) {
									Intent intentt = new Intent(SignUpStudentCodeActivity.this, SignUpPrepareMyMapActivity.class);
									startActivity(intentt);
								} else {
									Intent intentt = new Intent(SignUpStudentCodeActivity.this, ShareAccountActivity.class);
									startActivity(intentt);
								}
								finish();
							}
						}
					});
					AlertDialog alertDialog = builder.create();

					alertDialog.show();
					break;
			}
		} else {
			// Covers a null result from processResponse, a transport failure and a parse failure
			// alike, always with this fixed text rather than the response's display message.
			CommonUtils.dismissProgressDialog();
			showError("Invalid License Code");
		}

	}

	/**
	 * This method is used to parse response for submit license code request
	 * @param resp
	 *        - response from server
	 * @return response object
	 */
	private NetworkResponse parseSubmitResponse(NetworkResponse resp) {
		String respStr = "";
		JSONObject rootObj = null, mainObj = null;
		// A missing response or body is replaced by a fresh failed response carrying the
		// connection-problem message; onResponse only checks isSuccess on this path.
		if (resp == null || resp.getResultString() == null) {
			resp = new NetworkResponse();
			resp.setSuccess(false);
			resp.setDispMessage(getResources().getString(R.string.problem_in_connection));
		} else {
			respStr = resp.getResultString();
			try {
				// Expects SubmitLicenceCodeResult.resultStatus.Status, where 1 means success, with
				// user details under SubmitLicenceCodeResult.getUserResult; a missing object makes
				// getJSONObject throw into the catch, and a missing Status reads as 0.
				rootObj = new JSONObject(respStr);
				mainObj = rootObj.getJSONObject("SubmitLicenceCodeResult");
				rootObj = mainObj.getJSONObject("resultStatus");
				if (rootObj.optInt("Status") == 1) {
					mainObj = mainObj.getJSONObject("getUserResult");
					secretUrl = mainObj.optString("SecretURL");
					String ispurchased = mainObj.optString("IsLicencePurchased");
					// An empty flag is still written as "", so a value stored earlier is
					// overwritten.
					if (CommonUtils.isEmpty(ispurchased)) {
						YesUApp.preferenceHelper.putString("isLicensePurchase", "");
					} else {
						YesUApp.preferenceHelper.putString("isLicensePurchase", ispurchased);
					}

					CommonUtils.logError("secretUrl == ", secretUrl);
					// Identifies the Mixpanel people profile by the stored userId and attaches the
					// stored device token for push.
					MixpanelAPI.People peopleProperty = YesUApp.mixpanel.getPeople();
					peopleProperty.identify(YesUApp.preferenceHelper.getString("userId"));
					peopleProperty.setPushRegistrationId(YesUApp.preferenceHelper.getString("deviceToken"));

					EventTracker.setUserProperty("License code ", codeInput.getText().toString());
					EventTracker.trackLicenseCodeEntered();

					resp.setSuccess(true);
				} else {
					// The server's StatusMessage is kept on the response, but onResponse shows its
					// own fixed text instead.
					resp.setDispMessage(rootObj.optString("StatusMessage"));
					resp.setSuccess(false);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				resp.setDispMessage("YesU Licence code Failed");
				resp.setSuccess(false);
			}
		}
		return resp;
	}

	/**
	 * Interface method for response filtering
	 */
	@Override
	public NetworkResponse processResponse(NetworkResponse resp) {
		// Runs before onResponse. Transport failures pass through unparsed, and a null return
		// reaches onResponse as a failure.
		switch (resp.getRequestCode()) {
			case 1:
				// Only responses whose transport succeeded are parsed; failed ones reach
				// onResponse unchanged.
				if (resp.isSuccess()) {
					resp = parseSubmitResponse(resp);
				}
				break;
			default:
				resp = null;
				break;
		}
		return resp;
	}
}
