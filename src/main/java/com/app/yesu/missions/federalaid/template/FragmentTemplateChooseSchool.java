/*
 * Shows a mission step as a searchable list of schools, pre-marks the schools the user chose
 * before, and on Done submits the selected ids. setMission and setMissionList must be called
 * before the view is built, because populateViews and the Done path read those fields. Typing in
 * the search box lowercases the text and passes it to the adapter's filter, while the list and its
 * selected flags come from the mission's answer options. Submission follows the same path as the
 * single-select grid: unchanged answers move straight to the next step in the shared list. Changed
 * answers drop the later steps and are submitted with a callback that dispatches the server's
 * response.
 */
package com.app.yesu.missions.federalaid.template;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.adapter.SchoolAdapter2;
import com.app.yesu.callbacks.PositionCallback;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.model.TaskAnswers;
import com.app.yesu.model.TaskStep;
import com.app.yesu.model.TaskStepAnswer;
import com.app.yesu.model.TaskStepAnswer2;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.federalaid.submit.AnswerSubmitter;
import com.app.yesu.missions.federalaid.answers.AnswerCallback;
import com.app.yesu.missions.federalaid.answers.AnswerLoader;
import com.app.yesu.ui.CustomButtonRegular;
import com.app.yesu.ui.CustomProgressBar;
import com.app.yesu.ui.CustomTextViewRegular;
import com.app.yesu.ui.CustomTextViewSemiBold;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Handles both bottom buttons through its own onClick.
 */
public class FragmentTemplateChooseSchool extends Fragment implements View.OnClickListener
{

