/*
 * Robolectric tests of HomeFragmentActivity for a freshly signed-in user. They check what home
 * loads into YesUApp's static state, whether the start or continue controls appear, and how the
 * first-run overlay behaves. openHome and shown are reused by DeadlinesTest and ProfileTest.
 * openHome expects TestUser.signIn to have run, because home works with the signed-in user's data.
 */
package com.app.yesu.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.app.yesu.Device;
import com.app.yesu.R;
import com.app.yesu.YesUApp;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.model.DictionaryTerm;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * setup() drives the activity through create, start and resume. Device.settle() is called
     * before returning because every caller asserts on loaded data right away.
     */
    public static HomeFragmentActivity openHome() throws Exception {
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        Device.settle();
        return home;
    }

    /**
     * Returns the fragment currently in frame_container; tests check its type to see which screen
     * is showing.
     */
    static Fragment shown(HomeFragmentActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void homeLoadsTheUserAndStartOpensMissions() throws Exception {
        TestUser.signIn(5, null);
        HomeFragmentActivity home = openHome();

        assertTrue(shown(home) instanceof FragmentHome);
        // The pattern [15] allows only the single characters 1 or 5, so any other term type fails.
        // The licence flag is compared as the string "false", not a boolean.
        assertFalse(YesUApp.getDictionaryTerms().isEmpty());
        for (DictionaryTerm term : YesUApp.getDictionaryTerms()) assertTrue(term.getType().matches("[15]"));
        assertTrue(YesUApp.missions.size() > 1);
        assertEquals("false", YesUApp.preferenceHelper.getString("isLicensePurchase"));
        assertFalse(YesUApp.preferenceHelper.getString("Video1URL").isEmpty());
        // The initials come from the first and last name that TestUser registers. A count of 3
        // matches the three rows DeadlinesTest sees for home state 5 with no answers.
        assertEquals("AL", ((TextView) home.findViewById(R.id.txtProfileInitials)).getText().toString());
        assertEquals("3", ((TextView) home.findViewById(R.id.txtDeadlineCount)).getText().toString());
        // nothing answered yet: the start layout instead of the continue card
        assertEquals(View.VISIBLE, home.findViewById(R.id.linStart).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.linLeftStep).getVisibility());

        home.findViewById(R.id.imgStart).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MissionsFragmentActivity.class.getName(), next.getComponent().getClassName());
        // The start button opens missions with no step extra; the continue card below passes one.
        assertFalse(next.hasExtra("fromHomeStep"));
    }

    @Test
    public void continueCardOpensTheNextGettingStartedStep() throws Exception {
        // With only HasUserViewedGSVideo1 answered, the continue card is expected to name "Watch
        // Quick Video" and open step 1.
        TestUser.signIn(5, new JSONObject().put("HasUserViewedGSVideo1", true));
        HomeFragmentActivity home = openHome();

        assertEquals("Watch Quick Video", ((TextView) home.findViewById(R.id.txtLeftStep)).getText().toString());
        home.findViewById(R.id.linLeftStep).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MissionsFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("fromHomeStep", 0));
    }

    @Test
    public void firstRunOverlayShowsUntilGotIt() throws Exception {
        TestUser.signIn(5, null);
        // The flag is set after signIn but before home is built, so home opens on
        // FragmentHomeOverlay with the bottom bar hidden.
        YesUApp.preferenceHelper.putBoolean("isFirstTimeHome", true);
        HomeFragmentActivity home = openHome();
        assertTrue(shown(home) instanceof FragmentHomeOverlay);
        assertEquals(View.GONE, home.findViewById(R.id.bottomBar).getVisibility());

        home.findViewById(R.id.txtGotIt).performClick();
        Device.settle();
        assertTrue(shown(home) instanceof FragmentHome);
        // Tapping Got it must clear the flag, or the overlay would show again on the next visit.
        assertFalse(YesUApp.preferenceHelper.getBoolean("isFirstTimeHome"));
        // the banner carousel is built now, its first page taking banner1 (the flag is spent)
        assertTrue(((android.view.ViewGroup) home.findViewById(R.id.pager)).getChildCount() > 0);
        assertFalse(YesUApp.preferenceHelper.getBoolean("isFirstTimeBanner"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottomBar).getVisibility());
    }
}
