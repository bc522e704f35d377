/*
 * Tests FooterTabsTest opens each of the five footer host activities in turn for a signed-in user.
 * On each host it taps all five tabs, expecting tab t to start HOSTS[t]. It then opens the menu
 * and checks that the fragment tagged "61" is a FragmentSettingMenu. TABS and HOSTS are parallel
 * arrays, so their orders must match.
 */
package com.app.yesu.fragmentactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.app.yesu.Device;
import com.app.yesu.R;
import com.app.yesu.home.TestUser;
import com.app.yesu.setting.FragmentSettingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FooterTabsTest {

    /**
     * Index t here must match index t in HOSTS, since the assertions pair them.
     */
    private static final int[] TABS = {R.id.linHome, R.id.linMissions, R.id.linOrganizer, R.id.linGetInspired, R.id.linGetHelp};
    private static final Class<?>[] HOSTS = {HomeFragmentActivity.class, MissionsFragmentActivity.class,
            OrganizerFragmentActivity.class, GetInspiredFragmentActivity.class, HelpFragmentActivity.class};

    @Test
    public void footerTabsMoveBetweenTheFiveHostsAndTheirMenusOpenTheSettings() throws Exception {
        TestUser.signIn(5, null);
        for (Class<?> type : HOSTS) {
            @SuppressWarnings("unchecked")
            FragmentActivity host = Robolectric.buildActivity((Class<? extends FragmentActivity>) type).setup().get();
            Device.settle();
            // Clears the intents started while the host loaded, so the first one read belongs to
            // tab 0.
            shadowOf(host).clearNextStartedActivities();
            for (int t = 0; t < TABS.length; t++) {
                host.findViewById(TABS[t]).performClick();
                // Tapping the Organizer tab on the Organizer host starts nothing; on every other
                // host, even its own tab starts an activity.
                if (type == OrganizerFragmentActivity.class && t == 2) continue; // already there
                assertEquals(type.getSimpleName() + " tab " + t, HOSTS[t].getName(),
                        shadowOf(host).getNextStartedActivity().getComponent().getClassName());
            }
            if (type == GetInspiredFragmentActivity.class) continue; // no menu there
            host.findViewById(R.id.imgMenu).performClick();
            Device.settle();
            // "61" is the tag the settings menu fragment is found by after the menu tap.
            assertNotNull(type.getSimpleName(), host.getSupportFragmentManager().findFragmentByTag("61"));
            assertEquals(FragmentSettingMenu.class, host.getSupportFragmentManager().findFragmentByTag("61").getClass());
        }
    }
}
