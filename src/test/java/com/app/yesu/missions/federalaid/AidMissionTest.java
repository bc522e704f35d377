/*
 * Robolectric tests that walk the Federal Aid mission's screens with the AidSteps helpers. Each
 * test signs a user in through missionMap or federalAid and sometimes stores earlier answers with
 * answer. It then taps task rows, and walk lists the template screens it passes by their class
 * names with the FragmentTemplate prefix removed. The assertions check the order of screens in
 * each task, the state of each task row, the step ids that answeredSteps reads back from the
 * service, and the text of warning dialogs. Helpers that reopen screens return a new activity,
 * which is why a is reassigned.
 */
package com.app.yesu.missions.federalaid;

import static com.app.yesu.missions.federalaid.AidSteps.answer;
import static com.app.yesu.missions.federalaid.AidSteps.answeredSteps;
import static com.app.yesu.missions.federalaid.AidSteps.federalAid;
import static com.app.yesu.missions.federalaid.AidSteps.goOn;
import static com.app.yesu.missions.federalaid.AidSteps.missionMap;
import static com.app.yesu.missions.federalaid.AidSteps.openMission;
import static com.app.yesu.missions.federalaid.AidSteps.tapTask;
import static com.app.yesu.missions.federalaid.AidSteps.taskRow;
import static com.app.yesu.missions.federalaid.AidSteps.walk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;

