/*
 * Robolectric tests that drive the family-info mission through its real screens. Each UI test
 * signs in a test user with earlier answers preloaded, opens the mission from Home, taps buttons
 * and asserts which fragment is on top. It then checks the answers twice: the server's copy
 * through GetUserDetails, and a fresh StudentSurvey that Home reloads. The screens share state
 * through YesUApp.dataService and the static progress fields of FragmentOverviewFamilyInfo. The
 * last test sets dataService directly and checks getProgressState, getProgressPercent and
 * statusMessage with no UI at all.
 */
package com.app.yesu.missions.gettingstarted.familyinfo;

import static com.app.yesu.missions.MissionScreens.openHome;
import static com.app.yesu.missions.MissionScreens.openMissions;
import static com.app.yesu.missions.MissionScreens.tap;
import static com.app.yesu.missions.MissionScreens.text;
import static com.app.yesu.missions.MissionScreens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.yesu.Device;
import com.app.yesu.R;
import com.app.yesu.YesUApp;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.home.TestUser;
import com.app.yesu.missions.gettingstarted.financialliteracy.FragmentOverviewFinancialLiteracy;
import com.app.yesu.model.StudentSurvey;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FamilyInfoTest {

    /**
     * One key per screen of the not-sure chain, in the order the first test walks it. The resume
     * test sets every one to false so the chain counts as fully answered with No.
     */
    private static final String[] NOT_SURE_KEYS = {"IsMarried", "IsWorkingOnMastersDegree", "IsActiveDutyArmedForces",
            "AreYouSingleParent", "WasInFosterCareAfterAge13", "AreEmancipatedMinor", "IsSomeoneOtherThanParentGuardian", "IsHomeless"};

    /**
     * Assertions read this object with optString, so booleans and numbers are compared as their
     * text, e.g. a saved true matches "true".
     */
    static JSONObject saved() throws Exception {
        return TestUser.call("GetUserDetails", TestUser.auth()).getJSONObject("getUserGettingStartedResult");
    }

    /** Signs in an eligible student (born 2001) past personal info, and opens family info from Home's continue card. */
    private static MissionsFragmentActivity openOverview(JSONObject answers, String storedBirthDate) throws Exception {
        // These keys mark the earlier missions as answered, so mission 3 is where the user
        // continues. JSONObject.put returns the same object, so the caller's answers object gains
        // these keys too.
        TestUser.signIn(5, answers.put("HasUserViewedGSVideo1", true).put("HowConfidentAboutFinancialAID", 3)
                .put("HoursSpentOnApplyingToFinacialAID", 2).put("ImmigrationStatusID", "1").put("DoHaveSocialMediaAccount", "false"));
        // This is written after sign-in and before Home opens. The 1990 test relies on it to skip
        // the dependency questions; null leaves the birth date from sign-in in place.
        if (storedBirthDate != null) YesUApp.preferenceHelper.putString("date_of_birth", storedBirthDate);
        openHome();
        // Index 3 is family info, as the next assertion checks; the other test files open 2 for
        // personal info and 4 for financial literacy.
        MissionsFragmentActivity missions = openMissions(3);
        assertTrue(top(missions) instanceof FragmentOverviewFamilyInfo);
        return missions;
    }

    /**
     * Device.settle runs after each back press so the next top() check sees the screen that the
     * back press leads to.
     */
    private static void back(MissionsFragmentActivity missions) throws Exception {
        missions.onBackPressed();
        Device.settle();
    }

    @Test
    public void dependentStudentAnswersTheNotSureChainAndTheAnswersReadBack() throws Exception {
        MissionsFragmentActivity missions = openOverview(new JSONObject(), null);
        assertEquals("Get Started", text(missions, R.id.btnReviewOrContinue));
        tap(missions, R.id.btnReviewOrContinue);
        assertTrue(top(missions) instanceof FragmentMiletryEducationBenifits);
        tap(missions, R.id.btnNo);
        assertTrue(top(missions) instanceof FragmentCheckDependency);
        tap(missions, R.id.btnNotSure);
        // Order matters here: each No advances exactly one screen, and the loop asserts the exact
        // class before tapping. Eight Noes end at the dependency overlay.
        Class<?>[] chain = {FragmentNotSureMarried.class, FragmentNotSureDegree.class, FragmentNotSureForces.class,
                FragmentNotSureSingleParent.class, FragmentNotSureAgeOF13.class, FragmentNotSureMinor.class,
                FragmentNotSureGuardian.class, FragmentNotSureHomeless.class};
        for (Class<?> screen : chain) {
            assertEquals(screen, top(missions).getClass());
            tap(missions, R.id.btnNo);
        }
        assertTrue(top(missions) instanceof FragmentDependencyOverlay);
        assertTrue(text(missions, R.id.txtDescription).contains("you are a dependent student"));
        tap(missions, R.id.txtNext);
        assertTrue(top(missions) instanceof FragmentIsParentGraduteFromCollage);
        tap(missions, R.id.btnYes);
        assertTrue(top(missions) instanceof FragmentDependentFamilyIncome);
        // Done with no income selected shows a toast and stays on the screen. The next Done only
        // succeeds after txtIncome2 is chosen, which is saved as StudentIncome "2".
        tap(missions, R.id.btnDone);
        assertEquals("Please select income.", ShadowToast.getTextOfLatestToast());
        tap(missions, R.id.txtIncome2);
        tap(missions, R.id.btnDone);
        assertTrue(top(missions) instanceof FragmentFamilyInfoTaskComplete);
        assertTrue(text(missions, R.id.txtDescription).startsWith("You and your parents' income"));
        // The third smiley is the rating that reads back as Task3Rate 3 below.
        tap(missions, R.id.imgSmiley3);
        tap(missions, R.id.txtNextMission);
        assertTrue(top(missions) instanceof FragmentOverviewFinancialLiteracy);

        JSONObject saved = saved();
        assertEquals("1", saved.optString("DependentStatusID"));
        assertEquals("false", saved.optString("IsHomeless"));
        assertEquals("true", saved.optString("IsParentGraduateFromCollage"));
        assertEquals("2", saved.optString("StudentIncome"));
        // Swapping in an empty survey before opening Home means the values below can only be the
        // ones Home loads again, not values left in memory.
        YesUApp.dataService = new StudentSurvey();
        openHome();
        // The survey codes No as 2: IsMarried is saved as false here and reads back as 2. A
        // dependent student reads back as 1.
        assertEquals(2, YesUApp.dataService.getMarried());
        assertEquals(1, YesUApp.dataService.getDependentStatus());
        assertEquals(2, YesUApp.dataService.getStudentIncome());
        assertEquals(3, YesUApp.dataService.getTask3Rate());
        // State 3 is the finished state; the overview button then reads "Review" instead of "Get
        // Started" or "Continue".
        assertEquals(3, FragmentOverviewFamilyInfo.getProgressState());
        assertEquals("Review", text(openMissions(3), R.id.btnReviewOrContinue));
    }

    @Test
    public void continueRebuildsTheAnsweredNotSureChainAndKeepsTheStudentDependent() throws Exception {
        // The saved answers say no military benefits, dependent status "1", and No on all eight
        // chain questions. Continue should therefore skip straight to the first unanswered step.
        JSONObject answers = new JSONObject().put("IsEligibleForMilitaryEducationBenefits", false).put("DependentStatusID", "1");
        for (String key : NOT_SURE_KEYS) answers.put(key, false);
        MissionsFragmentActivity missions = openOverview(answers, null);
        assertEquals("Continue", text(missions, R.id.btnReviewOrContinue));
        assertEquals("Parent Graduate Question", text(missions, R.id.txtLeftStep));
        tap(missions, R.id.btnReviewOrContinue);
        assertTrue(top(missions) instanceof FragmentIsParentGraduteFromCollage);

        // Back lands on the dependency overlay, not the overview, so Continue must have rebuilt
        // the earlier screens onto the back stack.
        back(missions);
        assertTrue(top(missions) instanceof FragmentDependencyOverlay);
        assertTrue(text(missions, R.id.txtDescription).contains("you are a dependent student"));
        tap(missions, R.id.txtNext);
        // For a dependent student, No on the parent-graduate question opens the dependent income
        // screen. The independent paths open FragmentInDependentStudentIncome instead.
        tap(missions, R.id.btnNo);
        assertTrue(top(missions) instanceof FragmentDependentFamilyIncome);
        // Three backs retrace income to parent graduate, then to the overlay, then to the last
        // chain screen.
        back(missions);
        back(missions);
        back(missions);
        assertTrue(top(missions) instanceof FragmentNotSureHomeless);
        // A single Yes in the chain turns the student independent. The saved DependentStatusID
        // changes from "1" to "2".
        tap(missions, R.id.btnYes);
        assertTrue(text(missions, R.id.txtDescription).contains("you are an independent student"));
        assertEquals("2", saved().optString("DependentStatusID"));
    }

    @Test
    public void studentServiceLeadsToTheEligibleVideoUnlessItHasNeither90DaysNorARating() throws Exception {
        MissionsFragmentActivity missions = openOverview(new JSONObject(), null);
        tap(missions, R.id.btnReviewOrContinue);
        // Yes on the benefits question leads to the student-service branch; the parent test
        // answers No on the next screen instead.
        tap(missions, R.id.btnYes);
        assertTrue(top(missions) instanceof FragmentMiletryStudentArmedForce);
        tap(missions, R.id.btnYes);
        assertTrue(top(missions) instanceof FragmentMiletryStudent90AggregateDays);
        // No on 90 days opens one more question, and a second No (neither 90 days nor a rating)
        // gives the not-eligible video. Two backs return to the 90-days screen.
        tap(missions, R.id.btnNo);
        tap(missions, R.id.btnNo);
        assertTrue(top(missions) instanceof FragmentMiletryEducationBenifitsNotAligibleVideo);
        back(missions);
        back(missions);
        // Yes on 90 days leads to the disability-rating question. Even No there gives the eligible
        // video, so 90 days alone is enough.
        tap(missions, R.id.btnYes);
        assertTrue(top(missions) instanceof FragmentMiletryStudentDisabilityRating);
        tap(missions, R.id.btnNo);
        assertTrue(top(missions) instanceof FragmentMiletryEducationBenifitsAligibleVideo);
        back(missions);
        // Yes on the rating also gives the eligible video. It is the last rating answer given, so
        // it is saved as "true".
        tap(missions, R.id.btnYes);
        assertTrue(top(missions) instanceof FragmentMiletryEducationBenifitsAligibleVideo);

        // Done on the eligible video skips the dependency questions: the student is already
        // independent (2) and goes straight to parent graduate.
        tap(missions, R.id.btnDone);
        assertTrue(top(missions) instanceof FragmentIsParentGraduteFromCollage);
        assertEquals(2, YesUApp.dataService.getDependentStatus());
        tap(missions, R.id.btnNo);
        assertTrue(top(missions) instanceof FragmentInDependentStudentIncome);
        JSONObject saved = saved();
        assertEquals("true", saved.optString("HasUserViewedEligibleForMilitaryVideo"));
        assertEquals("true", saved.optString("DoesStudentDisabilityRating"));
        assertEquals("2", saved.optString("DependentStatusID"));
    }

    @Test
    public void parentServiceAnswersAreSavedAsGivenAndLeadToTheirVideos() throws Exception {
        MissionsFragmentActivity missions = openOverview(new JSONObject(), null);
        tap(missions, R.id.btnReviewOrContinue);
        tap(missions, R.id.btnYes);
        // No on student service opens the parent-service branch. Each No below ends at the
        // not-eligible video, and a back press returns to the question just answered.
        tap(missions, R.id.btnNo);
        assertTrue(top(missions) instanceof FragmentMiletryParentArmedForce);
        tap(missions, R.id.btnNo);
        assertTrue(top(missions) instanceof FragmentMiletryEducationBenifitsNotAligibleVideo);
        back(missions);
        tap(missions, R.id.btnYes);
        assertTrue(top(missions) instanceof FragmentMiletryParents90AggregateDays);
        tap(missions, R.id.btnNo);
        assertTrue(top(missions) instanceof FragmentMiletryEducationBenifitsNotAligibleVideo);
        // The server keeps each answer as the user gave it, so the No on parent service is saved
        // as "false" at this point.
        assertEquals("false", saved().optString("DidParentServeActiveDuty"));
        back(missions);
        tap(missions, R.id.btnYes);
        assertTrue(top(missions) instanceof FragmentMiletryParentTransferApplication);
        tap(missions, R.id.btnNo);
        assertTrue(top(missions) instanceof FragmentMiletryEducationBenifitsNotAligibleVideo);
        assertEquals("false", saved().optString("IsParentOnActiveDutyOrTransferDone"));
        // Next on the not-eligible video goes on to the dependency check and records that this
        // video was viewed.
        tap(missions, R.id.txtNext);
        assertTrue(top(missions) instanceof FragmentCheckDependency);
        assertEquals("true", saved().optString("HasUserViewedNotEligibleForMilitaryVideo"));
        // Two backs retrace the dependency check, then the not-eligible video, back to the
        // transfer question.
        back(missions);
        back(missions);
        tap(missions, R.id.btnYes);
        assertTrue(top(missions) instanceof FragmentMiletryEducationTrasferApplicationAligibleVideo);
        tap(missions, R.id.btnDone);
        assertTrue(top(missions) instanceof FragmentCheckDependency);
        assertEquals("true", saved().optString("IsParentOnActiveDutyOrTransferDone"));
        assertEquals("true", saved().optString("HasUserViewedEligibleToTransferVideo"));

        // Choosing independent on the dependency check skips the not-sure chain and the overlay
        // entirely.
        tap(missions, R.id.btnIndependent);
        assertTrue(top(missions) instanceof FragmentIsParentGraduteFromCollage);
        tap(missions, R.id.btnYes);
        assertTrue(top(missions) instanceof FragmentInDependentStudentIncome);
        YesUApp.dataService = new StudentSurvey();
        openHome();
        // The later Yes answers overwrote the earlier saved No answers; the survey codes Yes as 1.
        assertEquals(1, YesUApp.dataService.getParentServedActiveDuty());
        assertEquals(1, YesUApp.dataService.getParentOnActiveDutyOrTransferDone());
        assertEquals(2, YesUApp.dataService.getDependentStatus());
    }

    @Test
    public void studentBornBefore1994IsIndependentAndAnswersIncomeAndSingleParent() throws Exception {
        // The stored birth date uses the MM/dd/yyyy HH:mm:ss pattern. With this date the student
        // is independent without answering the dependency check.
        MissionsFragmentActivity missions = openOverview(new JSONObject(), "03/15/1990 00:00:00");
        tap(missions, R.id.btnReviewOrContinue);
        tap(missions, R.id.btnNo);
        // No on military benefits goes straight to parent graduate. DependentStatusID "2" is
        // already saved before any dependency screen is shown.
        assertTrue(top(missions) instanceof FragmentIsParentGraduteFromCollage);
        assertEquals("2", saved().optString("DependentStatusID"));
        tap(missions, R.id.btnNo);
        assertTrue(top(missions) instanceof FragmentInDependentStudentIncome);
        tap(missions, R.id.btnDone);
        assertEquals("Please select income.", ShadowToast.getTextOfLatestToast());
        tap(missions, R.id.txtIncome5);
        tap(missions, R.id.btnDone);
        // Independent students get the single-parent question after income. The dependent path in
        // the first test went straight from income to completion.
        assertTrue(top(missions) instanceof FragmentIndependentSingleParent);
        tap(missions, R.id.btnYes);
        assertTrue(top(missions) instanceof FragmentFamilyInfoTaskComplete);
        assertTrue(text(missions, R.id.txtDescription).contains("No parent info is needed"));
        JSONObject saved = saved();
        assertEquals("5", saved.optString("StudentIncome"));
        assertEquals("true", saved.optString("AreYouSingleParent"));
        // No on parent graduate is saved as "false", and the income tapped (txtIncome5) as "5".
        assertEquals("false", saved.optString("IsParentGraduateFromCollage"));
        assertEquals(3, FragmentOverviewFamilyInfo.getProgressState());
    }

    @Test
    public void progressNamesTheFirstUnansweredStepOnThePathTaken() {
        StudentSurvey survey = new StudentSurvey();
        YesUApp.dataService = survey;
        // An empty survey is state 1 with 0 percent.
        assertEquals(1, FragmentOverviewFamilyInfo.getProgressState());
        assertEquals(0, FragmentOverviewFamilyInfo.getProgressPercent());

        // In the survey, 1 is Yes and 2 is No. Benefits Yes, student service No and parent service
        // Yes make the parent 90-days question the next step.
        survey.setEligibleForMilitaryEducation(1);
        survey.setStudentInArmedForces(2);
        survey.setParentInArmedForces(1);
        assertEquals(2, FragmentOverviewFamilyInfo.getProgressState());
        assertEquals("Step 8 90 Days question", FragmentOverviewFamilyInfo.statusMessage);
        assertEquals(28, FragmentOverviewFamilyInfo.getProgressPercent());

        // After parent service No, the next step becomes the not-eligible video. The percent falls
        // from 28 to 24 even though one more answer was given, so it follows the step reached on
        // the path taken.
        survey.setParentServedActiveDuty(2);
        // The leading space is part of the message as the code builds it.
        assertEquals(" Step 7 [video] Not eligible for Military", statusOf());
        assertEquals(24, FragmentOverviewFamilyInfo.getProgressPercent());

        survey.setViewedNotEligibleMilitaryVideo(1);
        // With dependent status 3 and married No, the next unanswered step is the degree question
        // in the not-sure chain.
        survey.setDependentStatus(3);
        survey.setMarried(2);
        assertEquals("Step 3 Degree question", statusOf());
        assertEquals(49, FragmentOverviewFamilyInfo.getProgressPercent());

        // Status 2 is the independent path. With parent graduate and income answered, only the
        // single-parent step is left, at 90 percent; answering it finishes the mission at 100.
        survey.setDependentStatus(2);
        survey.setParentGraduatedCollege(1);
        survey.setStudentIncome(3);
        assertEquals("Step 12 Single parent", statusOf());
        assertEquals(90, FragmentOverviewFamilyInfo.getProgressPercent());
        survey.setSingleParent(2);
        assertEquals(3, FragmentOverviewFamilyInfo.getProgressState());
        assertEquals(100, FragmentOverviewFamilyInfo.getProgressPercent());
    }

    /**
     * getProgressState is called first, and statusMessage is read after it so the message reflects
     * the survey as of that call. The assertion also makes sure the mission is still in progress.
     */
    private static String statusOf() {
        assertEquals(2, FragmentOverviewFamilyInfo.getProgressState());
        return FragmentOverviewFamilyInfo.statusMessage;
    }
}
