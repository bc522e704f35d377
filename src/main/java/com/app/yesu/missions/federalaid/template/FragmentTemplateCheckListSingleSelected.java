/*
 * Shows one mission step as a grid of answer options, pre-marks the options the user chose before,
 * and on Done turns the current selection into a map of answer ids to send. The host must call
 * setMission and setMissionList before the view is built, because populateViews, onClick and
 * submitAnswers read those fields and never load them. After inflation, onActivityCreated binds
 * and fills the views, while onStart and onResume push the fragment id, title and step number into
 * MissionsFragmentActivity. submitAnswers then either opens the next step in the shared
 * missionList or, when there is no next step, submits with a callback that dispatches the server's
 * answers.
 */
package com.app.yesu.missions.federalaid.template;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.adapter.SingleChoiceAdapter;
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
import java.util.Set;

/**
 * Registers itself as the click listener for both bottom buttons, so one onClick handles Later and
 * Done.
 */
public class FragmentTemplateCheckListSingleSelected extends Fragment implements View.OnClickListener
{
    private CustomProgressBar progressBar;
    private RelativeLayout titleLayout;
    private RelativeLayout headerLayout;
    private LinearLayout bottomLayout;
    private CustomTextViewSemiBold numberText, titleText;
    private ImageView helpImage;
    private GridView linkGrid;
    private CustomTextViewRegular questionText;
    private CustomButtonRegular laterButton, doneButton;
    private SingleChoiceAdapter adapter;
    /**
     * The step on screen; set by setMission before the view exists and read by every later
     * callback.
     */
    TaskStep mission;
    /**
     * Step number taken from the host activity in onAttach and written into numberText on each
     * onResume.
     */
    int selectedCount = 0;
    private Handler handler = new Handler();
    /**
     * The mission's own answer list, marked in populateViews and handed as the same object to the
     * adapter.
     */
    ArrayList<TaskStepAnswer> items;
    /**
     * Shared ordered list of steps; submitAnswers finds the next step by this step's position and
     * may cut off the steps after it.
     */
    ArrayList<TaskStep> missionList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so the returned root is not attached here; the fragment
        // manager attaches it.
        View view = inflater.inflate(R.layout.fragment_template_single_selected_list, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Binding happens here and not in onCreateView because bindViews reads through getView(),
        // which is only set once onCreateView has returned.
        bindViews();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Casts the host to MissionsFragmentActivity; any other host activity throws
        // ClassCastException here.
        selectedCount = ((MissionsFragmentActivity)getActivity()).getCurrentIndex();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        //Set the mission count for current view
        numberText.setText(selectedCount + "");
    }

    @Override

    public void onStart()
    {
        super.onStart();
        ((MissionsFragmentActivity)getActivity()).setFragmentId(1010);
        ((MissionsFragmentActivity)getActivity()).updateHeaderForFragment();
        // The heading becomes the title first; a non-empty second body text then replaces it.
        if (mission != null)
            ((MissionsFragmentActivity)getActivity()).setTitle(mission.getHeading());
        if(!CommonUtils.isEmpty(mission.getBodyText2()))
        {
            // Any exception from setting the second title is swallowed, so the heading set above
            // stays visible.
            try
            {
                ((MissionsFragmentActivity)getActivity()).setTitle(mission.getBodyText2());
            }
            catch (Exception e)
            {
                // Do nothing
            }
        }
    }

    /**
     * Finds every view in the inflated layout, routes both buttons to onClick, and only then fills
     * the views, since populateViews writes into these fields.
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
        linkGrid = (GridView) view.findViewById(R.id.listLink);
        bottomLayout = (LinearLayout) view.findViewById(R.id.linBottom);
        laterButton = (CustomButtonRegular) view.findViewById(R.id.btnLater);
        doneButton = (CustomButtonRegular) view.findViewById(R.id.btnDone);
        laterButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        populateViews();
    }

    private void populateViews()
    {
        // With no mission set, nothing is filled and the adapter stays null, so Done then submits
        // an empty answer map.
        if(mission != null)
        {
            // The progress bar is only updated when the step list is known.
            if(missionList != null)
            {
                missionList.indexOf(mission);
                ((MissionsFragmentActivity)getActivity()).updateProgressBar(mission,progressBar);
            }

            titleText.setText(mission.getTitleText());
            questionText.setText(mission.getBodyText());

            if(mission.getTaskStepAnswers() != null)
            {
                items = mission.getTaskStepAnswers();

                // Marks each option whose id equals a non-empty saved selection id; e.g. saved ids
                // {"7"} with options "5", "7", "9" marks only "7". Every option is compared with
                // every saved entry, and options are only ever set to selected here, never
                // cleared.
                if(mission.getUserTaskSteps() != null && mission.getUserTaskSteps().size() != 0)
                {
                    for(TaskStepAnswer item : items)
                    {
                        for(TaskStepAnswer2 temp : mission.getUserTaskSteps())
                        {
                            if(!CommonUtils.isEmpty(temp.getSelectedTaskStepAnswerId()) && (temp.getSelectedTaskStepAnswerId().equals(item.getTaskStepAnswerId())))
                            {
                                item.setSelected(true);
                            }
                        }
                    }
                }
                // The adapter gets the same items list that was just marked, so it starts with the
                // earlier answers shown as chosen.
                adapter = new SingleChoiceAdapter(getActivity(), items,true);
                linkGrid.setAdapter(adapter);
            }
        }

    }
    /**
     * Lets the host redraw the progress bar; it needs the fragment attached, because getActivity()
     * is cast and used.
     */
    public void refreshProgress()
    {
        ((MissionsFragmentActivity)getActivity()).updateProgressBar(mission,progressBar);
    }

