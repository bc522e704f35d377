/*
 * Tests ShareAccountTest drives ShareAccountActivity and InvitationSentActivity for a signed-in
 * user. sharedLink is also used by LinkAccountTest. It taps share, catches the chooser started for
 * a result, and reads the link out of the shared text. It then feeds back a cancelled result and
 * checks that the invitation-sent screen follows. The tests check the link's shape and that the
 * backend recorded a share date. They also check that skip and the sent screen go on to
 * SignUpPrepareMyMapActivity, or to home when the "type" extra is "notification".
 */
package com.app.yesu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.app.yesu.api.Session;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.home.TestUser;
import com.app.yesu.signup.SignUpPrepareMyMapActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Share account and the invitation-sent screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareAccountTest {

    @Before
    public void setUp() {
        Device.pointAtBackend();
    }

    private static ShareAccountActivity open(Intent intent) throws InterruptedException {
        ShareAccountActivity activity = Robolectric.buildActivity(ShareAccountActivity.class, intent).setup().get();
        Device.settle();
        return activity;
    }

    private static String next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Returns null when nothing was started, so an assertion reports the mismatch instead of
        // throwing on getComponent.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The signed-in user shares the account from ShareAccountActivity; the link in the shared text. */
    static String sharedLink() throws Exception {
        ShareAccountActivity share = open(new Intent());
        share.findViewById(R.id.btnShareAccount).performClick();
        // The chooser is started for a result, so it is read from the activity's shadow rather
        // than the application queue that next uses.
        ShadowActivity.IntentForResult chooser = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(1001, chooser.requestCode);
        String text = ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // receiveResult finds the request code by the same intent; even a cancelled chooser leads
        // on to the invitation-sent screen, as the next assertion shows.
        shadowOf(share).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        Device.settle();
        assertEquals(InvitationSentActivity.class.getName(), next());
        return text.substring(text.indexOf("https://"));
    }

    @Test
    public void sharedInvitationIsDatedAndLeadsToInvitationSent() throws Exception {
        Session.signIn();
        String link = sharedLink();
        assertEquals(true, link.startsWith("https://app.example/linkaccount?SenderSecret="));
        // The user details are fetched with the session that login stored, reading the record
        // straight from the backend rather than through a screen.
        JSONObject user = TestUser.call("GetUserDetails", new JSONObject().put("UserID", YesUApp.preferenceHelper.getString("userId"))
                .put("UserToken", YesUApp.preferenceHelper.getString("userToken"))).getJSONObject("getUserResult");
        // A non-empty AccountShareDate shows that sharing was recorded on the server, not just in
        // the app.
        assertFalse(user.optString("AccountShareDate").isEmpty());
    }

    @Test
    public void skipAndInvitationSentGoOnToTheVideoOrHome() throws Exception {
        Session.signIn();
        open(new Intent()).findViewById(R.id.btnSkip).performClick();
        assertEquals(SignUpPrepareMyMapActivity.class.getName(), next());
        // The "notification" type changes where skip leads: home instead of the map preparation
        // screen.
        open(new Intent().putExtra("type", "notification")).findViewById(R.id.btnSkip).performClick();
        assertEquals(HomeFragmentActivity.class.getName(), next());

        // InvitationSentActivity moves on by itself, with no tap, once it is set up and settled.
        Robolectric.buildActivity(InvitationSentActivity.class).setup();
        Device.settle();
        assertEquals(SignUpPrepareMyMapActivity.class.getName(), next());
        Robolectric.buildActivity(InvitationSentActivity.class, new Intent().putExtra("type", "notification")).setup();
        Device.settle();
        assertEquals(HomeFragmentActivity.class.getName(), next());
    }
}
