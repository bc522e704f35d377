/*
 * Signs a user in with email and password and routes them to the next screen. Views are bound in
 * initViews, and every text edit re-runs validation, so the sign-in button is enabled only for a
 * non-empty, valid email and a non-empty password. performLogin posts the credentials with request
 * code requestId. processResponse sends a matching successful reply through parseLoginResponse,
 * which stores the user and linked-user profile in preferences and sets homeStateId. onResponse
 * then either shows the error text, or marks the session logged in and picks the destination from
 * the "data" extra and homeStateId.
 */
package com.app.yesu;

import android.app.Activity;
import android.content.Intent;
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
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.model.StudentSurvey;
import com.app.yesu.signup.SignUpMoreDetailsActivity;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements TextWatcher, View.OnClickListener, ResponseProcessor {
    /**
     * Request code for the login call. processResponse and onResponse compare incoming responses
     * against it, so it must match the value passed to execute in performLogin.
     */
    private int requestId = 1;
    private EditText emailField = null;
    private EditText passwordField = null;
    private Button signInButton = null;
    private TextView errorText = null;
    private TextView forgotPasswordText = null;
    /**
     * Set while parsing a successful login reply, and 0 when HomeStateID is absent. It is read
     * later in onResponse, both to persist it and to choose between the home screen and the extra
     * sign-up step.
     */
    private int homeStateId = 0;

    private void initViews() {
        CommonUtils.makeStatusBarTransparent(this);

        ImageView backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(this);

        errorText = (TextView) findViewById(R.id.txtError);

        forgotPasswordText = (TextView) findViewById(R.id.txtForgotPassword);
        forgotPasswordText.setOnClickListener(this);

        emailField = (EditText) findViewById(R.id.edtEmail);
        emailField.addTextChangedListener(this);

        passwordField = (EditText) findViewById(R.id.edtTextPassword);
        passwordField.addTextChangedListener(this);

        signInButton = (Button) findViewById(R.id.btnSignIn);
        signInButton.setOnClickListener(this);

        // Runs once at startup, so the button starts disabled and dimmed while both fields are
        // empty.
        updateSignInButton();
    }

    private void navigateTo(Class<?> classNameToGo) {
        // finishAffinity closes this activity and those below it in the same task before the
        // target starts, so Back from the destination cannot return to the login or welcome flow.
        finishAffinity();
        this.startActivity(new Intent(this, classNameToGo));
        finish();
    }

    private void showError(boolean show, String errorString) {
        if (show) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(errorString);
        } else {
            // INVISIBLE rather than GONE keeps the error row's space reserved, so the form does
            // not shift when an error appears or clears.
            errorText.setVisibility(View.INVISIBLE);
        }
    }

    private void updateSignInButton() {
        if (isFormValid()) {
            signInButton.setAlpha((float) 1.0);
            signInButton.setEnabled(true);
        } else {
            // The disabled state is also shown by dimming the button to 30% opacity.
            signInButton.setAlpha((float) 0.3);
            signInButton.setEnabled(false);
        }
    }

    private NetworkResponse parseLoginResponse(NetworkResponse response) {
        // A missing reply or body becomes a fresh failed response carrying the connection-problem
        // string, so callers always get a non-null result.
        if (response == null || response.getResultString() == null) {
            response = new NetworkResponse();
            response.setSuccess(false);
            response.setDispMessage(getResources().getString(R.string.problem_in_connection));
        } else {
            try {
                JSONObject jsonMainObject = new JSONObject(response.getResultString());
                // getJSONObject throws JSONException when a key is missing, which lands in the
                // catch and gives the generic "Login Failed" message. optInt below returns 0 for a
                // missing Status, which takes the failure branch instead.
                JSONObject jsonLoginResult = jsonMainObject.getJSONObject("LoginResult");
                JSONObject jsonResultStatus = jsonLoginResult.getJSONObject("resultStatus");
                if (jsonResultStatus.optInt("Status") == 1) {
                    JSONObject jsonGetUserResult = jsonLoginResult.getJSONObject("getUserResult");

                    JSONObject jsonAWSDetailsResult = jsonLoginResult.getJSONObject("getAWSDetailsResult");
                    CommonUtils.saveBucketConfig(jsonAWSDetailsResult);

                    String dateOfBirth = jsonGetUserResult.optString("DateOfBirth");
                    String userEmail = jsonGetUserResult.optString("Email");
                    homeStateId = jsonGetUserResult.optInt("HomeStateID");
                    String userName = jsonGetUserResult.optString("Name");
                    String userLastName = jsonGetUserResult.optString("LastName");
                    String userPhoneNumber = jsonGetUserResult.optString("PhoneNumnber");
                    String roleId = jsonGetUserResult.optString("RoleID");
                    String token = jsonGetUserResult.optString("Token");
                    String userId = jsonGetUserResult.optString("UserID");

                    if (CommonUtils.isEmpty(userLastName)) {
                        YesUApp.preferenceHelper.putString("LastName", "");
                    } else {
                        YesUApp.preferenceHelper.putString("LastName", userLastName);
                    }
                    YesUApp.preferenceHelper.putString("userId", userId);
                    YesUApp.preferenceHelper.putString("phoneNumber", CommonUtils.formatPhoneNumber(userPhoneNumber));
                    YesUApp.preferenceHelper.putString("email", userEmail);
                    YesUApp.preferenceHelper.putString("Name", userName);
                    // Stores whatever CommonUtils.hashPassword returns for the trimmed password
                    // typed in this form, not anything sent back by the server.
                    YesUApp.preferenceHelper.putString("password", CommonUtils.hashPassword(passwordField.getText().toString().trim()));
                    YesUApp.preferenceHelper.putString("userToken", token);
                    YesUApp.preferenceHelper.putString("role_id", roleId);
                    YesUApp.preferenceHelper.putString("date_of_birth", dateOfBirth);

                    MixpanelAPI.People mixpanelPeople = YesUApp.mixpanel.getPeople();
                    // Identifies the analytics profile by the user id just stored and attaches the
                    // push token stored under deviceToken, so these calls must come after the
                    // preference writes above.
                    mixpanelPeople.identify(YesUApp.preferenceHelper.getString("userId"));
                    mixpanelPeople.setPushRegistrationId(YesUApp.preferenceHelper.getString("deviceToken"));

                    // The preferences above are already written at this point, so a reply lacking
                    // GetLinkedUserResult still leaves those user fields stored while the catch
                    // marks the response failed.
                    JSONObject jsonGetLinkedUserResult = jsonGetUserResult.getJSONObject("GetLinkedUserResult");
                    String linkedUserEmail = jsonGetLinkedUserResult.optString("Email");
                    String linkedUserName = jsonGetLinkedUserResult.optString("Name");
                    String linkedUserLastName = jsonGetLinkedUserResult.optString("LastName");
                    String linkedRoleId = jsonGetLinkedUserResult.optString("RoleID");
                    String linkedUserId = jsonGetLinkedUserResult.optString("UserID");


                    String isLicensePurchase = jsonGetUserResult.optString("IsLicencePurchased");
                    if (CommonUtils.isEmpty(isLicensePurchase)) {
                        YesUApp.preferenceHelper.putString("isLicensePurchase", "");
                    } else {
                        YesUApp.preferenceHelper.putString("isLicensePurchase", isLicensePurchase);
                    }

                    // Linked user
                    YesUApp.preferenceHelper.putString("linkedUserId", linkedUserId);
                    YesUApp.preferenceHelper.putString("linkedRoleId", linkedRoleId);
                    YesUApp.preferenceHelper.putString("linkedName", linkedUserName);
                    YesUApp.preferenceHelper.putString("linkedLastName", linkedUserLastName);
                    YesUApp.preferenceHelper.putString("linkedEmail", linkedUserEmail);

                    response.setSuccess(true);
                } else {
                    // The server's StatusMessage becomes the text onResponse shows; when it is
                    // absent, optString yields an empty string.
                    String dispMessage = jsonResultStatus.optString("StatusMessage");
                    response.setDispMessage(dispMessage);
                    response.setSuccess(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                response.setDispMessage("Login Failed");
                response.setSuccess(false);
            }
        }

        return response;
    }

    private boolean isFormValid() {
        // This call also hides any earlier error on every validation, so editing either field
        // clears the message shown after a failed login.
        showError(false, "");
        return !(CommonUtils.isEmpty(emailField.getText().toString())
                || !CommonUtils.isValidEmail(emailField.getText().toString())
                || CommonUtils.isEmpty(passwordField.getText().toString()));
    }

    private void performLogin() {
        // The task's own progress display is turned off below, so this dialog is the only
        // indicator, and onResponse dismisses it on every path.
        CommonUtils.showProgressDialog(this);

        String androidId = CommonUtils.getAndroidId(this);

        ApiTask mGetLoginTask = new ApiTask(this);
        mGetLoginTask.setResponseProcessor(this);
        mGetLoginTask.setShowProgress(false);
        ApiRequests requestBuilder = new ApiRequests();
        // Email and password are trimmed before sending, in line with the trimmed password that is
        // later hashed and stored.
        JSONObject jsonObject = requestBuilder.getLoginParams(emailField.getText().toString().trim(),
                passwordField.getText().toString().trim(), androidId);
        mGetLoginTask.setRequestBody(jsonObject.toString());
        String urlPortion = requestBuilder.getLoginUrl();
        // The request code is passed as a string next to the full URL; processResponse expects it
        // back as requestId.
        mGetLoginTask.execute(requestBuilder.getServiceUrl() + urlPortion, String.valueOf(requestId));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields share this watcher, so re-evaluating after every edit keeps the button state
        // in step with both.
        updateSignInButton();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                super.onBackPressed();
                break;
            case R.id.btnSignIn:
                performLogin();
                break;
            case R.id.txtForgotPassword:
                Intent forgotPasswordActivityIntent = new Intent(this, ForgotPasswordActivity.class);
                startActivity(forgotPasswordActivityIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    @Override
    public NetworkResponse processResponse(NetworkResponse networkResponse) {
        // A reply with any other request code becomes null, which onResponse reports as a
        // connection problem. A matching but unsuccessful reply passes through unchanged with its
        // own message.
        if (networkResponse.getRequestCode() == requestId) {
            if (networkResponse.isSuccess()) {
                networkResponse = parseLoginResponse(networkResponse);
            }
        } else {
            networkResponse = null;
        }

        return networkResponse;
    }

    @Override
    public void onResponse(NetworkResponse networkResponse) {
        if (networkResponse == null || !networkResponse.isSuccess()) {
            CommonUtils.dismissProgressDialog();
            // A null response has no message of its own, so the connection-problem string is shown
            // instead.
            showError(true, networkResponse == null
                    ? getResources().getString(R.string.problem_in_connection)
                    : networkResponse.getDispMessage());
        } else {
            if (networkResponse.getRequestCode() == requestId) {
                showError(false, "");
            }

            CommonUtils.dismissProgressDialog();

            finishAffinity();

            // These values are written here rather than in the parser, so the logged-in flag and
            // home state are saved only after the whole login succeeded.
            YesUApp.preferenceHelper.putInt("HomeStateID", homeStateId);
            YesUApp.preferenceHelper.putBoolean("isLogin", true);

            // Starts a fresh StudentSurvey as the app-wide data holder for the newly signed-in
            // user.
            YesUApp.dataService = new StudentSurvey();

            YesUApp.preferenceHelper.putBoolean("isFirstTimeBanner", true);

            // A "data" extra forwarded from the welcome screen sends the user on to account
            // linking, passing the same data and marking the source as login.
            if (getIntent().hasExtra("data")) {
                Intent linkAccountIntent = new Intent(this, LinkAccountActivity.class);
                linkAccountIntent.putExtra("data", getIntent().getStringExtra("data"));
                linkAccountIntent.putExtra("from", "login");
                startActivity(linkAccountIntent);
                finish();
            } else {
                // A HomeStateID of 0, which is also what a missing value parses to, routes to
                // SignUpMoreDetailsActivity; any other value opens the home screen.
                if (homeStateId != 0) {
                    navigateTo(HomeFragmentActivity.class);
                } else {
                    navigateTo(SignUpMoreDetailsActivity.class);
                }
            }

            finish();
        }
    }
}
