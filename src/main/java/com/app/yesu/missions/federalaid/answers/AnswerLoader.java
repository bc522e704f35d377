/*
 * Fetches a task step's answers from the server and turns task steps into fragments shown in the
 * missions activity. loadAnswers posts a request body, parses the reply through
 * parseAnswersResponse into an AnswerResult and hands the parsed TaskAnswers to an AnswerCallback.
 * dispatchTask takes such a TaskAnswers and picks which of the user's steps and next steps to
 * show, based on the task's progress and skipping template 15 steps. launchTemplate maps each
 * chosen step's template ID to a fragment class and shows it. A template 15 next step is instead
 * answered through AnswerSubmitter, and its reply is fed back into dispatchTask, so dispatch can
 * recurse across a run of such steps.
 */
package com.app.yesu.missions.federalaid.answers;

import android.app.Activity;
import android.content.Context;

import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.federalaid.submit.AnswerSubmitter;
import com.app.yesu.missions.federalaid.template.FragmentTemplateButton;
import com.app.yesu.missions.federalaid.template.FragmentTemplateCheckList;
import com.app.yesu.missions.federalaid.template.FragmentTemplateCheckListSingleSelected;
import com.app.yesu.missions.federalaid.template.FragmentTemplateChooseSchool;
import com.app.yesu.missions.federalaid.template.FragmentTemplateHtmlText;
import com.app.yesu.missions.federalaid.template.FragmentTemplateInformationList;
import com.app.yesu.missions.federalaid.template.FragmentTemplateInformationPopup2;
import com.app.yesu.missions.federalaid.template.FragmentTemplateInformationWithLink;
import com.app.yesu.missions.federalaid.template.FragmentTemplateInputText;
import com.app.yesu.missions.federalaid.template.FragmentTemplateLink;
import com.app.yesu.missions.federalaid.template.FragmentTemplateLinkList;
import com.app.yesu.missions.federalaid.template.FragmentTemplateMissionCompleted;
import com.app.yesu.missions.federalaid.template.FragmentTemplateNumberList;
import com.app.yesu.missions.federalaid.template.FragmentTemplateSchoolSelect;
import com.app.yesu.missions.federalaid.template.FragmentTemplateTaskCompleted;
import com.app.yesu.missions.federalaid.template.FragmentTemplateTaskOverlayWithNext;
import com.app.yesu.missions.federalaid.template.FragmentTemplateUploadDocWithoutPreRequisite;
import com.app.yesu.missions.federalaid.template.FragmentTemplateUploadDocument;
import com.app.yesu.missions.federalaid.template.FragmentTemplateUserSchoolList;
import com.app.yesu.missions.federalaid.template.FragmentTemplateVideoFull;
import com.app.yesu.missions.federalaid.template.FragmentTemplateVideoInner;
import com.app.yesu.model.TaskAnswers;
import com.app.yesu.model.TaskStep;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerLoader {

    /**
     * Cast to Activity by loadAnswers for the progress dialog and the error display, so it must be
     * an Activity whenever that method is used.
     */
    Context context;

    public AnswerLoader(Context context) {
        this.context = context;
    }

    /**
     * Expects a body shaped like
     * {"GetTaskAnswersWithNextStepResult":{"resultStatus":{"Status":1,...},...}}. It sets success
     * on the given response from Status, and it sets answers on the result only when Status is 1,
     * so every failure path returns null answers.
     */
    private AnswerResult parseAnswersResponse(NetworkResponse response) {

        AnswerResult result = new AnswerResult();
        // A null response or a null body skips parsing and returns a freshly created failed
        // response, because the given one may not exist.
        if (response != null && response.getResultString() != null) {
            try {
                JSONObject jsonResponseMessage = new JSONObject(response.getResultString());
                // A missing key here, or a missing resultStatus on the next line, throws
                // JSONException and ends in the catch below.
                JSONObject child = jsonResponseMessage.getJSONObject("GetTaskAnswersWithNextStepResult");

                JSONObject resultStatusObj = child.getJSONObject("resultStatus");
                // optInt gives 0 for a missing or non-numeric Status, so only an explicit 1 counts
                // as success. For example, {"Status":0,"StatusMessage":"x"} fails with display
                // message x.
                if (resultStatusObj.optInt("Status") == 1) {
                    response.setSuccess(true);
                    // TaskAnswers is built from the whole child object, not only from
                    // resultStatus.
                    result.setAnswers(TaskAnswers.fromJson(child));

                } else {
                    response.setDispMessage(resultStatusObj.optString("StatusMessage"));
                    response.setSuccess(false);
                }
            } catch (JSONException e) {
                // Malformed JSON marks the response failed with a fixed message, and answers stay
                // null.
                e.printStackTrace();
                response.setDispMessage("Json Exception");
                response.setSuccess(false);
            }

            // The caller's response object is changed in place and returned as well, so its
            // success flag and message now reflect the JSON and not only the transport.
            result.setResponse(response);
        } else {
            NetworkResponse r = new NetworkResponse();
            r.setSuccess(false);
            result.setResponse(r);
        }
        return result;

    }

    /**
     * Chooses and shows fragments for a task's steps, and returns 0 in every path except one: the
     * next-step list exists but is empty, which returns 1. At 100 or more percent, only one of the
     * user's steps is shown. Below 100, every user step not on template 15 is shown, and then the
     * first next step is shown or, if it is on template 15, auto-answered. For example, with user
     * steps [A(3), B(15)], next steps [C(7)] and 50 percent, A and C are launched, each with the
     * list [A, B, C]. At 100 percent, only A is launched.
     */
    public static int dispatchTask(final Context context, Double task3progressPercentage, TaskAnswers taskAnswersFromUser) {
        // temp is the combined list handed to every launched fragment. It starts empty, so when
        // the user steps are null it ends up holding only the next steps.
        ArrayList<TaskStep> temp = new ArrayList<TaskStep>(), nextStepAnswerSteps = null, taskAnswersFromUserSteps = null;
        // The step description becomes each touched step's heading and the step title becomes its
        // notes. The callback below reverses this mapping so that recursion keeps the same values.
        String taskName = taskAnswersFromUser.getStepDescription();
        String taskNotes = taskAnswersFromUser.getStepTitle();
        if (taskAnswersFromUser.getTaskAnswersFromUser() != null) {
            // new ArrayList copies only the list, so adding next steps to temp leaves the
            // TaskAnswers list unchanged. The setHeading and setNotes calls below still change the
            // TaskStep objects that it holds.
            taskAnswersFromUserSteps = new ArrayList<TaskStep>(taskAnswersFromUser.getTaskAnswersFromUser());
            temp = new ArrayList<TaskStep>(taskAnswersFromUser.getTaskAnswersFromUser());
        }
        if (taskAnswersFromUser.getNextStepAnswers() != null)
            nextStepAnswerSteps = new ArrayList<TaskStep>(taskAnswersFromUser.getNextStepAnswers());
        // The order is all user steps first and then all next steps, and fragments receive it in
        // that order.
        if (nextStepAnswerSteps != null && nextStepAnswerSteps.size() > 0)
            temp.addAll(nextStepAnswerSteps);


        // The completed branch launches at most one step and ignores the next steps for display,
        // although they are still part of temp.
        if (task3progressPercentage >= 100) {
            if (taskAnswersFromUserSteps != null && taskAnswersFromUserSteps.size() > 0) {
                TaskStep step = taskAnswersFromUserSteps.get(0);
                step.setHeading(taskName);
                step.setNotes(taskNotes);
                int stepId = 0;
                try {
                    // A template ID that does not parse leaves 0. That is not 15, so the step is
                    // passed to launchTemplate, which has no case for 0 and shows nothing.
                    stepId = Integer.parseInt(step.getTemplateId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A template 15 first step is replaced by the second user step. With only one
                // step, nothing is launched, yet the method still returns 0.
                if (stepId == 15) {
                    if (taskAnswersFromUserSteps.size() > 1) {
                        step = taskAnswersFromUserSteps.get(1);
                        step.setHeading(taskName);
                        step.setNotes(taskNotes);
                        launchTemplate(context, step, temp);
                    }
                } else
                    launchTemplate(context, step, temp);
                // With null or empty user steps, the completed branch launches nothing and reaches
                // the final return 0.
                return 0;
            }
        } else {
            // Each user step not on template 15 gets its own launchTemplate call in list order, so
            // several fragments can be shown in one dispatch.
            if (taskAnswersFromUserSteps != null) {
                for (int i = 0; i < taskAnswersFromUserSteps.size(); i++) {
                    TaskStep st = taskAnswersFromUserSteps.get(i);
                    st.setHeading(taskName);
                    st.setNotes(taskNotes);
                    int stepId = 0;
                    try {
                        stepId = Integer.parseInt(st.getTemplateId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (stepId != 15)
                        launchTemplate(context, st, temp);
                }
            }
            if (nextStepAnswerSteps != null) {
                // Only the first next step is considered. An empty list is the single case that
                // returns 1, while a null list falls through to return 0.
                if (nextStepAnswerSteps.size() > 0) {
                    final TaskStep task = nextStepAnswerSteps.get(0);
                    task.setHeading(taskName);
                    task.setNotes(taskNotes);
                    int stepId = 0;
                    try {
                        stepId = Integer.parseInt(task.getTemplateId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (stepId != 15)
                        launchTemplate(context, task, temp);
                    else {
                        // a template 15 step is not shown; it is answered with "True" and the next step is dispatched
                        ApiRequests requests = new ApiRequests();
                        AnswerSubmitter submitter = new AnswerSubmitter(context);
                        HashMap<String, String> answers = new HashMap<>();
                        // The answer "True" is sent with an empty answers map. The step's notes,
                        // which hold the original step title, become the first argument.
                        String reqBody = requests.getSubmitTaskAnswerParams(task.getNotes(), task.getTaskId(), task.getTaskStepId(),
                                "True", true, task.getNextTaskStepId(), answers);
                        // The reply's TaskAnswers gets the step's heading and notes back as
                        // description and title, so the recursive dispatch sets the same heading
                        // and notes. Passing 0.0 always takes the below-100 branch, which shows
                        // the user steps and then handles the reply's first next step, possibly
                        // recursing again.
                        submitter.submitAnswer(reqBody, new AnswerCallback() {
                            @Override
                            public void onLoaded(TaskAnswers answers) {
                                answers.setStepDescription(task.getHeading());
                                answers.setStepTitle(task.getNotes());
                                dispatchTask(context, 0.0, answers);
                            }
                        });
                    }
                    // Returns 0 immediately, even when the auto-answer request is still pending
                    // and its fragments are shown later from the callback.
                    return 0;
                } else if (nextStepAnswerSteps.size() == 0)
                    return 1;
            }
        }
        // Reached when the user steps are null or empty at 100 percent, or when the next steps are
        // null below 100.
        return 0;
    }

    /**
     * Builds one fragment per call from the step's template ID. It gives the fragment the step
     * plus the full combined list and shows it through MissionsFragmentActivity.showFragment with
     * a fixed per-template tag string. IDs with no case, including 0 and 15, show nothing.
     */
    public static void launchTemplate(final Context context, final TaskStep userTaskStep, ArrayList<TaskStep> taskAnswersFromUserSteps) {
        int templateId = 0;
        try {
            // Any parse failure, such as a null or non-numeric ID, leaves 0, which matches no
            // case.
            templateId = Integer.parseInt(userTaskStep.getTemplateId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fragments name their setters differently (setMission/setMissions, setMissionList or
        // setTask/setTasks), so a new case must use the setters of its own fragment class.
        switch (templateId) {
            case 1:
                // Each case catches every exception and only prints it. A context that is not a
                // MissionsFragmentActivity, for example, fails the cast, and nothing is shown for
                // that step.
                try {
                    FragmentTemplateButton buttonFragment = new FragmentTemplateButton();
                    buttonFragment.setMission(userTaskStep);
                    buttonFragment.setMissions(taskAnswersFromUserSteps);
                    ((MissionsFragmentActivity) context).showFragment(buttonFragment, true, String.valueOf(1003));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    FragmentTemplateCheckList checkListFragment = new FragmentTemplateCheckList();
                    checkListFragment.setMission(userTaskStep);
                    checkListFragment.setMissions(taskAnswersFromUserSteps);
                    ((MissionsFragmentActivity) context).showFragment(checkListFragment, true, String.valueOf(1010));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    FragmentTemplateVideoFull videoFragment = new FragmentTemplateVideoFull();
                    videoFragment.setMission(userTaskStep);
                    videoFragment.setMissionList(taskAnswersFromUserSteps);
                    ((MissionsFragmentActivity) context).showFragment(videoFragment, true, String.valueOf(1001));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Templates 4, 20 and 24 all show the same overlay fragment with the same tag.
            case 4:
            case 20:
            case 24:
                try {
                    FragmentTemplateTaskOverlayWithNext taskOverlayFragment = new FragmentTemplateTaskOverlayWithNext();
                    taskOverlayFragment.setTask(userTaskStep);
                    taskOverlayFragment.setTasks(taskAnswersFromUserSteps);
                    ((MissionsFragmentActivity) context).showFragment(taskOverlayFragment, true, String.valueOf(1008));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    FragmentTemplateInformationPopup2 informationPopupFragment = new FragmentTemplateInformationPopup2();
                    informationPopupFragment.setMission(userTaskStep);
                    informationPopupFragment.setMissions(taskAnswersFromUserSteps);
                    ((MissionsFragmentActivity) context).showFragment(informationPopupFragment, true, String.valueOf(1012));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    FragmentTemplateVideoInner videoInnerFragment = new FragmentTemplateVideoInner();
                    videoInnerFragment.setMission(userTaskStep);
                    videoInnerFragment.setMissions(taskAnswersFromUserSteps);
                    ((MissionsFragmentActivity) context).showFragment(videoInnerFragment, true, String.valueOf(1009));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Template 7 shows the same input-text fragment with the same tag as template 25.
            case 7:
                try {
                    FragmentTemplateInputText informationPopupFragment = new FragmentTemplateInputText();
                    informationPopupFragment.setMission(userTaskStep);
                    informationPopupFragment.setMissions(taskAnswersFromUserSteps);
                    ((MissionsFragmentActivity) context).showFragment(informationPopupFragment, true, String.valueOf(1011));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 8:
                try {
                    FragmentTemplateLink linkFragment = new FragmentTemplateLink();
                    linkFragment.setMission(userTaskStep);
                    linkFragment.setMissions(taskAnswersFromUserSteps);
                    ((MissionsFragmentActivity) context).showFragment(linkFragment, true, String.valueOf(1005));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                try {
                    FragmentTemplateMissionCompleted completeFragment = new FragmentTemplateMissionCompleted();
                    completeFragment.setMission(userTaskStep);
                    completeFragment.setMissions(taskAnswersFromUserSteps);
                    ((MissionsFragmentActivity) context).showFragment(completeFragment, true, String.valueOf(1006));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10:
                try {
                    FragmentTemplateTaskCompleted fragment = new FragmentTemplateTaskCompleted();
                    fragment.setTask(userTaskStep);
                    fragment.setTasks(taskAnswersFromUserSteps);
                    ((MissionsFragmentActivity) context).showFragment(fragment, true, String.valueOf(1007));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 11:
                try {
                    FragmentTemplateUploadDocument uploadDocFragment = new FragmentTemplateUploadDocument();
                    uploadDocFragment.setMission(userTaskStep);
                    uploadDocFragment.setMissionList(taskAnswersFromUserSteps);
                    ((MissionsFragmentActivity) context).showFragment(uploadDocFragment, true, String.valueOf(1013));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 12:
                try {
                    FragmentTemplateUploadDocWithoutPreRequisite uploadDocWithoutLoaderFragment = new FragmentTemplateUploadDocWithoutPreRequisite();
                    uploadDocWithoutLoaderFragment.setTask(userTaskStep);
                    uploadDocWithoutLoaderFragment.setTasks(taskAnswersFromUserSteps);
                    ((MissionsFragmentActivity) context).showFragment(uploadDocWithoutLoaderFragment, true, String.valueOf(1014));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 13:
                try {
                    FragmentTemplateHtmlText uploadDocFragment = new FragmentTemplateHtmlText();
                    uploadDocFragment.setMission(userTaskStep);
                    uploadDocFragment.setMissionList(taskAnswersFromUserSteps);
                    ((MissionsFragmentActivity) context).showFragment(uploadDocFragment, true, String.valueOf(1016));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 14:
                try {
                    FragmentTemplateInformationList fragment = new FragmentTemplateInformationList();
                    fragment.setMission(userTaskStep);
                    fragment.setMissions(taskAnswersFromUserSteps);
                    ((MissionsFragmentActivity) context).showFragment(fragment, true, String.valueOf(1015));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Template 16 passes the same tag string as template 14, although it shows a different
            // fragment class.
            case 16:
                try {
                    FragmentTemplateInformationWithLink fragment = new FragmentTemplateInformationWithLink();
                    fragment.setMission(userTaskStep);
                    fragment.setMissions(taskAnswersFromUserSteps);
                    ((MissionsFragmentActivity) context).showFragment(fragment, true, String.valueOf(1015));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 17:
                try {
                    FragmentTemplateNumberList fragment = new FragmentTemplateNumberList();
                    fragment.setMission(userTaskStep);
                    fragment.setMissions(taskAnswersFromUserSteps);
                    ((MissionsFragmentActivity) context).showFragment(fragment, true, String.valueOf(1019));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 18:
                try {
                    FragmentTemplateLinkList fragment = new FragmentTemplateLinkList();
                    fragment.setMission(userTaskStep);
                    fragment.setMissions(taskAnswersFromUserSteps);
                    ((MissionsFragmentActivity) context).showFragment(fragment, true, String.valueOf(1020));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 19:
                try {
                    FragmentTemplateChooseSchool fragment = new FragmentTemplateChooseSchool();
                    fragment.setMission(userTaskStep);
                    fragment.setMissionList(taskAnswersFromUserSteps);
                    ((MissionsFragmentActivity) context).showFragment(fragment, true, String.valueOf(1021));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 21:
                try {
                    FragmentTemplateCheckListSingleSelected fragment = new FragmentTemplateCheckListSingleSelected();
                    fragment.setMission(userTaskStep);
                    fragment.setMissionList(taskAnswersFromUserSteps);
                    ((MissionsFragmentActivity) context).showFragment(fragment, true, String.valueOf(1022));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 22:
                try {
                    FragmentTemplateSchoolSelect fragment = new FragmentTemplateSchoolSelect();
                    fragment.setMission(userTaskStep);
                    fragment.setMissions(taskAnswersFromUserSteps);
                    ((MissionsFragmentActivity) context).showFragment(fragment, true, String.valueOf(1023));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 23:
                try {
                    FragmentTemplateUserSchoolList fragment = new FragmentTemplateUserSchoolList();
                    fragment.setMission(userTaskStep);
                    fragment.setMissionList(taskAnswersFromUserSteps);
                    ((MissionsFragmentActivity) context).showFragment(fragment, true, String.valueOf(1024));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Same fragment and tag as template 7.
            case 25:
                try {
                    FragmentTemplateInputText informationPopupFragment = new FragmentTemplateInputText();
                    informationPopupFragment.setMission(userTaskStep);
                    informationPopupFragment.setMissions(taskAnswersFromUserSteps);
                    ((MissionsFragmentActivity) context).showFragment(informationPopupFragment, true, String.valueOf(1011));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Shows a progress dialog, posts requestBody to the task-answers endpoint and, on success,
     * calls callback.onLoaded with the parsed answers. On any failure it shows an error through
     * showErrorOrLogout and does not call the callback.
     */
    public void loadAnswers(String requestBody, final AnswerCallback callback) {
        // The context must be an Activity here. Both the success and the failure paths of
        // onResponse dismiss this dialog.
        CommonUtils.showProgressDialog((Activity) context);
        ApiTask apiTask = new ApiTask(context);

        apiTask.setResponseProcessor(new ResponseProcessor() {

            // Shared between the two callbacks below. It is replaced by the parsed answers, which
            // are null whenever parsing fails.
            TaskAnswers answers = new TaskAnswers();

            @Override
            public NetworkResponse processResponse(NetworkResponse response) {

                // Any other request code gives null, which onResponse treats as failure.
                if (response.getRequestCode() == 101) {
                    // Only a response already marked successful is parsed. Parsing then resets
                    // success from the JSON Status, which onResponse checks.
                    if (response.isSuccess()) {
                        AnswerResult result = parseAnswersResponse(response);
                        answers = result.getAnswers();
                        response = result.getResponse();
                    }
                } else {
                    response = null;
                }

                return response;
            }

            @Override
            public void onResponse(NetworkResponse response) {
                CommonUtils.dismissProgressDialog();
                // A null response from processResponse, or a failed Status, shows the parsed
                // message or null and stops before the callback.
                if (response == null || !response.isSuccess()) {
                    CommonUtils.dismissProgressDialog();
                    CommonUtils.showErrorOrLogout(response != null ? response.getDispMessage() : null, (Activity) context);
                    return;
                }

                if (response.getRequestCode() == 101) {
                    // The callback is skipped when the answers are null.
                    if (answers != null) callback.onLoaded(answers);
                    CommonUtils.dismissProgressDialog();
                }

            }

        });

        // Progress is turned off on the ApiTask because this method shows and dismisses its own
        // dialog.
        apiTask.setShowProgress(false);
        ApiRequests req = new ApiRequests();
        apiTask.setRequestBody(requestBody);
        // The string "101" is the same request code that processResponse and onResponse require
        // before acting on a response.
        apiTask.execute(req.getServiceUrl() + req.getTaskAnswersWithNextStepUrl(), String.valueOf(101)
        );
    }
}
