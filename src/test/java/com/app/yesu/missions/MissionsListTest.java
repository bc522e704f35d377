/*
 * Tests of the missions list. Some go through the UI for users signed in with and without
 * getting-started answers. Others call FragmentMissions' static ordering and filtering directly on
 * YesUApp.missions and YesUApp.dataService. The UI tests open home before MissionsFragmentActivity
 * so mission data is loaded, and they pass step 0 so the plain tab opens. The last test checks
 * that model parsing reads null user results as no progress.
 */
package com.app.yesu.missions;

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
import com.app.yesu.missions.federalaid.FragmentFederalAid;
import com.app.yesu.missions.gettingstarted.FragmentGettingStarted;
import com.app.yesu.model.Mission;
import com.app.yesu.model.StudentSurvey;
import com.app.yesu.model.Task;
import com.app.yesu.model.TaskStep;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MissionsListTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Turns missions into their ids so order can be compared as one list.
     */
    private static List<Integer> ids(List<Mission> missions) {
        List<Integer> ids = new ArrayList<>();
        for (Mission m : missions) ids.add(m.getMissionId());
        return ids;
    }

    /**
     * Replaces YesUApp.missions with bare Missions that carry only ids, so the static methods run
     * without the server.
     */
    private static void pending(int... ids) {
        YesUApp.missions.clear();
        for (int id : ids) {
            Mission m = new Mission();
            m.setMissionId(id);
            YesUApp.missions.add(m);
        }
    }

    @Test
    public void laterMissionsStayLockedUntilGettingStartedIsDone() throws Exception {
        TestUser.signIn(36, null);
        // The returned activity is unused; it is opened only for the loading home does before
        // missions opens.
        openHome();
        MissionsFragmentActivity missions = openMissions(0);

        assertTrue(top(missions) instanceof FragmentMissions);
        ListView list = (ListView) top(missions).getView().findViewById(R.id.listGoal);
        // getting started, then Military Aid, Federal Aid, New York State Aid, College Aid, Private Aid
        assertEquals(6, list.getAdapter().getCount() - list.getHeaderViewsCount());
        View first = row(missions, R.id.listGoal, 0), second = row(missions, R.id.listGoal, 1);
        assertEquals("Getting Started", text(first, R.id.txtGoalTitle));
        assertEquals("LET'S GET STARTED", text(first, R.id.btnGettingStarted));
        assertEquals(10, ((android.view.ViewGroup) first.findViewById(R.id.linGoalProgress)).getChildCount());
        assertEquals("Military Aid", text(second, R.id.txtGoalTitle));
        assertEquals(View.VISIBLE, second.findViewById(R.id.relativeLock).getVisibility());

        // The locked second mission's button leaves FragmentMissions in place, while the first
        // opens getting started.
        second.findViewById(R.id.btnGettingStarted).performClick();
        Device.settle();
        assertTrue(top(missions) instanceof FragmentMissions);
        first.findViewById(R.id.btnGettingStarted).performClick();
        Device.settle();
        assertTrue(top(missions) instanceof FragmentGettingStarted);
    }

    @Test
    public void aCompletedGettingStartedUnlocksTheMissions() throws Exception {
        TestUser.signIn(36, TestUser.completeWithoutFamilyStage());
        openHome();
        MissionsFragmentActivity missions = openMissions(0);

        // without the family stage, Federal and Military Aid are not offered; the state's aid is
        View first = row(missions, R.id.listGoal, 0), second = row(missions, R.id.listGoal, 1);
        assertEquals("VIEW MISSION", text(first, R.id.btnGettingStarted));
        assertEquals(View.VISIBLE, first.findViewById(R.id.txtMissionCompleted).getVisibility());
        assertEquals("New York State Aid", text(second, R.id.txtGoalTitle));
        assertEquals(View.GONE, second.findViewById(R.id.relativeLock).getVisibility());

        second.findViewById(R.id.btnGettingStarted).performClick();
        Device.settle();
        assertTrue(top(missions) instanceof FragmentFederalAid);
    }

    @Test
    public void whichMissionsShowAndInWhatOrder() {
        pending(0, 1, 2, 3, 36, 56);
        // Reorders YesUApp.missions in place: 56 moves after 0 and 36 after 1, so [0,1,2,3,36,56]
        // becomes [0,56,1,36,2,3].
        FragmentMissions.reorderMissions();
        assertEquals(Arrays.asList(0, 56, 1, 36, 2, 3), ids(YesUApp.missions));

        YesUApp.dataService = new StudentSurvey();
        YesUApp.dataService.setImmigrationStatus(2);
        YesUApp.preferenceHelper.putBoolean("DoesAllowStateAid", false);
        // With immigration status 2 and state aid turned off, only 0, 2 and 3 remain visible. The
        // size staying at 6 shows the filter returns a new list and leaves YesUApp.missions whole.
        assertEquals(Arrays.asList(0, 2, 3), ids(FragmentMissions.getVisibleMissions()));
        assertEquals(6, YesUApp.missions.size());

        YesUApp.dataService.setImmigrationStatus(1);
        // Status 1 shows all six. Either military flag drops mission 56, the one reordering put
        // second.
        assertEquals(6, FragmentMissions.getVisibleMissions().size());
        YesUApp.dataService.setViewedNotEligibleMilitaryVideo(1);
        assertEquals(Arrays.asList(0, 1, 36, 2, 3), ids(FragmentMissions.getVisibleMissions()));
        // The first flag is reset so the eligibility value is shown to drop 56 on its own.
        YesUApp.dataService.setViewedNotEligibleMilitaryVideo(0);
        YesUApp.dataService.setEligibleForMilitaryEducation(2);
        assertEquals(Arrays.asList(0, 1, 36, 2, 3), ids(FragmentMissions.getVisibleMissions()));
    }

    @Test
    public void nullUserResultsReadAsNoProgress() throws Exception {
        // Null user results must parse as zero progress and no answers. Mission progress comes
        // from the top-level Progress even when getMissionResult is empty, and a delta of 0
        // requires an exact 42.5.
        Task task = Task.fromJson(new JSONObject("{\"TaskID\":\"11\",\"Name\":\"Start\",\"getUserTaskResult\":null}"));
        assertEquals(0, Double.parseDouble(task.getProgress()), 0);
        TaskStep step = TaskStep.fromJson(new JSONObject("{\"TaskStepID\":\"1101\",\"getUserTaskStepResult\":null,\"getTaskStepAnswerResult\":[]}"));
        assertEquals(0, step.getTaskStepAnswers().size());
        assertEquals(42.5f, Mission.fromJson(new JSONObject("{\"MissionID\":2,\"Progress\":42.5,\"getMissionResult\":{}}")).getProgress(), 0);
    }
}
