/*
 * Posts a task step answer to the server and parses the reply into a TaskAnswers handed to an
 * AnswerCallback. On a successful reply, it also records the step's progress in a static field and
 * updates the progress of the matching entries in YesUApp.missions. After the callback runs, a
 * non-zero recorded progress sends a "submitAnsers" broadcast.
 */
package com.app.yesu.missions.federalaid.submit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.missions.federalaid.answers.AnswerCallback;
import com.app.yesu.missions.federalaid.answers.AnswerResult;
import com.app.yesu.model.TaskAnswers;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerSubmitter {

    Context context;
    /**
     * Shared by all instances and never reset in this class, so a value from an earlier successful
     * submit stays until a later reply carries a progress. For example, a Progress of "66.7" is
     * stored as 66.
     */
    public static int progress = 0;

    public AnswerSubmitter(Context context) {
        this.context = context;
    }

    private AnswerResult parseSubmitResponse(NetworkResponse response) {
        AnswerResult result = new AnswerResult();
        if (response != null && response.getResultString() != null) {
            try {
                JSONObject jsonResponseMessage = new JSONObject(response.getResultString());
                // Same shape as the answers reply, under SubmitTaskStepAnswerResult. A missing key
                // or resultStatus ends in the outer catch with "Json Exception".
                JSONObject child = jsonResponseMessage.getJSONObject("SubmitTaskStepAnswerResult");

                JSONObject resultStatusObj = child.getJSONObject("resultStatus");
                if (resultStatusObj.optInt("Status") == 1) {
                    response.setSuccess(true);

                    TaskAnswers answers = TaskAnswers.fromJson(child);
                    if (answers.getUserTaskStep() != null && !CommonUtils.isEmpty(answers.getUserTaskStep()) && !CommonUtils.isEmpty(answers.getUserTaskStep().getProgress())) {
                        progress = (int) Float.parseFloat(answers.getUserTaskStep().getProgress());
                        CommonUtils.logError("Progresss ==========================", "" + progress);
                    }

                    try {
                        // Every mission in YesUApp.missions whose ID equals MissionID gets
                        // Progress, or 0 when Progress is absent. A missing getUserMissionResult
                        // changes nothing.
                        if (child.has("getUserMissionResult")) {
                            JSONObject jsonObject = child.getJSONObject("getUserMissionResult");
                            if (YesUApp.missions != null && YesUApp.missions.size() > 0) {
                                for (int i = 0; i < YesUApp.missions.size(); i++) {
                                    if (jsonObject.optInt("MissionID") == YesUApp.missions.get(i).getMissionId()) {
                                        YesUApp.missions.get(i).setProgress((float) jsonObject.optDouble("Progress", 0));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    result.setAnswers(answers);

                } else {
                    response.setDispMessage(resultStatusObj.optString("StatusMessage"));
                    response.setSuccess(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                response.setDispMessage("Json Exception");
                response.setSuccess(false);
            }
            result.setResponse(response);
        } else {
            NetworkResponse r = new NetworkResponse();
            r.setSuccess(false);
            result.setResponse(r);
        }
        return result;
    }

    public void submitAnswer(String requestBody, final AnswerCallback callback) {

        try {
            JSONObject jsonObject = new JSONObject(requestBody);
            // DoesRequiredNextStep alone decides whether a dialog is shown. A missing flag, or a
            // body that is not JSON, shows none, but the request is still sent.
            boolean loaderRequired = jsonObject.optBoolean("DoesRequiredNextStep");
            if (loaderRequired) CommonUtils.showProgressDialog((Activity) context);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiTask apiTask = new ApiTask(context);

        apiTask.setResponseProcessor(new ResponseProcessor() {

            TaskAnswers answers = new TaskAnswers();

            @Override
            public NetworkResponse processResponse(NetworkResponse response) {

                // A reply with any other request code becomes null, and onResponse treats null as
                // failure.
                if (response.getRequestCode() == 101) {
                    if (response.isSuccess()) {
                        AnswerResult result = parseSubmitResponse(response);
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
                if (response == null || !response.isSuccess()) {
                    CommonUtils.dismissProgressDialog();
                    CommonUtils.showErrorOrLogout(response != null ? response.getDispMessage() : null, (Activity) context);
                    return;
                }


                if (response.getRequestCode() == 101) {
                    // The callback may be null. The broadcast follows the callback and is sent
                    // whenever the static progress is non-zero, including a value left from an
                    // earlier submit.
                    if (callback != null) callback.onLoaded(answers);
                    if (progress != 0) {
                        Intent intent = new Intent("submitAnsers");
                        context.sendBroadcast(intent);
                    }
                    CommonUtils.dismissProgressDialog();
                }

            }

        });

        apiTask.setShowProgress(false);
        ApiRequests req = new ApiRequests();
        apiTask.setRequestBody(requestBody);
        // The string "101" must match the request code that processResponse and onResponse check
        // before acting.
        apiTask.execute(req.getServiceUrl() + req.getSubmitTaskStepAnswerUrl(), String.valueOf(101)
        );
    }

}
