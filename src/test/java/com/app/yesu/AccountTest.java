/*
 * Drives the account screens under Robolectric, calling Device.pointAtBackend before each test.
 * Results are checked through the next started activity, widget state and stored preferences.
 * Sign-in and forgot-password tests use the real fields and buttons and call Device.settle after
 * each submit before reading the reply. Reset-link tests open the deep-link activity with a view
 * intent that carries a user id.
 */
package com.app.yesu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.yesu.api.Session;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.home.TestUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login, forgot password and the reset-password link. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        Device.pointAtBackend();
    }

    /**
     * Removes and returns the next recorded activity start as a class name, or null if none; each
     * call consumes one start, so consecutive checks see successive navigations.
     */
    private static String next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void userWithAHomeStateReachesHome() throws Exception {
        // A user signed in with home state 36 must land on the home screen with that state stored
        // and the login flag set.
        TestUser.signIn(36, null);
        assertEquals(HomeFragmentActivity.class.getName(), next());
        assertEquals(36, YesUApp.preferenceHelper.getInt("HomeStateID"));
        assertTrue(YesUApp.preferenceHelper.getBoolean("isLogin"));
    }

    @Test
    public void signInNeedsAWellFormedEmailAndAPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = (EditText) login.findViewById(R.id.edtEmail);
        EditText password = (EditText) login.findViewById(R.id.edtTextPassword);
        View signIn = login.findViewById(R.id.btnSignIn);
        assertFalse(signIn.isEnabled());
        password.setText("secret123");
        email.setText("ann@example");
        assertFalse(signIn.isEnabled());
        email.setText("ann@example.com");
        assertTrue(signIn.isEnabled());
        // Clearing the password disables the button again, so both fields are required.
        password.setText("");
        assertFalse(signIn.isEnabled());
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() throws Exception {
        // The returned email belongs to a registered account; the first lookup uses an address
        // with no account.
        String email = Session.register("secret123");
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        EditText field = (EditText) activity.findViewById(R.id.edtEmail);
        View submit = activity.findViewById(R.id.btnSubmit);
        TextView message = (TextView) activity.findViewById(R.id.txtError);

        field.setText("nobody@example");
        assertFalse(submit.isEnabled());
        field.setText("nobody@example.com");
        submit.performClick();
        Device.settle();
        assertEquals("No account was found for this email address.", message.getText().toString());

        field.setText(email);
        submit.performClick();
        Device.settle();
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("A link to reset your password has been sent to " + email + ".", message.getText().toString());
    }

    @Test
    public void resetLinkSignsOutOnlyTheUserItNames() {
        YesUApp.preferenceHelper.putBoolean("isLogin", true);
        YesUApp.preferenceHelper.putString("userId", "7");
        YesUApp.preferenceHelper.putString("userToken", "token");

        // A link naming a different user id leaves the session intact and goes to the home screen.
        openResetLink("8");
        assertEquals(HomeFragmentActivity.class.getName(), next());
        assertTrue(YesUApp.preferenceHelper.getBoolean("isLogin"));

        // A link for the signed-in user clears the login flag and token and returns to the welcome
        // screen.
        openResetLink("7");
        assertEquals(WelcomeActivity.class.getName(), next());
        assertFalse(YesUApp.preferenceHelper.getBoolean("isLogin"));
        assertEquals("", YesUApp.preferenceHelper.getString("userToken"));

        // Opening the same link when already signed out still leads to the welcome screen.
        openResetLink("7");
        assertEquals(WelcomeActivity.class.getName(), next());
    }

    private static void openResetLink(String userId) {
        // The user id is passed as the UserID query parameter of the reset URL.
        Uri link = Uri.parse("https://app.example/resetpassword?UserID=" + userId);
        Robolectric.buildActivity(ForgetPasswordDeeplink.class, new Intent(Intent.ACTION_VIEW, link)).setup();
    }
}
