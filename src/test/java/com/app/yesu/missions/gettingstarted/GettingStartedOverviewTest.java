/*
 * Tests for the getting-started stage list in FragmentGettingStarted: which rows show, their lock,
 * completed and button states, and the progress percent. All of these are computed from the
 * StudentSurvey held in YesUApp.dataService. One test signs a user in and goes through Home. The
 * others assign a survey straight to YesUApp.dataService, so the fragment's static status and
 * progress methods read whatever survey is current when they are called. label, shown and rows
 * read row n of listGettingStarted through MissionScreens.row.
 */
package com.app.yesu.missions.gettingstarted;

import static com.app.yesu.missions.MissionScreens.openHome;
import static com.app.yesu.missions.MissionScreens.openMissions;
import static com.app.yesu.missions.MissionScreens.row;
import static com.app.yesu.missions.MissionScreens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.yesu.Device;
import com.app.yesu.R;
import com.app.yesu.YesUApp;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.home.TestUser;
import com.app.yesu.missions.gettingstarted.chooseschool.FragmentOverviewChooseSchool;
import com.app.yesu.missions.gettingstarted.familyinfo.FragmentOverviewFamilyInfo;
import com.app.yesu.missions.gettingstarted.financialliteracy.FragmentOverviewFinancialLiteracy;
import com.app.yesu.missions.gettingstarted.personalinfo.FragmentOverviewPersonalInfo;
import com.app.yesu.missions.gettingstarted.watchintro.FragmentHowConfidentFinacialAid;
import com.app.yesu.missions.gettingstarted.watchintro.FragmentNumberOfHoursFinacialAid;
import com.app.yesu.missions.gettingstarted.watchintro.FragmentWatchIntro;
import com.app.yesu.model.StudentSurvey;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GettingStartedOverviewTest {

    /**
     * Casting to TextView also covers button ids such as btnResume, since Button is a TextView.
     */
    private static String label(MissionsFragmentActivity missions, int n, int id) {
        return ((TextView) row(missions, R.id.listGettingStarted, n).findViewById(id)).getText().toString();
    }

    private static int shown(MissionsFragmentActivity missions, int n, int id) {
        return row(missions, R.id.listGettingStarted, n).findViewById(id).getVisibility();
    }

    /**
     * The adapter's count is the number of stages shown.
     */
    private static int rows(MissionsFragmentActivity missions) {
        return ((ListView) top(missions).getView().findViewById(R.id.listGettingStarted)).getAdapter().getCount();
    }

    /** A survey with the video, both questions and the personal info answered. */
    private static StudentSurvey done(int immigrationStatus) {
        StudentSurvey survey = new StudentSurvey();
        survey.setGsVideo1Viewed(1);
        survey.setConfidentAboutAid(3);
        survey.setHoursApplyingForAid(2);
        survey.setImmigrationStatus(immigrationStatus);
        survey.setSocialMediaAccount(2);
        return survey;
    }

    @Test
    public void stagesShowTheirStateAndResumeReopensWhereTheUserLeftOff() throws Exception {
        // The video and confidence are answered but hours are not. Stage 1 therefore reads RESUME,
        // and later stages show a lock and no button.
        TestUser.signIn(36, new JSONObject().put("HasUserViewedGSVideo1", true).put("HowConfidentAboutFinancialAID", 4));
        openHome();
        MissionsFragmentActivity missions = openMissions(0);
        row(missions, R.id.listGoal, 0).findViewById(R.id.btnGettingStarted).performClick();
        Device.settle();

        assertTrue(top(missions) instanceof FragmentGettingStarted);
        assertEquals(5, rows(missions));
        assertEquals("Watch Quick Video", label(missions, 0, R.id.txtTitle));
        assertEquals("RESUME", label(missions, 0, R.id.btnResume));
        assertEquals(View.VISIBLE, shown(missions, 1, R.id.imgLock));
        assertEquals(View.GONE, shown(missions, 1, R.id.relButtonLayout));
        assertEquals(View.VISIBLE, shown(missions, 4, R.id.imgLock));

        // Resume opens the hours question on top of the confidence and video screens. The two back
        // presses prove those earlier screens are stacked beneath it.
        row(missions, R.id.listGettingStarted, 0).findViewById(R.id.btnResume).performClick();
        Device.settle();
        assertTrue(top(missions) instanceof FragmentNumberOfHoursFinacialAid);
        missions.onBackPressed();
        Device.settle();
        assertTrue(top(missions) instanceof FragmentHowConfidentFinacialAid);
        missions.onBackPressed();
        Device.settle();
        assertTrue(top(missions) instanceof FragmentWatchIntro);
    }

    @Test
    public void stageListFollowsTheImmigrationAndMilitaryAnswers() throws Exception {
        // Immigration status 2 is set straight into dataService, with no sign-in, before the list
        // is shown.
        YesUApp.dataService = done(2);
        MissionsFragmentActivity missions = openMissions(0);
        missions.showFragment(new FragmentGettingStarted(), true, "211");
        Device.settle();
        // without the family stage, choosing schools is stage 3, open once personal info is done
        assertEquals(3, rows(missions));
        assertEquals("Choose your Schools", label(missions, 2, R.id.txtTitle));
        assertEquals("3", label(missions, 2, R.id.txtStepNumber));
        assertEquals(View.VISIBLE, shown(missions, 1, R.id.imgGoalCompleted));
        assertEquals("GET STARTED", label(missions, 2, R.id.btnResume));
        // 66 is two completed stages (video and personal info) of 33 each, out of three.
        assertEquals(66f, FragmentGettingStarted.getProgressPercent(), 0);
        row(missions, R.id.listGettingStarted, 2).findViewById(R.id.btnResume).performClick();
        Device.settle();
        assertTrue(top(missions) instanceof FragmentOverviewChooseSchool);

        // a done stage opens from its row body too
        missions.onBackPressed();
        Device.settle();
        row(missions, R.id.listGettingStarted, 1).findViewById(R.id.linItemBackground).performClick();
        Device.settle();
        assertTrue(top(missions) instanceof FragmentOverviewPersonalInfo);

        // the eligible-military video leaves the school stage out: four stages of 25
        YesUApp.dataService = done(1);
        YesUApp.dataService.setViewedEligibleMilitaryVideo(1);
        // Back redraws the list from the new survey: four stages, with Financial Literacy as row
        // 3, and 50 = two completed stages of 25.
        missions.onBackPressed();
        Device.settle();
        assertEquals(4, rows(missions));
        assertEquals("Financial Literacy", label(missions, 3, R.id.txtTitle));
        assertEquals(50f, FragmentGettingStarted.getProgressPercent(), 0);
    }

    @Test
    public void stageStatusRules() {
        // An empty survey gives status 1 for both stages. Viewing the video and answering
        // confidence raise basic info to 2.
        StudentSurvey survey = YesUApp.dataService = new StudentSurvey();
        assertEquals(1, FragmentGettingStarted.getBasicInfoStatus());
        assertEquals(1, FragmentGettingStarted.getPersonalInfoStatus());
        survey.setGsVideo1Viewed(1);
        survey.setConfidentAboutAid(2);
        assertEquals(2, FragmentGettingStarted.getBasicInfoStatus());

        // not sure, stopped at the green card question: a quarter of the stage's 20
        survey.setImmigrationStatus(3);
        assertEquals(2, FragmentGettingStarted.getPersonalInfoStatus());
        assertEquals(5f, FragmentGettingStarted.getProgressPercent(), 0);
        // The green card and social media answers keep personal info at 2. Only the Instagram id
        // takes it to 3.
        survey.setHasGreenCard(1);
        survey.setSocialMediaAccount(1);
        assertEquals(2, FragmentGettingStarted.getPersonalInfoStatus());
        survey.setInstagramId("ann");
        assertEquals(3, FragmentGettingStarted.getPersonalInfoStatus());

        // three full stages of 33 without the family stage show as 100
        YesUApp.dataService = done(2);
        // School status and transferring complete the school stage, so all three stages are done.
        YesUApp.dataService.setSchoolStatus(2);
        YesUApp.dataService.setTransferring(2);
        assertEquals(100f, FragmentGettingStarted.getProgressPercent(), 0);
    }

    @Test
    public void homeStepsOpenTheirStage() throws Exception {
        // Home step numbers pick a stage. With immigration status 1, steps 2 to 5 open personal
        // info, family, financial literacy and choose school. With status 2 the family stage drops
        // out, so step 3 opens choose school, and step 0 opens the map.
        YesUApp.dataService = done(1);
        assertTrue(top(openMissions(2)) instanceof FragmentOverviewPersonalInfo);
        assertTrue(top(openMissions(3)) instanceof FragmentOverviewFamilyInfo);
        assertTrue(top(openMissions(4)) instanceof FragmentOverviewFinancialLiteracy);
        assertTrue(top(openMissions(5)) instanceof FragmentOverviewChooseSchool);
        YesUApp.dataService = done(2);
        assertTrue(top(openMissions(3)) instanceof FragmentOverviewChooseSchool);
        assertTrue(top(openMissions(0)) instanceof com.app.yesu.missions.FragmentMissions);
    }
}
