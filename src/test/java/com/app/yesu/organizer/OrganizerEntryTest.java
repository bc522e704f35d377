/*
 * Covers the way into the organizer vault: the first-visit overlay, the password screen, the
 * auto-lock period picker and the back key. Each test starts from Vault.firstVisit and, except the
 * back test, dismisses the overlay with Got it before driving the password screen. The period is
 * kept in preferences as a millisecond string. An unlock stores isAutoLockStarted and an end time,
 * which the main-looper timer later clears.
 */
package com.app.yesu.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import com.app.yesu.Device;
import com.app.yesu.ForgotPasswordActivity;
import com.app.yesu.R;
import com.app.yesu.YesUApp;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.fragmentactivity.OrganizerFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OrganizerEntryTest {

    @Test
    public void overlayThenLoginPasswordOpensTheVault() throws Exception {
        OrganizerFragmentActivity host = Vault.firstVisit();
        assertTrue(Vault.shown(host) instanceof FragmentOrganizerOverlay);
        host.findViewById(R.id.txtGotIt).performClick();
        Device.settle();
        assertTrue(Vault.shown(host) instanceof FragmentOrganizerEnterPassword);
        // Five minutes is the default period.
        assertEquals("AUTO LOCK: 5 MINUTES", ((Button) host.findViewById(R.id.btnAutoLockTimer)).getText().toString());

        Vault.enter(host, "wrong1234");
        assertEquals("Please enter correct password", ShadowToast.getTextOfLatestToast());
        assertTrue(Vault.shown(host) instanceof FragmentOrganizerEnterPassword);

        long before = System.currentTimeMillis();
        // The padded password still unlocks, so surrounding spaces do not count.
        Vault.enter(host, " secret123 ");
        assertTrue(Vault.shown(host) instanceof FragmentDocsTab);
        assertTrue(YesUApp.preferenceHelper.getBoolean("isAutoLockStarted"));
        long end = Long.parseLong(YesUApp.preferenceHelper.getString("autoLockEndTime"));
        // The end must be the unlock moment plus 300000 ms (five minutes), bounded by clock
        // readings taken before and after the call.
        assertTrue(end >= before + 300000 && end <= System.currentTimeMillis() + 300000);
    }

    @Test
    public void autoLockPeriodIsSavedOnDoneOnlyAndTheTimerLocksTheVault() throws Exception {
        OrganizerFragmentActivity host = Vault.firstVisit();
        host.findViewById(R.id.txtGotIt).performClick();
        Device.settle();
        host.findViewById(R.id.btnAutoLockTimer).performClick();
        Device.settle();
        assertTrue(Vault.shown(host) instanceof FragmentAutoLockTimer);
        assertTrue(host.findViewById(R.id.txtAutoLock5mins).isSelected());
        host.findViewById(R.id.txtAutoLock30mins).performClick();
        // Later discards the 30-minute pick, so the stored period stays at 300000.
        host.findViewById(R.id.btnLater).performClick();
        Device.settle();
        assertEquals("300000", YesUApp.preferenceHelper.getString("autoLockTimePeriod"));

        host.findViewById(R.id.btnAutoLockTimer).performClick();
        Device.settle();
        host.findViewById(R.id.txtAutoLock10mins).performClick();
        assertFalse(host.findViewById(R.id.txtAutoLock5mins).isSelected());
        host.findViewById(R.id.btnDone).performClick();
        Device.settle();
        // Done stores 10 minutes as 600000 ms, and the button label follows.
        assertEquals("600000", YesUApp.preferenceHelper.getString("autoLockTimePeriod"));
        assertEquals("AUTO LOCK: 10 MINUTES", ((Button) host.findViewById(R.id.btnAutoLockTimer)).getText().toString());

        Vault.enter(host, "secret123");
        // while the period runs, the organizer opens straight on the vault
        OrganizerFragmentActivity again = Robolectric.buildActivity(OrganizerFragmentActivity.class).setup().get();
        Device.settle();
        assertTrue(Vault.shown(again) instanceof FragmentDocsTab);

        // Runs the main looper 2 seconds past the 10-minute period so the lock timer fires and
        // clears the flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10).plusSeconds(2));
        assertFalse(YesUApp.preferenceHelper.getBoolean("isAutoLockStarted"));
        OrganizerFragmentActivity later = Robolectric.buildActivity(OrganizerFragmentActivity.class).setup().get();
        Device.settle();
        assertTrue(Vault.shown(later) instanceof FragmentOrganizerEnterPassword);
    }

    @Test
    public void backAndForgotPassword() throws Exception {
        OrganizerFragmentActivity host = Vault.firstVisit();
        host.onBackPressed(); // the overlay: press twice to exit
        assertEquals(host.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        // The first press only warns.
        assertFalse(host.isFinishing());
        host.onBackPressed();
        assertTrue(host.isFinishing());

        host = Vault.firstVisit();
        host.findViewById(R.id.txtGotIt).performClick();
        Device.settle();
        host.findViewById(R.id.txtForgotPassword).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.onBackPressed(); // the lock screen goes home
        Intent home = shadowOf(host).getNextStartedActivity();
        assertEquals(HomeFragmentActivity.class.getName(), home.getComponent().getClassName());
        // REORDER_TO_FRONT brings an existing home forward instead of stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, home.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    @Test
    public void theBackKeyOnTheLockScreenGoesHomeOnce() throws Exception {
        OrganizerFragmentActivity host = Vault.firstVisit();
        host.findViewById(R.id.txtGotIt).performClick();
        Device.settle();
        // A full down-and-up pair is sent, and exactly one home start must result, not one per
        // event.
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(HomeFragmentActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
