/*
 * Robolectric tests for the financial-literacy mission. Each test signs in a user whose earlier
 * missions and family info are already answered, then opens mission 4 from Home. The tests walk
 * the two video screens, check which video URI each screen was given, rate the mission and move
 * on. They then check the saved flags on the server and what Home reloads into a fresh
 * StudentSurvey. The second test resumes past the first video and shows that a student with
 * military benefits is sent to a Checkpoint screen instead of choosing schools.
 */
package com.app.yesu.missions.gettingstarted.financialliteracy;

import static com.app.yesu.missions.MissionScreens.openHome;
import static com.app.yesu.missions.MissionScreens.openMissions;
import static com.app.yesu.missions.MissionScreens.tap;
import static com.app.yesu.missions.MissionScreens.text;
import static com.app.yesu.missions.MissionScreens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.app.yesu.R;
import com.app.yesu.YesUApp;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.home.TestUser;
import com.app.yesu.missions.gettingstarted.FragmentGettingStarted;
import com.app.yesu.missions.gettingstarted.chooseschool.FragmentOverviewChooseSchool;
import com.app.yesu.missions.gettingstarted.watchintro.FragmentHowConfidentFinacialAid;
import com.app.yesu.model.StudentSurvey;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FinancialLiteracyTest {

    /** Signs in a student whose family info is done (with these answers), and opens financial literacy from Home. */
    private static MissionsFragmentActivity openOverview(JSONObject family) throws Exception {
        // These keys complete the earlier missions and the family-info income and parent-graduate
        // answers. The family argument adds the path-specific answers, which differ between the
        // two tests.
        TestUser.signIn(5, family.put("HasUserViewedGSVideo1", true).put("HowConfidentAboutFinancialAID", 3)
                .put("HoursSpentOnApplyingToFinacialAID", 2).put("ImmigrationStatusID", "1").put("DoHaveSocialMediaAccount", "false")
                .put("IsParentGraduateFromCollage", true).put("StudentIncome", "2"));
        openHome();
        MissionsFragmentActivity missions = openMissions(4);
        assertTrue(top(missions) instanceof FragmentOverviewFinancialLiteracy);
        return missions;
    }

    private static String played(MissionsFragmentActivity missions) {
        // This reads the URI that the VideoView on the top screen was given, through its
        // Robolectric shadow. Callers match only a part of the path, not the whole URI.
        return shadowOf((VideoView) top(missions).getView().findViewById(R.id.videoViewIntro)).getVideoURIString();
    }

    @Test
    public void studentWatchesBothVideosThenChoosesSchools() throws Exception {
        MissionsFragmentActivity missions = openOverview(new JSONObject().put("IsEligibleForMilitaryEducationBenefits", false)
                .put("DependentStatusID", "1"));
        assertEquals("Get Started", text(missions, R.id.btnReviewOrContinue));
        tap(missions, R.id.btnReviewOrContinue);
        assertTrue(top(missions) instanceof FragmentExplainCOA);
        // Play must be tapped before the URI is read; the check confirms this screen loads its own
        // video and not the next screen's.
        tap(missions, R.id.btnPlay);
        assertTrue(played(missions).contains("/media/176300102-"));
        tap(missions, R.id.btnDone);
        assertTrue(top(missions) instanceof FragmentReviewCostBreakDown);
        tap(missions, R.id.btnPlay);
        assertTrue(played(missions).contains("/media/176300103-"));
        tap(missions, R.id.btnDone);
        assertTrue(top(missions) instanceof FragmentFinancialLiteracyTaskCompleted);
        // The first smiley is the rating saved below as Task4RateValue "1.00", a decimal in text
        // form.
        tap(missions, R.id.imgSmiley1);
        tap(missions, R.id.txtNextMission);
        assertTrue(top(missions) instanceof FragmentOverviewChooseSchool);

        JSONObject saved = TestUser.call("GetUserDetails", TestUser.auth()).getJSONObject("getUserGettingStartedResult");
        assertEquals("true", saved.optString("HasUserViewedGSVideo2"));
        assertEquals("true", saved.optString("HasUserViewedGSVideo3"));
        assertEquals("1.00", saved.optString("Task4RateValue"));
        YesUApp.dataService = new StudentSurvey();
        openHome();
        // Status 3 is the finished state, which also makes the overview button read "Review".
        assertEquals(3, FragmentGettingStarted.getFinancialStatus());
        assertEquals("Review", text(openMissions(4), R.id.btnReviewOrContinue));
    }

    @Test
    public void studentWithMilitaryBenefitsGoesFromTheVideosToTheCheckpoint() throws Exception {
        // HasUserViewedGSVideo2 is true, so Continue skips the cost-of-attendance video and
        // resumes at the cost breakdown.
        MissionsFragmentActivity missions = openOverview(new JSONObject().put("IsEligibleForMilitaryEducationBenefits", true)
                .put("IsStudentInUSArmedForce", true).put("DidStudentServeActiveDuty", true).put("DoesStudentDisabilityRating", true)
                .put("HasUserViewedEligibleForMilitaryVideo", true).put("DependentStatusID", "2").put("AreYouSingleParent", false)
                .put("HasUserViewedGSVideo2", true));
        assertEquals("Continue", text(missions, R.id.btnReviewOrContinue));
        tap(missions, R.id.btnReviewOrContinue);
        assertTrue(top(missions) instanceof FragmentReviewCostBreakDown);
        tap(missions, R.id.btnDone);
        // With these answers, next mission opens the confidence question from the intro mission
        // rather than the choose-school overview.
        tap(missions, R.id.txtNextMission);
        assertTrue(top(missions) instanceof FragmentHowConfidentFinacialAid);
        // The title is read from the activity rather than from the top fragment's view.
        assertEquals("Checkpoint", ((android.widget.TextView) missions.findViewById(R.id.txtTitle)).getText().toString());
    }
}
