/*
 * Shows the completion screen for one task step: a progress bar animated to full, a greeting and
 * description with the stored name filled in, three mood smileys, a share icon and two navigation
 * buttons. initViews runs once the activity exists. It restores a saved smiley or records
 * completion analytics, plays a sound and may offer the rate dialog. Both buttons go through
 * completeMission, which sends the chosen mood. If more steps remain in tasks it launches the next
 * one; otherwise it sends the final answer and, for the next-mission button, opens the mission
 * that follows in FragmentFederalAid.missions.
 */
package com.app.yesu.missions.federalaid.template;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.missions.federalaid.FragmentFederalAid;
import com.app.yesu.missions.federalaid.submit.AnswerSubmitter;
import com.app.yesu.missions.federalaid.answers.AnswerCallback;
import com.app.yesu.missions.federalaid.answers.AnswerLoader;
import com.app.yesu.missions.gettingstarted.FragmentGettingStarted;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.model.Mission;
import com.app.yesu.model.Task;
import com.app.yesu.model.TaskAnswers;
import com.app.yesu.model.TaskStep;
import com.app.yesu.ui.CustomButtonRegular;
import com.app.yesu.ui.CustomProgressBar;
import com.app.yesu.ui.CustomTextViewSemiBold;
import com.app.yesu.ui.LinkEnabledTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class FragmentTemplateTaskCompleted extends Fragment implements View.OnClickListener {
    TaskStep task;
    ArrayList<TaskStep> tasks;
    private CustomProgressBar progressBar;
    private LinearLayout smileyLayout, bottomLayout;
    private ImageView shareImage, smileyImage;
    private ImageView smileyImage1;
    private ImageView smileyImage2;
    private ImageView smileyImage3;
    private LinkEnabledTextView descriptionText;
    private CustomTextViewSemiBold greatText, firstNameText, feelingText;
    private RelativeLayout feelingsLayout;
    private CustomButtonRegular missionMapButton, nextMissionButton;
    /**
     * Mood picked by the user, 1 to 3, or -1 while none is chosen; completeMission sends it as
     * text, so an unpicked mood goes out as "-1".
     */
    private int selectedSmiley = -1;
    boolean nextPending = false;

    /**
     * Bound to the looper of the thread that constructs the fragment; initViews posts the progress
     * animation through it, so the animation starts on a later message, after initViews returns.
     */
    private Handler handler = new Handler();

    public FragmentTemplateTaskCompleted() {

    }

    /**
     * Called from onActivityCreated, when getView() already returns the inflated layout. task must
     * be set by then, because its title is read here without a null check.
     */
    private void initViews() {
        final View view = getView();
        progressBar = (CustomProgressBar) view.findViewById(R.id.goalProgress);
        shareImage = (ImageView) view.findViewById(R.id.imgShare);
        smileyImage = (ImageView) view.findViewById(R.id.txtSmiley);
        greatText = (CustomTextViewSemiBold) view.findViewById(R.id.txtGreat);
        firstNameText = (CustomTextViewSemiBold) view.findViewById(R.id.txtFirstName);
        descriptionText = (LinkEnabledTextView) view.findViewById(R.id.txtDescription);
        feelingsLayout = (RelativeLayout) view.findViewById(R.id.relFeelings);
        feelingText = (CustomTextViewSemiBold) view.findViewById(R.id.txtFeeling);
        smileyLayout = (LinearLayout) view.findViewById(R.id.linSmiley);
        smileyImage1 = (ImageView) view.findViewById(R.id.imgSmiley1);
        smileyImage2 = (ImageView) view.findViewById(R.id.imgSmiley2);
        smileyImage3 = (ImageView) view.findViewById(R.id.imgSmiley3);
        bottomLayout = (LinearLayout) view.findViewById(R.id.relBottom);
        missionMapButton = (CustomButtonRegular) view.findViewById(R.id.txtMissionMap);
        nextMissionButton = (CustomButtonRegular) view.findViewById(R.id.txtNextMission);
        missionMapButton.setOnClickListener(this);
        nextMissionButton.setOnClickListener(this);

        // The three smileys and the share icon get this fragment as their click listener; onClick
        // tells them apart by view id.
        smileyImage1 = (ImageView) getView().findViewById(R.id.imgSmiley1);
        smileyImage1.setOnClickListener(this);

        smileyImage2 = (ImageView) getView().findViewById(R.id.imgSmiley2);
        smileyImage2.setOnClickListener(this);

        smileyImage3 = (ImageView) getView().findViewById(R.id.imgSmiley3);
        smileyImage3.setOnClickListener(this);

        shareImage = (ImageView) getView().findViewById(R.id.imgShare);
        shareImage.setOnClickListener(this);

        progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.animateProgress(100);
            }
        });

        // Any exception thrown while restoring the smiley or tracking analytics is swallowed, so
        // the rest of the screen still builds.
        try {
            selectSavedSmiley();
        } catch (Exception ex) {
        }
        String greatString = task.getTitleText();
        // The ##name## marker becomes a line break followed by the stored name, so a title "Great
        // job ##name##" shows the name on its own line.
        greatString = greatString.replace("##name##", "\n" + YesUApp.preferenceHelper.getString("Name"));
        greatText.setText(greatString);

        // The description is replaced only when the body text is non-empty; otherwise the layout's
        // own text stays, and enableLinks still runs on it.
        if (!CommonUtils.isEmpty(task.getBodyText())) {
            String description = task.getBodyText();
            description = description.replace("##name##", YesUApp.preferenceHelper.getString("Name"));
            descriptionText.setText(description);

        }
        descriptionText.enableLinks();

        CommonUtils.playSound(R.raw.task_complete, getActivity());

        CommonUtils.logError("Size in Task Template Screen ", "" + FragmentFederalAid.missions.size());

        // The rate dialog is considered only while the "Rate-" flag for the stored userId is
        // false. It then shows when notes is "1" and the matching mission's order is "5", or when
        // notes is "2", the order is "3" and FragmentGettingStarted reports no family stage.
        if (!YesUApp.preferenceHelper.getBoolean("Rate-" + YesUApp.preferenceHelper.getString("userId"))) {
            if (task.getNotes().equals("1") || task.getNotes().equals("2")) {
                String missionId = task.getTaskId();
                int index = -1;
                // There is no break, so index ends at the last mission whose task id matches:
                // matches at positions 2 and 4 give 4.
                for (int i = 0; i < FragmentFederalAid.missions.size(); i++) {
                    if (missionId.equals(FragmentFederalAid.missions.get(i).getTaskId())) {
                        index = i;
                    }
                }
                if (index != -1) {
                    Task missionVideo = FragmentFederalAid.missions.get(index);
                    if (missionVideo != null) {
                        if (missionVideo.getOrder().equals("5") && task.getNotes().equals("1")) {
                            CommonUtils.showRateDialog(getContext());
                        } else if (missionVideo.getOrder().equals("3") && task.getNotes().equals("2")) {
                            if (!FragmentGettingStarted.hasFamilyStage()) {
                                CommonUtils.showRateDialog(getContext());
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Shared by both buttons, with isNext true for the next-mission button; with task or tasks
     * null nothing happens. For tasks of size 3 with task at index 1, nextIndex 2 passes 3 - 1 >=
     * 2, so step 2 is launched. With task at index 2, nextIndex 3 fails the test and the final
     * answer is sent. If task is not in tasks, indexOf gives -1 and nextIndex is 0.
     */
    private void completeMission(final Boolean isNext) {
        if (task != null) {
            if (tasks != null) {
                int currentIndex = tasks.indexOf(task);
                final int nextIndex = currentIndex + 1;
                AnswerSubmitter submitter = new AnswerSubmitter(getActivity());
                // Mood tracking uses the mission's name and the step's heading; a failure here is
                // swallowed so the submission below still runs.
                try {
                    String missionId = task.getTaskId();
                    int index = -1;
                    for (int i = 0; i < FragmentFederalAid.missions.size(); i++) {
                        if (missionId.equals(FragmentFederalAid.missions.get(i).getTaskId())) {
                            index = i;
                        }
                    }
                    if (index != -1) {
                        Task missionVideo = FragmentFederalAid.missions.get(index);
                        if (missionVideo != null) {
                            EventTracker.trackMood(missionVideo.getName(), task.getHeading(), selectedSmiley);
                        }
                    }
                } catch (Exception ex) {
                }
                if (tasks.size() - 1 >= nextIndex) {
                    String params = new ApiRequests().getSubmitTaskAnswerParams(task.getNotes(), task.getTaskId(), task.getTaskStepId(), selectedSmiley + "", false, task.getNextTaskStepId(), new HashMap<String, String>());
                    // No callback is passed, so the next step is launched without waiting for the
                    // server's reply.
                    submitter.submitAnswer(params, null);
                    // The next step carries the notes value forward; the final submission uses it
                    // as the step title.
                    tasks.get(nextIndex).setNotes(task.getNotes());
                    AnswerLoader.launchTemplate(getActivity(), tasks.get(nextIndex), tasks);
                } else {
                    String params = new ApiRequests().getSubmitTaskAnswerParams(task.getNotes(), task.getTaskId(), task.getTaskStepId(), selectedSmiley + "", true, task.getNextTaskStepId(), new HashMap<String, String>());
                    // Only the last step waits for the reply. The returned answers are labelled
                    // with this step's heading and notes, then handed to dispatchTask with
                    // progress 0.
                    submitter.submitAnswer(params, new AnswerCallback() {
                        @Override
                        public void onLoaded(TaskAnswers answers) {
                            answers.setStepDescription(task.getHeading());
                            answers.setStepTitle(task.getNotes());
                            int status = AnswerLoader.dispatchTask(getActivity(), 0.0d, answers);
                            // Exceptions in the navigation below are swallowed, including a failed
                            // cast of the activity and a parse error in the next mission's step
                            // count.
                            try {
                                // Only a status of 1 from dispatchTask clears the back stack and,
                                // for the next-mission button, moves on; any other status does
                                // nothing further here.
                                if (status == 1) {
                                    ((MissionsFragmentActivity) getActivity()).clearBackStack();
                                    if (isNext) {
                                        if (FragmentFederalAid.missions != null) {
                                            String missionId = task.getTaskId();
                                            int index = -1;
                                            for (int i = 0; i < FragmentFederalAid.missions.size(); i++) {
                                                if (missionId.equals(FragmentFederalAid.missions.get(i).getTaskId())) {
                                                    index = i;
                                                }
                                            }
                                            if (index != -1) {
                                                // The next mission is the entry after the last
                                                // match; when that match is the final entry, nothing
                                                // opens.
                                                int nextIndex = index + 1;
                                                if (FragmentFederalAid.missions.size() > nextIndex) {
                                                    final Task mission = FragmentFederalAid.missions.get(nextIndex);
                                                    // A position of 4 is set back to 1 on the shared
                                                    // mission object before it is shown.
                                                    if (mission.getPosition() == 4) {
                                                        mission.setPosition(1);
                                                    }
                                                    // The pay wall opens only when the mission's license
                                                    // flag reads "true" and the stored isLicensePurchase
                                                    // reads "false", both non-empty and compared
                                                    // ignoring case. An empty purchase value lets the
                                                    // mission through.
                                                    if ((!CommonUtils.isEmpty(mission.getDoesRequireLicense())) && mission.getDoesRequireLicense().equalsIgnoreCase("true") && (!CommonUtils.isEmpty(YesUApp.preferenceHelper.getString("isLicensePurchase"))) && YesUApp.preferenceHelper.getString("isLicensePurchase").equalsIgnoreCase("false")) {
                                                        ((MissionsFragmentActivity) getActivity()).showFragment(new FragmentTemplatePayWall(), true, String.valueOf(1017));
                                                    } else if (Double.parseDouble(mission.getNumberOfTaskSteps()) <= 2) {
                                                        // Missions with at most two steps skip the overview
                                                        // and load their answers straight into the task
                                                        // flow, using the mission's own progress. A
                                                        // non-numeric step count or task id throws, and the
                                                        // catch below swallows it.
                                                        // The host is kept: the pops above detach this screen before the answers arrive.
                                                        final Context host = getActivity();
                                                        AnswerLoader loader = new AnswerLoader(host);
                                                        int id = Integer.parseInt(mission.getTaskId());
                                                        String params = new ApiRequests().getTaskParams(id);
                                                        loader.loadAnswers(params, new AnswerCallback() {
                                                            @Override
                                                            public void onLoaded(TaskAnswers answers) {
                                                                answers.setStepDescription(mission.getName());
                                                                answers.setStepTitle(mission.getMissionId());
                                                                double progress = Double.parseDouble(mission.getProgress());
                                                                AnswerLoader.dispatchTask(host, progress, answers);
                                                            }
                                                        });
                                                    } else {
                                                        // The progress dialog is closed before the overview
                                                        // fragment for the next mission replaces this
                                                        // screen.
                                                        CommonUtils.dismissProgressDialog();
                                                        FragmentTemplateOverview fragment = new FragmentTemplateOverview();
                                                        fragment.setTask(mission);
                                                        ((MissionsFragmentActivity) getActivity()).showFragment(fragment, true, String.valueOf(1002));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Restores the mood from the first saved user step, whose answer text is parsed as the smiley
     * number. With no saved steps it records analytics instead: an extra event when the matching
     * mission's task id is "7", and the days between the mission's creation date and today.
     */
    private void selectSavedSmiley() {
        int index = -1;
        if (task.getUserTaskSteps() != null && task.getUserTaskSteps().size() != 0) {
            if (task.getUserTaskSteps().get(0).getAnswerText() != null) {
                try {
                    index = Integer.parseInt(task.getUserTaskSteps().get(0).getAnswerText());
                } catch (ClassCastException ex) {

                }
            }
        } else {
            try {
                String missionId = task.getTaskId();
                int last = -1;
                for (int i = 0; i < FragmentFederalAid.missions.size(); i++) {
                    if (missionId.equals(FragmentFederalAid.missions.get(i).getTaskId())) {
                        last = i;
                    }
                }
                if (last != -1) {
                    Task missionVideo = FragmentFederalAid.missions.get(last);
                    if (missionVideo != null) {
                        if (missionVideo.getTaskId().equals("7")) {
                            EventTracker.trackFsaTaskCompleted();
                        }
                        Calendar calendar = Calendar.getInstance();
                        System.out.println("Current time => " + calendar.getTime());

                        // Today is formatted as two-digit month, two-digit day and four-digit year
                        // for CommonUtils.daysBetween, together with the mission's creation date.
                        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
                        String currentDate = df.format(calendar.getTime());
                        String dateBetween = CommonUtils.daysBetween(missionVideo.getDateCreated(), currentDate);

                        EventTracker.trackTaskCompletionTime(missionVideo.getName(), dateBetween);
                    }
                }
            } catch (Exception ex) {

            }
        }

        // Any index outside 1 to 3, including -1 when nothing was saved, leaves the smileys and
        // selectedSmiley unchanged.
        if (index == 1) {
            resetSmileys();
            smileyImage1.setSelected(true);
            selectedSmiley = 1;
        } else if (index == 2) {
            resetSmileys();
            smileyImage2.setSelected(true);
            selectedSmiley = 2;
        } else if (index == 3) {
            resetSmileys();
            smileyImage3.setSelected(true);
            selectedSmiley = 3;
        }
    }

    private void resetSmileys() {
        smileyImage1.setSelected(false);
        smileyImage2.setSelected(false);
        smileyImage3.setSelected(false);
    }

    /**
     * Must be called before the fragment's activity is created, since initViews reads the step
     * without a null check.
     */
    public void setTask(TaskStep task) {
        this.task = task;
    }

    /**
     * The list is shared with the next steps' screens; completeMission writes the notes value into
     * the next entry.
     */
    public void setTasks(ArrayList<TaskStep> tasks) {
        this.tasks = tasks;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so layout parameters from container are not
        // applied to its root.
        View view = inflater.inflate(R.layout.fragment_template_task_completed, null);
        return view;
    }

    /**
     * Each start registers this screen with the host under id 1007 and resets its header and
     * title; the host must be a MissionsFragmentActivity, or the cast throws.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(1007);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();

        ((MissionsFragmentActivity) getActivity()).setTitle("Task Completed");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtMissionMap:
                completeMission(false);
                break;
            case R.id.txtNextMission:
                completeMission(true);
                break;
            // Tapping a smiley clears all three first, so at most one stays selected.
            case R.id.imgSmiley1:
                resetSmileys();
                smileyImage1.setSelected(true);
                selectedSmiley = 1;
                break;
            case R.id.imgSmiley2:
                resetSmileys();
                smileyImage2.setSelected(true);
                selectedSmiley = 2;
                break;
            case R.id.imgSmiley3:
                resetSmileys();
                smileyImage3.setSelected(true);
                selectedSmiley = 3;
                break;
            // Sharing needs two lookups: the last app-wide mission whose id equals the step's
            // notes parsed as an int, and the last FragmentFederalAid mission with this task id.
            // Nothing is shared if either is missing, and a non-numeric notes value throws here.
            case R.id.imgShare:
                Mission mission = null;
                if (YesUApp.missions != null) {
                    if (YesUApp.missions.size() > 0) {
                        for (int i = 0; i < YesUApp.missions.size(); i++) {
                            mission = Integer.parseInt(task.getNotes()) == YesUApp.missions.get(i).getMissionId() ? YesUApp.missions.get(i) : mission;
                        }
                    }
                }

                String missionId = task.getTaskId();
                int index = -1;
                for (int i = 0; i < FragmentFederalAid.missions.size(); i++) {
                    if (missionId.equals(FragmentFederalAid.missions.get(i).getTaskId())) {
                        index = i;
                    }
                }
                if (index != -1) {
                    Task missionVideo = FragmentFederalAid.missions.get(index);
                    if (mission != null) {
                        CommonUtils.shareTaskCompletion(getActivity(), Integer.parseInt(missionVideo.getOrder()), mission.getName());
                    }
                }
                break;
        }

    }
}
