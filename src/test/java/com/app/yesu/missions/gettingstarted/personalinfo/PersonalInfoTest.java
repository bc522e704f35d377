/*
 * Robolectric tests for the personal-info mission, which asks about legal status and social media.
 * Each test signs in with only the intro mission answered and opens mission 2 from Home. The paths
 * covered are: an eligible student whose Twitter and Instagram ids are checked through alert
 * dialogs; an undocumented student who skips family info; resuming inside the not-sure chain,
 * where each way back to eligibility saves status 1; and back navigation after a resume. Answers
 * are checked on the server through GetUserDetails and in the StudentSurvey that Home reloads.
 */
package com.app.yesu.missions.gettingstarted.personalinfo;

import static com.app.yesu.missions.MissionScreens.openHome;
import static com.app.yesu.missions.MissionScreens.openMissions;
import static com.app.yesu.missions.MissionScreens.tap;
import static com.app.yesu.missions.MissionScreens.text;
import static com.app.yesu.missions.MissionScreens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.app.yesu.Device;
import com.app.yesu.R;
import com.app.yesu.YesUApp;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.home.TestUser;
import com.app.yesu.missions.gettingstarted.FragmentGettingStarted;
import com.app.yesu.missions.gettingstarted.chooseschool.FragmentOverviewChooseSchool;
import com.app.yesu.missions.gettingstarted.familyinfo.FragmentOverviewFamilyInfo;
import com.app.yesu.model.StudentSurvey;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {

    private static JSONObject saved() throws Exception {
        return TestUser.call("GetUserDetails", TestUser.auth()).getJSONObject("getUserGettingStartedResult");
    }

    /** Signs in with these answers saved, and opens the personal-info overview from Home's continue card. */
    private static MissionsFragmentActivity openOverview(JSONObject answers) throws Exception {
        // Only the intro-mission answers are set, so personal info is the next mission; each test
        // adds its own legal-status answers through the answers object.
        TestUser.signIn(36, answers.put("HasUserViewedGSVideo1", true).put("HowConfidentAboutFinancialAID", 3)
                .put("HoursSpentOnApplyingToFinacialAID", 2));
        openHome();
        MissionsFragmentActivity missions = openMissions(2);
        assertTrue(top(missions) instanceof FragmentOverviewPersonalInfo);
        return missions;
    }

    /** Types an id into the Twitter (tag 1) and Instagram (tag 2) fields and taps Done. */
    private static void enterIds(MissionsFragmentActivity missions, String twitter, String instagram) throws Exception {
        // The id fields are found by tag inside lenEdittextContent: tag 1 is Twitter and tag 2 is
        // Instagram. Tapping Done then runs the screen's validation.
        LinearLayout fields = (LinearLayout) top(missions).getView().findViewById(R.id.lenEdittextContent);
        ((EditText) fields.findViewWithTag(1)).setText(twitter);
        ((EditText) fields.findViewWithTag(2)).setText(instagram);
        tap(missions, R.id.btnDone);
    }

    /**
     * The dialog is dismissed before its message is read, so an alert from the next Done is a new
     * dialog. The shadow still returns the message after dismissal.
     */
    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void eligibleStudentAddsSocialIdsAndMovesOnToFamilyInfo() throws Exception {
        MissionsFragmentActivity missions = openOverview(new JSONObject());
        assertEquals("Get Started", text(missions, R.id.btnReviewOrContinue));
        tap(missions, R.id.btnReviewOrContinue);
        assertTrue(top(missions) instanceof FragmentUSLegalStatus);
        tap(missions, R.id.btnYes);
        assertTrue(top(missions) instanceof FragmentHaveSoicalMediaAccount);
        tap(missions, R.id.btnYes);

        assertTrue(top(missions) instanceof FragmentSoicalMediaAccount);
        // A Twitter id without @, or only "@", is rejected with the same alert. Both fields empty
        // gives a different alert, and the screen stays open in every case. The Instagram id is
        // accepted without an @.
        enterIds(missions, "ann", "");
        assertEquals("Enter in a valid Twitter ID including the @ sign. ", alert());
        enterIds(missions, "@", "");
        assertEquals("Enter in a valid Twitter ID including the @ sign. ", alert());
        enterIds(missions, "", "");
        assertEquals("Please fill atleast one social media ID.", alert());
        assertTrue(top(missions) instanceof FragmentSoicalMediaAccount);
        enterIds(missions, "@ann", "ann.lee");

        assertTrue(top(missions) instanceof FragmentPersonalInfoTaskCompleted);
        assertEquals("Ann Lee!", text(missions, R.id.txtFirstName));
        // The second smiley reads back below as Task2Rate 2.
        tap(missions, R.id.imgSmiley2);
        tap(missions, R.id.txtNextMission);
        assertTrue(top(missions) instanceof FragmentOverviewFamilyInfo);

        YesUApp.dataService = new StudentSurvey();
        openHome();
        // Yes on legal status and social media both read back as 1.
        assertEquals(1, YesUApp.dataService.getImmigrationStatus());
        assertEquals(1, YesUApp.dataService.getSocialMediaAccount());
        assertEquals("@ann", YesUApp.dataService.getTwitterId());
        assertEquals("ann.lee", YesUApp.dataService.getInstagramId());
        assertEquals(2, YesUApp.dataService.getTask2Rate());
        assertEquals(3, FragmentGettingStarted.getPersonalInfoStatus());
    }

    @Test
    public void undocumentedStudentSkipsToChoosingSchools() throws Exception {
        MissionsFragmentActivity missions = openOverview(new JSONObject());
        tap(missions, R.id.btnReviewOrContinue);
        // Not sure, then No on green card, No on i-94 and Yes on the document question leads on to
        // the social-media question. This is the undocumented path checked below.
        tap(missions, R.id.btnNotSure);
        assertTrue(top(missions) instanceof FragmentNotSureGreencard);
        tap(missions, R.id.btnNo);
        assertTrue(top(missions) instanceof FragmentNotSurei94);
        tap(missions, R.id.btnNo);
        assertTrue(top(missions) instanceof FragmentNotSureDocument);
        tap(missions, R.id.btnYes);
        assertTrue(top(missions) instanceof FragmentHaveSoicalMediaAccount);
        tap(missions, R.id.btnNo);

        assertTrue(top(missions) instanceof FragmentUnDocMissionCompleted);
        assertTrue(text(missions, R.id.txtDescription).contains("state grants"));
        tap(missions, R.id.txtNextMission);
        assertTrue(top(missions) instanceof FragmentOverviewChooseSchool);

        // the DACA answer is saved as the user gave it
        assertEquals("true", saved().optString("GrantedDACAandHasSSN"));
        YesUApp.dataService = new StudentSurvey();
        openHome();
        // This path reads back as immigration status 2, and No on social media as 2.
        assertEquals(2, YesUApp.dataService.getImmigrationStatus());
        assertEquals(2, YesUApp.dataService.getSocialMediaAccount());
        // With no family stage, the next mission after personal info is choosing schools, as
        // asserted above.
        assertFalse(FragmentGettingStarted.hasFamilyStage());
        assertEquals(3, FragmentGettingStarted.getPersonalInfoStatus());
    }

    @Test
    public void notSureChainResumesWhereLeftAndEachWayBackToEligibilityIsSaved() throws Exception {
        // Status "3" with green card answered false means the chain stopped after the green-card
        // question. Continue therefore resumes at the i-94 question named in txtLeftStep.
        MissionsFragmentActivity missions = openOverview(new JSONObject().put("ImmigrationStatusID", "3")
                .put("DoesHaveGreenCard", false));
        assertEquals("Continue", text(missions, R.id.btnReviewOrContinue));
        assertEquals("i-94 question", text(missions, R.id.txtLeftStep));
        tap(missions, R.id.btnReviewOrContinue);
        assertTrue(top(missions) instanceof FragmentNotSurei94);
        missions.onBackPressed();
        Device.settle();
        assertTrue(top(missions) instanceof FragmentNotSureGreencard);

        // Yes on green card resolves the status to 1 in both the in-memory survey and the server.
        tap(missions, R.id.btnYes);
        assertTrue(top(missions) instanceof FragmentHaveSoicalMediaAccount);
        assertEquals(1, YesUApp.dataService.getImmigrationStatus());
        assertEquals("1", saved().optString("ImmigrationStatusID"));
        assertEquals("true", saved().optString("DoesHaveGreenCard"));

        // After each branch, the saved status goes back to "3" so the next branch has to write
        // status 1 itself.
        backToNotSure(missions);
        tap(missions, R.id.btnNo);
        tap(missions, R.id.btnYes);
        assertTrue(top(missions) instanceof FragmentHaveSoicalMediaAccount);
        assertEquals("1", saved().optString("ImmigrationStatusID"));
        assertEquals("true", saved().optString("DoesHaveI94InPassport"));

        backToNotSure(missions);
        // Two Noes here also reach the social-media screen. The checks below read the saved status
        // and the DACA answer, saved as "false" and read back as 2.
        tap(missions, R.id.btnNo);
        tap(missions, R.id.btnNo);
        assertTrue(top(missions) instanceof FragmentHaveSoicalMediaAccount);
        assertEquals("1", saved().optString("ImmigrationStatusID"));
        assertEquals("false", saved().optString("GrantedDACAandHasSSN"));
        assertEquals(2, YesUApp.dataService.getGrantedDacaAndSsn());
    }

    @Test
    public void resumingAtTheI94QuestionBacksThroughEachScreenOnce() throws Exception {
        MissionsFragmentActivity missions = openOverview(new JSONObject().put("ImmigrationStatusID", "3")
                .put("DoesHaveGreenCard", false));
        tap(missions, R.id.btnReviewOrContinue);
        String seen = top(missions).getClass().getSimpleName();
        // The loop is capped at six backs, so a back stack that never reaches the overview ends
        // the loop and fails the string comparison instead of running forever. The expected string
        // requires each screen exactly once.
        for (int i = 0; i < 6 && !(top(missions) instanceof FragmentOverviewPersonalInfo); i++) {
            missions.onBackPressed();
            Device.settle();
            seen += " " + top(missions).getClass().getSimpleName();
        }
        assertEquals("FragmentNotSurei94 FragmentNotSureGreencard FragmentUSLegalStatus FragmentOverviewPersonalInfo", seen);
    }

    /** Back one screen, with the saved status put back to "not sure". */
    private static void backToNotSure(MissionsFragmentActivity missions) throws Exception {
        missions.onBackPressed();
        Device.settle();
        // The status is reset on the server only, after the back press, so the next answer tapped
        // on the not-sure screen has to save the status again.
        TestUser.call("UpdateGettingStarted", TestUser.auth().put("ImmigrationStatusID", "3"));
    }
}
