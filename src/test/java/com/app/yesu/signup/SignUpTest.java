/*
 * Walks the sign-up activities against the test backend. Each screen is built from the intent the
 * previous one started, so the chain of screens and the extras passed along it are exercised as in
 * the app. The full-path test runs from the role choice through basic info, details, licence code,
 * sharing, the intro video and completion to Home. It then checks the stored session and the user
 * the backend returns. The other tests start a single screen and check its validation and the
 * order in which errors are reported.
 */
package com.app.yesu.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.yesu.Device;
import com.app.yesu.R;
import com.app.yesu.ShareAccountActivity;
import com.app.yesu.YesUApp;
import com.app.yesu.api.Session;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.home.TestUser;
import com.app.yesu.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void setUp() {
        Device.pointAtBackend();
    }

    /** Builds the activity that the app started last, checking its class. */
    private static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        // Started intents are read from the application's shadow, so each call consumes the next
        // one in order, whichever context started it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from that same intent so that the extras it carries reach the new
        // screen.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Device.settle();
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String error(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txtError)).getText().toString();
    }

    @Test
    public void newStudentSignsUpThroughToHome() throws Exception {
        Robolectric.buildActivity(SignUpSelectRoleActivity.class).setup().get().findViewById(R.id.relApplyStudent).performClick();
        SignUpBasicInfoActivity basic = next(SignUpBasicInfoActivity.class);
        // An email based on nanoTime keeps each run from colliding with an account already on the
        // backend.
        String email = "s" + System.nanoTime() + "@example.com";
        fillBasicInfo(basic, email, "Secret#123");
        basic.findViewById(R.id.btnCreateAccount).performClick();
        Device.settle();

        SignUpMoreDetailsActivity details = next(SignUpMoreDetailsActivity.class);
        pickDate(details);
        // Row 3 of the state list; the backend later reports this state as New York.
        pickState(details, 3);
        details.findViewById(R.id.btnPrepareMyMap).performClick();
        Device.settle();

        next(SignUpStudentCodeActivity.class).findViewById(R.id.btnContinueWithout).performClick();
        next(ShareAccountActivity.class).findViewById(R.id.btnSkip).performClick();
        SignUpPrepareMyMapActivity video = next(SignUpPrepareMyMapActivity.class);
        View proceed = video.findViewById(R.id.btnContinue);
        // Continue stays disabled until the intro video finishes, so the completion listener is
        // fired by hand.
        assertFalse(proceed.isEnabled());
        shadowOf((VideoView) video.findViewById(R.id.videoViewIntro)).getOnCompletionListener().onCompletion(null);
        assertTrue(proceed.isEnabled());
        proceed.performClick();
        next(SignUpCompleteActivity.class);
        assertEquals(HomeFragmentActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        assertTrue(YesUApp.preferenceHelper.getBoolean("isLogin"));
        assertEquals("1", YesUApp.preferenceHelper.getString("role_id"));
        assertFalse(basic.getSharedPreferences("YesUPreferences", 0).getAll().containsValue("Secret#123")); // not kept as typed
        JSONObject user = TestUser.call("GetUserDetails", new JSONObject().put("UserID", YesUApp.preferenceHelper.getString("userId"))
                .put("UserToken", YesUApp.preferenceHelper.getString("userToken"))).getJSONObject("getUserResult");
        assertEquals(email, user.getString("Email"));
        // The picked state is saved both locally and on the backend.
        assertEquals(YesUApp.preferenceHelper.getInt("HomeStateID"), user.getInt("HomeStateID"));
        assertEquals("New York", user.getJSONObject("getStateResult").optString("Name"));
    }

    /**
     * Fills all six fields with values that pass validation, so a test can spoil one field at a
     * time.
     */
    private static void fillBasicInfo(Activity basic, String email, String password) {
        type(basic, R.id.edtFirstName, "Ann");
        type(basic, R.id.edtLastName, "Lee");
        type(basic, R.id.edtEmail, email);
        type(basic, R.id.edtPhoneNo, "(555) 123-4567");
        type(basic, R.id.edtTextPassword, password);
        type(basic, R.id.edtTextConfirmPassword, password);
    }

    /** Takes the date the picker opens on. */
    private static void pickDate(Activity details) {
        details.findViewById(R.id.edtTxtDateOfBirth).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the posted date callback so the field is filled before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickState(Activity details, int row) {
        // Opens the state dialog and taps the given row; the list is the first child of the
        // dialog's content view.
        details.findViewById(R.id.edtTxtCity).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(list.getChildAt(row), row, row);
    }

    @Test
    public void createAccountNamesTheFirstBadField() throws Exception {
        // Started directly with RoleId 2, skipping the role screen.
        SignUpBasicInfoActivity basic = Robolectric.buildActivity(SignUpBasicInfoActivity.class,
                new Intent().putExtra("RoleId", "2")).setup().get();
        View create = basic.findViewById(R.id.btnCreateAccount);
        fillBasicInfo(basic, "ann@example", "Secret#123");
        // An empty last name disables the button. The other bad fields let it be pressed and are
        // reported one at a time: email, then phone, then password strength, then confirmation,
        // then the backend's duplicate check.
        type(basic, R.id.edtLastName, "");
        assertFalse(create.isEnabled());
        type(basic, R.id.edtLastName, "Lee");
        create.performClick();
        assertEquals(basic.getString(R.string.email_validation_message), error(basic));

        // Registers a real account so that the final attempt reaches the backend's duplicate email
        // check.
        String email = Session.register("secret123");
        type(basic, R.id.edtEmail, email);
        type(basic, R.id.edtPhoneNo, "555123456");
        create.performClick();
        assertEquals(basic.getString(R.string.phone_no_validation_message), error(basic));

        type(basic, R.id.edtPhoneNo, "(555) 123-4567");
        // secretpass fails the strength rule, which is reported in an alert dialog instead of the
        // error text.
        type(basic, R.id.edtTextPassword, "secretpass");
        create.performClick();
        assertEquals(basic.getString(R.string.password_validation_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The password now passes but no longer matches the confirmation.
        type(basic, R.id.edtTextPassword, "Secret#124");
        create.performClick();
        assertEquals(basic.getString(R.string.confirm_password_validation_message), error(basic));

        type(basic, R.id.edtTextPassword, "Secret#123");
        create.performClick();
        // Only this last click reaches the backend, so only it needs settling.
        Device.settle();
        assertEquals("An account with this email already exists.", error(basic));
    }

    @Test
    public void profileNeedsBirthDateAndStateAndUploadsThePhoto() throws Exception {
        Session.signIn();
        SignUpMoreDetailsActivity details = Robolectric.buildActivity(SignUpMoreDetailsActivity.class).setup().get();
        Device.settle();
        View prepare = details.findViewById(R.id.btnPrepareMyMap);
        // A state alone does not enable the button; the birth date completes the requirement.
        pickState(details, 0);
        assertFalse(prepare.isEnabled());
        pickDate(details);
        assertTrue(prepare.isEnabled());

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        // Writes a 400 by 300 PNG to the cache directory, to be returned as the gallery choice.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Storage permission is granted first so that choosing a photo does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        details.findViewById(R.id.imgProfile).performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        options.getListView().performItemClick(null, 1, 1); // choose from gallery
        ShadowActivity.IntentForResult gallery = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Answers the ACTION_PICK request with the file URI as the picked image.
        shadowOf(details).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        prepare.performClick();
        Device.settle();

        assertEquals(SignUpStudentCodeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        JSONObject user = TestUser.call("GetUserDetails", new JSONObject().put("UserID", YesUApp.preferenceHelper.getString("userId"))
                .put("UserToken", YesUApp.preferenceHelper.getString("userToken"))).getJSONObject("getUserResult");
        String url = user.getString("ProfileImageURL");
        // The profile URL points at the test bucket, and an object named by its last path segment
        // must exist there.
        assertTrue(url, url.startsWith("https://" + BackendServer.bucket() + ".s3.amazonaws.com/"));
        assertNotNull(BackendServer.object(url.substring(url.lastIndexOf('/') + 1)));
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 18; // the picker opens on Jan 1
        // Only the part before the first space of DateOfBirth is compared.
        assertEquals("01/01/" + year, user.getString("DateOfBirth").split(" ")[0]);
    }

    @Test
    public void licenceCodeIsRefusedAndSignUpGoesOnWithout() throws Exception {
        Session.signIn();
        SignUpStudentCodeActivity code = Robolectric.buildActivity(SignUpStudentCodeActivity.class,
                new Intent().putExtra("from", "linkAccount")).setup().get();
        // An empty code is refused at once, without settling; a typed but unknown code below is
        // refused only after the backend answers.
        code.findViewById(R.id.btnSubmitCode).performClick();
        assertEquals("Invalid License Code", error(code));
        type(code, R.id.edtStudentCode, "YESU-2024");
        code.findViewById(R.id.btnSubmitCode).performClick();
        Device.settle();
        assertEquals("Invalid License Code", error(code));
        // The licence flag is stored as the string false.
        assertEquals("false", YesUApp.preferenceHelper.getString("isLicensePurchase"));

        // Continuing without a code goes straight to the intro video screen.
        code.findViewById(R.id.btnContinueWithout).performClick();
        assertEquals(SignUpPrepareMyMapActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
