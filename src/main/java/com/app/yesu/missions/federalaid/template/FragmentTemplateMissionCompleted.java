/*
 * Shows the completion screen for a mission's final step and decides where the user goes next.
 * onActivityCreated fills the title, with "##name##" replaced by a line break plus the stored Name
 * preference, fills the description and plays a sound. When the step has no saved user steps, it
 * also reports the days taken to analytics. Next Mission and Mission Map both submit the step as
 * "Done" through goToNextMission. For the last step, the reply is dispatched and, on status 1, the
 * back stack is cleared and the user is sent to the next unfinished mission unless the map was
 * chosen. Share looks the mission up by the id held in notes and shares its name.
 */
package com.app.yesu.missions.federalaid.template;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.model.Mission;
import com.app.yesu.model.TaskStep;
import com.app.yesu.model.TaskAnswers;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.FragmentMissions;
import com.app.yesu.missions.federalaid.FragmentFederalAid;
import com.app.yesu.missions.federalaid.submit.AnswerSubmitter;
import com.app.yesu.missions.federalaid.answers.AnswerCallback;
import com.app.yesu.missions.federalaid.answers.AnswerLoader;
import com.app.yesu.ui.CustomButtonRegular;
import com.app.yesu.ui.CustomTextViewRegular;
import com.app.yesu.ui.CustomTextViewSemiBold;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class FragmentTemplateMissionCompleted extends Fragment implements View.OnClickListener {
    private Handler handler = new Handler();
    /**
     * Step being completed and its list; setupViews reads mission without a null check, so it must
     * be set before onActivityCreated.
     */
    TaskStep mission;
    ArrayList<TaskStep> missions;

    private ImageView shareImage;
    private ImageView smileyImage;
    private CustomTextViewSemiBold congratsText;
    private CustomTextViewRegular descriptionText;
    private LinearLayout bottomLayout;
    private CustomButtonRegular nextMissionButton;
    private CustomButtonRegular missionMapButton;
    private ScrollView scrollView;

    /**
     * Set by the map button before goToNextMission and read later inside the submit callback, so
     * the order matters; it is never set back to false.
     */
    boolean returnToMap = false;

    public void setMission(TaskStep mission) {
        this.mission = mission;
    }

    public void setMissions(ArrayList<TaskStep> missions) {
        this.missions = missions;
    }

    private void setupViews() {
        View view = getView();
        shareImage = (ImageView) view.findViewById(R.id.imgShare);
        scrollView = (ScrollView)view.findViewById(R.id.scrollMiddle);
        smileyImage = (ImageView) view.findViewById(R.id.txtSmiley);
        congratsText = (CustomTextViewSemiBold) view.findViewById(R.id.txtCongo);
        descriptionText = (CustomTextViewRegular) view.findViewById(R.id.txtDescription);

        bottomLayout = (LinearLayout) view.findViewById(R.id.relBottom);
        missionMapButton = (CustomButtonRegular) view.findViewById(R.id.txtMissionMap);
        missionMapButton.setOnClickListener(this);
        nextMissionButton = (CustomButtonRegular) view.findViewById(R.id.txtNextMission);
        nextMissionButton.setOnClickListener(this);
        shareImage.setOnClickListener(this);

        if (!CommonUtils.isEmpty(mission.getTitleText())) {
            // Example: a title "Well done ##name##" with a stored Name of "Alex" becomes "Well
            // done " followed by a line break and "Alex".
            String title = mission.getTitleText().replace("##name##", "\n" + YesUApp.preferenceHelper.getString("Name"));
            congratsText.setText(title);
        }

        descriptionText.setText(mission.getDescription());

        // Plays each time onActivityCreated runs for this fragment.
        CommonUtils.playSound(R.raw.mission_complete, getActivity());

        //on completion of a mission, track the time taken to complete the mission by the user
        if (mission.getUserTaskSteps() == null) {
            // notes is parsed as the mission id; a NumberFormatException or any other failure is
            // swallowed, so the analytics are silently skipped.
            try {
                //find the mission this step belongs to
                Mission currentMission = null;
                if (YesUApp.missions != null && YesUApp.missions.size() > 0) {
                    // The loop does not stop at a match, so the last mission with a matching id
                    // wins.
                    for (int i = 0; i < YesUApp.missions.size(); i++) {
                        if (Integer.parseInt(mission.getNotes()) == YesUApp.missions.get(i).getMissionId())
                            currentMission = YesUApp.missions.get(i);
                    }
                }

                if (currentMission != null) {
                    //calculate the time taken to complete the mission
                    Calendar c = Calendar.getInstance();
                    // Prints the current time to standard output.
                    System.out.println("Current time => " + c.getTime());

                    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
                    String formattedDate = df.format(c.getTime());

                    // Days between the mission's creation date and today, with today formatted as
                    // MM/dd/yyyy.
                    String timeTaken = CommonUtils.daysBetween(currentMission.getDateCreated(), formattedDate);

                    EventTracker.trackMissionCompletionTime(currentMission.getName(), timeTaken);
                    EventTracker.trackMissionCompleted(currentMission.getName());
                }
            } catch (Exception e) {}
        }
    }

    private void goToNextMission() {
        if (mission != null && missions != null) {
            // Index of the following step; when it reaches the list size, this step is the last
            // one.
            int index = missions.indexOf(mission) + 1;

            AnswerSubmitter answerSubmitter = new AnswerSubmitter(getActivity());

            if((missions.size() - 1) < index) {
                // Last step: submits "Done" with the true flag, and navigation waits for the
                // reply.
                String requestString = new ApiRequests().getSubmitTaskAnswerParams(mission.getNotes(), mission.getTaskId(), mission.getTaskStepId(), "Done", true, mission.getNextTaskStepId(), new HashMap<String, String>());
                answerSubmitter.submitAnswer(requestString, new AnswerCallback() {
                    @Override
                    public void onLoaded(TaskAnswers answerArgs) {
                        answerArgs.setStepDescription(mission.getHeading());
                        answerArgs.setStepTitle(mission.getNotes());
                        // Only a dispatch status of 1 clears the back stack and continues; any
                        // other status leaves navigation to whatever dispatchTask did.
                        int status = AnswerLoader.dispatchTask(getActivity(), Double.valueOf(0.0), answerArgs);

                        try {
                            //When the mission is done, clear the back stack
                            if (status == 1) {
                                ((MissionsFragmentActivity) getActivity()).clearBackStack();
                                // When the map button was used, clearing the back stack is the
                                // only navigation done here.
                                if (!returnToMap) {
                                    //find the next mission which is not done yet and go to that page, if it's there
                                    int nextMissionIndex = -1;

                                    // The local list of visible missions shadows the step-list
                                    // field for the rest of this block.
                                    ArrayList<Mission> missions = FragmentMissions.getVisibleMissions();

                                    if (null != missions && missions.size() > 0) {
                                        // The scan starts at position 1, so the first visible
                                        // mission is never chosen. Example: progresses 100, 100,
                                        // 40, 0 give nextMissionIndex 2.
                                        for (int i = 1; i < missions.size(); i++) {
                                            if (missions.get(i).getProgress() < 100) {
                                                nextMissionIndex = i;
                                                break;
                                            }
                                        }

                                        // goBack runs in both branches; only when an unfinished
                                        // mission was found is FragmentFederalAid opened for it. A
                                        // null or empty visible list leaves the user where
                                        // clearBackStack put them.
                                        if (nextMissionIndex != -1 && missions.size() > nextMissionIndex) {
                                            ((MissionsFragmentActivity) getActivity()).goBack();

                                            FragmentFederalAid f = new FragmentFederalAid();
                                            f.setMission(missions.get(nextMissionIndex));
                                            ((MissionsFragmentActivity) getActivity()).showFragment(f, true, String.valueOf(1000));
                                        } else {
                                            ((MissionsFragmentActivity) getActivity()).goBack();
                                        }
                                    }
                                }

                            }
                        } catch (NullPointerException npe) {
                            // Catches NullPointerExceptions in this block, such as getActivity()
                            // returning null when the fragment is detached before the reply
                            // arrives, and only logs them.
                            npe.printStackTrace();
                        }
                    }
                });
            } else {

                // Not last: submits "Done" with the false flag without checking for a saved
                // answer, and copies only notes, not heading, onto the next step before launching
                // it.
                String requestString = new ApiRequests().getSubmitTaskAnswerParams(mission.getNotes(), mission.getTaskId(), mission.getTaskStepId(), "Done", false, mission.getNextTaskStepId(), new HashMap<String, String>());
                answerSubmitter.submitAnswer(requestString, null);
                missions.get(index).setNotes(mission.getNotes());
                AnswerLoader.launchTemplate(getActivity(), missions.get(index), missions);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
    }

    /**
     * Does nothing beyond the framework call, unlike the other templates, which read the host
     * index here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.txtNextMission:
                goToNextMission();
                break;

            case R.id.txtMissionMap:
                // Must be set before goToNextMission so the asynchronous callback skips the
                // next-mission search.
                returnToMap = true;
                goToNextMission();
                break;

            case R.id.imgShare:
                // Same lookup by parsed notes as setupViews, but without a try block around
                // parseInt.
                Mission currentMission = null;

                //find the details of the mission that is being completed
                if (YesUApp.missions != null && YesUApp.missions.size() > 0) {
                    for (int i = 0; i < YesUApp.missions.size(); i++) {
                        if (Integer.parseInt(mission.getNotes()) == YesUApp.missions.get(i).getMissionId())
                            currentMission = YesUApp.missions.get(i);
                    }
                }

                // Sharing happens only when a mission with that id is found.
                if (currentMission != null)
                    CommonUtils.shareTaskCompletion(getActivity(), 0, currentMission.getName());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_template_mission_completed, null);
    }

    /**
     * Sets a fixed title and this fragment's id with the host; the id is set before the header
     * refresh that reads it.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(1006);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
        ((MissionsFragmentActivity)getActivity()).setTitle("Mission Completed");
    }
}
