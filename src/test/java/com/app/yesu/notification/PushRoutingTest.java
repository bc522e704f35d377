/*
 * Feeds push payloads into the listener service, captures the notification it posts, and replays
 * that notification's intent into WelcomeActivity to see which screen it starts next. The
 * SourceTable value in the payload's data picks the route. The tests cover each known value,
 * payloads that should post nothing, a signed-out user, and a home screen recreated after routing.
 * setUp marks the user as logged in before each test, and push clears earlier notifications so
 * each call sees only its own.
 */
package com.app.yesu.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.app.yesu.Device;
import com.app.yesu.ShareAccountActivity;
import com.app.yesu.WelcomeActivity;
import com.app.yesu.YesUApp;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.model.Task;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** A push message, through MyGcmListenerService, its notification and the screen the notification opens. */
@RunWith(RobolectricTestRunner.class)
public class PushRoutingTest {

    /**
     * The system notification service; its shadow lists what the listener posted.
     */
    private NotificationManager manager;

    @Before
    public void setUp() {
        manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Forwarding past WelcomeActivity depends on this flag, which signedOutUserStaysAtWelcome
        // clears.
        YesUApp.preferenceHelper.putBoolean("isLogin", true);
    }

    /** Delivers {"alert":{"body":..,"data":data}} as the push service does; the notification shown, or null. */
    private Notification push(JSONObject data) throws Exception {
        // Cleared first so that a notification from an earlier step can't be mistaken for this
        // one.
        manager.cancelAll();
        JSONObject aps = new JSONObject().put("alert", new JSONObject().put("body", "Time to continue").put("data", data));
        // The action and extras imitate a GCM receive; the payload travels as a JSON string under
        // "aps".
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("aps", aps.toString()).putExtra("from", "sender");
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // If several are shown, the most recently posted one is used.
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** Taps the notification: the intent it holds, and what WelcomeActivity then opens (null if it stays). */
    private Intent open(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // Each notification is expected to open WelcomeActivity, which then forwards to the real
        // target.
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Time to continue", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        return shadowOf(welcome).getNextStartedActivity();
    }

    /**
     * A data object that names only the routing table; callers add any other fields.
     */
    private static JSONObject source(String table) throws Exception {
        return new JSONObject().put("SourceTable", table);
    }

    @Test
    public void eachRoutingKindOpensItsScreen() throws Exception {
        // signupafter7 leaves the user on WelcomeActivity.
        assertNull(open(push(source("signupafter7"))));

        Intent share = open(push(source("linkaccountafter7")));
        assertEquals(ShareAccountActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("notification", share.getStringExtra("type"));

        Intent linked = open(push(source("linkaccountsuccess")));
        assertEquals(HomeFragmentActivity.class.getName(), linked.getComponent().getClassName());
        assertFalse(linked.hasExtra("task"));

        // gsincompleteafter30_task4 gives type 3 and task 4.
        Intent reminder = open(push(source("gsincompleteafter30_task4")));
        assertEquals(HomeFragmentActivity.class.getName(), reminder.getComponent().getClassName());
        assertEquals(3, reminder.getIntExtra("type", 0));
        assertEquals(4, reminder.getIntExtra("task", 0));

        JSONObject task = new JSONObject().put("Name", "Fill in the FAFSA").put("MissionID", "2");
        // federalaidafter10_task5 gives type 4 and task 6, and the nested task JSON with TaskID 25
        // comes back as a Task in the ClsTask extra.
        Intent aid = open(push(source("federalaidafter10_task5").put("TaskID", "25").put("task", task)));
        assertEquals(HomeFragmentActivity.class.getName(), aid.getComponent().getClassName());
        assertEquals(4, aid.getIntExtra("type", 0));
        assertEquals(6, aid.getIntExtra("task", 0));
        Task carried = (Task) aid.getSerializableExtra("ClsTask");
        assertEquals("25", carried.getTaskId());
        assertEquals("Fill in the FAFSA", carried.getName());
    }

    @Test
    public void unknownOrIncompleteMessagesShowNothing() throws Exception {
        // An unknown table, data without SourceTable, and null data each post nothing.
        assertNull(push(source("newsletter")));
        assertNull(push(new JSONObject()));
        assertNull(push(null));
    }

    @Test
    public void signedOutUserStaysAtWelcome() throws Exception {
        YesUApp.preferenceHelper.putBoolean("isLogin", false);
        assertNull(open(push(source("linkaccountsuccess"))));
    }

    @Test
    public void aRecreatedHomeOpensThePushedStepOnlyOnce() throws Exception {
        Device.pointAtBackend(); // Home's requests wait; none is answered here
        Intent reminder = open(push(source("gsincompleteafter30_task4")));
        ActivityController<HomeFragmentActivity> home = Robolectric.buildActivity(HomeFragmentActivity.class, reminder).setup();
        // The first creation of home forwards into missions for the pushed step.
        assertEquals(MissionsFragmentActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        home.recreate(); // the phone is turned
        // After recreation the same intent must not start missions a second time.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }
}
