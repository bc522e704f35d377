/*
 * Tests for the licence gate on the second task of mission 3. payWall stores task 31's two
 * answers, opens the mission and taps that task, landing on FragmentTemplatePayWall. BillingStore
 * decides whether a purchase comes back paid. Each test then checks three things: the per-user
 * flag stored under TestUser.id, the isLicensePurchase preference, and IsLicencePurchased from the
 * service. A licence code entered through SignUpStudentCodeActivity is the other route, and a
 * refused code leaves everything unlicensed.
 */
package com.app.yesu.missions.federalaid;

import static com.app.yesu.missions.federalaid.AidSteps.answer;
import static com.app.yesu.missions.federalaid.AidSteps.missionMap;
import static com.app.yesu.missions.federalaid.AidSteps.openMission;
import static com.app.yesu.missions.federalaid.AidSteps.tapTask;
import static com.app.yesu.missions.federalaid.AidSteps.taskRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billing.stub.BillingStore;
import com.app.yesu.Device;
import com.app.yesu.R;
import com.app.yesu.YesUApp;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.home.TestUser;
import com.app.yesu.missions.MissionScreens;
import com.app.yesu.missions.federalaid.template.FragmentTemplateHtmlText;
import com.app.yesu.missions.federalaid.template.FragmentTemplatePayWall;
import com.app.yesu.signup.SignUpStudentCodeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Task 32 (Private Aid, after task 31) requires a licence; the user has none. */
@RunWith(RobolectricTestRunner.class)
public class PayWallTest {

    /**
     * answerPaidForTests is a static call on BillingStore, so a paid answer set by one test could
     * carry into the next without this reset.
     */
    @After
    public void storeAnswersUnpaidAgain() {
        BillingStore.answerPaidForTests(false);
    }

    /**
     * Before the tap, the locked row still shows its days-left bar. After the tap the pay wall is
     * on top, with tag "1017".
     */
    private static MissionsFragmentActivity payWall() throws Exception {
        MissionsFragmentActivity a = missionMap(47);
        answer(31, "3101", "3102");
        openMission(a, 3);
        assertEquals(View.VISIBLE, taskRow(a, 1).findViewById(R.id.relDayLeft).getVisibility());
        tapTask(a, 1);
        assertTrue(MissionScreens.top(a) instanceof FragmentTemplatePayWall);
        assertEquals("1017", MissionScreens.top(a).getTag());
        return a;
    }

    /**
     * Reads the licence flag from GetUserDetails' getUserResult object, not from local
     * preferences.
     */
    private static boolean licensedOnServer() throws Exception {
        return TestUser.call("GetUserDetails", TestUser.auth()).getJSONObject("getUserResult").getBoolean("IsLicencePurchased");
    }

    @Test
    public void thePurchaseIsAnsweredUnpaidAndTheTaskStaysLocked() throws Exception {
        MissionsFragmentActivity a = payWall();
        // With the store answering unpaid, Purchase shows a toast and leaves the pay wall in
        // place. All three licence markers stay false.
        MissionScreens.tap(a, R.id.btnPurchase);
        Device.settle();

        assertEquals("The purchase was not completed.", ShadowToast.getTextOfLatestToast());
        assertTrue(MissionScreens.top(a) instanceof FragmentTemplatePayWall);
        assertFalse(YesUApp.preferenceHelper.getBoolean(TestUser.id));
        assertEquals("false", YesUApp.preferenceHelper.getString("isLicensePurchase"));
        assertFalse(licensedOnServer());
    }

    @Test
    public void aRefusedLicenceCodeLeavesTheTaskLocked() throws Exception {
        MissionsFragmentActivity a = payWall();
        // Robolectric records the started intent but does not launch it, so the code screen is
        // built by hand from that same intent, which carries the Paywall extra.
        MissionScreens.tap(a, R.id.btnLicenceCode);
        Intent request = shadowOf(a).getNextStartedActivity();
        assertEquals(SignUpStudentCodeActivity.class.getName(), request.getComponent().getClassName());
        assertTrue(request.hasExtra("Paywall"));

        // The code is refused with "Invalid License Code". After back, the cancelled result is
        // delivered to the missions activity by hand, as Android would do.
        ActivityController<SignUpStudentCodeActivity> code = Robolectric.buildActivity(SignUpStudentCodeActivity.class, request).setup();
        ((EditText) code.get().findViewById(R.id.edtStudentCode)).setText("YESU-2017-0001");
        code.get().findViewById(R.id.btnSubmitCode).performClick();
        Device.settle();
        assertEquals("Invalid License Code", ((TextView) code.get().findViewById(R.id.txtError)).getText().toString());
        code.get().onBackPressed();
        shadowOf(a).receiveResult(request, Activity.RESULT_CANCELED, null);
        Device.settle();

        assertTrue(MissionScreens.top(a) instanceof FragmentTemplatePayWall);
        assertEquals("false", YesUApp.preferenceHelper.getString("isLicensePurchase"));
        assertFalse(licensedOnServer());
    }

    @Test
    public void onlyTheStoresTestCallAnswersPaidAndThenThePurchaseIsReportedAndTheTaskOpens() throws Exception {
        MissionsFragmentActivity a = payWall();
        // A paid answer lifts the pay wall and sets the per-user flag, marking a purchase that has
        // not yet been reported.
        BillingStore.answerPaidForTests(true);
        MissionScreens.tap(a, R.id.btnPurchase);
        Device.settle();
        assertFalse(MissionScreens.top(a) instanceof FragmentTemplatePayWall);
        assertTrue("the purchase waits to be reported", YesUApp.preferenceHelper.getBoolean(TestUser.id));

        // Opening Home reports the purchase: the service now says licensed, isLicensePurchase
        // becomes "true" and the pending flag is cleared. The task then opens on an HtmlText step.
        MissionScreens.openHome();
        assertTrue(licensedOnServer());
        assertEquals("true", YesUApp.preferenceHelper.getString("isLicensePurchase"));
        assertFalse(YesUApp.preferenceHelper.getBoolean(TestUser.id));

        a = MissionScreens.openMissions(0);
        openMission(a, 3);
        tapTask(a, 1);
        assertTrue(MissionScreens.top(a) instanceof FragmentTemplateHtmlText);
    }
}
