/*
 * Robolectric tests of the profile screen opened from the home tile. They cover the displayed user
 * fields, the licence row that leads to the paywall, uploading and removing a photo, and
 * searching, adding and deleting schools. Each test signs in a new TestUser. After each action it
 * compares the views with the server's own record, fetched by serverUser through TestUser.call.
 * Uploaded files are looked up with BackendServer.object by their key.
 */
package com.app.yesu.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.yesu.Device;
import com.app.yesu.R;
import com.app.yesu.YesUApp;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.missions.federalaid.template.FragmentTemplatePayWall;
import com.app.yesu.server.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Same pattern as the deadlines helper: needs a signed-in user and fails early if
     * FragmentProfile is not showing.
     */
    private static HomeFragmentActivity openProfile() throws Exception {
        HomeFragmentActivity home = HomeTest.openHome();
        home.findViewById(R.id.relProfile).performClick();
        Device.settle();
        assertTrue(HomeTest.shown(home) instanceof FragmentProfile);
        return home;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Asks the service directly with the current static id and token, bypassing the app. The
     * result holds getUserResult and getUserSchoolResult.
     */
    private static JSONObject serverUser() throws Exception {
        return TestUser.call("GetUserDetails", TestUser.auth());
    }

    @Test
    public void profileShowsTheUserAndTheLicenceRowOpensThePaywallWhileUnpaid() throws Exception {
        // ImmigrationStatusID "1" is answered so the status row has a value, expected to read
        // "Documented".
        TestUser.signIn(5, new JSONObject().put("ImmigrationStatusID", "1"));
        HomeFragmentActivity home = openProfile();

        assertEquals("Ann Lee", text(home, R.id.txtUsername));
        assertTrue(text(home, R.id.txtEmailAddress).endsWith("@example.com"));
        assertEquals("California", text(home, R.id.txtCurrentCity));
        assertEquals("2001", text(home, R.id.txtYearBorn));
        assertEquals("Documented", text(home, R.id.txtStatus));
        assertEquals(12, ((LinearLayout) home.findViewById(R.id.linProgress)).getChildCount());
        // An unpaid licence reads "need to purchase", and tapping the row shows
        // FragmentTemplatePayWall with the tag "1017".
        assertEquals("need to purchase", text(home, R.id.txtLicencePurchased));

        home.findViewById(R.id.linLicencePurchase).performClick();
        Device.settle();
        assertTrue(HomeTest.shown(home) instanceof FragmentTemplatePayWall);
        assertEquals("1017", HomeTest.shown(home).getTag());
    }

    @Test
    public void photoIsUploadedSavedAndRemoved() throws Exception {
        TestUser.signIn(5, null);
        // The storage write permission is granted before the screen opens, so the photo flow runs
        // with it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeFragmentActivity home = openProfile();

        home.findViewById(R.id.imgProfilePicture).performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // The options list grows from 3 to 4 entries once a photo exists, which shifts which index
        // means what.
        assertEquals(3, options.getListView().getCount()); // no photo yet: nothing to remove
        shadowOf(options).clickOnItem(1); // gallery
        Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A real 300x300 PNG is written to the cache directory so the app has an actual image to
        // decode. receiveResult hands its file URI back as a RESULT_OK answer to the recorded
        // gallery request.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Device.settle();

        String url = serverUser().getJSONObject("getUserResult").getString("ProfileImageURL");
        // The storage key is the last path segment of ProfileImageURL, for example ".../abc.jpg"
        // gives "abc.jpg". The stored file ends in .jpg even though the picked file was a PNG.
        String key = url.substring(url.lastIndexOf('/') + 1);
        assertTrue(url.endsWith(".jpg"));
        assertNotNull(BackendServer.object(key));
        assertEquals(View.VISIBLE, home.findViewById(R.id.imgProfile).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.txtTapToAdd).getVisibility());

        home.findViewById(R.id.imgProfilePicture).performClick();
        options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, options.getListView().getCount());
        shadowOf(options).clickOnItem(2); // remove photo
        // Removing needs a confirmation. After it, the server URL is the empty string, the stored
        // object is gone and the initials show again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals("", serverUser().getJSONObject("getUserResult").getString("ProfileImageURL"));
        assertNull(BackendServer.object(key));
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtProfileInitials).getVisibility());
    }

    @Test
    public void addingASchoolWaitsForGettingStarted() throws Exception {
        // With no getting-started answers, Add School stays on the profile and only shows a
        // dialog.
        TestUser.signIn(5, null);
        HomeFragmentActivity home = openProfile();
        home.findViewById(R.id.relAddSchool).performClick();
        Device.settle();
        assertTrue(HomeTest.shown(home) instanceof FragmentProfile);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Complete the Getting Started Mission"));
    }

    @Test
    public void schoolsAreSearchedAddedAndRemoved() throws Exception {
        TestUser.signIn(5, TestUser.completeWithoutFamilyStage());
        HomeFragmentActivity home = openProfile();
        home.findViewById(R.id.relAddSchool).performClick();
        Device.settle();
        assertTrue(HomeTest.shown(home) instanceof FragmentAddSchools);

        ListView list = (ListView) home.findViewById(R.id.listSchool);
        // The ListView's adapter is a HeaderViewListAdapter. Counts are read from the wrapped
        // schools adapter so header and footer views are not counted.
        android.widget.Adapter schools = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(10, schools.getCount());
        ((android.widget.AbsListView.OnScrollListener) HomeTest.shown(home)).onScroll(list, 5, 6, 11); // scrolled to the end
        Device.settle();
        assertEquals(20, schools.getCount());

        home.findViewById(R.id.btnAdd).performClick();
        // Add with nothing selected shows only a toast and stays on the search screen.
        assertEquals("Please select school", ShadowToast.getTextOfLatestToast());

        EditText search = (EditText) home.findViewById(R.id.edtSearch);
        search.setText("state");
        // The search runs through the keyboard's search action, and its 9 results replace the
        // paged list.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Device.settle();
        assertEquals(9, schools.getCount());
        TextView first = (TextView) list.getChildAt(0).findViewById(R.id.txtSchoolName);
        assertTrue(first.getText().toString().contains("State"));
        // Tapping the first row's name selects that school, so the next Add has something to send.
        first.performClick();
        home.findViewById(R.id.btnAdd).performClick();
        Device.settle();

        assertTrue(HomeTest.shown(home) instanceof FragmentProfile);
        // After Add, the profile shows again, and the server and the drawn rows each hold one
        // school.
        assertEquals(1, serverUser().getJSONArray("getUserSchoolResult").length());
        LinearLayout rows = (LinearLayout) home.findViewById(R.id.linListSchools);
        assertEquals(1, rows.getChildCount());

        rows.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals(0, serverUser().getJSONArray("getUserSchoolResult").length());
        assertEquals(0, rows.getChildCount());
        // Deleting after confirmation empties the server list, the drawn rows and
        // YesUApp.userSchools alike.
        assertFalse(YesUApp.userSchools.iterator().hasNext());
    }
}
