package com.app.yesu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.notification.MyInstanceIDListenerService;
import com.app.yesu.notification.RegistrationIntentService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: SplashActivity, the onboarding, and the push token kept registered. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstRunWalksTheOnboardingToWelcome() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(WelcomeAnimationActivity.class.getName(), next());
        assertFalse(YesUApp.preferenceHelper.getBooleanDefaultTrue("isFirstTimeUser"));

        WelcomeAnimationActivity onboarding = Robolectric.buildActivity(WelcomeAnimationActivity.class).setup().get();
        for (int page = 1; page < 4; page++) onboarding.findViewById(R.id.btnNext).performClick();
        assertEquals("4 / 4", ((TextView) onboarding.findViewById(R.id.txtPageNumber)).getText().toString());
        assertNull(next());
        onboarding.findViewById(R.id.btnNext).performClick();
        assertEquals(WelcomeActivity.class.getName(), next());
    }

    @Test
    public void laterStartsWaitThenOpenHomeWhenSignedInElseWelcome() {
        YesUApp.preferenceHelper.putBoolean("isFirstTimeUser", false);
        YesUApp.preferenceHelper.putBoolean("isLogin", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(HomeFragmentActivity.class.getName(), next());

        YesUApp.preferenceHelper.putBoolean("isLogin", false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(WelcomeActivity.class.getName(), next());
    }

    @Test
    public void tokenRefreshRegistersAgain() throws Exception {
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());

        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        Device.idle();
        assertTrue(YesUApp.preferenceHelper.getBoolean("sentTokenToServer"));
        assertFalse(YesUApp.preferenceHelper.getString("deviceToken").isEmpty());
    }
}