    private CustomProgressBar progressBar;
    private RelativeLayout titleLayout;
    private RelativeLayout headerLayout;
    private LinearLayout bottomLayout;
    private CustomTextViewSemiBold numberText, titleText;
    private ImageView helpImage;
    private ListView schoolList;
    private CustomTextViewRegular questionText;
    private CustomButtonRegular laterButton, doneButton;
    /**
     * Created in populateViews only when the mission has answer options; it stays null otherwise,
     * which the search watcher and onClick both guard against.
     */
    private SchoolAdapter2 schoolAdapter;
    private EditText searchField = null;
    /**
     * The step on screen; must be set before the view is created, as no code here loads it.
     */
    TaskStep mission;
    /**
     * Step number copied from the host activity in onAttach and shown in onResume.
     */
    int selectedCount = 0;
    private Handler handler = new Handler();
    /**
     * The mission's answer options, passed as the same list object to SchoolAdapter2.
     */
    ArrayList<TaskStepAnswer> items;
    /**
     * Shared ordered step list; submitAnswers reads the next step from it and may truncate it.
     */
    ArrayList<TaskStep> missionList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_template_choose_school, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView() inside bindViews is already set.
        bindViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MissionsFragmentActivity or this cast throws.
        selectedCount = ((MissionsFragmentActivity) getActivity()).getCurrentIndex();
    }

    @Override
    public void onResume() {
        super.onResume();
        //Set the mission count for current view
        numberText.setText(selectedCount + "");
    }

    @Override

    public void onStart() {
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(1021);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
        // Unlike the checklist template, only the heading is used as the title here.
        if (mission != null)
            ((MissionsFragmentActivity) getActivity()).setTitle(mission.getHeading());
    }

    /**
     * Looks up every view, relabels the Later button, wires the buttons, fills the list, then
     * attaches the search watcher once the adapter may exist.
     */
    private void bindViews()
    {
        View view = getView();
        progressBar = (CustomProgressBar) view.findViewById(R.id.goalProgress);
        titleLayout = (RelativeLayout) view.findViewById(R.id.relTitleLayout);
        headerLayout = (RelativeLayout) view.findViewById(R.id.linTitle);
        numberText = (CustomTextViewSemiBold) view.findViewById(R.id.txtNumber);
        titleText = (CustomTextViewSemiBold) view.findViewById(R.id.txtTitle);
        helpImage = (ImageView) view.findViewById(R.id.imgHelp);
        questionText = (CustomTextViewRegular) view.findViewById(R.id.txtQuestion);
        schoolList = (ListView) view.findViewById(R.id.listLink);
        bottomLayout = (LinearLayout) view.findViewById(R.id.linBottom);
        laterButton = (CustomButtonRegular) view.findViewById(R.id.btnLater);
        doneButton = (CustomButtonRegular) view.findViewById(R.id.btnDone);

        // The Later label set in code replaces whatever the layout defines.
        laterButton.setText("DO LATER");
        searchField= (EditText) getView().findViewById(R.id.edtSearch);

        laterButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        populateViews();

        // Filters on every text change. The items check also covers the adapter, because items and
        // schoolAdapter are assigned in the same block, so a step without options never reaches
        // the filter call.
        searchField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                try
                {
                    if ((items != null) && (items.size() != 0))
                    {
                        // The field's current text is lowercased with the device locale, e.g.
                        // "MIT" becomes "mit" before filtering.
                        String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
                        schoolAdapter.getFilter().filter(text);
                    }
                }
                catch (Exception impExp)
                {
                    // Filter errors are only printed; the list keeps its previous contents.
                    impExp.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

    }

    private void populateViews()
    {
        if (mission != null)
        {
            if (missionList != null)
            {
                missionList.indexOf(mission);
                ((MissionsFragmentActivity) getActivity()).updateProgressBar(mission, progressBar);
            }

            titleText.setText(mission.getTitleText());
            questionText.setText(mission.getBodyText());
            // Lets long question text scroll inside its own view instead of being cut off.
            questionText.setMovementMethod(new ScrollingMovementMethod());
            if (mission.getTaskStepAnswers() != null)
            {
                items = mission.getTaskStepAnswers();
                // Marks each option whose id matches a non-empty saved selection; e.g. saved
                // {"12"} with options "11", "12" marks only "12". Options are never unmarked here.
                if (mission.getUserTaskSteps() != null && mission.getUserTaskSteps().size() != 0) {
                    for (TaskStepAnswer item : items) {
                        for (TaskStepAnswer2 temp : mission.getUserTaskSteps()) {
                            if (!CommonUtils.isEmpty(temp.getSelectedTaskStepAnswerId()) && (temp.getSelectedTaskStepAnswerId().equals(item.getTaskStepAnswerId()))) {
                                item.setSelected(true);
                            }
                        }
                    }
                }

                // The adapter shares items, so its selected flags start from the marks set above.
                schoolAdapter = new SchoolAdapter2(getActivity(), items);
                schoolList.setAdapter(schoolAdapter);
            }

        }
    }

    /**
     * Redraws the progress bar through the host; it needs an attached activity.
     */
    public void refreshProgress()
    {
        ((MissionsFragmentActivity) getActivity()).updateProgressBar(mission, progressBar);
    }

    public void setMission(TaskStep mission) {
        this.mission = mission;
    }

    public void setMissionList(ArrayList<TaskStep> missionList) {
        this.missionList = missionList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLater:
                // Later only creates a calendar event with the step title and submits nothing.
                CommonUtils.addCalendarEvent(getActivity(), mission.getTitleText());
                break;

            case R.id.btnDone:
                // Selected school ids become the keys, each with an empty value, so duplicates
                // cannot occur.
                final HashMap<String, String> answers = new HashMap<String, String>();

                int count = 0;
                if (schoolAdapter != null) {
                    for (TaskStepAnswer answer : schoolAdapter.getOptions()) {
                        if (answer.isSelected()) {
                            count++;
                            answers.put(answer.getTaskStepAnswerId(), "");
                        }
                    }
                }

                // When showWarningOnNoAnswer is empty or not "true", the answers are submitted as
                // they are. When it is "true" and nothing is selected, a confirmation is shown
                // whatever allowToSkipAnswer says, and submission happens only through its
                // confirming callback.
                if (!CommonUtils.isEmpty(mission.getShowWarningOnNoAnswer())) {
                    if (mission.getShowWarningOnNoAnswer().equalsIgnoreCase("true")) {
                        if (count > 0) {
                            submitAnswers(answers);
                        }
                        else {
                            CommonUtils.showCallbackConfirmDialog(getActivity(), new PositionCallback() {
                                @Override
                                public void onItemAdded(int position) {
                                    submitAnswers(answers);
                                }

                                // Declining does nothing, leaving the user on this step.
                                @Override
                                public void onItemRemoved(int position) {

                                }
                            }, mission.getWarningOnNoAnswer(), 100);
                        }
                    }
                    else
                    {
                        submitAnswers(answers);
                    }
                }
                else
                {
                    submitAnswers(answers);
                }
                break;
        }
    }

    /**
     * Needs both mission and missionList. index is this step's position plus one; e.g. position 2
     * of 5 gives index 3, and 4 >= 3 means the next step is launched.
     */
    public void submitAnswers(HashMap<String,String> answers)
    {
        if(mission != null && missionList != null)
        {
            int index = missionList.indexOf(mission) + 1;
            boolean isSame = false;
            // With saved answers, new and saved ids are compared ignoring order. When they differ,
            // all later steps are removed, and the check at the next branch then fails. Example: 5
            // steps, this at 2, clearing positions 3 to 4 leaves size 3, and 2 >= 3 is false.
            if(mission.getUserTaskSteps() != null && mission.getUserTaskSteps().size() != 0)
            {
                Set<String> keys = answers.keySet();
                ArrayList<String> answerId = new ArrayList<String>();
                for(String key : keys)
                {
                    answerId.add(key);
                }

                ArrayList<String> taskStepAnswer = new ArrayList<String>();

                for(TaskStepAnswer2 temp:mission.getUserTaskSteps())
                {
                    // Saved entries with an empty id are ignored in the comparison.
                    if(temp.getSelectedTaskStepAnswerId().length() != 0)
                    {
                        taskStepAnswer.add(temp.getSelectedTaskStepAnswerId());
                    }
                }

                isSame = isSameList(answerId,taskStepAnswer);
                if(!isSame && missionList.size() -1 >= index)
                {
                    missionList.subList(index, missionList.size()).clear();
                }

            }
            else
            {
                // No saved answers means the next-step branch will always submit.
                isSame = false;
            }
            AnswerSubmitter submitter = new AnswerSubmitter(getActivity());
            if(missionList.size() -1 >= index)
            {
                String params = new ApiRequests().getSubmitTaskAnswerParams(mission.getNotes(),mission.getTaskId(),mission.getTaskStepId(),"",false,mission.getNextTaskStepId(), answers);
                // Only changed answers are stored and sent; the same selection skips the request
                // and just advances.
                if(!isSame)
                {
                    if(mission.getUserTaskSteps() != null)
                    {
                        // clear() empties the old list in place before a fresh list replaces it,
                        // so other references to it also see it empty.
                        mission.getUserTaskSteps().clear();
                        mission.setUserTaskSteps(new ArrayList<TaskStepAnswer2>());
                    }
                    else
                    {
                        mission.setUserTaskSteps(new ArrayList<TaskStepAnswer2>());
                    }

                    for(String key : answers.keySet())
                    {
                        TaskStepAnswer2 taskStepAnswer = new TaskStepAnswer2();
                        taskStepAnswer.setSelectedTaskStepAnswerId(key);
                        mission.getUserTaskSteps().add(taskStepAnswer);
                    }
                    // Fire-and-forget submission; the next step opens without waiting.
                    submitter.submitAnswer(params,null);
                }
                // The next step's heading and notes are overwritten with this step's before it is
                // launched.
                missionList.get(index).setHeading(mission.getHeading());
                missionList.get(index).setNotes(mission.getNotes());
                AnswerLoader.launchTemplate(getActivity(),missionList.get(index),missionList);
            }
            else
            {
                // Last step, or later steps just removed: the saved selections change only when
                // the callback runs, then the returned answers are dispatched.
                submitter.submitAnswer(new ApiRequests().getSubmitTaskAnswerParams(mission.getNotes(),mission.getTaskId(),mission.getTaskStepId(),"",true,mission.getNextTaskStepId(), answers), new AnswerCallback() {
                    @Override
                    public void onLoaded(TaskAnswers answer)
                    {
                        answer.setStepDescription(mission.getHeading());
                        answer.setStepTitle(mission.getNotes());

                        if(mission.getUserTaskSteps() != null)
                        {
                            mission.getUserTaskSteps().clear();
                            mission.setUserTaskSteps(new ArrayList<TaskStepAnswer2>());
                        }
                        else
                        {
                            mission.setUserTaskSteps(new ArrayList<TaskStepAnswer2>());
                        }

                        for(String key : answers.keySet())
                        {
                            TaskStepAnswer2 taskStepAnswer = new TaskStepAnswer2();
                            taskStepAnswer.setSelectedTaskStepAnswerId(key);
                            mission.getUserTaskSteps().add(taskStepAnswer);
                        }
                        AnswerLoader.dispatchTask(getActivity(), 0.0, answer);
                    }
                });
            }
        }
    }

    /**
     * Order-insensitive comparison done by sorting both lists in place and then calling equals;
     * ["y","x"] and ["x","y"] are equal, lists of different sizes are not. The caller's lists get
     * reordered.
     */
    public boolean isSameList(List<String> list1, List<String> list2)
    {
        boolean isSameList = false;
        if (list1.size() == list2.size() &&
                (list1 != null || list2 == null) &&
                (list1 == null || list2 != null))
        {
            if (list1 == null && list2 == null)
            {
                isSameList = true;
            }
            else
            {
                Collections.sort(list1);
                Collections.sort(list2);
                isSameList = list1.equals(list2); // check if the lists are equal
            }
        }
        return isSameList;
    }

}
