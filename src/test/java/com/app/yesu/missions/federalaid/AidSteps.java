package com.app.yesu.missions.federalaid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.app.yesu.Device;
import com.app.yesu.R;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.home.TestUser;
import com.app.yesu.missions.FragmentMissions;
import com.app.yesu.missions.MissionScreens;
import com.app.yesu.model.Mission;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Test support: the mission map of a new user who finished getting started, and taps through aid steps. */
final class AidSteps {

    private AidSteps() {
    }

    /** A student of the given state who finished getting started, on the mission map (Home loaded the missions). */
    static MissionsFragmentActivity missionMap(int stateId) throws Exception {
        TestUser.signIn(stateId, TestUser.completeWithoutFamilyStage());
        MissionScreens.openHome();
        return MissionScreens.openMissions(0);
    }

    /** Federal Aid's tasks, as a deadline opens them (without the family stage the map doesn't offer the mission). */
    static MissionsFragmentActivity federalAid() throws Exception {
        missionMap(47);
        return MissionScreens.openMissions(15);
    }

    /** Taps the row button of a mission on the map: the mission's task list. */
    static void openMission(MissionsFragmentActivity a, int missionId) throws Exception {
        ArrayList<Mission> visible = FragmentMissions.getVisibleMissions();
        for (int i = 0; i < visible.size(); i++)
            if (visible.get(i).getMissionId() == missionId) {
                MissionScreens.row(a, R.id.listGoal, i).findViewById(R.id.btnGettingStarted).performClick();
                Device.idle();
                return;
            }
        throw new AssertionError("mission " + missionId + " not on the map");
    }

    /** Row n of the shown task list, as its adapter draws it. */
    static View taskRow(MissionsFragmentActivity a, int n) {
        AdapterView<?> list = (AdapterView<?>) MissionScreens.top(a).getView().findViewById(R.id.listGettingStarted);
        return list.getAdapter().getView(n, null, list);
    }

    static void tapTask(MissionsFragmentActivity a, int n) throws Exception {
        taskRow(a, n).findViewById(R.id.btnResume).performClick();
        Device.idle();
    }

    /** Taps the shown step's way on (the second answer where it asks one), confirming an empty-answer warning. */
    static void goOn(MissionsFragmentActivity a) throws Exception {
        View v = MissionScreens.top(a).getView();
        if (MissionScreens.top(a) instanceof com.app.yesu.missions.federalaid.template.FragmentTemplateCheckListSingleSelected) {
            AdapterView<?> grid = (AdapterView<?>) v.findViewById(R.id.listLink);
            grid.getAdapter().getView(0, null, grid).performClick();
        }
        for (int id : new int[]{R.id.btnDependent, R.id.btnReviewOrContinue, R.id.btnDone, R.id.txtNext, R.id.btnContinue}) {
            View b = v.findViewById(id);
            if (b != null && b.getVisibility() == View.VISIBLE) {
                b.performClick();
                break;
            }
        }
        Device.idle();
        confirm();
    }

    /** Answers a shown dialog with its positive button; false when none shows. */
    static boolean confirm() throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return false;
        View b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE);
        b.performClick();
        Device.idle();
        return true;
    }

    /** Goes on from screen to screen until a task or mission ends or the map shows; the screens passed. */
    static List<String> walk(MissionsFragmentActivity a) throws Exception {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            Fragment f = MissionScreens.top(a);
            String name = f.getClass().getSimpleName().replace("FragmentTemplate", "");
            shown.add(name);
            if (name.endsWith("Completed") || f instanceof FragmentFederalAid || f instanceof FragmentMissions) break;
            goOn(a);
        }
        return shown;
    }

    /** The step ids the stand-in has stored answers for. */
    static List<String> answeredSteps(int taskId) throws Exception {
        JSONArray done = TestUser.call("GetTaskAnswersWithNextStep", TestUser.auth().put("TaskID", taskId))
                .getJSONArray("taskAnswersFromUserTaskResult");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < done.length(); i++) ids.add(done.getJSONObject(i).getString("TaskStepID"));
        return ids;
    }

    /** Answers a task's steps through the stand-in, as earlier sessions would have. */
    static void answer(int taskId, String... stepIds) throws Exception {
        for (String id : stepIds) {
            JSONObject r = TestUser.call("SubmitTaskStepAnswer", TestUser.auth().put("TaskID", taskId).put("TaskStepID", id)
                    .put("TaskStepAnswer", "True").put("DoesRequiredNextStep", true));
            if (r.getJSONObject("resultStatus").getInt("Status") != 1) throw new AssertionError(r.toString());
        }
    }
}