    public void setMission(TaskStep mission)
    {
        this.mission = mission;
    }

    public void setMissionList(ArrayList<TaskStep> missionList)
    {
        this.missionList = missionList;
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btnLater:
                // Later only adds a calendar event named after the step title; nothing is
                // submitted and the step stays open.
                CommonUtils.addCalendarEvent(getActivity(),mission.getTitleText());
                break;

            case R.id.btnDone:
                // Keys are the selected option ids with empty values; being map keys, the ids
                // cannot repeat.
                final HashMap<String, String> answers = new HashMap<String,String>();

                int count = 0;
                if(adapter != null)
                {
                    for(TaskStepAnswer answer :  adapter.getOptions())
                    {
                        if(answer.isSelected())
                        {
                            count++;
                            answers.put(answer.getTaskStepAnswerId(),"");
                        }
                    }
                }
                // If showWarningOnNoAnswer is empty or not "true" (any case), the answers go out
                // as they are, even with none selected. If it is "true", any selection submits;
                // with none, allowToSkipAnswer "true" asks for confirmation first, and otherwise
                // only the warning is shown.
                if(!CommonUtils.isEmpty(mission.getShowWarningOnNoAnswer()))
                {
                    if(mission.getShowWarningOnNoAnswer().equalsIgnoreCase("true"))
                    {
                        if(count > 0 )
                        {
                            submitAnswers(answers);
                        }
                        else if(mission.getAllowToSkipAnswer().equalsIgnoreCase("true"))
                        {
                            // Only the confirming callback submits; onItemRemoved does nothing, so
                            // dismissing leaves the user on this step.
                            CommonUtils.showCallbackConfirmDialog(getActivity(), new PositionCallback() {
                                @Override
                                public void onItemAdded(int position) {
                                    submitAnswers(answers);
                                }

                                @Override
                                public void onItemRemoved(int position) {

                                }
                            },mission.getWarningOnNoAnswer(),100);
                        }
                        else
                        {
                            // The warning text is shown and nothing is submitted, so the user
                            // stays on this step.
                            CommonUtils.showErrorOrLogout(mission.getWarningOnNoAnswer(),getActivity());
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
     * Does nothing unless both mission and missionList are set. index is the position of the next
     * step: with 4 steps and this one at position 1, index is 2, and 3 >= 2 means a next step
     * exists; at position 3, index is 4 and the last-step branch runs instead.
     */
    public void submitAnswers(HashMap<String,String> answers)
    {
        if(mission != null && missionList != null)
        {
            int index = missionList.indexOf(mission) + 1;
            boolean isSame = false;
            // Only when earlier answers are saved are the new ids compared with the saved ones,
            // ignoring order. When they differ, every step after this one is removed, which also
            // sends control to the last-step branch below. Example: 4 steps, this one at 1,
            // changed answers remove positions 2 and 3, size becomes 2, and 1 >= 2 fails.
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
                    // Saved entries with an empty id are left out of the comparison.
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
                // With no saved answers, isSame stays false, so the next-step branch below always
                // submits.
                isSame = false;
            }
            AnswerSubmitter submitter = new AnswerSubmitter(getActivity());
            if(missionList.size() -1 >= index)
            {
                String params = new ApiRequests().getSubmitTaskAnswerParams(mission.getNotes(),mission.getTaskId(),mission.getTaskStepId(),"",false,mission.getNextTaskStepId(), answers);
                // Unchanged answers skip the request and the rewrite, and simply move on to the
                // next step.
                if(!isSame)
                {
                    if(mission.getUserTaskSteps() != null)
                    {
                        // Clearing before replacing empties the old list object as well, so any
                        // other holder of that list also sees it empty.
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
                    // Submitted without a callback, so launching the next step does not wait for
                    // the response.
                    submitter.submitAnswer(params,null);
                }
                // The next step takes this step's heading and notes, replacing its own, before it
                // is launched with the same shared list.
                missionList.get(index).setHeading(mission.getHeading());
                missionList.get(index).setNotes(mission.getNotes());
                AnswerLoader.launchTemplate(getActivity(),missionList.get(index),missionList);
            }
            else
            {
                // Used for the last step or after the later steps were removed; the saved
                // selections are only rewritten once the response arrives, and then the returned
                // answers are dispatched.
                submitter.submitAnswer(new ApiRequests().getSubmitTaskAnswerParams(mission.getNotes(),mission.getTaskId(),mission.getTaskStepId(),"",true,mission.getNextTaskStepId(), answers), new AnswerCallback() {
                    @Override
                    public void onLoaded(TaskAnswers answer)
                    {
                        // The step description is set from the heading and the step title from the
                        // notes.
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
                        AnswerLoader.dispatchTask(getActivity(),0.0,answer);
                    }
                });
            }
        }
    }

    /**
     * Compares two lists ignoring order by sorting both and calling equals, so counts matter:
     * ["b","a"] vs ["a","b"] gives true, ["a","a"] vs ["a","b"] gives false. The sort reorders the
     * caller's lists, which here are throwaway copies built in submitAnswers.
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
