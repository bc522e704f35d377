/*
 * Checks the push-token registration started by the splash screen. When no token has been sent,
 * splash starts the registration service. The service stores the InstanceID token, sets
 * sentTokenToServer and broadcasts registrationComplete locally once. A second splash start must
 * then start no service.
 */
package com.app.yesu.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.app.yesu.Device;
import com.app.yesu.R;
import com.app.yesu.SplashActivity;
import com.app.yesu.YesUApp;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Test
    public void splashRegistersThePushTokenOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Collects local broadcasts so they can be counted; final so the anonymous receiver can
        // reach it.
        final List<Intent> completed = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.add(intent);
            }
        }, new IntentFilter("registrationComplete"));
        // Precondition: the fresh app has not sent a token yet.
        assertFalse(YesUApp.preferenceHelper.getBoolean("sentTokenToServer"));

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the intent that splash issued is
        // run here by hand.
        Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
        // Lets work the service posted finish before the preferences are read.
        Device.idle();

        String token = YesUApp.preferenceHelper.getString("deviceToken");
        // The stored token must match what InstanceID returns for the app's google_app_id with the
        // GCM scope.
        assertEquals(InstanceID.getInstance(app).getToken(app.getString(R.string.google_app_id), "GCM", null), token);
        assertFalse(token.isEmpty());
        assertTrue(YesUApp.preferenceHelper.getBoolean("sentTokenToServer"));
        assertEquals(1, completed.size());

        // registered: the next start asks for no token
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
