/*
 * Shows the splash layout and chooses the first screen. A first launch goes to the welcome
 * animation; later launches wait splashDelayMillis and then open home or welcome based on the
 * stored isLogin flag. Separately, if the push token is not yet marked as sent, it registers a
 * local receiver for "registrationComplete" and starts RegistrationIntentService when Google Play
 * services is available. receiverRegistered keeps the receiver from being registered twice and is
 * reset when onPause unregisters it.
 */
package com.app.yesu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.notification.RegistrationIntentService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class SplashActivity extends Activity {

    private static final String tag = SplashActivity.class.getSimpleName();
    private static int splashDelayMillis = 2000;
    private boolean receiverRegistered;
    private BroadcastReceiver registrationReceiver;

    private void checkFirstLaunch() {
        // The flag defaults to true, so an install with no stored value counts as a first launch.
        // Clearing it at once means the next launch takes the delayed path.
        if (YesUApp.preferenceHelper.getBooleanDefaultTrue("isFirstTimeUser")) {
            EventTracker.trackInstalled();
            YesUApp.preferenceHelper.putBoolean("isFirstTimeUser", false);
            Intent intent = new Intent(SplashActivity.this, WelcomeAnimationActivity.class);
            startActivity(intent);
            finish();
        } else {
            openNextScreen();
        }

        if (!YesUApp.preferenceHelper.getBoolean("sentTokenToServer")) {
            setupPushRegistration();
        }
    }

    private void setupPushRegistration() {
        registrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver only logs the current sentTokenToServer flag; it does not navigate
                // or change any state.
                CommonUtils.logError("sentToken", ":" + YesUApp.preferenceHelper.getBoolean("sentTokenToServer"));
            }
        };
        registerReceiver();
        if (checkPlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    private void registerReceiver() {
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
                    new IntentFilter("registrationComplete"));
            receiverRegistered = true;
        }
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // A problem the user can resolve shows Play services' own error dialog, and anything else
        // gets a toast. In both cases false is returned, so the registration service is not
        // started.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000).show();
            } else {
                CommonUtils.showToast("This device does not support google play services.", this);
            }
            return false;
        }
        return true;
    }

    private void openNextScreen() {
        android.os.Handler handler = new android.os.Handler();
        // The Handler is created on the main thread in onCreate, so the chosen activity starts
        // after 2000 ms. isLogin is the flag LoginActivity sets after a successful sign-in.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (YesUApp.preferenceHelper.getBoolean("isLogin")) {
                    Intent intent = new Intent(SplashActivity.this, HomeFragmentActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        }, splashDelayMillis);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        checkFirstLaunch();
    }

    @Override
    public void onBackPressed() {}

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        receiverRegistered = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver();
    }
}
