/*
 * Tests LoginTest signs in through LoginActivity using Session.login against the backend. A right
 * password must store the token, e-mail, login flag and bucket name, and must not store the typed
 * password. A user with no home state then moves on to SignUpMoreDetailsActivity. A wrong password
 * shows the server's message and stays on the screen. A lapsed token makes home end the session
 * and return to welcome, flagged with isUnothorised.
 */
package com.app.yesu.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.yesu.Device;
import com.app.yesu.LoginActivity;
import com.app.yesu.R;
import com.app.yesu.WelcomeActivity;
import com.app.yesu.YesUApp;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.signup.SignUpMoreDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        Device.pointAtBackend();
    }

    @Test
    public void rightPasswordKeepsTheSessionAndOpensTheNextSignUpStep() throws Exception {
        String email = Session.register("secret123");

        LoginActivity activity = Session.login(email, "secret123");

        assertFalse(YesUApp.preferenceHelper.getString("userToken").isEmpty());
        assertEquals(email, YesUApp.preferenceHelper.getString("email"));
        assertTrue(YesUApp.preferenceHelper.getBoolean("isLogin"));
        // The bucket name comes from the login answer; S3RoundTripTest relies on it being stored.
        assertEquals("yesu-documents", YesUApp.preferenceHelper.getString("bucketName"));
        // Checks every value stored under YesUPreferences for the typed password.
        assertFalse(activity.getSharedPreferences("YesUPreferences", 0).getAll().containsValue("secret123")); // not kept as typed
        // no home state yet, so the sign-up continues
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignUpMoreDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        String email = Session.register("secret123");
        // Cleared first, so the final check shows the failed login did not set it.
        YesUApp.preferenceHelper.putBoolean("isLogin", false);

        LoginActivity activity = Session.login(email, "secret124");

        TextView error = (TextView) activity.findViewById(R.id.txtError);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Invalid email or password.", error.getText().toString());
        // A failed login starts no other activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(YesUApp.preferenceHelper.getBoolean("isLogin"));
    }

    @Test
    public void lapsedTokenEndsTheSessionAtWelcome() throws Exception {
        Session.signIn();
        String token = YesUApp.preferenceHelper.getString("userToken");
        // The suffix makes a token the backend never issued, while leaving the rest of the session
        // in place.
        YesUApp.preferenceHelper.putString("userToken", token + "-lapsed");
        // Marked signed in so home treats the user as logged in and calls the backend with the bad
        // token.
        YesUApp.preferenceHelper.putBoolean("isLogin", true);

        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        Device.settle();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Home may start other activities first; this skips through the queue until the welcome
        // intent or the end.
        while (next != null && !WelcomeActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(next);
        assertTrue(next.getBooleanExtra("isUnothorised", false));
        assertTrue(home.isFinishing());
        assertFalse(YesUApp.preferenceHelper.getBoolean("isLogin"));
        // Ending the session resets the token to an empty string.
        assertEquals("", YesUApp.preferenceHelper.getString("userToken"));
    }
}
