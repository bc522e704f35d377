/*
 * Routes a password-reset deep link to a screen. If the link's UserID matches the logged-in user,
 * the session is cleared and the welcome screen opens; otherwise a logged-in user goes home and a
 * logged-out one goes to the welcome screen. onCreate passes the launch intent through
 * onNewIntent, so a first launch and a later delivery take the same path, and the activity
 * finishes after routing.
 */
package com.app.yesu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.fragmentactivity.OrganizerFragmentActivity;

import java.util.HashMap;

public class ForgetPasswordDeeplink extends AppCompatActivity implements View.OnClickListener {

    private void redirectOnIntent() {
        onNewIntent(getIntent());
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        redirectOnIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stays false unless the intent is a VIEW intent whose UserID equals the stored userId of
        // a logged-in user. Any exception while parsing also leaves it false, so routing falls
        // through to the login-state checks.
        boolean isUserMatch = false;
        try {
            String action = intent.getAction();
            String data = intent.getDataString();

            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                Log.e("data", data);
                HashMap<String, String> nullableStringMap = CommonUtils.parseQueryParams(data);

                if (nullableStringMap.containsKey("UserID")) {
                    String userId = nullableStringMap.get("UserID");
                    if (YesUApp.preferenceHelper.getBoolean("isLogin")
                            && YesUApp.preferenceHelper.getString("userId").equals(userId)) {
                        isUserMatch = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reset on every path, before any screen is started.
        OrganizerFragmentActivity.isUploading =  false;

        if (isUserMatch) {
            // Only a matching user is logged out here; a different logged-in user keeps their
            // session and goes home.
            CommonUtils.clearUserSession();
            CommonUtils.logError("Deeplink", "Usermatch and login also");
            startActivity(new Intent(ForgetPasswordDeeplink.this, WelcomeActivity.class));
            finish();

        } else if (YesUApp.preferenceHelper.getBoolean("isLogin")) {
            CommonUtils.logError("Deeplink", "Usermatch not ===> another user login");
            startActivity(new Intent(ForgetPasswordDeeplink.this, HomeFragmentActivity.class));
            finish();

        } else {
            CommonUtils.logError("Deeplink", "Usermatch not ===> user logout already");
            startActivity(new Intent(ForgetPasswordDeeplink.this, WelcomeActivity.class));
            finish();
        }


    }

}
