/*
 * Robolectric tests of the deadlines screen opened from the home tile. Each test signs in a new
 * user through TestUser, opens home, taps the tile, and reads the rows of the RecyclerView.
 * openDeadlines needs a user who is already signed in. row lays the list out before it fetches a
 * view holder. The tests check the group headings, the calendar intent and the Get Started button.
 * That button either shows a dialog or opens MissionsFragmentActivity, depending on the
 * getting-started answers.
 */
package com.app.yesu.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.yesu.Device;
import com.app.yesu.R;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeadlinesTest {

    /**
     * Builds on HomeTest.openHome, so TestUser.signIn must run first. It fails at once if the
     * click did not leave FragmentDeadlines in the frame container.
     */
    private static HomeFragmentActivity openDeadlines() throws Exception {
        HomeFragmentActivity home = HomeTest.openHome();
        home.findViewById(R.id.relDeadline).performClick();
        Device.settle();
        assertTrue(HomeTest.shown(home) instanceof FragmentDeadlines);
        return home;
    }

    private static View row(HomeFragmentActivity home, int n) {
        RecyclerView list = (RecyclerView) home.findViewById(R.id.listDeadline);
        // findViewHolderForAdapterPosition only finds rows that are laid out, so the list is
        // measured and laid out at a fixed 1080x4000 first. A row below that height would come
        // back null and throw at itemView.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000); // tall enough for every row
        return list.findViewHolderForAdapterPosition(n).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void deadlinesAreGroupedByTypeAndGetStartedWaitsForGettingStarted() throws Exception {
        TestUser.signIn(5, null);
        HomeFragmentActivity home = openDeadlines();

        assertEquals(3, ((RecyclerView) home.findViewById(R.id.listDeadline)).getAdapter().getItemCount());
        assertEquals("Federal Deadlines", text(row(home, 0), R.id.txtTitle));
        // Rows of one type share a heading: row 1 follows row 0 in the federal group, so its title
        // is hidden, and row 2 starts the state group.
        assertEquals(View.GONE, row(home, 1).findViewById(R.id.txtTitle).getVisibility());
        assertEquals(View.VISIBLE, row(home, 2).findViewById(R.id.txtTitle).getVisibility());
        assertEquals("State Deadlines", text(row(home, 2), R.id.txtTitle));
        // The patterns leave the year and the day count open because both depend on the run date.
        // "days?" also accepts "1 day left".
        assertTrue(text(row(home, 2), R.id.txtDeadlineDateDesc).matches("Submit the FAFSA .* by March 2, \\d{4}"));
        assertTrue(text(row(home, 2), R.id.txtDaysRemaining).matches("\\d+ days? left"));

        row(home, 2).findViewById(R.id.btnAddToCalendar).performClick();
        // The shadow records the started intent instead of opening a calendar. The event title is
        // the program name, not the row heading.
        Intent calendar = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Cal Grant", calendar.getStringExtra(CalendarContract.Events.TITLE));

        row(home, 0).findViewById(R.id.btnGettingStarted).performClick();
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please complete the Getting Started mission first.", shadowOf(message).getMessage().toString());
        // With no getting-started answers the button only shows the dialog. The loop drains every
        // recorded launch and fails if any targets MissionsFragmentActivity. The calendar intent
        // was already taken from the queue above.
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; )
            assertFalse(MissionsFragmentActivity.class.getName().equals(i.getComponent().getClassName()));
    }

    @Test
    public void withoutFamilyStageOnlyFederalDeadlinesShowAndGetStartedOpensTheirMission() throws Exception {
        // With the full answers from completeWithoutFamilyStage, the same home state gives two
        // rows instead of three.
        TestUser.signIn(5, TestUser.completeWithoutFamilyStage());
        HomeFragmentActivity home = openDeadlines();
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.listDeadline)).getAdapter().getItemCount());

        row(home, 0).findViewById(R.id.btnGettingStarted).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MissionsFragmentActivity.class.getName(), next.getComponent().getClassName());
        // The default 0 in getIntExtra makes a missing extra fail the check, since 15 is expected.
        assertEquals(15, next.getIntExtra("fromHomeStep", 0));
    }

    @Test
    public void withoutFamilyStageAStateWithoutStateAidHasNoDeadlines() throws Exception {
        // Same answers but home state 10: the empty-state text shows and the list is hidden.
        TestUser.signIn(10, TestUser.completeWithoutFamilyStage());
        HomeFragmentActivity home = openDeadlines();
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtNoDeadline).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.listDeadline).getVisibility());
    }
}
