/*
 * Gates the organizer's document area behind a locally stored password and starts the auto lock
 * period after a successful unlock. Once the activity is created, initControls wires the password
 * field, the auto lock button and the forgot password link, and clears the first-time organizer
 * flag. The Done action hashes the trimmed input and compares it with the stored hash. On a match
 * it opens the documents tab and writes the lock end time to preferences, so auto lock state is
 * shared through preferenceHelper keys rather than fields.
 */
package com.app.yesu.organizer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.yesu.ForgotPasswordActivity;
import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.fragmentactivity.OrganizerFragmentActivity;

import java.util.Calendar;

public class FragmentOrganizerEnterPassword extends Fragment implements View.OnClickListener {
    private static final String TAG = FragmentOrganizerEnterPassword.class.getSimpleName();

    /* Controls */
    private EditText passwordField = null;
    private Button autoLockButton = null;

    private TextView forgotPasswordText = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_organizer_enter_password, null);
    }

  @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initControls();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus and the soft keyboard are requested again on every resume, so the user can type
        // immediately after returning to this screen.
        if (CommonUtils.isNotEmpty(passwordField)) {
            passwordField.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void initControls() {

        CommonUtils.logError("initControls", "initconrols");
        // Forcing the keyboard visible and resizing the window keeps the password field and the
        // button above the keyboard.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        YesUApp.preferenceHelper.putBoolean("isFirstTimeOrganizer", false);
        View mainView = getView();

        passwordField = (EditText) mainView.findViewById(R.id.edtEnterPassword);
        autoLockButton = (Button) mainView.findViewById(R.id.btnAutoLockTimer);
        autoLockButton.setOnClickListener(this);

        forgotPasswordText = (TextView) mainView.findViewById(R.id.txtForgotPassword);
        forgotPasswordText.setOnClickListener(this);


        passwordField.requestFocus();

        autoLockButton.setText("AUTO LOCK: " + YesUApp.preferenceHelper.getString("autoLockTimePeriodText"));

        // No auto lock period chosen yet: default to five minutes
        if (YesUApp.preferenceHelper.getString("autoLockTimePeriodText").equals(""))
        {
            YesUApp.preferenceHelper.putString("autoLockTimePeriod", "300000");
            YesUApp.preferenceHelper.putString("autoLockTimePeriodText", "5 MINUTES");
        }

        passwordField.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Only the key-up event of BACK is handled, so one press runs the back action
                // once; hiding the keyboard first keeps it from staying open over the next screen.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                {
                    CommonUtils.logError(TAG, " on key back click");
                    CommonUtils.hideKeyboard((Context) getActivity(), (View) passwordField);
                    ((OrganizerFragmentActivity) getActivity()).onBackPressed();
                    result = true;
                }

                return result;
            }
        });

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    CommonUtils.logError(TAG, "Done click");

                    // Blank or whitespace-only input is ignored without a message; only a
                    // non-empty password is hashed and checked.
                    if (passwordField.getText().toString().trim().length() > 0) {
                        // Only hashes are compared: the typed password is hashed and must equal
                        // the hash stored under the "password" preference.
                        if (CommonUtils.hashPassword(passwordField.getText().toString().trim()).equals(YesUApp.preferenceHelper.getString("password"))) {
                            CommonUtils.hideKeyboard((Context) getActivity(), (View) passwordField);

                            EventTracker.trackDocVaultLogin();
                            {
                                ((OrganizerFragmentActivity) getActivity()).replaceFragmentAndUpdate(new FragmentDocsTab(), false, String.valueOf(34));
                                // The lock timer starts only after the documents tab has been
                                // requested, so a wrong password never starts a lock period.
                                startAutoLockTimer();
                            }
                        } else {
                            CommonUtils.showToast("Please enter correct password", (Context) getActivity());
                        }
                    }

                }
                // Returning true consumes every editor action, including actions other than Done.
                return true;
            }
        });
    }

    /**
     * Records when the unlocked session should end: end time = now + the stored period, for
     * example now + 300000 ms for five minutes. It saves that time as a string along with a
     * started flag for the code that enforces the lock.
     */
    private void startAutoLockTimer() {
        // set timer
        Calendar cal = Calendar.getInstance();
        long timenow = System.currentTimeMillis();
        // Falls back to the five minute default when no period was stored, so Long.parseLong below
        // gets a number.
        if (YesUApp.preferenceHelper.getString("autoLockTimePeriod").equals("")) {
            EventTracker.trackEvent("5 MINUTES");
            YesUApp.preferenceHelper.putString("autoLockTimePeriod", "300000");
            YesUApp.preferenceHelper.putString("autoLockTimePeriodText", "5 MINUTES");
        }

        long autoLockEndTime = timenow + Long.parseLong(YesUApp.preferenceHelper.getString("autoLockTimePeriod"));

        cal.setTimeInMillis(autoLockEndTime);
        YesUApp.preferenceHelper.putBoolean("isAutoLockStarted", true);
        YesUApp.preferenceHelper.putString("autoLockEndTime", "" + autoLockEndTime);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAutoLockTimer:
                // The keyboard is hidden before switching screens because the soft input mode set
                // above would otherwise keep it visible.
                CommonUtils.hideKeyboard((Context) getActivity(), (View) passwordField);
                ((OrganizerFragmentActivity) getActivity()).replaceFragmentAndUpdate(new FragmentAutoLockTimer(), true, String.valueOf(33));
                break;

            case R.id.txtForgotPassword:
                getActivity().startActivity(new Intent(getActivity(), ForgotPasswordActivity.class));
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        CommonUtils.logError("onStart", "onStart");
        ((OrganizerFragmentActivity) getActivity()).setCurrentScreen(32);
        ((OrganizerFragmentActivity) getActivity()).updateLayout();
    }
}
