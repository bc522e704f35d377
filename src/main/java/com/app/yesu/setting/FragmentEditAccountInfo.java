/*
 * Lets the user edit first and last name, email, phone and, optionally, the password, and enables
 * Save only when the form is valid and differs from the values stored in YesUApp.preferenceHelper.
 * Every text change runs updateSaveButton, which calls validateInputs (which may set
 * passwordChanged) and then hasChanges (which reads it). Save sends the fields through ApiTask.
 * processResponse parses the reply and, on success, copies the submitted values into the
 * preferences. onResponse then clears the password fields, so the form matches the stored state
 * again and Save is dimmed. passwordChanged is the state shared between the text-watcher path and
 * the click path.
 */
package com.app.yesu.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.yesu.ForgotPasswordActivity;
import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.SettingFragmentActivity;
import com.app.yesu.ui.CustomButtonRegular;
import com.app.yesu.ui.CustomEditTextRegular;
import com.app.yesu.ui.CustomTextViewRegular;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEditAccountInfo extends Fragment implements View.OnClickListener, ResponseProcessor, TextWatcher {
    private final static String TAG = FragmentEditAccountInfo.class
            .getSimpleName();
    private TextView errorText = null;

    private EditText firstNameEdit = null;
    private EditText lastNameEdit = null;
    private EditText emailEdit = null;
    private EditText currentPasswordEdit = null;
    private EditText passwordEdit = null;
    private EditText confirmPasswordEdit = null;
    private EditText phoneEdit = null;
    private Button saveButton = null;

    /**
     * Set to true by validateInputs once a correct current password and a matching new pair are
     * entered. hasChanges and the Save click read it, and a successful save resets it.
     */
    private boolean passwordChanged = false;

    private LinearLayout formLayout = null;
    private TextView forgotPasswordText = null;

    /**
     * The casts assume the host is a SettingFragmentActivity. Any other host throws
     * ClassCastException.
     */
    private void initSettingTab() {
        ((SettingFragmentActivity) getActivity())
                .setCurrentScreen(62);
        ((SettingFragmentActivity) getActivity()).updateLayout();
    }

    /**
     * An empty message hides the error line instead of showing a blank one.
     */
    private void showError(String message) {
        if (CommonUtils.isEmpty(message)) {
            errorText.setVisibility(View.GONE);
        } else {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(message);
        }
    }

    /**
     * Must run after onCreateView because it reads getView. The watchers are attached before the
     * setText calls below, so prefilling already triggers updateSaveButton through
     * afterTextChanged and the phone watcher. The final explicit call also covers values that are
     * empty.
     */
    private void bindViews() {
        View view = getView();


        formLayout = (LinearLayout) view.findViewById(R.id.linEditAccountInfo);
        setupKeyboardDismiss(formLayout);

        errorText = (CustomTextViewRegular) view.findViewById(R.id.txtError);
        firstNameEdit = (CustomEditTextRegular) view.findViewById(R.id.edtFirstName);
        firstNameEdit.addTextChangedListener(this);
        lastNameEdit = (CustomEditTextRegular) view.findViewById(R.id.edtLastName);
        lastNameEdit.addTextChangedListener(this);
        emailEdit = (CustomEditTextRegular) view.findViewById(R.id.edtEmail);
        emailEdit.addTextChangedListener(this);
        phoneEdit = (CustomEditTextRegular) view.findViewById(R.id.edtPhoneNo);
        // The phone field gets its own watcher so its formatting runs on every keystroke. It does
        // not go through the shared afterTextChanged.
        phoneEdit.addTextChangedListener(new PhoneTextWatcher());
        currentPasswordEdit = (CustomEditTextRegular) view.findViewById(R.id.edtCurrentPassword);
        currentPasswordEdit.addTextChangedListener(this);
        passwordEdit = (CustomEditTextRegular) view.findViewById(R.id.edtPassword);
        passwordEdit.addTextChangedListener(this);
        confirmPasswordEdit = (CustomEditTextRegular) view.findViewById(R.id.edtConfirmPassword);
        confirmPasswordEdit.addTextChangedListener(this);
        saveButton = (CustomButtonRegular) view.findViewById(R.id.btnSave);
        // LightingColorFilter multiplies by zero, which discards the drawable's own colour, and
        // then adds the constant. The button background therefore becomes one solid colour.
        saveButton.getBackground().setColorFilter(
                new LightingColorFilter(0x000000, 0xFFF65B8C));
        saveButton.setOnClickListener(this);
        forgotPasswordText = (TextView) view.findViewById(R.id.txtForgotPassword);
        forgotPasswordText.setOnClickListener(this);

        // The fields are prefilled from the same preference keys that hasChanges compares against,
        // so an untouched form counts as unchanged.
        firstNameEdit.setText(YesUApp.preferenceHelper
                .getString("Name"));
        lastNameEdit.setText(YesUApp.preferenceHelper
                .getString("LastName"));
        emailEdit.setText(YesUApp.preferenceHelper
                .getString("email"));
        phoneEdit.setText(YesUApp.preferenceHelper
                .getString("phoneNumber"));

        updateSaveButton();
    }

    /**
     * Reads UpdateUserDetailsResult.resultStatus.Status. For example,
     * {"UpdateUserDetailsResult":{"resultStatus":{"Status":1}}} succeeds and the current field
     * values are written to the preferences. Any other Status, including a missing one that optInt
     * reads as 0, fails with StatusMessage as the text shown. A missing object throws
     * JSONException, which becomes "Update Account Failed".
     */
    private NetworkResponse parseUpdateResponse(NetworkResponse response) {
        if (response != null && response.getResultString() != null) {
            try {
                JSONObject jsonObject = new JSONObject(response.getResultString());
                jsonObject = jsonObject.getJSONObject("UpdateUserDetailsResult");
                JSONObject status = jsonObject.getJSONObject("resultStatus");
                if (status.optInt("Status") == 1) {
                    YesUApp.preferenceHelper
                            .putString("email",
                                    emailEdit
                                            .getText()
                                            .toString()
                                            .trim());
                    YesUApp.preferenceHelper
                            .putString("Name",
                                    firstNameEdit
                                            .getText()
                                            .toString()
                                            .trim());
                    YesUApp.preferenceHelper
                            .putString("LastName",
                                    lastNameEdit
                                            .getText()
                                            .toString()
                                            .trim());
                    YesUApp.preferenceHelper
                            .putString("phoneNumber",
                                    phoneEdit
                                            .getText()
                                            .toString()
                                            .trim());
                    // Only a hash of the new password is stored, and only when one was entered.
                    // validateInputs later checks the hashed current password against this value.
                    if (!CommonUtils.isEmpty(passwordEdit
                            .getText().toString().trim())) {
                        YesUApp.preferenceHelper
                                .putString("password",
                                        CommonUtils.hashPassword(passwordEdit
                                                .getText()
                                                .toString()
                                                .trim()));
                    }
                    response.setSuccess(true);
                } else {
                    response.setDispMessage(status.optString("StatusMessage"));
                    response.setSuccess(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                response.setDispMessage("Update Account Failed");
                response.setSuccess(false);
            }
        } else {
            // A missing response or body is replaced by a fresh failed response carrying the
            // connection-problem text.
            response = new NetworkResponse();
            response.setSuccess(false);
            response.setDispMessage(getResources().getString(
                    R.string.problem_in_connection));
        }
        return response;
    }


    /**
     * This method shows the progress dialog itself and turns off ApiTask's own progress display.
     * onResponse dismisses the dialog on both success and failure.
     */
    private void submitUpdate() {
        CommonUtils.showProgressDialog(getActivity());
        ApiTask mApiTask = new ApiTask(getActivity());
        mApiTask.setResponseProcessor(this);
        mApiTask.setShowProgress(false);
        ApiRequests mApiRequests = new ApiRequests();

        String email = emailEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // The phone is sent with its formatting stripped. The preferences keep the formatted field
        // text instead, and hasChanges compares against that text.
        mApiTask.setRequestBody(mApiRequests.getUpdateUserParams(firstNameEdit.getText().toString().trim(),
                lastNameEdit.getText().toString().trim(), email, CommonUtils.stripPhoneFormatting(phoneEdit.getText().toString().trim()), password).toString());
        // The second argument, 1, is the value that processResponse and onResponse switch on.
        mApiTask.execute(mApiRequests.getServiceUrl()
                + mApiRequests.getUpdateUserDetailsUrl(), String.valueOf(1));
    }

    /**
     * Compares the trimmed fields with the stored values. The phone is compared as shown, with its
     * formatting, which matches what parseUpdateResponse stores. A pending password change counts
     * as a change even when every profile field is unchanged.
     */
    private boolean hasChanges() {
        String firstName = firstNameEdit.getText().toString().trim();
        String lastName = lastNameEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String phoneNo = phoneEdit.getText().toString().trim();

        return !firstName.equals(YesUApp.preferenceHelper.getString("Name"))
                || !lastName.equals(YesUApp.preferenceHelper.getString("LastName"))
                || !phoneNo.equals(YesUApp.preferenceHelper.getString("phoneNumber"))
                || !email.equals(YesUApp.preferenceHelper.getString("email"))
                || passwordChanged;
    }

    private void updateSaveButton() {
        showError("");
        // The order matters. validateInputs may set passwordChanged before hasChanges reads it,
        // and because of the && short-circuit, hasChanges runs only when the inputs are valid.
        if (validateInputs() && hasChanges()) {
            saveButton.setAlpha(1.0f);
            saveButton.setEnabled(true);
        } else {
            saveButton.setAlpha(.3f);
            saveButton.setEnabled(false);
        }
    }

    /**
     * Valid when all four profile fields are filled, the email passes isValidEmail and the trimmed
     * phone text is exactly 14 characters long. The password fields must then be either all empty,
     * or hold a current password whose hash equals the stored hash plus a non-empty new password
     * and an identical confirmation. For example, new "abc" with confirmation "abd" fails and Save
     * stays disabled. Password strength is not checked here; the Save click checks it.
     */
    private boolean validateInputs() {
        boolean isValid = false;
        String firstName = firstNameEdit.getText().toString().trim();
        String lastName = lastNameEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String phoneNo = phoneEdit.getText().toString().trim();
        String currentPassword = currentPasswordEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String confirmPassword = confirmPasswordEdit.getText().toString().trim();
        String pref_password = YesUApp.preferenceHelper.getString("password");

        if (!CommonUtils.isEmpty(firstName) && !CommonUtils.isEmpty(lastName) && !CommonUtils.isEmpty(email) &&
                CommonUtils.isValidEmail(email) &&
                !CommonUtils.isEmpty(phoneNo) && phoneNo.length() == 14 && !CommonUtils.isEmpty(phoneNo)) {

            if (CommonUtils.isEmpty(currentPassword) && CommonUtils.isEmpty(password) && CommonUtils.isEmpty(confirmPassword)) {
                isValid = true;
            } else {
                if(!CommonUtils.isEmpty(currentPassword)){
                    // Compares hashes, so the plain current password is never compared against a
                    // stored plain value.
                    if (CommonUtils.hashPassword(currentPassword).equals(pref_password)) {
                        if (!CommonUtils.isEmpty(password) && !CommonUtils.isEmpty(confirmPassword)) {
                            if (confirmPassword.equals(password)) {
                                isValid = true;
                                showError("");
                                // A side effect of validation. From here on Save counts a password
                                // change as pending and checks the new password's strength.
                                passwordChanged = true;
                            }
                        }
                    }
                }
            }
        }
        // With no password fields filled in, no password change is pending
        if (isValid && CommonUtils.isEmpty(currentPassword) && CommonUtils.isEmpty(currentPassword) && CommonUtils.isEmpty(currentPassword)) {
            passwordChanged = false;
            isValid = true;
        }
        return isValid;
    }

    @Override
    public NetworkResponse processResponse(NetworkResponse response) {
        // Only request code 1, the update call, is parsed, and only when the transport reported
        // success. Any other code yields null, which onResponse reports as a connection problem.
        int methods = response.getRequestCode();
        switch (methods) {
            case 1:
                if (response.isSuccess()) {
                    response = parseUpdateResponse(response);
                }
                break;

            default:
                response = null;
                break;
        }
        return response;
    }

    @Override
    public void onResponse(NetworkResponse response) {
        // A null response is shown as a connection problem. Otherwise the message
        // parseUpdateResponse set is shown.
        if (response == null || !response.isSuccess()) {
            CommonUtils.dismissProgressDialog();
            showError(response != null ? response.getDispMessage()
                    : getResources().getString(R.string.problem_in_connection));
        } else {
            int methods = response.getRequestCode();
            switch (methods) {
                case 1:
                    showError("");
                    CommonUtils.dismissProgressDialog();
                    // Clearing the password fields and resetting passwordChanged makes the form
                    // match the freshly stored preferences. hasChanges is then false, so
                    // updateSaveButton disables Save.
                    confirmPasswordEdit.setText("");
                    passwordEdit.setText("");
                    currentPasswordEdit.setText("");
                    passwordChanged = false;
                    updateSaveButton();
                    CommonUtils.showToast("Edit account info successfully", getActivity());
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                // Strength is checked only when a password change is pending. A weak password
                // shows the validation message and nothing is sent.
                if (passwordChanged) {
                    if (CommonUtils.isStrongPassword(passwordEdit.getText().toString().trim())) {
                        CommonUtils.logError(TAG, "edit acc");
                        submitUpdate();
                    } else {
                        CommonUtils.showErrorOrLogout(
                                getActivity().getString(R.string.password_validation_message),
                                getActivity());
                    }
                } else {
                    CommonUtils.logError(TAG, "edit acc no password");
                    submitUpdate();
                }
                break;
            case R.id.txtForgotPassword:
                Intent i = new Intent(getActivity(), ForgotPasswordActivity.class);
                getActivity().startActivity(i);
                break;
            default:
                // A click on any other view registered with this listener only hides the keyboard.
                CommonUtils.hideKeyboard((Context) getActivity(), v);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_account_info,
                null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the settings activity's layout follows this screen each time the
        // fragment becomes visible again.
        initSettingTab();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        showError("");
        updateSaveButton();
    }

    /**
     * Walks the view tree recursively and attaches a touch listener that hides the keyboard to
     * every view except the EditTexts, so tapping a field does not close it. The listener returns
     * false, so the touch is not consumed and the view still handles it as usual.
     */
    public void setupKeyboardDismiss(final View v) {
        if (!(v instanceof EditText)) {
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    CommonUtils.hideKeyboard(getActivity(), v);
                    return false;
                }
            });
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                setupKeyboardDismiss(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * Runs formatPhoneInput on the phone field during onTextChanged and then re-evaluates the Save
     * button against the resulting text.
     */
    class PhoneTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            CommonUtils.formatPhoneInput(phoneEdit);
            updateSaveButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
