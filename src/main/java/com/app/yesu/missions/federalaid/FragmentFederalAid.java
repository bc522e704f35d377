/*
 * Shows the tasks of one mission and sends the user onward when a task is tapped. initViews takes
 * the mission passed in through setMission and swaps it for the matching entry in
 * YesUApp.missions. It then colours the title bar, animates the progress bar, and binds an adapter
 * to the static task list, which it clears first. It ends by starting a network request with code
 * 101. processResponse parses the JSON reply into that same static list and gives each task a
 * position code based on its progress. onResponse then rebinds the adapter to the filled list. The
 * task list is static, so every instance of this fragment reads and overwrites the same tasks.
 */
package com.app.yesu.missions.federalaid;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.adapter.GettingStartedAdapter;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.model.Mission;
import com.app.yesu.model.Task;
import com.app.yesu.model.TaskAnswers;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.federalaid.answers.AnswerCallback;
import com.app.yesu.missions.federalaid.answers.AnswerLoader;
import com.app.yesu.missions.federalaid.template.FragmentTemplateOverview;
import com.app.yesu.ui.CustomProgressBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFederalAid extends Fragment implements ResponseProcessor
{
    private CustomProgressBar progressBar;

    private GettingStartedAdapter adapter;

    /**
     * setMission has to be called before onActivityCreated. If mission is null there, initViews
     * only sets the title prefix and never fetches tasks.
     */
    public Mission mission;

    private ListView listView;
    public static ArrayList<Task> missions = new ArrayList<Task>();
    LinearLayout titleLayout;
    TextView titleText;
    TextView missionTitleText;

    private void initViews()
    {
        listView = (ListView) getView().findViewById(R.id.listGettingStarted);
        titleLayout = (LinearLayout) getView().findViewById(R.id.linTitle);
        titleText = (TextView) getView().findViewById(R.id.txtTitle);
        missionTitleText = (TextView) getView().findViewById(R.id.txtMissionTitle);
        titleText.setText("Mission: ");
        // If anything in this block throws, the catch ends initViews silently, and every step
        // after the failing one is skipped.
        try
        {
            if (mission != null)
            {
                missionTitleText.setText(mission.getName());
                progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
                if (YesUApp.missions != null && YesUApp.missions.size() > 0)
                {
                    // The loop swaps in the shared app-wide instance with the same id, and the
                    // last match wins. Later reads, such as getProgress, then come from that
                    // instance.
                    for (int i = 0; i < YesUApp.missions.size(); i++)
                    {
                        if (mission.getMissionId() == YesUApp.missions.get(i).getMissionId())
                        {
                            setMission(YesUApp.missions.get(i));
                        }
                    }
                }
                // Ids 1, 2, 3 and 56 each have their own colour, and any other id uses the last
                // one.
                if (String.valueOf(mission.getMissionId()).equals("1"))
                {
                    titleLayout.setBackgroundColor(getResources().getColor(R.color.orange));
                }
                else if (String.valueOf(mission.getMissionId()).equals("2"))
                {
                    titleLayout.setBackgroundColor(Color.parseColor("#FFB41D"));
                }
                else if (String.valueOf(mission.getMissionId()).equals("3"))
                {
                    titleLayout.setBackgroundColor(Color.parseColor("#0081EA"));
                }
                else if (String.valueOf(mission.getMissionId()).equals("56"))
                {
                    titleLayout.setBackgroundColor(Color.parseColor("#0D356F"));
                }
                else
                {
                    titleLayout.setBackgroundColor(Color.parseColor("#F65B8C"));
                }


                ((MissionsFragmentActivity) getActivity()).setTitle(mission.getName() + "");
                // The int cast drops the fraction, so a progress of 66.7 animates to 66.
                updateProgress((int) mission.getProgress());
                // Clearing first keeps stale tasks from showing. The adapter is bound to the empty
                // list and rebuilt in onResponse once the fetch succeeds.
                missions.clear();
                setupTaskList();
                fetchTasks();
            }
        }
        catch (Exception e)
        {

        }

    }

    private void updateProgress(final int progress)
    {
        // new Handler() attaches to the calling thread's Looper. post defers the animation until
        // after the current message, which means progressBar must already have been found by then.
        Handler handler = new Handler();
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                progressBar.animateProgress(progress);
            }
        });
    }

    private void setupTaskList()
    {
        try
        {
            // Called twice per load: once with the just-cleared empty list, and again from
            // onResponse after parsing. Each call builds a new adapter over the same static list
            // and registers the click listener again.
            adapter = new GettingStartedAdapter(getActivity(), missions);
            listView.setAdapter(adapter);
        }
        catch (Exception ex)
        {
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // The list has no header, so position indexes the task list directly.
                final Task mission = missions.get(position);
                if (!CommonUtils.isEmpty(mission.getProgress()))
                {

                    double progress = Double.parseDouble(mission.getProgress());
                    // Complete tasks with two or fewer steps load their saved answers and dispatch
                    // them. Complete tasks with more steps open the overview under tag "1002".
                    // Tasks with progress between 0 and 100 do nothing, and so do zero-progress
                    // tasks with position 1. Only zero-progress tasks with position 4 open the
                    // overview.
                    if (progress >= 100)
                    {

                        if (Double.parseDouble(mission.getNumberOfTaskSteps()) <= 2)
                        {
                            AnswerLoader answerLoader = new AnswerLoader(getActivity());
                            ApiRequests apiRequests = new ApiRequests();
                            // taskId must be numeric, because parseInt throws otherwise and
                            // nothing here catches it.
                            String jsonObject = apiRequests.getTaskParams(Integer.parseInt(mission.getTaskId()));
                            answerLoader.loadAnswers(jsonObject, new AnswerCallback()
                            {
                                @Override
                                public void onLoaded(TaskAnswers answers)
                                {
                                    answers.setStepDescription(mission.getName());
                                    answers.setStepTitle(mission.getMissionId());
                                    final double progress = Double.parseDouble(mission.getProgress());
                                    AnswerLoader.dispatchTask(getActivity(), progress, answers);
                                }
                            });
                        }
                        else
                        {
                            FragmentTemplateOverview overview = new FragmentTemplateOverview();
                            overview.setTask(mission);
                            ((MissionsFragmentActivity) getActivity()).showFragment(overview, true, String.valueOf(1002));
                        }

                    }
                    else if (progress <= 0 && mission.getPosition() == 4)
                    {
                        FragmentTemplateOverview overview = new FragmentTemplateOverview();
                        overview.setTask(mission);
                        ((MissionsFragmentActivity) getActivity()).showFragment(overview, true, String.valueOf(1002));
                    }
                }
            }
        });
    }

    private NetworkResponse parseTasksResponse(NetworkResponse networkResponse)
    {
        if (networkResponse != null && networkResponse.getResultString() != null)
        {
            try
            {
                // The reply must contain GetMissionTasksResult with a resultStatus object and a
                // getTaskResult array. A missing key throws JSONException, which the catch below
                // handles.
                JSONObject jsonObject = new JSONObject(networkResponse.getResultString());
                jsonObject = jsonObject.getJSONObject("GetMissionTasksResult");
                JSONObject resultJsonObj = jsonObject.getJSONObject("resultStatus");
                int status = resultJsonObj.optInt("Status");
                if (status == 1)
                {
                    // The list is cleared only when Status is 1. For any other status the previous
                    // tasks stay in place.
                    missions.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("getTaskResult");
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        Task task = Task.fromJson(jsonArray.getJSONObject(i));
                        double progress = Double.parseDouble(task.getProgress());
                        // Codes by progress: 100 or more gives 3, above 0 and below 100 gives 2,
                        // and exactly 0 gives 1 or 4. For example, progresses [100, 0, 0] give
                        // positions 3, 1, 4. A negative progress matches no branch and keeps the
                        // Task's default position.
                        if (progress >= 100)
                        {
                            task.setPosition(3);
                        }
                        else if (progress < 100 && progress > 0)
                        {
                            task.setPosition(2);
                        }
                        else if (progress == 0)
                        {
                            // An untouched task gets position 1 only if it is first or the previous one is complete
                            if (i == 0)
                            {
                                task.setPosition(1);
                            }
                            else
                            {
                                // Tasks are added in order to a freshly cleared list, so index i-1
                                // holds the task parsed just before this one.
                                if (Double.parseDouble(missions.get(i - 1).getProgress()) >= 100)
                                {
                                    task.setPosition(1);
                                }
                                else
                                {
                                    task.setPosition(4);
                                }
                            }

                        }
                        missions.add(task);
                    }
                    networkResponse.setSuccess(true);
                }
                else
                {
                    networkResponse.setDispMessage(resultJsonObj.optString("StatusMessage"));
                    networkResponse.setSuccess(false);
                }
            }
            catch (JSONException | NumberFormatException e)
            {
                // The list has already been cleared, so it keeps any tasks added before the bad
                // entry. Bad JSON or a non-numeric progress both end up here.
                e.printStackTrace();
                CommonUtils.logError("e.printStackTrace():=", "" + e);
                networkResponse.setDispMessage("Failed to load data");
                networkResponse.setSuccess(false);
            }
        }
        else
        {
            // A null response or a null body is replaced by a new failed response carrying the
            // connection-problem message.
            networkResponse = new NetworkResponse();
            networkResponse.setSuccess(false);
            networkResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
        }

        return networkResponse;
    }

    private void fetchTasks()
    {
        ApiTask apiTask = new ApiTask(getActivity());
        apiTask.setResponseProcessor(this);
        // The request runs without showing progress itself, yet onResponse still calls
        // dismissProgressDialog on both paths.
        apiTask.setShowProgress(false);
        ApiRequests apiRequests = new ApiRequests();
        // The request body is the mission's parameter object as text, and the URL is the service
        // base joined with the mission-tasks path.
        apiTask.setRequestBody(apiRequests.getMissionParams(mission.getMissionId()).toString());
        // 101 is the request code that processResponse and onResponse match on.
        apiTask.execute(new String[]{apiRequests.getServiceUrl() + apiRequests.getMissionTasksUrl(),
                String.valueOf(101)});
    }

    @Override
    public NetworkResponse processResponse(NetworkResponse response)
    {
        if (response.getRequestCode() == 101)
        {
            if (response.isSuccess())
            {
                // Parsing runs only when the request itself succeeded. A failed request passes
                // through unchanged, and onResponse treats it as a failure.
                response = parseTasksResponse(response);
            }
        }
        else
        {
            // Other request codes return null, which onResponse treats as failure.
            response = null;
        }
        return response;
    }

    public void setMission(Mission mission)
    {
        this.mission = mission;
    }

    @Override
    public void onResponse(NetworkResponse response)
    {
        if (response != null && response.isSuccess())
        {
            if (response.getRequestCode() == 101)
            {
                // Rebinding gives a new adapter over the static list that parseTasksResponse just
                // refilled.
                setupTaskList();
                CommonUtils.dismissProgressDialog();
            }

        }
        else {
            CommonUtils.dismissProgressDialog();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // initViews calls getView(), so it has to run after onCreateView has returned the inflated
        // layout.
        initViews();

    }

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A null parent means the root's layout params from XML are not applied against the
        // container.
        return inflater.inflate(R.layout.fragment_getting_started_list, null);
    }

    @Override
    public void onStart()
    {
        // The casts here assume the host is a MissionsFragmentActivity. With this fragment
        // visible, that activity is given id 1000.
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(1000);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
    }
}
