/*
 * Tests WelcomeTest checks WelcomeActivity's two buttons with and without an invitation link in
 * the "data" extra. It also checks the session-expired dialog shown when the "isUnothorised" extra
 * is true. Without a link, Get Started goes to role selection. With one, it skips to basic info,
 * and both routes pass the link on.
 */
package com.app.yesu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.yesu.signup.SignUpBasicInfoActivity;
import com.app.yesu.signup.SignUpSelectRoleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Before
    public void setUp() {
        Device.pointAtBackend();
    }

    private static WelcomeActivity open(Intent intent) {
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void getStartedAndReturningUserCarryAnInvitation() {
        open(new Intent()).findViewById(R.id.txtGetStarted).performClick();
        // With no link, the user must pick a role first.
        assertEquals(SignUpSelectRoleActivity.class.getName(), next().getComponent().getClassName());

        String link = "https://app.example/linkaccount?SenderSecret=abc&SenderRoleID=1";
        WelcomeActivity invited = open(new Intent().putExtra("data", link));
        invited.findViewById(R.id.txtGetStarted).performClick();
        Intent signUp = next();
        // With a link, role selection is skipped and sign-up starts at basic info.
        assertEquals(SignUpBasicInfoActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals(link, signUp.getStringExtra("data"));
        invited.findViewById(R.id.txtReturningUser).performClick();
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(link, login.getStringExtra("data"));
    }

    @Test
    public void lapsedSessionShowsTheExpiredMessage() {
        open(new Intent().putExtra("isUnothorised", true));
        // The message is read from the shadow of the most recent alert dialog.
        assertEquals("Login session expired.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
