/*
 * Drives the first getting-started mission through Robolectric: an intro video, a confidence
 * question, an hours question and a rating, and checks what reaches the test backend. Each test
 * signs in a test user, optionally with preset answers, opens home and then the missions screen,
 * and moves through the steps by tapping and checking which fragment is on top after each tap.
 * Answers are read back either by reloading a fresh StudentSurvey through home or by calling
 * GetUserDetails directly.
 */
package com.app.yesu.missions.gettingstarted.watchintro;

import static com.app.yesu.missions.MissionScreens.openHome;
import static com.app.yesu.missions.MissionScreens.openMissions;
import static com.app.yesu.missions.MissionScreens.tap;
import static com.app.yesu.missions.MissionScreens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.app.yesu.Device;
import com.app.yesu.R;
import com.app.yesu.YesUApp;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.home.TestUser;
import com.app.yesu.missions.gettingstarted.personalinfo.FragmentOverviewPersonalInfo;
import com.app.yesu.model.StudentSurvey;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WatchIntroTest {

    /**
     * Reads the stored getting-started answers from the backend rather than from
     * YesUApp.dataService, so the assertions see what was actually sent.
     */
    private static JSONObject saved() throws Exception {
        return TestUser.call("GetUserDetails", TestUser.auth()).getJSONObject("getUserGettingStartedResult");
    }

    @Test
    public void videoQuestionsAndRatingAreSavedAndReadBack() throws Exception {
        // Null here means no preset answers, so the mission starts at the video.
        TestUser.signIn(36, null);
        openHome();
        MissionsFragmentActivity missions = openMissions(1);

        assertTrue(top(missions) instanceof FragmentWatchIntro);
        VideoView video = (VideoView) top(missions).getView().findViewById(R.id.videoViewIntro);
        // The URI is also the failure message, so a failed check shows which video was set.
        assertTrue(shadowOf(video).getVideoURIString(), shadowOf(video).getVideoURIString().contains("/media/176300101-"));
        tap(missions, R.id.btnContinue);

        assertTrue(top(missions) instanceof FragmentHowConfidentFinacialAid);
        tap(missions, R.id.btnDone);
        // Done with no option chosen must only show this toast and leave the same question on top.
        assertEquals("Oops, You have to choose at least one option to complete the step.", ShadowToast.getTextOfLatestToast());
        assertTrue(top(missions) instanceof FragmentHowConfidentFinacialAid);
        tap(missions, R.id.txtIncome3);
        tap(missions, R.id.btnDone);

        assertTrue(top(missions) instanceof FragmentNumberOfHoursFinacialAid);
        tap(missions, R.id.txtIncome2);
        tap(missions, R.id.btnDone);

        assertTrue(top(missions) instanceof FragmentWatchVideoTaskCompleted);
        tap(missions, R.id.imgSmiley3);
        tap(missions, R.id.txtNextMission);
        assertTrue(top(missions) instanceof FragmentOverviewPersonalInfo);

        // An empty StudentSurvey plus a fresh home forces the answers to be reloaded, so the
        // checks below test what was saved and not what the screens held.
        YesUApp.dataService = new StudentSurvey();
        openHome();
        // Expected values trace back to the taps: confidence 3 from txtIncome3, hours 2 from
        // txtIncome2 and rating 3 from imgSmiley3.
        assertEquals(1, YesUApp.dataService.getGsVideo1Viewed());
        assertEquals(3, YesUApp.dataService.getConfidentAboutAid());
        assertEquals(2, YesUApp.dataService.getHoursApplyingForAid());
        assertEquals(3, YesUApp.dataService.getTask1Rate());
    }

    @Test
    public void aChangedConfidenceClearsTheHoursAndAnUnchangedOneSendsNothing() throws Exception {
        // Presets: video seen, confidence 3 and hours 4.
        TestUser.signIn(36, new JSONObject().put("HasUserViewedGSVideo1", true).put("HowConfidentAboutFinancialAID", 3)
                .put("HoursSpentOnApplyingToFinacialAID", 4));
        openHome();
        // the row's resume with hours answered opens the video alone
        MissionsFragmentActivity missions = openMissions(1);
        assertTrue(top(missions) instanceof FragmentWatchIntro);
        tap(missions, R.id.btnContinue);

        // The stored confidence of 3 shows up preselected as txtIncome3.
        assertTrue(top(missions).getView().findViewById(R.id.txtIncome3).isSelected());
        // Hours are changed to 5 on the backend behind the app; submitting the unchanged
        // confidence must leave that 5 in place.
        TestUser.call("UpdateGettingStarted", TestUser.auth().put("HoursSpentOnApplyingToFinacialAID", 5));
        tap(missions, R.id.btnDone);
        assertEquals("5", saved().optString("HoursSpentOnApplyingToFinacialAID"));

        // Back returns to the confidence question, and settle lets pending work finish before the
        // next tap.
        missions.onBackPressed();
        Device.settle();
        tap(missions, R.id.txtIncome1);
        tap(missions, R.id.btnDone);
        // Changing confidence from 3 to 1 resets hours to 0 locally and on the backend, and the
        // hours screen then opens with nothing selected.
        assertEquals(0, YesUApp.dataService.getHoursApplyingForAid());
        assertEquals("1", saved().optString("HowConfidentAboutFinancialAID"));
        assertEquals("0", saved().optString("HoursSpentOnApplyingToFinacialAID"));
        assertTrue(top(missions) instanceof FragmentNumberOfHoursFinacialAid);
        assertTrue(!top(missions).getView().findViewById(R.id.txtIncome1).isSelected()
                && !top(missions).getView().findViewById(R.id.txtIncome4).isSelected());
    }

    @Test
    public void hoursAreSentAgainAfterAFailedSubmit() throws Exception {
        TestUser.signIn(36, null);
        openHome();
        MissionsFragmentActivity missions = openMissions(1);
        tap(missions, R.id.btnContinue);
        tap(missions, R.id.txtIncome3);
        tap(missions, R.id.btnDone);
        assertTrue(top(missions) instanceof FragmentNumberOfHoursFinacialAid);

        // A closed local port makes the hours submit fail; the real URL is restored before the
        // retry.
        String url = YesUApp.serviceUrl;
        YesUApp.serviceUrl = "http://127.0.0.1:1";
        tap(missions, R.id.txtIncome2);
        tap(missions, R.id.btnDone);
        Device.settle();
        YesUApp.serviceUrl = url;
        // Answering 2 again after the failure must send it, so the failed attempt was not recorded
        // as already sent.
        missions.onBackPressed();
        Device.settle();
        tap(missions, R.id.txtIncome2);
        tap(missions, R.id.btnDone);
        Device.settle();
        assertEquals("2", saved().optString("HoursSpentOnApplyingToFinacialAID"));
    }
}
