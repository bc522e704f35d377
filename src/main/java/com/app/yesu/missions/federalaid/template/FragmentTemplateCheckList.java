/*
 * Shows a mission step as a checklist, marks the answers the user saved earlier, and on Done
 * submits every checked answer. setMission and setMissions come first, then onActivityCreated
 * binds the views, and updateViews hands the step's answer objects to a CheckListAdapter. Done
 * collects the checked ids into a map and may ask for confirmation when not all are checked.
 * saveAnswers compares the new id set with the saved one to decide whether later steps are dropped
 * from the shared missions list. Later adds a calendar event for the step instead.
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.adapter.CheckListAdapter;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.callbacks.PositionCallback;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.federalaid.submit.AnswerSubmitter;
import com.app.yesu.missions.federalaid.answers.AnswerCallback;
import com.app.yesu.missions.federalaid.answers.AnswerLoader;
import com.app.yesu.model.TaskAnswers;
import com.app.yesu.model.TaskStep;
import com.app.yesu.model.TaskStepAnswer;
import com.app.yesu.model.TaskStepAnswer2;
import com.app.yesu.ui.CustomButtonRegular;
import com.app.yesu.ui.CustomProgressBar;
import com.app.yesu.ui.CustomTextViewRegular;
import com.app.yesu.ui.CustomTextViewSemiBold;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class FragmentTemplateCheckList extends Fragment implements View.OnClickListener
{

    private CustomProgressBar       progressBar;

    private RelativeLayout          titleLayout, titleBar;

    private LinearLayout           bottomLayout;

    private CustomTextViewSemiBold          numberText;

    private CustomTextViewSemiBold          titleText;

    private ImageView               helpImage;

    private ListView                linkList;

    private CustomTextViewRegular        questionText;

    private CustomButtonRegular               laterButton;

    private CustomButtonRegular               doneButton;

    private CheckListAdapter        adapter;
    

    TaskStep                        mission;
    
    /**
     * Ordered steps of the flow; saveAnswers finds the next step by index and may cut off the tail
     * of this list.
     */
    ArrayList<TaskStep>             missions;

    /**
     * The step's own answer list. It is passed to the adapter, and onClick reads the selection
     * flags back through adapter.getOptions().
     */
    ArrayList<TaskStepAnswer>            options;

    private  Handler handler=new Handler();
    
    /**
     * Index taken from the activity in onAttach and shown in onResume.
     */
    int                             number=0;
    /**
     * Find the Views in the layout
     */
    private void initViews()
    {
        View view=getView();
        progressBar = (CustomProgressBar) view.findViewById(R.id.goalProgress);
        titleLayout = (RelativeLayout) view.findViewById(R.id.relTitleLayout);
        titleBar = (RelativeLayout) view.findViewById(R.id.linTitle);
        numberText = (CustomTextViewSemiBold) view.findViewById(R.id.txtNumber);
        titleText = (CustomTextViewSemiBold) view.findViewById(R.id.txtTitle);
        helpImage = (ImageView) view.findViewById(R.id.imgHelp);
        questionText = (CustomTextViewRegular) view.findViewById(R.id.txtQuestion);
        linkList = (ListView) view.findViewById(R.id.listLink);
        bottomLayout = (LinearLayout) view.findViewById(R.id.linBottom);
        laterButton = (CustomButtonRegular) view.findViewById(R.id.btnLater);
        doneButton = (CustomButtonRegular) view.findViewById(R.id.btnDone);

        laterButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        updateViews();
    }

    /**
     * Sets the selected flag on each answer whose id equals any non-empty saved id, then builds
     * the adapter. Flags are only ever set to true here, so ones already true on these shared
     * answer objects stay true.
     */
    private void updateViews()
    {
        if(mission!=null)
        {
            if(missions!=null)
            {
                int pos=missions.indexOf(mission);
                ((MissionsFragmentActivity) getActivity()).updateProgressBar(mission,progressBar);
            }
            titleText.setText(mission.getTitleText());
            questionText.setText(mission.getBodyText());
            if (mission.getTaskStepAnswers() != null)
            {
                options=mission.getTaskStepAnswers();
                if (mission.getUserTaskSteps() != null && mission.getUserTaskSteps().size() != 0)
                {
                    for(TaskStepAnswer option:options)
                    {
                        for(TaskStepAnswer2 userAnswer:mission.getUserTaskSteps())
                        {
                            if(!CommonUtils.isEmpty(userAnswer.getSelectedTaskStepAnswerId()))
                            {
                                
                                if (userAnswer.getSelectedTaskStepAnswerId().equals(option.getTaskStepAnswerId()))
                                {
                                    option.setSelected(true);
                                }
                            }
                        }
                    }
                }
                adapter = new CheckListAdapter(getActivity(),options,false);
                linkList.setAdapter(adapter);

            }
        }
        
    }
    

    public void showMission()
    {
        ((MissionsFragmentActivity) getActivity()).updateProgressBar(mission,progressBar);
    }
    
    public void setMission(TaskStep taskStep)
    {
        this.mission=taskStep;
    }
    public void setMissions(ArrayList<TaskStep> missions)
    {
        this.missions=missions;
    }
    
    /**
     * Submits the checked answer ids in optionsIds and advances. A change of the whole id set,
     * ignoring order, drops every step after this one. If a later step then remains, a changed set
     * is submitted as non-final and the next step is launched. Otherwise the set is submitted as
     * final and the server's answers are dispatched.
     */
    public void saveAnswers(final HashMap<String,String> optionsIds)
    {
        if (mission == null || missions == null)
        {
            return;
        }
        final int position = missions.indexOf(mission);
        
        boolean updateNextMissions = false;
        final int nextPosition = position + 1;
        if (mission.getUserTaskSteps() == null || mission.getUserTaskSteps().size() == 0 )
        {
                updateNextMissions = true;
        }
        else
        {
            // The keys are the checked answer ids in arbitrary HashMap order, which is why
            // sameItems sorts before comparing.
            Set<String> selectedIdSet=optionsIds.keySet();
            ArrayList<String> selectedIds=new ArrayList<String>();
            for(String id:selectedIdSet)
            {
                selectedIds.add(id);
            }
            ArrayList<String> previousSelectedIds=new ArrayList<String>();
            for(TaskStepAnswer2 userAnswer:mission.getUserTaskSteps())
            {
                // Empty saved ids are left out so they do not count against the new set; saved ids
                // must be non-null.
                if(userAnswer.getSelectedTaskStepAnswerId().length()!=0)
                {
                    previousSelectedIds.add(userAnswer.getSelectedTaskStepAnswerId());
                }
            }
            // For example, saved "4","7" and checked "7","4" are equal after sorting, so later
            // steps are kept. Checked "4" alone is a change.
            if (!sameItems(selectedIds,previousSelectedIds))
            {
                updateNextMissions = true;
                
            }
            if (updateNextMissions)
            {
                if (missions.size() - 1 >= nextPosition)
                {
                    missions.subList(nextPosition, missions.size()).clear();
                }
               
            }
        }
        AnswerSubmitter submitter = new AnswerSubmitter(getActivity());
        // After a change the tail is gone, so this branch runs with a change only when there was
        // no saved selection before.
        if (missions.size() - 1 >= nextPosition)
        {
            ApiRequests request=new ApiRequests();
            String params = request.getSubmitTaskAnswerParams(mission.getNotes(),mission.getTaskId(),mission.getTaskStepId(),"",false,mission.getNextTaskStepId(),optionsIds);
            if (updateNextMissions)
            {
                // Saved selections are replaced by one entry per checked id, even when none is
                // checked.
                if (mission.getUserTaskSteps() != null)
                {
                    mission.getUserTaskSteps().clear();
                    mission.setUserTaskSteps(new ArrayList<TaskStepAnswer2>());
                }
                else
                {
                    mission.setUserTaskSteps(new ArrayList<TaskStepAnswer2>());
                }
                Set<String> selectedIdSet=optionsIds.keySet();
                for(String id:selectedIdSet)
                {
                    TaskStepAnswer2 userAnswer=new TaskStepAnswer2();
                    userAnswer.setSelectedTaskStepAnswerId(id);
                    mission.getUserTaskSteps().add(userAnswer);
                }
                // No callback is given, so nothing here reacts to the non-final submission's
                // result.
                submitter.submitAnswer(params, null);
               
            }
            missions.get(nextPosition).setHeading(mission.getHeading());
            missions.get(nextPosition).setNotes(mission.getNotes());
            
            AnswerLoader.launchTemplate(getActivity(),
            missions.get(nextPosition), missions);
            
        }
        else
        {
            ApiRequests request=new ApiRequests();
            String params = request.getSubmitTaskAnswerParams(mission.getNotes(),mission.getTaskId(),mission.getTaskStepId(),"",true,mission.getNextTaskStepId(),optionsIds);
            submitter.submitAnswer(params,
                    new AnswerCallback()
                    {

                        @Override
                        public void onLoaded(TaskAnswers answers)
                        {
                            answers.setStepDescription(mission.getHeading());
                            answers.setStepTitle(mission.getNotes());
                            if (mission.getUserTaskSteps() != null)
                            {
                                    mission.getUserTaskSteps().clear();
                                    mission.setUserTaskSteps(new ArrayList<TaskStepAnswer2>());
                            }
                            else
                            {
                                mission.setUserTaskSteps(new ArrayList<TaskStepAnswer2>());
                            }
                            Set<String> selectedIdSet=optionsIds.keySet();
                            for(String id:selectedIdSet)
                            {
                                TaskStepAnswer2 userAnswer=new TaskStepAnswer2();
                                userAnswer.setSelectedTaskStepAnswerId(id);
                                mission.getUserTaskSteps().add(userAnswer);
                            }
                            // Hands the returned answers on with a value of 0.0.
                            AnswerLoader.dispatchTask(getActivity(),0.0d, answers);
                        }
                    });
        }
        
    }
    
    /**
     * Compares as multisets: different sizes give false, otherwise the sorted lists must be equal.
     * For example, "a","a","b" matches "b","a","a", but "a","b" against "a","b","b" fails on size.
     * Both lists must be non-null because size() is read first.
     */
    public boolean sameItems(List<String> list1, List<String> list2) {

        if (list1.size() != list2.size() ||        
             (list1 == null && list2 != null) || 
             (list1 != null && list2 == null)) {
            return false;
        }

        if (list1 == null && list2 == null) 
           return true;

         // sorts both lists in place before comparing
         Collections.sort(list1);
         Collections.sort(list2);

      return list1.equals(list2);
      }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
       number=((MissionsFragmentActivity)getActivity()).getCurrentIndex();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnLater:
            {
                // The step title becomes the title of the calendar reminder.
                CommonUtils.addCalendarEvent(getActivity(), mission.getTitleText());
                break;
            }
            case R.id.btnDone:
            {
                // Counts checked answers so the warning is skipped only when every answer is
                // checked.
                int selectedCount=0;
                final HashMap<String,String> optionsIds=new HashMap<String,String>();
                if (adapter != null)
                {
                    ArrayList<TaskStepAnswer> selectedOptions = adapter.getOptions();
                    for (TaskStepAnswer option : selectedOptions)
                    {
                        if(option.isSelected())
                        {
                            selectedCount+=1;
                            optionsIds.put(option.getTaskStepAnswerId(), "");
                        }
                    }
                }
                if (!CommonUtils.isEmpty(mission.getShowWarningOnNoAnswer()))
                {
                    if (mission.getShowWarningOnNoAnswer().equalsIgnoreCase("true"))
                    {
                        // When fewer than all answers are checked, a confirm dialog shows the
                        // warning text. Only its onItemAdded path saves; onItemRemoved does
                        // nothing.
                        if(selectedCount==mission.getTaskStepAnswers().size())
                        {
                            saveAnswers(optionsIds);
                           
                        }
                        else
                        {
                            CommonUtils.showCallbackConfirmDialog(getActivity(), new PositionCallback()
                            {
                                
                                @Override
                                public void onItemRemoved(int status)
                                {
                                    
                                    
                                }
                                
                                @Override
                                public void onItemAdded(int status)
                                {
                                    saveAnswers(optionsIds);
                                   
                                }
                            }, mission.getWarningOnNoAnswer(), 100);
                            
                        }
                    }
                    else
                    {
                        saveAnswers(optionsIds);
                        
                    }
                }
                else
                {
                    saveAnswers(optionsIds);
                   
                }
                break;

            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so the container is not used for the root's layout params.
        View rootView = inflater.inflate(R.layout.fragment_template_checklist, null);
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
      
        // numberText exists only after onActivityCreated has run initViews.
        numberText.setText("" + number);
    }

    @Override
    public void onStart()
    {
        // Registers fragment id 1010 and shows the step heading as the title when a step is set.
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(1010);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
        if (mission != null)
            ((MissionsFragmentActivity) getActivity()).setTitle(mission.getHeading());
       
    }

}
