/*
 * Shows one mission step as a question with up to three answer buttons, highlights the answer the
 * user saved before, and submits a new choice. setMission and setMissions must be called first,
 * because onActivityCreated, onStart and onResume all read the step. initViews binds the views and
 * then updateViews fills them. A tap builds a one-entry map from the button's answer id to "Yes",
 * "No" or "NotSure" and passes it to saveAnswer. saveAnswer either moves on to the next step in
 * the shared missions list or, at the last step, submits as final and dispatches the returned
 * answers. When the step requires it, fetchTasks reloads the task list, and parseMissionTasks
 * writes it into the static list in FragmentFederalAid.
 */
package com.app.yesu.missions.federalaid.template;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.federalaid.FragmentFederalAid;
import com.app.yesu.missions.federalaid.submit.AnswerSubmitter;
import com.app.yesu.missions.federalaid.answers.AnswerCallback;
import com.app.yesu.missions.federalaid.answers.AnswerLoader;
import com.app.yesu.model.Task;
import com.app.yesu.model.TaskAnswers;
import com.app.yesu.model.TaskStep;
import com.app.yesu.model.TaskStepAnswer;
import com.app.yesu.model.TaskStepAnswer2;
import com.app.yesu.ui.CustomButtonRegular;
import com.app.yesu.ui.CustomProgressBar;
import com.app.yesu.ui.CustomTextViewSemiBold;
import com.app.yesu.ui.LinkEnabledTextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTemplateButton extends Fragment implements View.OnClickListener, ResponseProcessor
{

    private CustomProgressBar   progressBar;

    private RelativeLayout      titleLayout;

    private CustomTextViewSemiBold      numberText;

    private CustomTextViewSemiBold      titleText;

    private LinkEnabledTextView    questionText;

    private TextView               questionDescriptionText;

    /**
     * The buttons take answers 0, 1 and 2 in order, and each button's tag holds its answer's id,
     * which onClick reads back as the map key.
     */
    private CustomButtonRegular           independentButton, dependentButton, notSureButton;

    /**
     * Step on screen; every lifecycle method after attach dereferences it.
     */
    TaskStep                    mission;

    /**
     * Ordered steps of the flow, handed on to AnswerLoader; saveAnswer finds the next step by
     * index and can cut off the tail of this list.
     */
    ArrayList<TaskStep>         missions;

    /**
     * Set after the no-answer warning has been shown, so the next tap on the dependent button
     * saves; updateViews resets it.
     */
    Boolean                     alertShown = false;
    
    /**
     * Index taken from the activity in onAttach and shown in numberText in onResume.
     */
    int                         number     = 0;
    
    /**
     * Find the Views in the layout
     */
    private void initViews()
    {
    	View view=getView();
    	
        progressBar = (CustomProgressBar) view.findViewById(R.id.goalProgress);
        titleLayout = (RelativeLayout) view.findViewById(R.id.linTitle);
        numberText = (CustomTextViewSemiBold) view.findViewById(R.id.txtNumber);
        titleText = (CustomTextViewSemiBold) view.findViewById(R.id.txtTitle);
        questionText = (LinkEnabledTextView) view.findViewById(R.id.txtQuestion);
        questionDescriptionText = (LinkEnabledTextView) view.findViewById(R.id.txtQuestionDescription);
        independentButton = (CustomButtonRegular) view.findViewById(R.id.btnIndependent);
        dependentButton = (CustomButtonRegular) view.findViewById(R.id.btnDependent);
        notSureButton = (CustomButtonRegular) view.findViewById(R.id.btnNotSure);

        independentButton.setOnClickListener(this);
        dependentButton.setOnClickListener(this);
        notSureButton.setOnClickListener(this);
        // Any exception while filling the views is swallowed, so a malformed answer id leaves the
        // layout partly filled instead of ending the screen.
        try
        {
            updateViews();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Parses the GetMissionTasksResult body. On Status 1 it rebuilds FragmentFederalAid.missions
     * in server order and marks the response successful. On any other status it copies
     * StatusMessage into the display message. A null response or body is replaced by a new failed
     * response carrying the connection-problem string.
     */
    private NetworkResponse parseMissionTasks(NetworkResponse result)
    {
        if (result != null && result.getResultString() != null)
        {
            try
            {
                JSONObject job = new JSONObject(result.getResultString());
                JSONObject rs = job.getJSONObject("GetMissionTasksResult");
                JSONObject status = rs.getJSONObject("resultStatus");
                if (status.optInt("Status") == 1)
                {
                    // Cleared before refilling so index i - 1 in the loop below is the task added
                    // in the previous pass.
                    FragmentFederalAid.missions.clear();
                    JSONArray array = rs.getJSONArray("getTaskResult");
                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject obj = array.getJSONObject(i);
                        Task mission = Task.fromJson(obj);
                        // Progress must be a numeric string.
                        double proress = Double.parseDouble(mission.getProgress());
                        // A progress of 100 or more gives 3, and a value between 0 and 100 gives
                        // 2. A progress of 0 gives 1 when the task is first or the previous task
                        // is at 100 or more, and 4 otherwise. For progresses 100, 0, 0 the
                        // positions come out 3, 1, 4. A negative progress sets no position.
                        if (proress >= 100)
                        {
                            mission.setPosition(3);
                        }
                        else if (proress < 100 && proress > 0)
                        {
                            mission.setPosition(2);
                        }
                        else if (proress == 0)
                        {
                            if (i == 0)
                            {
                                mission.setPosition(1);
                            }
                            else
                            {
                                Task prevMission = FragmentFederalAid.missions.get(i - 1);
                                if (Double.parseDouble(prevMission.getProgress()) >= 100)
                                {
                                    mission.setPosition(1);
                                }
                                else
                                {
                                    mission.setPosition(4);
                                }
                            }
                        }
                        FragmentFederalAid.missions.add(mission);
                    }
                    result.setSuccess(true);
                }
                else
                {
                    result.setDispMessage(status.optString("StatusMessage"));
                    result.setSuccess(false);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                CommonUtils.logError("e.printStackTrace():=", e + "");
                result.setDispMessage("Failed to load data");
                result.setSuccess(false);
            }
        }
        else
        {
            result = new NetworkResponse();
            result.setSuccess(false);
            result.setDispMessage(getResources().getString(R.string.problem_in_connection));
        }
        return result;
    }

    /**
     * Fills title, question, optional description and answer buttons from the step, and colors the
     * button whose answer id equals the saved selection.
     */
    private void updateViews()
    {
        alertShown = false;
        if (mission != null && missions != null)
        {
            int pos = missions.indexOf(mission);
            ((MissionsFragmentActivity) getActivity()).updateProgressBar(mission,progressBar);
        }
        titleText.setText(mission.getTitleText());
        questionText.setText(mission.getBodyText());
        // Links are enabled in the question text for every step except task step id 29.
        if (!mission.getTaskStepId().equals("29"))
        {
            questionText.enableLinks();
        }
        if (CommonUtils.isEmpty(mission.getDescription()))
        {
            questionDescriptionText.setVisibility(View.GONE);
        }
        else
        {
            questionDescriptionText.setVisibility(View.VISIBLE);
            questionDescriptionText.setText(mission.getDescription());
        }
        // -1 stands for no saved selection; only the first saved user step is consulted.
        int selectedId = -1;
        if (mission.getUserTaskSteps() != null && mission.getUserTaskSteps().size() != 0
                && mission.getUserTaskSteps().get(0).getSelectedTaskStepAnswerId() != null)
        {
            try
            {
                selectedId = Integer.parseInt(mission.getUserTaskSteps().get(0).getSelectedTaskStepAnswerId());
            }
            catch (ClassCastException e)
            {
            }
        }
        if (mission.getTaskStepAnswers() != null)
        {
            // Two or fewer answers hide the third button; answers past index 2 have no button and
            // are not shown.
            if(mission.getTaskStepAnswers().size()<=2)
            {
               
                notSureButton.setVisibility(View.GONE);
            }
            for (int i = 0; i < mission.getTaskStepAnswers().size(); i++)
            {
                TaskStepAnswer ansewr = mission.getTaskStepAnswers().get(i);
                if (i == 0)
                {
                    independentButton.setText(ansewr.getAnswerText());
                    independentButton.setTag(ansewr.getTaskStepAnswerId());
                    // Answer ids must parse as ints. The slot that matches gets its own selected
                    // background: green for slot 0, red for 1, pink for 2.
                    if (Integer.parseInt(ansewr.getTaskStepAnswerId()) == selectedId)
                    {
                        independentButton.setBackgroundResource(R.drawable.bg_green_selected);
                    }
                }
                else if (i == 1)
                {
                    dependentButton.setText(ansewr.getAnswerText());
                    dependentButton.setTag(ansewr.getTaskStepAnswerId());
                    if (Integer.parseInt(ansewr.getTaskStepAnswerId()) == selectedId)
                    {
                        dependentButton.setBackgroundResource(R.drawable.bg_red_selected);
                    }
                }
                else if (i == 2)
                {
                    notSureButton.setText(ansewr.getAnswerText());
                    notSureButton.setTag(ansewr.getTaskStepAnswerId());

                    if (Integer.parseInt(ansewr.getTaskStepAnswerId()) == selectedId)
                    {
                        notSureButton.setBackgroundResource(R.drawable.bg_pink_selected);
                    }
                }
            }
        }
        
    }

    /**
     * Posts the mission's task-list request without a progress indicator; the response is handled
     * by processResponse.
     */
    private void fetchTasks()
    {
        ApiTask task = new ApiTask(getActivity());
        task.setResponseProcessor(this);
        task.setShowProgress(false);
        ApiRequests requests = new ApiRequests();
        // The mission's notes must parse as an int. Request code 101 is what processResponse matches
        // on.
        String params = requests.getMissionParams(Integer.parseInt(mission.getNotes())).toString();
        task.setRequestBody(params);
        String url = requests.getServiceUrl() + requests.getMissionTasksUrl();
        task.execute(url, String.valueOf(101));
    }

    @Override
    public NetworkResponse processResponse(NetworkResponse result)
    {
        // Successful 101 responses are parsed, failed ones are returned unchanged, and any other
        // request code yields null.
        if (result.getRequestCode() == 101)
        {
            if (result.isSuccess())
            {
                result = parseMissionTasks(result);
            }
        }
        else
        {
            result = null;
        }
        return result;
    }

    @Override
    public void onResponse(NetworkResponse result)
    {
        
    }

    public void showMission()
    {
        ((MissionsFragmentActivity) getActivity()).updateProgressBar(mission,progressBar);
    }
    
    /**
     * Must be called before the fragment reaches onActivityCreated.
     */
    public void setMission(TaskStep taskStep)
    {
        this.mission=taskStep;
    }
    public void setMissions(ArrayList<TaskStep> missions)
    {
        this.missions=missions;
    }
    /**
     * Submits the single answer in optionsIds and advances. A changed answer drops every step
     * after this one from missions. If a later step still exists, the answer is submitted as
     * non-final, but only when it is new or changed, and the next step is launched. Otherwise it
     * is submitted as final and the server's answers are dispatched.
     */
    public void saveAnswer(final HashMap<String, String> optionsIds)
    {
        if (mission == null || missions == null)
        {
            return;
        }
        final int position = missions.indexOf(mission);
        boolean updateNextMissions = false;
        final int nextPosition = position + 1;
        // Uses the only key as the chosen answer id; onClick always passes exactly one entry.
        final String stepId = optionsIds.keySet().iterator().next();
        // A first answer always counts as a change and clears nothing.
        if (mission.getUserTaskSteps() == null || mission.getUserTaskSteps().size() == 0 )
        {
            updateNextMissions = true;
        }
        else
        {
            String selectedId = mission.getUserTaskSteps().get(0).getSelectedTaskStepAnswerId();
            if (!stepId.equals(selectedId))
            {
                updateNextMissions = true;
                mission.getUserTaskSteps().get(0).setSelectedTaskStepAnswerId(stepId);
                
                // Drops the tail after this step. For example, with 5 steps and this one at index
                // 1, steps 2 to 4 are removed. nextPosition 2 then no longer exists, so the final
                // branch below runs.
                if (missions.size() - 1 >= nextPosition)
                {
                    missions.subList(nextPosition, missions.size()).clear();
                }
               
            }
        }
        AnswerSubmitter submitter = new AnswerSubmitter(getActivity());
        // Reached with a later step only when the answer is unchanged, or when it is the first
        // answer and further steps are already listed.
        if (missions.size() - 1 >= nextPosition)
        {
            ApiRequests request=new ApiRequests();
            String params = request.getSubmitTaskAnswerParams(mission.getNotes(),mission.getTaskId(),mission.getTaskStepId(),"",false,mission.getNextTaskStepId(),optionsIds);
            if (updateNextMissions)
            {
                // Creates the saved-selection holder if absent, so a later visit highlights this
                // answer.
                if (mission.getUserTaskSteps() == null || mission.getUserTaskSteps().size() == 0)
                {
                    ArrayList<TaskStepAnswer2> userTaskSteps = new ArrayList<TaskStepAnswer2>();
                    userTaskSteps.add(new TaskStepAnswer2());
                    mission.setUserTaskSteps(userTaskSteps );
                }
                mission.getUserTaskSteps().get(0).setSelectedTaskStepAnswerId(stepId);
                // launchTemplate below does not wait on this callback; the callback only reloads
                // the task list when the step requires it.
                submitter.submitAnswer(params,
                        new AnswerCallback()
                        {

                            @Override
                            public void onLoaded(TaskAnswers answers)
                            {
                                if (mission.getRequiredToUpdateTaskList())
                                {
                                    fetchTasks();
                                }
                                
                            }
                        });
               
            }
            // The next step inherits this step's heading and notes; fetchTasks parses the notes as
            // an int.
            missions.get(nextPosition).setHeading(mission.getHeading());
            missions.get(nextPosition).setNotes(mission.getNotes());
            
            AnswerLoader.launchTemplate(getActivity(), missions.get(nextPosition),
                    missions);
        }
        else
        {
            
            ApiRequests request=new ApiRequests();
            // Same call as above except the fifth argument, true here and false there.
            String params = request.getSubmitTaskAnswerParams(mission.getNotes(),mission.getTaskId(),mission.getTaskStepId(),"",true,mission.getNextTaskStepId(),optionsIds);
            
            submitter.submitAnswer(params,
                    new AnswerCallback()
                    {

                        @Override
                        public void onLoaded(TaskAnswers answers)
                        {
                            // In this branch the selection is recorded only inside the callback,
                            // after the submission returns answers.
                            answers.setStepDescription(mission.getHeading());
                            answers.setStepTitle(mission.getNotes());
                            if (mission.getUserTaskSteps() == null || mission.getUserTaskSteps().size() == 0)
                            {
                                ArrayList<TaskStepAnswer2> userTaskSteps = new ArrayList<TaskStepAnswer2>();
                                userTaskSteps.add(new TaskStepAnswer2());
                                mission.setUserTaskSteps(userTaskSteps );
                            }
                            mission.getUserTaskSteps().get(0).setSelectedTaskStepAnswerId(stepId);
                            if (mission.getRequiredToUpdateTaskList())
                            {
                                fetchTasks();
                            }
                            // Hands the returned answers on with a value of 0.0.
                            AnswerLoader.dispatchTask(getActivity(),0.0d, answers);
                        }
                    });
        }
        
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
       // The host must be a MissionsFragmentActivity; the cast fails otherwise.
       number=((MissionsFragmentActivity)getActivity()).getCurrentIndex();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnIndependent:
            {
                HashMap<String, String> optionsIds=new HashMap<String, String>();
                optionsIds.put(independentButton.getTag().toString(), "Yes");
                saveAnswer(optionsIds);
                independentButton.setBackgroundResource(R.drawable.bg_green_selected);

                break;
            }
            case R.id.btnDependent:
            {
                // The dependent answer can require confirmation. When ShowWarningOnNoAnswer equals
                // "true" in any case, the first tap only shows the warning and sets alertShown,
                // and a second tap saves. An empty or other value saves at once.
                if (!CommonUtils.isEmpty(mission.getShowWarningOnNoAnswer()))
                {
                    if (mission.getShowWarningOnNoAnswer().equalsIgnoreCase("true"))
                    {
                        if (alertShown)
                        {
                            HashMap<String, String> optionsIds=new HashMap<String, String>();
                            optionsIds.put(dependentButton.getTag().toString(), "No");
                            dependentButton.setBackgroundResource(R.drawable.bg_red_selected);
                            saveAnswer(optionsIds);
                           
                        }
                        else
                        {
                            alertShown = true;
                            new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name)
                                    .setMessage(mission.getWarningOnNoAnswer()).setCancelable(false)
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                                    {

                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {
                                            dialog.dismiss();
                                           
                                        }
                                    }).show();
                            
                        }
                    }
                    else
                    {

                        HashMap<String, String> optionsIds=new HashMap<String, String>();
                        optionsIds.put(dependentButton.getTag().toString(), "No");
                        dependentButton.setBackgroundResource(R.drawable.bg_red_selected);
                        saveAnswer(optionsIds);
                       
                    }
                }
                else
                {
                    HashMap<String, String> optionsIds=new HashMap<String, String>();
                    optionsIds.put(dependentButton.getTag().toString(), "No");
                    dependentButton.setBackgroundResource(R.drawable.bg_red_selected);
                    saveAnswer(optionsIds);
                   
                }
                break;
            }
            case R.id.btnNotSure:
            {
                HashMap<String, String> optionsIds=new HashMap<String, String>();
                optionsIds.put(notSureButton.getTag().toString(), "NotSure");
                saveAnswer(optionsIds);
                notSureButton.setBackgroundResource(R.drawable.bg_pink_selected);

                break;

            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so the container is not used for the root's layout params.
        View rootView = inflater.inflate(R.layout.fragment_template_button, null);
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
        // Registers fragment id 1003, sets the title to the step heading, then replaces it with
        // BodyText2 when that is non-empty; title errors are ignored.
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(1003);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
        try
        {
            ((MissionsFragmentActivity) getActivity()).setTitle(mission.getHeading());
        }
        catch(Exception e)
        {
            
        }
        if (!CommonUtils.isEmpty(mission.getBodyText2()))
        {
            try
            {
                ((MissionsFragmentActivity) getActivity()).setTitle(mission.getBodyText2());
            }
            catch(Exception e)
            {
                
            }
        }
        
    }

}
