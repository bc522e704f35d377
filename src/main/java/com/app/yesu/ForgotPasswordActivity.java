/*
 * Lets a user request a password reset by email. The submit button stays disabled and faded until
 * the email field holds a non-empty, valid address, which is rechecked after each edit. Submitting
 * shows a progress dialog and posts the trimmed email through ApiTask with request code 101.
 * processResponse parses the reply for that code, and onResponse dismisses the dialog and shows
 * the server's status message, or a connection-problem text, in the same text view whether the
 * request succeeded or failed.
 */
package com.app.yesu;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity implements TextWatcher,View.OnClickListener,ResponseProcessor{

    private EditText emailField = null;
    private Button submitButton = null;
    /**
     * Shows every outcome message, including the success message, not only errors.
     */
    private TextView errorText = null;

    /**
     * Initialize the views on main screen
     */
    private void initViews() {
        CommonUtils.makeStatusBarTransparent(ForgotPasswordActivity.this);
        ImageView backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(this);

        this.errorText = (TextView) findViewById(R.id.txtError);

        this.emailField = (EditText) findViewById(R.id.edtEmail);
        this.emailField.addTextChangedListener(this);

        this.submitButton = (Button) findViewById(R.id.btnSubmit);
        this.submitButton.setOnClickListener(this);

        // Runs once at start, so an empty field leaves the button disabled before any typing.
        updateSubmitState();
    }

    /**
     * Shows the message or hides the message view
     *
     * @param show whether the message is shown
     * @param msg the message to show
     */
    private void showError(boolean show, String msg) {
        if (show) {
            this.errorText.setVisibility(View.VISIBLE);
            this.errorText.setText(msg);
        } else {
            // INVISIBLE rather than GONE keeps the view's space, so the layout does not shift.
            this.errorText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Call api to submit Forgot password request
     */
    private void submitForgotPassword() {
        // ApiTask's own progress display is turned off and this dialog is used instead, so
        // onResponse dismisses it on both branches.
        CommonUtils.showProgressDialog(this);
        ApiTask at = new ApiTask(this);
        at.setResponseProcessor(this);
        at.setShowProgress(false);
        ApiRequests apiRequests = new ApiRequests();
        JSONObject request = apiRequests.getForgotPasswordParams(emailField.getText().toString().trim());
        at.setRequestBody(request.toString());
        String url = apiRequests.getServiceUrl() + apiRequests.getForgotPasswordUrl();
        // 101 is the request code that processResponse and onResponse check for.
        at.execute(url, String.valueOf(101));
    }

    /**
     * Parses the Forgot password response into a response object
     *
     * @param response the raw response
     * @return the response with its status and message set
     */
    private NetworkResponse parseForgotPasswordResponse(NetworkResponse response) {
        // A null response, or one with no body, is replaced by a new failed response carrying the
        // connection-problem text.
        if (response != null && response.getResultString() != null) {
            try {
                JSONObject jobj = new JSONObject(response.getResultString());
                JSONObject forgotPasswordObject = jobj.getJSONObject("ForgotPasswordResult");
                JSONObject errorObject = forgotPasswordObject.getJSONObject("resultStatus");
                // optInt gives 0 when Status is absent, so a missing status takes the failure
                // branch. For example, resultStatus with Status 1 succeeds and Status 0 fails;
                // both carry StatusMessage.
                Integer raw=errorObject.optInt("Status");
                if(raw==1){
                    response.setDispMessage(errorObject.optString("StatusMessage"));
                    response.setSuccess(true);

                }else{
                    response.setDispMessage(errorObject.optString("StatusMessage"));
                    response.setSuccess(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                response.setDispMessage("Forgot password Failed");
                response.setSuccess(false);
            }
        } else {
            response = new NetworkResponse();
            response.setSuccess(false);
            response.setDispMessage(getResources().getString(R.string.problem_in_connection));
        }
        return response;
    }

    /**
     * Enables the submit button only for a valid email
     */
    private void updateSubmitState() {
        if (isEmailValid()) {
            this.submitButton.setAlpha(1.0f);
            this.submitButton.setEnabled(true);
        } else {
            this.submitButton.setAlpha(0.30f);
            this.submitButton.setEnabled(false);
        }
    }

    @Override
    public NetworkResponse processResponse(NetworkResponse response) {
        // Only a successful code-101 response is parsed, and a failed one passes through
        // unchanged. Any other code yields null, which onResponse reports as a connection problem.
        if (response.getRequestCode() == 101) {
            if(response.isSuccess()){
                response =  this.parseForgotPasswordResponse(response);
            }
        } else {
            response = null;
        }
        return response;
    }

    /**
     * Validates email to enable/disable submit button
     *
     * @return true if the email is not empty and valid
     */
    private boolean isEmailValid() {
        // Empty text fails before the email pattern check runs.
        return !(CommonUtils.isEmpty(emailField.getText().toString()))
                && CommonUtils.isValidEmail(emailField.getText().toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Called after every edit, so typing, pasting or deleting toggles the button at once.
        updateSubmitState();
    }

    @Override
    public void onResponse(NetworkResponse response) {
        if (response != null && response.isSuccess()) {
            if (response.getRequestCode() == 101) {

                // On success the server's status message is shown in the error view, not a
                // separate success view.
                String msg =  response.getDispMessage();
                showError(true,msg);

            }
            CommonUtils.dismissProgressDialog();
        } else {
            CommonUtils.dismissProgressDialog();
            // A null here means no response was produced or processResponse dropped an unknown
            // request code.
            String msg =  response == null ? getResources().getString(R.string.problem_in_connection) : response.getDispMessage();
            showError(true,msg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgBack :
                // Calls the base back handling directly.
                super.onBackPressed();
                break;
            case R.id.btnSubmit:
                submitForgotPassword();
                break;
            default:
                break;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initViews();
    }
}
