/*
 * Tests LinkAccountTest drives LinkAccountActivity, opened from a linkaccount VIEW intent, against
 * the backend the tests read. Each activity is built through open, which runs setup and then
 * Device.settle before returning it. next takes the activities the application started, oldest
 * first. The first test gets a real invitation from a signed-in student through
 * ShareAccountTest.sharedLink, then registers and signs in a parent to accept it. The second test
 * checks how the link's query parameters are refused. The third covers a signed-out user, and
 * where back leads depending on the "from" extra.
 */
package com.app.yesu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.yesu.api.Session;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.home.TestUser;
import com.app.yesu.signup.SignUpStudentCodeActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The link-account deep link. */
@RunWith(RobolectricTestRunner.class)
public class LinkAccountTest {

    @Before
    public void setUp() {
        // Points the app's requests at the backend before each test, so activities and helpers
        // reach the same server the assertions read.
        Device.pointAtBackend();
    }

    private static LinkAccountActivity open(Intent intent) throws InterruptedException {
        LinkAccountActivity activity = Robolectric.buildActivity(LinkAccountActivity.class, intent).setup().get();
        // Device.settle runs after setup, so every caller gets the activity only after that step
        // rather than straight after onCreate.
        Device.settle();
        return activity;
    }

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    private static Intent next() {
        // Started activities queue on the application's shadow; each call removes and returns the
        // oldest one still queued, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void invitationLinksAParentWithTheStudent() throws Exception {
        // The returned e-mail is what the parent's side must store as linkedEmail once the link is
        // accepted.
        String student = Session.signIn();
        String link = ShareAccountTest.sharedLink();

        // nanoTime keeps the parent's e-mail unique per run, so registration does not clash with
        // an earlier user; the RoleID "2" differs from the "1" that Session.register sends for the
        // student.
        String parent = "p" + System.nanoTime() + "@example.com";
        TestUser.call("RegisterUser", new JSONObject().put("Name", "Pat").put("LastName", "Lee").put("Email", parent)
                .put("Password", "secret123").put("RoleID", "2"));
        Session.login(parent, "secret123");
        LinkAccountActivity activity = open(view(link));
        // The five seconds are looper time, not wall time, so delayed work posted on the main
        // thread runs at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the envelope opens

        TextView name = (TextView) activity.findViewById(R.id.txtLinkedName);
        assertEquals(View.VISIBLE, name.getVisibility());
        // "Ann Lee" is the name Session.register gives every user, so seeing it shows the sharing
        // student was found.
        assertEquals("Ann Lee", name.getText().toString());
        assertEquals(student, YesUApp.preferenceHelper.getString("linkedEmail"));
        assertTrue(activity.findViewById(R.id.btnNext).isEnabled());
    }

    @Test
    public void linksWithinOneRoleOrWithoutARoleAreRefused() throws Exception {
        // Session.register creates users with RoleID "1", so a link whose SenderRoleID is also 1
        // is within one role.
        Session.signIn();
        open(view("https://app.example/linkaccount?SenderSecret=abc&SenderRoleID=1"));
        assertEquals("Accounts can only be shared between a student and a parent.", ShadowToast.getTextOfLatestToast());
        open(view("https://app.example/linkaccount?SenderSecret=abc"));
        assertEquals("Sorry , can't link account right now. Try again later.", ShadowToast.getTextOfLatestToast());
        // SenderRoleID 2 passes the role check, but the secret abc was never issued by sharing, so
        // the invitation is refused while Next stays enabled.
        LinkAccountActivity unknown = open(view("https://app.example/linkaccount?SenderSecret=abc&SenderRoleID=2"));
        assertEquals("This invitation link is not valid.", ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.findViewById(R.id.btnNext).isEnabled());
    }

    @Test
    public void signedOutLinkWaitsAtWelcomeAndNextFollowsWhereItCameFrom() throws Exception {
        String link = "https://app.example/linkaccount?SenderSecret=abc&SenderRoleID=1";
        open(view(link));
        Intent welcome = next();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // The link travels in the "data" extra so WelcomeActivity can pass it on after sign-up or
        // login.
        assertEquals(link, welcome.getStringExtra("data"));

        // These preferences mark a signed-in student without a purchase; the two intents below
        // carry the link in "data" the way the sign-up and login screens would.
        YesUApp.preferenceHelper.putBoolean("isLogin", true);
        YesUApp.preferenceHelper.putString("role_id", "1");
        YesUApp.preferenceHelper.putString("isLicensePurchase", "false");
        // Back from a sign-up arrival leads to the student code screen, tagged as coming from
        // linkAccount.
        open(new Intent().putExtra("data", link).putExtra("from", "SingUpBasicInfo")).onBackPressed();
        Intent code = next();
        assertEquals(SignUpStudentCodeActivity.class.getName(), code.getComponent().getClassName());
        assertEquals("linkAccount", code.getStringExtra("from"));
        // Back from a login arrival leads to home instead.
        open(new Intent().putExtra("data", link).putExtra("from", "login")).onBackPressed();
        assertEquals(HomeFragmentActivity.class.getName(), next().getComponent().getClassName());
    }
}