import com.app.yesu.Device;
import com.app.yesu.R;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.FragmentMissions;
import com.app.yesu.missions.MissionScreens;
import com.app.yesu.missions.federalaid.template.FragmentTemplateButton;
import com.app.yesu.missions.federalaid.template.FragmentTemplateCheckList;
import com.app.yesu.missions.federalaid.template.FragmentTemplateCheckListSingleSelected;
import com.app.yesu.missions.federalaid.template.FragmentTemplateInformationPopup2;
import com.app.yesu.missions.federalaid.template.FragmentTemplatePayWall;
import com.app.yesu.missions.federalaid.template.FragmentTemplateUploadDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AidMissionTest {

    @Test
    public void missionShowsItsTaskRows() throws Exception {
        // Task 21 gets one stored answer before mission 2's list is drawn. The rows then show a
        // RESUME button on the first task, a disabled second task without its days-left bar, and a
        // third task with the bar.
        MissionsFragmentActivity a = missionMap(47);
        answer(21, "2101");
        openMission(a, 2);

        assertTrue(MissionScreens.top(a) instanceof FragmentFederalAid);
        assertEquals("College Aid", MissionScreens.text(a, R.id.txtMissionTitle));
        assertEquals("RESUME", ((Button) taskRow(a, 0).findViewById(R.id.btnResume)).getText().toString());
        assertEquals(View.VISIBLE, taskRow(a, 1).findViewById(R.id.linDisable).getVisibility());
        assertEquals(View.GONE, taskRow(a, 1).findViewById(R.id.relDayLeft).getVisibility());
        assertEquals(View.VISIBLE, taskRow(a, 2).findViewById(R.id.relDayLeft).getVisibility());
    }

    @Test
    public void eachTemplateShowsOnItsScreenAndTheTasksFollowOneAnother() throws Exception {
        // federalAid reaches the list through home step 15. walk stops at TaskCompleted, so each
        // list below ends with the screen that closed one task.
        MissionsFragmentActivity a = federalAid();
        tapTask(a, 0);
        assertEquals(Arrays.asList("Overview", "TaskOverlayWithNext", "Button", "VideoFull", "InformationPopup2", "VideoInner",
                "Link", "InputText", "TaskCompleted"), walk(a));
        // No screen for step 1105 shows in the walk above, yet task 11's stored answers include
        // it.
        assertTrue("the hidden step answers itself", answeredSteps(11).contains("1105"));

        // txtNextMission on TaskCompleted opens the next task's Overview. Device.settle lets that
        // load finish before walk reads the top fragment.
        MissionScreens.tap(a, R.id.txtNextMission);
        Device.settle();
        assertEquals(Arrays.asList("Overview", "CheckList", "UploadDocument", "UploadDocWithoutPreRequisite", "HtmlText",
                "InformationList", "InformationWithLink", "TaskCompleted"), walk(a));
        MissionScreens.tap(a, R.id.txtNextMission);
        Device.settle();
        assertEquals(Arrays.asList("Overview", "NumberList", "LinkList", "CheckListSingleSelected", "InputText",
                "TaskOverlayWithNext", "TaskCompleted"), walk(a));
        MissionScreens.tap(a, R.id.txtNextMission);
        Device.settle();
        // After the third task, the next task shows FragmentTemplatePayWall because this user has
        // no licence; PayWallTest covers that screen.
        assertTrue("the next task needs a licence", MissionScreens.top(a) instanceof FragmentTemplatePayWall);

        // Back on the map at step 0, mission 2's first task runs the school-picking screens.
        a = MissionScreens.openMissions(0);
        openMission(a, 2);
        tapTask(a, 0);
        assertEquals(Arrays.asList("Overview", "ChooseSchool", "SchoolSelect", "UserSchoolList", "TaskCompleted"), walk(a));
        MissionScreens.tap(a, R.id.txtNextMission);
        Device.settle();
        // Here the walk stops on the map itself. That entry keeps its full class name because only
        // the FragmentTemplate prefix is stripped.
        assertEquals("the overlay's Next goes back to the map",
                Arrays.asList("InformationPopup2", "TaskOverlayWithNext", "FragmentMissions"), walk(a));
    }

    @Test
    public void aChangedAnswerDropsTheLaterStepsAndTheTaskResumesWhereTheServerLeftIt() throws Exception {
        MissionsFragmentActivity a = federalAid();
        tapTask(a, 0);
        // Four goOn calls pass Overview, TaskOverlayWithNext, Button (where goOn taps
        // btnDependent, the first visible id in its list) and VideoFull, leaving InformationPopup2
        // on top with three steps stored.
        goOn(a);
        goOn(a);
        goOn(a);
        goOn(a);
        assertTrue(MissionScreens.top(a) instanceof FragmentTemplateInformationPopup2);
        assertEquals(Arrays.asList("1101", "1102", "1103"), answeredSteps(11));

        // Two back presses return to the Button step. Answering btnIndependent there replaces the
        // earlier answer, and 1103 drops out of the stored answers while 1101 and 1102 stay.
        a.onBackPressed();
        a.onBackPressed();
        Device.settle();
        assertTrue(MissionScreens.top(a) instanceof FragmentTemplateButton);
        MissionScreens.tap(a, R.id.btnIndependent);
        Device.settle();
        assertEquals("Keep it safe", MissionScreens.text(a, R.id.txtTitle));
        assertEquals(Arrays.asList("1101", "1102"), answeredSteps(11));
        assertTrue(FragmentMissions.findMission(1).getProgress() > 0);

        // A fresh open of the task offers continue_btn and names "Keep it safe" as the step left,
        // matching what the service kept after the change.
        a = MissionScreens.openMissions(15);
        tapTask(a, 0);
        assertEquals(a.getString(R.string.continue_btn), MissionScreens.text(a, R.id.btnReviewOrContinue));
        assertEquals("Keep it safe", MissionScreens.text(a, R.id.txtLeftStep));
    }

    @Test
    public void emptyAnswersWarnAndASingleChoiceThatCannotBeSkippedBlocks() throws Exception {
        MissionsFragmentActivity a = missionMap(47);
        // Storing all nine answers of task 11 lets the second task row be started.
        answer(11, "1101", "1102", "1103", "1104", "1105", "1106", "1107", "1108", "1109");
        a = MissionScreens.openMissions(15);
        tapTask(a, 1);
        MissionScreens.tap(a, R.id.btnReviewOrContinue);
        Device.settle();
        // Done with nothing checked raises a dialog while CheckList stays on top. Only confirming
        // it moves on to UploadDocument.
        MissionScreens.tap(a, R.id.btnDone);
        assertEquals("You will need all of these documents to fill out the FAFSA. Continue anyway?", message());
        assertTrue(MissionScreens.top(a) instanceof FragmentTemplateCheckList);
        assertTrue(AidSteps.confirm());
        assertTrue(MissionScreens.top(a) instanceof FragmentTemplateUploadDocument);

        // Answers for tasks 12 and 13 make the third task resume at its single-choice step.
        answer(12, "1202", "1203", "1204", "1205", "1206", "1207");
        answer(13, "1301", "1302");
        a = MissionScreens.openMissions(15);
        tapTask(a, 2);
        MissionScreens.tap(a, R.id.btnReviewOrContinue);
        Device.settle();
        assertTrue(MissionScreens.top(a) instanceof FragmentTemplateCheckListSingleSelected);
        // Here the warning does not let the user skip: after confirming, CheckListSingleSelected
        // stays on top and step 1303 is never stored.
        MissionScreens.tap(a, R.id.btnDone);
        assertEquals("Please choose one option.", message());
        AidSteps.confirm();
        assertTrue(MissionScreens.top(a) instanceof FragmentTemplateCheckListSingleSelected);
        assertFalse(answeredSteps(13).contains("1303"));
    }

    /**
     * Reads the message of the latest AlertDialog Robolectric recorded, as a String for
     * assertEquals.
     */
    private static String message() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void aFinishedMissionLeadsToTheNextOne() throws Exception {
        MissionsFragmentActivity a = missionMap(47);
        // On state 47's map, mission 47 holds one short task: InformationPopup2 and then
        // MissionCompleted.
        openMission(a, 47);
        tapTask(a, 0);
        assertEquals(Arrays.asList("InformationPopup2", "MissionCompleted"), walk(a));

        // Next mission records mission 47 at 100 and opens the College Aid task list.
        MissionScreens.tap(a, R.id.txtNextMission);
        Device.settle();
        assertEquals(100, FragmentMissions.findMission(47).getProgress(), 0);
        assertTrue(MissionScreens.top(a) instanceof FragmentFederalAid);
        assertEquals("College Aid", MissionScreens.text(a, R.id.txtMissionTitle));
    }
}
