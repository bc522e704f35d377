/*
 * Tests HelpTest covers HelpFragmentActivity. openHelp signs in a user with school 1 and may grant
 * CALL_PHONE. It opens home as HomeTest does, then the Help host, and clears the started queue.
 * The tests tap rows of the help RecyclerView and check the intents: calls, the support activity
 * with tag filters, ask mode and store rating. They also cover a denied call permission, an invite
 * share that records a share date, and moving between the dictionary, term detail, get-help and
 * FAQ screens.
 */
package com.app.yesu.help;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.yesu.Device;
import com.app.yesu.R;
import com.app.yesu.fragmentactivity.HelpFragmentActivity;
import com.app.yesu.home.HomeTest;
import com.app.yesu.home.TestUser;
import com.helpshift.support.activities.ParentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /** Signs in with one school, opens Home (which loads the user's schools and dictionary), then the Help tab. */
    private static HelpFragmentActivity openHelp(boolean callGranted) throws Exception {
        TestUser.signIn(5, null);
        TestUser.call("SetUserSchool", TestUser.auth().put("SchoolID", "1").put("IsDreamSchool", "false").put("IsInCollege", "false"));
        // Granted before the host is created; openHelp(false) leaves it ungranted, and the host
        // then asks for it while opening, as the second test reads.
        if (callGranted) shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        HomeTest.openHome();
        HelpFragmentActivity help = Robolectric.buildActivity(HelpFragmentActivity.class).setup().get();
        Device.settle();
        // Drops the intents started while loading, so tapRow reads only what the tap started.
        shadowOf(help).clearNextStartedActivities();
        return help;
    }

    private static Fragment shown(HelpFragmentActivity help) {
        return help.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Taps the tag text of help row n, as the user does, and returns what it started. */
    private static Intent tapRow(HelpFragmentActivity help, int n) {
        RecyclerView list = (RecyclerView) help.findViewById(R.id.listGetHelp);
        // RecyclerView makes row views only after measure and layout; the 6000 px height lays out
        // rows 0 to 6, so findViewHolderForAdapterPosition does not return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        // The click is made on the tag text inside the row, where the tests expect the row's
        // action.
        list.findViewHolderForAdapterPosition(n).itemView.findViewById(R.id.txtHelpTag).performClick();
        return shadowOf(help).getNextStartedActivity();
    }

    private static Bundle tags(Intent supportDesk) {
        assertEquals(ParentActivity.class.getName(), supportDesk.getComponent().getClassName());
        // The filter travels as the withTagsMatching bundle extra.
        return supportDesk.getBundleExtra("withTagsMatching");
    }

    @Test
    public void helpRowsCallOpenTheSupportDeskAndRate() throws Exception {
        HelpFragmentActivity help = openHelp(true);

        assertEquals("tel:+1800-433-3243", tapRow(help, 0).getData().toString());
        // Each tapRow consumes the started intent, so row 4 is tapped again to read its data.
        assertEquals(Intent.ACTION_CALL, tapRow(help, 4).getAction()); // the user's school
        assertEquals("tel:5105550101", tapRow(help, 4).getData().toString());

        Bundle faq = tags(tapRow(help, 1));
        // Row 1 filters with operator "not" over both tags; rows 2 and 3 each carry one of those
        // tags.
        assertEquals("not", faq.getString("operator"));
        assertArrayEquals(new String[]{"dictionary", "foster care"}, faq.getStringArray("tags"));
        assertArrayEquals(new String[]{"dictionary"}, tags(tapRow(help, 2)).getStringArray("tags"));
        assertArrayEquals(new String[]{"foster care"}, tags(tapRow(help, 3)).getStringArray("tags"));
        Intent ask = tapRow(help, 5);
        assertEquals(ParentActivity.class.getName(), ask.getComponent().getClassName());
        // Row 5 opens the same activity with support_mode 1 instead of a tag filter.
        assertEquals(1, ask.getIntExtra("support_mode", 0));

        Intent rate = tapRow(help, 6);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rating row uses the market scheme with the app's own package name.
        assertEquals("market://details?id=" + help.getPackageName(), rate.getData().toString());
    }

    @Test
    public void withoutTheCallPermissionNoCallIsPlaced() throws Exception {
        HelpFragmentActivity help = openHelp(false);
        ShadowActivity.PermissionsRequest asked = shadowOf(help).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        // Answers the request as denied, using the code it was made under.
        help.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        String denied = help.getString(R.string.permission_denied_call_phone);
        assertEquals(denied, ShadowToast.getTextOfLatestToast());

        // Reset so the next toast read comes from the tap, not from the denial answer.
        ShadowToast.reset();
        // The tap places no call: no intent is started, and the same denial toast shows.
        assertEquals(null, tapRow(help, 0));
        assertEquals(denied, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inviteSharesTheAccountLinkAndRecordsTheShare() throws Exception {
        HelpFragmentActivity help = openHelp(true);
        assertEquals(View.VISIBLE, help.findViewById(R.id.relHelpInviteBanner).getVisibility());

        help.findViewById(R.id.imgInvite).performClick();
        Device.settle();
        ShadowActivity.IntentForResult share = shadowOf(help).getNextStartedActivityForResult();
        // 21 is the request code of the share; receiveResult below finds it through the same
        // intent.
        assertEquals(21, share.requestCode);
        Intent sent = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("linkaccount?SenderSecret="));

        // A RESULT_OK from the share makes the app record the share on the backend, checked below.
        shadowOf(help).receiveResult(share.intent, Activity.RESULT_OK, null);
        Device.settle();
        assertFalse(TestUser.call("GetUserDetails", TestUser.auth()).getJSONObject("getUserResult")
                .optString("AccountShareDate").isEmpty());
    }

    @Test
    public void dictionarySearchTermAndFaqTabsAreReachedThroughTheHost() throws Exception {
        HelpFragmentActivity help = openHelp(true);
        help.findViewById(R.id.imgSearch).performClick();
        Device.settle();
        assertTrue(shown(help) instanceof FragmentDictionary);
        // Once the dictionary is shown, each tap on the search icon flips the search bar: hidden
        // now, shown again on the next tap.
        help.findViewById(R.id.imgSearch).performClick(); // on the dictionary it toggles the search bar
        assertEquals(View.GONE, help.findViewById(R.id.relSearchBar).getVisibility());
        help.findViewById(R.id.imgSearch).performClick();
        assertEquals(View.VISIBLE, help.findViewById(R.id.relSearchBar).getVisibility());

        ((TextView) help.findViewById(R.id.edtTxtSearch)).setText("fafsa");
        // Settles after typing so the filtered list is in place before its count is read.
        Device.settle();
        ListView terms = (ListView) help.findViewById(R.id.listDictionary);
        // Exactly one term matches "fafsa"; its detail title reads "FAFSA".
        assertEquals(1, terms.getAdapter().getCount());
        terms.performItemClick(terms.getChildAt(0), 0, 0);
        Device.settle();
        assertTrue(shown(help) instanceof FragmentDictionaryDetail);
        assertEquals("FAFSA", ((TextView) help.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(((TextView) help.findViewById(R.id.txtDictionary)).getText().toString().startsWith("The Free Application"));

        // Two backs: from the term detail to the dictionary, then from the dictionary to get-help.
        help.onBackPressed();
        help.onBackPressed();
        Device.settle();
        assertTrue(shown(help) instanceof FragmentGetHelp);
        help.findViewById(R.id.txtFaqs).performClick();
        Device.settle();
        assertTrue(shown(help) instanceof FragmentFAQTab);
        // The FAQ screen has four tabs.
        assertEquals(4, ((android.support.design.widget.TabLayout) help.findViewById(R.id.tabLayout)).getTabCount());
    }
}
