/*
 * Collects first name, last name, email, phone and a confirmed password, then registers the user.
 * When opened with sender data, it also prepares the profile and moves on to account linking.
 * initViews takes the role either from a RoleId extra or from the query-string data extra, and
 * wires text watchers that keep the create button enabled only while all six fields are filled.
 * The button runs format checks and then requestRegister. processResponse parses each reply by
 * request code and saves user details to preferences, and onResponse picks the next screen or
 * chains requestPrepareProfile. The progress dialog opened for registration stays up across that
 * chained request.
 */
package com.app.yesu.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.yesu.LinkAccountActivity;
import com.app.yesu.LoginActivity;
import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.ui.CustomTextViewSemiBold;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpBasicInfoActivity extends Activity implements TextWatcher, View.OnClickListener, ResponseProcessor {

    private static final String TAG = SignUpBasicInfoActivity.class.getSimpleName();
    /**
     * Sender values read from the data extra; each stays empty when its key is absent. rawData
     * stays empty when there is no data extra, which onResponse uses to choose the plain sign-up
     * path.
     */
    String senderSecret = "";
    String senderRoleId = "";
    String senderDob = "";
    String senderHomeStateId = "";
    String rawData = "";
    private ImageView backImage = null;
    private ImageView menuImage = null;
    private TextView titleText = null;
    private TextView signInText = null;
    private EditText firstNameInput = null;
    private EditText lastNameInput = null;
    private EditText emailInput = null;
    private EditText passwordInput = null;
    private EditText confirmPasswordInput = null;
    private EditText phoneInput = null;
    private Button createAccountButton = null;
    private LinearLayout signInLayout = null;
    private TextView errorText = null;
    /**
     * Distinct codes let processResponse and onResponse tell the register reply from the
     * prepare-profile reply.
     */
    private int registerRequestCode = 1;
    private int profileRequestCode = 2;
    /**
     * Role sent to the register call and saved as role_id; it stays "1" when neither extra is
     * present.
     */
    private String roleId = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_basic_info);
        initViews();
    }

    private void initViews() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            // RoleId wins when both extras exist: data is then not parsed, so rawData and the
            // sender fields stay empty and the plain sign-up path is used.
            if (mIntent.hasExtra("RoleId")) {
                roleId = mIntent.getStringExtra("RoleId");
                CommonUtils.logError(TAG + "from select role activity", "" + roleId);
            } else if (mIntent.hasExtra("data")) {
                rawData = mIntent.getStringExtra("data");

                HashMap<String, String> param = CommonUtils.parseQueryParams(rawData);

                if (param.containsKey("SenderSecret"))
                    senderSecret = param.get("SenderSecret");

                if (param.containsKey("SenderRoleID"))
                    senderRoleId = param.get("SenderRoleID");

                if (param.containsKey("SenderDOB"))
                    senderDob = param.get("SenderDOB");

                if (param.containsKey("SenderHomeStateID"))
                    senderHomeStateId = param.get("SenderHomeStateID");

                // The new user takes the role other than the sender's: sender role "1" gives "2",
                // and any other value, including an empty one from a missing key, gives "1".
                if (senderRoleId.equalsIgnoreCase("1"))
                    roleId = "2";
                else roleId = "1";
                CommonUtils.logError(TAG + "from direct welcome", "" + roleId);


            }
        }
        CommonUtils.makeStatusBarTransparent(this);
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.txtTitle);
        menuImage = (ImageView) findViewById(R.id.imgMenu);
        signInText = (CustomTextViewSemiBold) findViewById(R.id.txtSignIn);
        signInText.setOnClickListener(this);
        errorText = (TextView) findViewById(R.id.txtError);
        firstNameInput = (EditText) findViewById(R.id.edtFirstName);
        firstNameInput.addTextChangedListener(this);
        firstNameInput.clearFocus();
        lastNameInput = (EditText) findViewById(R.id.edtLastName);
        lastNameInput.addTextChangedListener(this);
        emailInput = (EditText) findViewById(R.id.edtEmail);
        emailInput.addTextChangedListener(this);
        phoneInput = (EditText) findViewById(R.id.edtPhoneNo);
        // The phone field uses its own watcher, which reformats the number as it is typed, instead
        // of this activity's watcher.
        phoneInput.addTextChangedListener(new PhoneTextWatcher());
        passwordInput = (EditText) findViewById(R.id.edtTextPassword);
        passwordInput.addTextChangedListener(this);
        confirmPasswordInput = (EditText) findViewById(R.id.edtTextConfirmPassword);
        confirmPasswordInput.addTextChangedListener(this);
        createAccountButton = (Button) findViewById(R.id.btnCreateAccount);
        createAccountButton.setOnClickListener(this);
        signInLayout = (LinearLayout) findViewById(R.id.linSignIn);
        menuImage.setVisibility(View.GONE);
        titleText.setText(R.string.signUp);
        CommonUtils.hideKeyboard(this, firstNameInput);

        // Applied once during setup so the button reflects the fields before the first edit.
        updateButtonState();


    }

    private void navigateTo(Class<?> activityClass) {
        // Clears this task's stack, then starts the target on its own; the final finish also
        // closes this activity.
        finishAffinity();
        startActivity(new Intent(this, activityClass));
        finish();
    }

    private void showError(String message) {
        // An empty or null message hides the error row, which is how callers clear it.
        if (CommonUtils.isEmpty(message)) {
            errorText.setVisibility(View.GONE);
        } else {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(message);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Any edit in the plain text fields clears the shown error and rechecks the button.
        showError("");
        updateButtonState();
    }

    /**
     * Method for update create account button state
     */
    private void updateButtonState() {
        // The disabled state is shown at 30 percent opacity.
        if (isFormValid()) {
            createAccountButton.setAlpha(1.0f);
            createAccountButton.setEnabled(true);
        } else {
            createAccountButton.setAlpha(0.3f);
            createAccountButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;

            case R.id.btnCreateAccount:

                // Checks run in order and stop at the first failure: email format, phone length,
                // password strength, then password match. Phone length is measured on the
                // formatted text, so the number has to be exactly 14 characters including
                // formatting. A weak password goes through showErrorOrLogout instead of the inline
                // error row. Both passwords are trimmed before comparing, so a trailing space does
                // not cause a mismatch.
                if (!CommonUtils.isValidEmail(emailInput.getText().toString().trim())) {
                    showError(getString(R.string.email_validation_message));
                } else if (phoneInput.getText().toString().trim().length() != 14) {
                    showError(getString(R.string.phone_no_validation_message));
                } else if (!CommonUtils.isStrongPassword(passwordInput.getText().toString().trim())) {
                    CommonUtils.showErrorOrLogout(getString(R.string.password_validation_message), this);
                } else if (!confirmPasswordInput.getText().toString().trim().equals(passwordInput.getText().toString().trim())) {
                    showError(getString(R.string.confirm_password_validation_message));
                } else {
                    CommonUtils.logError(TAG, "sign up");
                    requestRegister();
                }
                break;

            case R.id.txtSignIn:
                // The data extra is passed on, so the login screen receives the same sender data
                // this screen got.
                Intent mLoginIntent = new Intent(this, LoginActivity.class);
                if (getIntent() != null && getIntent().hasExtra("data")) {
                    mLoginIntent.putExtra("data", getIntent().getStringExtra("data"));
                }
                startActivity(mLoginIntent);
                finish();
                break;
        }
    }

    /**
     * Method for check form fields are valid
     *
     * @return true if all fields are filled otherwise false
     */
    private boolean isFormValid() {
        // Only checks that each field is non-empty; format checks happen when the button is
        // clicked. Each call also clears the error row.
        boolean isValid = false;
        showError("");
        if (!CommonUtils.isEmpty(firstNameInput.getText())
                && !CommonUtils.isEmpty(lastNameInput.getText())
                && !CommonUtils.isEmpty(emailInput.getText())
                && !CommonUtils.isEmpty(phoneInput.getText())
                && !CommonUtils.isEmpty(passwordInput.getText())
                && !CommonUtils.isEmpty(confirmPasswordInput.getText())) {
            showError("");
            isValid = true;
        }
        return isValid;
    }

    @Override
    public NetworkResponse processResponse(NetworkResponse responseString) {

        // Successful replies are parsed by the handler for their code, and failed ones are
        // returned unchanged. An unknown code gives null, which onResponse shows as a connection
        // problem.
        if (responseString.getRequestCode() == registerRequestCode) {

            return responseString.isSuccess() ? handleRegisterResponse(responseString) : responseString;
        } else if (responseString.getRequestCode() == profileRequestCode) {

            return responseString.isSuccess() ? handlePrepareResponse(responseString) : responseString;
        }

        return null;
    }

    /**
     * Method for Handle prepare my map response
     *
     * @param responseString
     * @return NetworkResponse
     */
    private NetworkResponse handlePrepareResponse(NetworkResponse responseString) {
        NetworkResponse mNetworkResponse;

        if (responseString != null && responseString.getResultString() != null) {
            try {

                // Expects PrepareMyMapResult holding resultStatus and, on success, getUserResult.
                // A missing object throws JSONException and the reply becomes a failure with "Sign
                // Up Failed".
                JSONObject mainObj = new JSONObject(responseString.getResultString());
                JSONObject responseObj = mainObj.getJSONObject("PrepareMyMapResult");

                JSONObject resultObj = responseObj.getJSONObject("resultStatus");

                // optInt gives 0 for a missing Status, so only an explicit 1 stores the user and
                // returns success.
                if (resultObj.optInt("Status") == 1) {

                    // getting user details
                    JSONObject getUserDetailsObj = responseObj.getJSONObject("getUserResult");
                    String dateOfBirth = getUserDetailsObj.optString("DateOfBirth");
                    String email = getUserDetailsObj.optString("Email");
                    int homeStateId = getUserDetailsObj.optInt("HomeStateID");
                    String name = getUserDetailsObj.optString("Name");
                    String lastName = getUserDetailsObj.optString("LastName");
                    String phoneNumber = getUserDetailsObj.optString("PhoneNumnber");
                    String userRoleId = getUserDetailsObj.optString("RoleID");
                    String token = getUserDetailsObj.optString("Token");
                    String userId = getUserDetailsObj.optString("UserID");
                    String isLicensePurchase = getUserDetailsObj.optString("IsLicencePurchased");

                    // A missing or empty license flag is stored as an empty string.
                    if (CommonUtils.isEmpty(isLicensePurchase)) {
                        YesUApp.preferenceHelper.putString("isLicensePurchase", "");
                    } else {
                        YesUApp.preferenceHelper.putString("isLicensePurchase", isLicensePurchase);
                    }

                    // store in preferences for future use
                    YesUApp.preferenceHelper.putString("userId", userId);
                    YesUApp.preferenceHelper.putString("userToken", token);
                    YesUApp.preferenceHelper.putString("email", email);
                    YesUApp.preferenceHelper.putString("Name", name);
                    YesUApp.preferenceHelper.putString("LastName", lastName);
                    // The phone is stored in display format. HomeStateID from the server
                    // overwrites the sender value that onResponse stored before this request.
                    YesUApp.preferenceHelper.putString("phoneNumber", CommonUtils.formatPhoneNumber(phoneNumber));
                    YesUApp.preferenceHelper.putString("role_id", userRoleId);
                    YesUApp.preferenceHelper.putString("date_of_birth", dateOfBirth);
                    YesUApp.preferenceHelper.putInt("HomeStateID", homeStateId);
                    // The sign-up event is tracked here with the role returned by the server.
                    EventTracker.trackSignUp(userRoleId);

                    mNetworkResponse = responseString;
                    mNetworkResponse.setSuccess(true);
                } else {
                    responseString.setDispMessage(resultObj.optString("StatusMessage"));
                    responseString.setSuccess(false);
                    mNetworkResponse = responseString;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                responseString.setDispMessage("Sign Up Failed");
                responseString.setSuccess(false);
                mNetworkResponse = responseString;
            }
        } else {
            // Without a result string the failure carries no display message.
            mNetworkResponse = new NetworkResponse();
            mNetworkResponse.setSuccess(false);
        }
        return mNetworkResponse;
    }

    /**
     * Method for Handle register RequestCode
     *
     * @param responseString
     * @return NetworkResponse
     */
    private NetworkResponse handleRegisterResponse(NetworkResponse responseString) {
        NetworkResponse mNetworkResponse;

        if (responseString != null && responseString.getResultString() != null) {
            try {

                // Expects RegisterUserResult with resultStatus; on Status 1, getUserResult and
                // getAWSDetailsResult must also exist, or the JSONException turns the reply into
                // "Sign Up Failed".
                JSONObject mainObj = new JSONObject(responseString.getResultString());
                JSONObject responseObj = mainObj.getJSONObject("RegisterUserResult");

                JSONObject resultObj = responseObj.getJSONObject("resultStatus");

                if (resultObj.optInt("Status") == 1) {

                    //get user details
                    JSONObject getUserDetailsObj = responseObj.getJSONObject("getUserResult");
                    // also save bucket config
                    CommonUtils.saveBucketConfig(responseObj.getJSONObject("getAWSDetailsResult"));

                    // getting user details
                    String email = getUserDetailsObj.optString("Email");
                    String name = getUserDetailsObj.optString("Name");
                    String lastName = getUserDetailsObj.optString("LastName");
                    String phoneNumber = getUserDetailsObj.optString("PhoneNumnber");
                    getUserDetailsObj.optString("RoleID");
                    String token = getUserDetailsObj.optString("Token");
                    String userId = getUserDetailsObj.optString("UserID");
                    String isLicensePurchase = getUserDetailsObj.optString("IsLicencePurchased");

                    if (CommonUtils.isEmpty(isLicensePurchase)) {
                        YesUApp.preferenceHelper.putString("isLicensePurchase", "");
                    } else {
                        YesUApp.preferenceHelper.putString("isLicensePurchase", isLicensePurchase);
                    }

                    // store in preferences for future use
                    YesUApp.preferenceHelper.putString("userId", userId);
                    // role_id is saved from the role chosen in initViews.
                    YesUApp.preferenceHelper.putString("role_id", roleId);
                    YesUApp.preferenceHelper.putString("userToken", token);
                    YesUApp.preferenceHelper.putString("Name", name);
                    YesUApp.preferenceHelper.putString("LastName", lastName);
                    //email
                    YesUApp.preferenceHelper.putString("email", email);
                    YesUApp.preferenceHelper.putString("phoneNumber", CommonUtils.formatPhoneNumber(phoneNumber));
                    // The hash is taken from the password field while the reply is parsed, so the
                    // field must still hold the submitted password at that point.
                    YesUApp.preferenceHelper.putString("password", CommonUtils.hashPassword(passwordInput.getText().toString().trim()));

                    mNetworkResponse = responseString;
                    mNetworkResponse.setSuccess(true);
                } else {
                    responseString.setDispMessage(resultObj.optString("StatusMessage"));
                    responseString.setSuccess(false);
                    mNetworkResponse = responseString;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                responseString.setDispMessage("Sign Up Failed");
                responseString.setSuccess(false);
                mNetworkResponse = responseString;

            }
        } else {
            mNetworkResponse = new NetworkResponse();
            mNetworkResponse.setSuccess(false);
            mNetworkResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
        }
        return mNetworkResponse;
    }

    /**
     * Method for request register api
     */
    private void requestRegister() {

        CommonUtils.showProgressDialog(this);
        ApiTask apiTask = new ApiTask(this);
        apiTask.setResponseProcessor(this);
        apiTask.setShowProgress(false);
        ApiRequests tasks = new ApiRequests();

        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String phoneNumber = phoneInput.getText().toString().trim();
        // The server receives the phone without the display formatting that formatPhoneInput adds.
        phoneNumber = CommonUtils.stripPhoneFormatting(phoneNumber);

        // The body carries trimmed names, email and password, the unformatted phone, roleId and
        // this device's Android ID.
        apiTask.setRequestBody(tasks.getRegisterParams(firstNameInput.getText().toString().trim(), lastNameInput.getText().toString().trim(), email, password, phoneNumber, roleId, CommonUtils.getAndroidId(this)).toString());
        // The request code goes as a string and comes back on the reply, where it selects the
        // handler.
        apiTask.execute(tasks.getServiceUrl() + tasks.getRegisterUrl(), String.valueOf(registerRequestCode));
    }

    /**
     * Method for request prepare profile  register api
     */
    private void requestPrepareProfile() {

        // No progress dialog is opened here, because the one from requestRegister is still
        // showing.
        ApiTask apiTask = new ApiTask(this);
        apiTask.setResponseProcessor(this);
        apiTask.setShowProgress(false);
        ApiRequests tasks = new ApiRequests();
        // HomeStateID is read back from preferences, so onResponse has to store the sender's state
        // before calling this; the first argument is passed empty.
        apiTask.setRequestBody(tasks.getUpdateProfileParams("", senderDob, YesUApp.preferenceHelper.getInt("HomeStateID")).toString());
        apiTask.execute(tasks.getServiceUrl() + tasks.getPrepareMapUrl(), String.valueOf(profileRequestCode));
    }

    @Override
    public void onResponse(NetworkResponse response) {
        showError("");
        if (response != null && response.isSuccess()) {

            if (response.getRequestCode() == registerRequestCode) {

                // Without sender data the user continues to SignUpMoreDetailsActivity. With it,
                // the sender's date of birth and state are stored and the prepare request follows.
                if (CommonUtils.isEmpty(rawData)) {
                    CommonUtils.logError("data", "empty : : " + rawData);
                    CommonUtils.dismissProgressDialog();
                    navigateTo(SignUpMoreDetailsActivity.class);
                    finish();
                } else {
                    YesUApp.preferenceHelper.putString("date_of_birth", senderDob);
                    try {
                        // An empty or non-numeric id makes parseInt throw and 0 is stored instead:
                        // "" gives 0, "12" gives 12.
                        YesUApp.preferenceHelper.putInt("HomeStateID", Integer.parseInt(senderHomeStateId));
                    } catch (Exception e) {
                        YesUApp.preferenceHelper.putInt("HomeStateID", 0);
                    }
                    CommonUtils.logError("data", rawData);
                    requestPrepareProfile();
                }
            } else if (response.getRequestCode() == profileRequestCode) {

                // On prepare success, first-run and login flags are set and the data extra is
                // passed on to LinkAccountActivity; finishAffinity then closes this task's earlier
                // screens.
                CommonUtils.dismissProgressDialog();
                YesUApp.preferenceHelper.putBoolean("isFirstTimeHome", true);
                YesUApp.preferenceHelper.putBoolean("isLogin", true);
                YesUApp.preferenceHelper.putBoolean("isFirstTimeOrganizer", true);
                Intent intent = new Intent(this, LinkAccountActivity.class);
                intent.putExtra("data", rawData);
                intent.putExtra("from", "SingUpBasicInfo");
                startActivity(intent);
                finishAffinity();
            }
        } else {

            CommonUtils.dismissProgressDialog();
            // A null reply, from an unknown code, shows the connection-problem text; otherwise the
            // server or parse message is shown.
            showError(response == null
                    ? getResources().getString(R.string.problem_in_connection)
                    : response.getDispMessage());
        }

    }

    /**
     * Formats the phone in onTextChanged, then clears the error and rechecks the button as the
     * activity's own watcher does.
     */
    class PhoneTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            CommonUtils.formatPhoneInput(phoneInput);
            showError("");
            updateButtonState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }
}
