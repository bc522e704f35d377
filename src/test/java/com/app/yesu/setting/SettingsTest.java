/*
 * Runs the settings screens against the test backend. Each test signs a user in through Session
 * and opens SettingFragmentActivity on the screen chosen by the openSettingOptions extra. It then
 * acts on the views and reads back both the stored preferences and the backend's GetUserDetails
 * answer, to confirm the change reached the server. The notification test fills the app-wide
 * userSchools and notificationSettings lists as Home would, and clears them at the end so later
 * tests start empty.
 */
package com.app.yesu.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.app.yesu.Device;
import com.app.yesu.R;
import com.app.yesu.WelcomeActivity;
import com.app.yesu.YesUApp;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.api.Session;
import com.app.yesu.fragmentactivity.SettingFragmentActivity;
import com.app.yesu.home.TestUser;
import com.app.yesu.model.SchoolInfo;
import com.app.yesu.model.UserNotificationSetting;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings menu: edit account, notifications, terms and logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        Device.pointAtBackend();
    }

    private static SettingFragmentActivity open(int screen) throws InterruptedException {
        // Settling after setup lets the screen's startup requests finish before the test types
        // into it.
        SettingFragmentActivity activity = Robolectric.buildActivity(SettingFragmentActivity.class,
                new Intent().putExtra("openSettingOptions", screen)).setup().get();
        Device.settle();
        return activity;
    }

    /**
     * Setting text fires the field's text watchers, which is why the save button's state can be
     * asserted right afterwards without settling.
     */
    private static void type(SettingFragmentActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static JSONObject details(String userId, String token) throws Exception {
        // Asks the backend directly, outside the app, so the test sees what was really stored.
        return TestUser.call("GetUserDetails", new JSONObject().put("UserID", userId).put("UserToken", token));
    }

    @Test
    public void editAccountSavesTheNewNameAndPassword() throws Exception {
        String email = Session.signIn();
        SettingFragmentActivity activity = open(62);
        type(activity, R.id.edtFirstName, "Anna");
        type(activity, R.id.edtCurrentPassword, "secret123");
        type(activity, R.id.edtPassword, "newpass12");
        type(activity, R.id.edtConfirmPassword, "newpass12");
        activity.findViewById(R.id.btnSave).performClick();
        Device.settle();

        assertEquals("Edit account info successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Anna", YesUApp.preferenceHelper.getString("Name"));
        // The preference holds the hash of the new password, so the check compares hashes.
        assertEquals(CommonUtils.hashPassword("newpass12"), YesUApp.preferenceHelper.getString("password"));
        // Logging in again with the new password proves the backend changed it, and the name is
        // then read back from the server's answer.
        Session.login(email, "newpass12");
        assertEquals("Anna", YesUApp.preferenceHelper.getString("Name"));
    }

    @Test
    public void saveWaitsForValidDetailsAndTheRightCurrentPassword() throws Exception {
        Session.signIn();
        SettingFragmentActivity activity = open(62);
        View save = activity.findViewById(R.id.btnSave);
        assertFalse(save.isEnabled()); // nothing changed
        type(activity, R.id.edtFirstName, "Anna");
        assertTrue(save.isEnabled());
        // An email with no dot after the @ turns save off again.
        type(activity, R.id.edtEmail, "ann@example");
        assertFalse(save.isEnabled());
        type(activity, R.id.edtEmail, YesUApp.preferenceHelper.getString("email"));
        // Nine digits are refused; the ten-digit number below is accepted.
        type(activity, R.id.edtPhoneNo, "555123456");
        assertFalse(save.isEnabled());
        type(activity, R.id.edtPhoneNo, "5551234567");
        assertTrue(save.isEnabled());

        // A wrong current password keeps save off even though the new passwords match.
        type(activity, R.id.edtCurrentPassword, "wrong123");
        type(activity, R.id.edtPassword, "password");
        type(activity, R.id.edtConfirmPassword, "password");
        assertFalse(save.isEnabled());
        type(activity, R.id.edtCurrentPassword, "secret123");
        // With the right current password, a confirmation that differs by one letter still keeps
        // it off.
        type(activity, R.id.edtConfirmPassword, "passwore");
        assertFalse(save.isEnabled());
        type(activity, R.id.edtConfirmPassword, "password");
        assertTrue(save.isEnabled());
        save.performClick(); // no digit: refused before any request
        assertEquals(activity.getString(R.string.password_validation_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The stored hash still belongs to the old password, so nothing was saved.
        assertEquals(CommonUtils.hashPassword("secret123"), YesUApp.preferenceHelper.getString("password"));
    }

    @Test
    public void notificationSwitchesAreSavedPerCategoryAndSchool() throws Exception {
        Session.signIn();
        String id = YesUApp.preferenceHelper.getString("userId"), token = YesUApp.preferenceHelper.getString("userToken");
        // Links school 1 to the user on the backend and keeps the first school in the answer.
        JSONObject school = TestUser.call("SetUserSchool", new JSONObject().put("UserID", id).put("UserToken", token)
                .put("SchoolID", "1")).getJSONArray("getUserSchoolResult").getJSONObject(0);
        YesUApp.userSchools.clear(); // as Home loads them
        YesUApp.userSchools.add(SchoolInfo.fromJson(school, school.getJSONObject("getSchoolResult")));
        // Loads the settings straight from the backend into the app-wide list that the screen
        // reads.
        JSONArray loaded = details(id, token).getJSONArray("getUserNotificationSettingResult");
        YesUApp.notificationSettings.clear();
        for (int i = 0; i < loaded.length(); i++) YesUApp.notificationSettings.add(UserNotificationSetting.fromJson(loaded.getJSONObject(i)));
        SettingFragmentActivity activity = open(63);

        // Each toggle is settled on its own so that its save request finishes before the next
        // click.
        activity.findViewById(R.id.chkBoxFederalDeadLine).performClick();
        Device.settle();
        activity.findViewById(R.id.chkBoxTaskSound).performClick();
        Device.settle();
        activity.findViewById(R.id.chkBoxDeadline).performClick();
        Device.settle();

        JSONObject user = details(id, token);
        JSONArray settings = user.getJSONArray("getUserNotificationSettingResult");
        for (int i = 0; i < settings.length(); i++) {
            JSONObject setting = settings.getJSONObject(i);
            String category = setting.getString("NotificationCategory");
            // Only categories 2 and 3 are expected to stay on; the category is the assertion
            // message, so a failure names it.
            assertEquals(category, category.equals("2") || category.equals("3"), setting.getBoolean("ShouldSendPushNotifications"));
        }
        // The federal deadline box ends up deselected, the task sound preference ends up off, and
        // the school's push flag is expected off as well.
        assertFalse(activity.findViewById(R.id.chkBoxFederalDeadLine).isSelected());
        assertFalse(YesUApp.preferenceHelper.getBoolean("isTaskSoundOn"));
        assertFalse(user.getJSONArray("getUserSchoolResult").getJSONObject(0).getBoolean("ShouldSendPushNotifications"));
        // Clears the shared lists so other tests do not inherit this user's school and settings.
        YesUApp.userSchools.clear();
        YesUApp.notificationSettings.clear();
    }

    @Test
    public void menuOpensTheTermsAndLogsOut() throws Exception {
        Session.signIn();
        String id = YesUApp.preferenceHelper.getString("userId"), token = YesUApp.preferenceHelper.getString("userToken");
        SettingFragmentActivity host = open(62);
        // Opens the menu directly with a null first argument, then idles the looper so the menu is
        // laid out before its rows are clicked.
        CommonUtils.openSettingMenu(null, host);
        shadowOf(Looper.getMainLooper()).idle();

        host.findViewById(R.id.linTerms).performClick();
        Intent terms = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("http://app.example/terms/", terms.getDataString());

        host.findViewById(R.id.txtLogout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the logout dialog through its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertFalse(YesUApp.preferenceHelper.getBoolean("isLogin"));
        assertEquals("", YesUApp.preferenceHelper.getString("userToken"));
        // The old token is now rejected, so logging out also ended the session on the backend.
        assertEquals("Unauthorized", details(id, token).getJSONObject("resultStatus").getString("StatusMessage"));
    }
}
