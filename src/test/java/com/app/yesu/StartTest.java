/*
 * Tests StartTest checks how SplashActivity routes a launch. On the first run it goes straight to
 * WelcomeAnimationActivity and stores isFirstTimeUser as false. On later runs it waits before
 * choosing home or welcome from the isLogin flag. next reads the application's started-activity
 * queue. No backend setup is made here.
 */
package com.app.yesu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.app.yesu.fragmentactivity.HomeFragmentActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: SplashActivity and the first-run welcome. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Held as a field so that every call to next reads the same application's queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private String next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstRunOpensTheWelcome() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(WelcomeAnimationActivity.class.getName(), next());
        // The default-true getter returns false here only because the splash stored false on this
        // run.
        assertFalse(YesUApp.preferenceHelper.getBooleanDefaultTrue("isFirstTimeUser"));

        Robolectric.buildActivity(WelcomeAnimationActivity.class).setup().get().findViewById(R.id.btnNext).performClick();
        assertEquals(WelcomeActivity.class.getName(), next());
    }

    @Test
    public void laterStartsWaitThenOpenHomeWhenSignedInElseWelcome() {
        YesUApp.preferenceHelper.putBoolean("isFirstTimeUser", false);
        YesUApp.preferenceHelper.putBoolean("isLogin", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Nothing has started yet, because on a later start the route is delayed.
        assertNull(next());
        // 2000 ms of looper time runs the delayed start without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(HomeFragmentActivity.class.getName(), next());

        YesUApp.preferenceHelper.putBoolean("isLogin", false);
        // A fresh splash with isLogin now false; isFirstTimeUser is still false from the first
        // part.
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(WelcomeActivity.class.getName(), next());
    }
}
