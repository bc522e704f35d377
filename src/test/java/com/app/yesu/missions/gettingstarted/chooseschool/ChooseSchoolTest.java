/*
 * Tests for the choose-schools stage. openOverview signs in a user whose earlier stages are
 * answered, saves any given schools with SetUserSchool, opens home step 5 and taps through to
 * FragmentSchoolInfo. The tests then take the high-school or in-college branch, tap through its
 * screens and check what the service stored. Stored schools come back through savedSchools, and
 * getting-started fields through saved. The picker in listCollage loads pages as it scrolls and
 * can be searched. schoolList settles first, so rows read by row, pick and schoolName come from a
 * list whose pending loads have finished.
 */
package com.app.yesu.missions.gettingstarted.chooseschool;

import static com.app.yesu.missions.MissionScreens.openHome;
import static com.app.yesu.missions.MissionScreens.openMissions;
import static com.app.yesu.missions.MissionScreens.tap;
import static com.app.yesu.missions.MissionScreens.text;
import static com.app.yesu.missions.MissionScreens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.yesu.Device;
import com.app.yesu.R;
import com.app.yesu.YesUApp;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.home.TestUser;
import com.app.yesu.missions.federalaid.FragmentFederalAid;
import com.app.yesu.missions.gettingstarted.watchintro.FragmentDidLearnToApplyFinacialAid;
import com.app.yesu.missions.gettingstarted.watchintro.FragmentHowConfidentFinacialAid;
import com.app.yesu.model.StudentSurvey;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseSchoolTest {

    /** Signs in a student with the first four stages done and these schools saved, and opens choose schools from Home. */
    private static MissionsFragmentActivity openOverview(int... savedSchoolIds) throws Exception {
        TestUser.signIn(5, new JSONObject().put("HasUserViewedGSVideo1", true).put("HowConfidentAboutFinancialAID", 3)
                .put("HoursSpentOnApplyingToFinacialAID", 2).put("ImmigrationStatusID", "1").put("DoHaveSocialMediaAccount", "false")
                .put("IsEligibleForMilitaryEducationBenefits", false).put("DependentStatusID", "1")
                .put("IsParentGraduateFromCollage", true).put("StudentIncome", "2")
                .put("HasUserViewedGSVideo2", true).put("HasUserViewedGSVideo3", true));
        for (int id : savedSchoolIds)
            TestUser.call("SetUserSchool", TestUser.auth().put("SchoolID", "" + id).put("IsDreamSchool", "" + (id == 5))
                    .put("IsInCollege", "false"));
        openHome();
        MissionsFragmentActivity missions = openMissions(5);
        assertTrue(top(missions) instanceof FragmentOverviewChooseSchool);
        tap(missions, R.id.btnReviewOrContinue);
        assertTrue(top(missions) instanceof FragmentSchoolInfo);
        return missions;
    }

    private static JSONObject saved() throws Exception {
        return TestUser.call("GetUserDetails", TestUser.auth()).getJSONObject("getUserGettingStartedResult");
    }

    /** The user's saved schools on the server, as "id:dream:inCollege". */
    private static String savedSchools() throws Exception {
        // With three high-school picks and school 5 as the dream school, the result reads
        // "1:false:false 3:false:false 5:true:false". optBoolean turns a missing field into false.
        JSONArray rows = TestUser.call("GetUserDetails", TestUser.auth()).getJSONArray("getUserSchoolResult");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            out.append(i == 0 ? "" : " ").append(r.getString("SchoolID")).append(':').append(r.optBoolean("IsDreamSchool"))
                    .append(':').append(r.optBoolean("IsInCollege"));
        }
        return out.toString();
    }

    private static ListView schoolList(MissionsFragmentActivity missions) throws Exception {
        Device.settle();
        return (ListView) top(missions).getView().findViewById(R.id.listCollage);
    }

    private static View row(MissionsFragmentActivity missions, int n) throws Exception {
        // A fresh row view is drawn from the adapter with no view to recycle, so its click
        // handlers act on the adapter's current data.
        ListView list = schoolList(missions);
        return list.getAdapter().getView(n, null, list);
    }

    /** Taps the add icon of row n of the picker, then Continue. */
    private static void pick(MissionsFragmentActivity missions, int n) throws Exception {
        row(missions, n).findViewById(R.id.imgAdd).performClick();
        tap(missions, R.id.btnContinue);
    }

    private static String schoolName(MissionsFragmentActivity missions, int n) throws Exception {
        return ((TextView) row(missions, n).findViewById(R.id.txtSchoolName)).getText().toString();
    }

    @Test
    public void highSchoolStudentPicksThreeSchoolsAndWatchesTheVideos() throws Exception {
        MissionsFragmentActivity missions = openOverview();
        // Done without a graduation class gives an Oops toast. The chosen class's text is kept to
        // compare with the stored WhenToExpectGraduate.
        tap(missions, R.id.btnInHighSchool);
        assertTrue(top(missions) instanceof FragmentGraduationQuestion);
        tap(missions, R.id.btnDone);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Oops!"));
        String graduation = text(missions, R.id.txtClass2);
        tap(missions, R.id.txtClass2);
        tap(missions, R.id.btnDone);
        assertTrue(top(missions) instanceof FragmentStartOfCollege);
        tap(missions, R.id.btnNo);
        assertTrue(top(missions) instanceof FragmentSemesterOverly);
        tap(missions, R.id.txtNext);
        assertTrue(top(missions) instanceof FragmentInHighSchoolVideo);
        tap(missions, R.id.btnDone);

        assertTrue(top(missions) instanceof FragmentCommunityCollege);
        // Continue on the community college screen needs a pick first. Each of the three picker
        // screens then advances only after its pick and Continue.
        tap(missions, R.id.btnContinue);
        assertEquals("Oops! You have to choose a community college before completing the step.", ShadowToast.getTextOfLatestToast());
        pick(missions, 0);
        assertTrue(top(missions) instanceof FragmentStateUniversity);
        pick(missions, 0);
        assertTrue(top(missions) instanceof FragmentDreamSchool);
        assertEquals("Mission Hills College of Arts (CA)", schoolName(missions, 2));
        pick(missions, 2);
        assertTrue(top(missions) instanceof FragmentYourChoicesOfSchool);
        assertEquals(3, ((ListView) top(missions).getView().findViewById(R.id.listYourChoices)).getAdapter().getCount());
        tap(missions, R.id.btnDone);
        assertTrue(top(missions) instanceof FragmentMotivationalVideo);
        tap(missions, R.id.btnDone);
        assertTrue(top(missions) instanceof FragmentSchoolInfoTaskComplete);
        tap(missions, R.id.txtNextMission);
        assertTrue(top(missions) instanceof FragmentHowConfidentFinacialAid);

        // The three picks are stored in order, and only the dream pick is flagged. The graduation
        // answer, the start-of-college answer and both videos are stored too.
        assertEquals("1:false:false 3:false:false 5:true:false", savedSchools());
        JSONObject saved = saved();
        assertEquals("1", saved.optString("SchoolStatusID"));
        assertEquals(graduation, saved.optString("WhenToExpectGraduate"));
        assertEquals("false", saved.optString("WhenToStartCollege"));
        assertEquals("true", saved.optString("HasUserViewedGSVideo4"));
        assertEquals("true", saved.optString("HasUserViewedGSVideo5"));
        // With the local survey emptied and Home reloaded, step 5 still shows Review, so the
        // stage's completion comes back from the service.
        YesUApp.dataService = new StudentSurvey();
        openHome();
        assertEquals("Review", text(openMissions(5), R.id.btnReviewOrContinue));
    }

    @Test
    public void collegeStudentDropsTheHighSchoolPicksAnswersTransferAndCompletesTheMission() throws Exception {
        // Schools 1, 3 and 5 are stored beforehand. Choosing In College removes them all before
        // the picker for the school the user attends.
        MissionsFragmentActivity missions = openOverview(1, 3, 5);
        tap(missions, R.id.btnInCollage);
        assertTrue(top(missions) instanceof FragmentSchoolYouAttend);
        assertEquals("", savedSchools());
        pick(missions, 0);
        assertTrue(top(missions) instanceof FragmentYourChoicesOfCollege);
        tap(missions, R.id.btnDone);
        assertTrue(top(missions) instanceof FragmentAreYouTransferring);
        tap(missions, R.id.btnYes);
        assertTrue(top(missions) instanceof FragmentUserTransferring);
        tap(missions, R.id.btnDone);
        assertTrue(top(missions) instanceof FragmentSchoolInfoTaskComplete);
        assertEquals("true", saved().optString("HasTransferOptionsViewed"));
        // Two back presses return to the transfer question. Answering No leads to NotTransferring,
        // and only the attended school remains, flagged as in college.
        missions.onBackPressed();
        missions.onBackPressed();
        Device.settle();
        tap(missions, R.id.btnNo);
        assertTrue(top(missions) instanceof FragmentNotTransferring);
        tap(missions, R.id.txtNext);
        assertTrue(top(missions) instanceof FragmentSchoolInfoTaskComplete);
        assertEquals("false", saved().optString("IsTransferring"));
        assertEquals("1:false:true", savedSchools());

        // the checkpoint questions, then mission completed
        tap(missions, R.id.txtNextMission);
        assertTrue(top(missions) instanceof FragmentHowConfidentFinacialAid);
        // Done with nothing chosen shows a toast. Choosing txtIncome4 stores "4" as the after-aid
        // confidence, and Yes on the next screen ends the mission.
        tap(missions, R.id.btnDone);
        assertEquals("Oops, You have to choose at least one option to complete the step.", ShadowToast.getTextOfLatestToast());
        tap(missions, R.id.txtIncome4);
        tap(missions, R.id.btnDone);
        assertTrue(top(missions) instanceof FragmentDidLearnToApplyFinacialAid);
        tap(missions, R.id.btnYes);
        assertTrue(top(missions) instanceof FragmentMissionCompleted);
        JSONObject saved = saved();
        assertEquals("4", saved.optString("HowConfidentAboutAfterFinancialAID"));
        assertEquals("true", saved.optString("DidLearnToApplyForFinancialAID"));
        tap(missions, R.id.txtNextMission);
        Device.settle();
        assertTrue(top(missions) instanceof FragmentFederalAid);
    }

    @Test
    public void pickerPagesSearchesAndReplacesTheChosenSchool() throws Exception {
        MissionsFragmentActivity missions = openOverview();
        tap(missions, R.id.btnInCollage);
        ListView list = schoolList(missions);
        // The first page holds 10 schools, not counting the footer. Four scrolls to the last row
        // load more, reaching 28.
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
        for (int page = 0; page < 4; page++) {
            list.setSelection(list.getCount() - 1);
            Device.settle();
        }
        assertEquals(28, list.getAdapter().getCount() - list.getFooterViewsCount());

        EditText search = (EditText) top(missions).getView().findViewById(R.id.edtSearch);
        // A search for "state" sent through the IME search action returns between 2 and 9 schools,
        // each named with "State".
        search.setText("state");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Device.settle();
        int found = list.getAdapter().getCount() - list.getFooterViewsCount();
        assertTrue(found > 1 && found < 10);
        for (int i = 0; i < found; i++) assertTrue(schoolName(missions, i).contains("State"));
        pick(missions, 1);
        assertTrue(top(missions) instanceof FragmentYourChoicesOfCollege);
        String firstId = savedSchools();
        assertTrue(firstId.endsWith(":false:true"));

        // Back and a different pick still leave exactly one stored school, with another id, so a
        // new choice replaces the old one rather than adding to it.
        missions.onBackPressed();
        Device.settle();
        pick(missions, 2);
        Device.settle();
        assertEquals(1, savedSchools().split(" ").length);
        assertTrue(!savedSchools().equals(firstId) && savedSchools().endsWith(":false:true"));
    }

    @Test
    public void pickerPagesAgainAfterAFailedPage() throws Exception {
        MissionsFragmentActivity missions = openOverview();
        tap(missions, R.id.btnInCollage);
        ListView list = schoolList(missions);
        String url = YesUApp.serviceUrl;
        // The service URL points at a port that does not answer, so this page request fails. After
        // the URL is restored, the next scroll still loads a page, bringing the list to 20.
        YesUApp.serviceUrl = "http://127.0.0.1:1";
        list.setSelection(list.getCount() - 1);
        Device.settle();
        YesUApp.serviceUrl = url;
        list.setSelection(list.getCount() - 1);
        Device.settle();
        assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void deselectingTheSchoolYouAttendKeepsItSaved() throws Exception {
        MissionsFragmentActivity missions = openOverview();
        tap(missions, R.id.btnInCollage);
        pick(missions, 0);
        String chosen = savedSchools();
        missions.onBackPressed();
        Device.settle();
        pick(missions, 0); // the saved school's add icon deselects it
        Device.settle();
        // Continue with nothing selected warns, yet the service still holds the school chosen
        // earlier.
        assertEquals("Oops! You have to choose a school do you attend before completing the step.", ShadowToast.getTextOfLatestToast());
        assertEquals(chosen, savedSchools());
    }
}
