/*
 * Holds one task-step answer read from a JSON object, keeping every value, including the ids and
 * progress, as a string.
 */
package com.app.yesu.model;

import com.app.yesu.Utils.CommonUtils;

import org.json.JSONObject;

public class TaskStepAnswer2 {
    String answerText, selectedTaskStepAnswerId, taskStepId, userTaskStepId, progress;

    /**
     * When CommonUtils.isEmpty reports the object empty, every field stays null. Otherwise
     * optString turns each missing key into an empty string, so {"AnswerText":"Yes"} gives
     * answerText Yes and the other four fields empty. Keys are matched case-sensitively, e.g.
     * TaskStepID.
     */
    public static TaskStepAnswer2 fromJson(JSONObject json) {
        TaskStepAnswer2 clsTaskserstepanswer = new TaskStepAnswer2();
        if (!CommonUtils.isEmpty(json)) {
            clsTaskserstepanswer.setAnswerText(json.optString("AnswerText"));
            clsTaskserstepanswer.setSelectedTaskStepAnswerId(json.optString("SelectedTaskStepAnswerID"));
            clsTaskserstepanswer.setTaskStepId(json.optString("TaskStepID"));
            clsTaskserstepanswer.setUserTaskStepId(json.optString("UserTaskStepID"));
            clsTaskserstepanswer.setProgress(json.optString("Progress"));
        }
        return clsTaskserstepanswer;


    }

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public String getSelectedTaskStepAnswerId() {
        return selectedTaskStepAnswerId;
    }

    public void setSelectedTaskStepAnswerId(String selectedTaskStepAnswerId) {
        this.selectedTaskStepAnswerId = selectedTaskStepAnswerId;
    }


    public String getProgress() {
        return progress;
    }

    public void setTaskStepId(String taskStepId) {
        this.taskStepId = taskStepId;
    }

    public void setUserTaskStepId(String userTaskStepId) {
        this.userTaskStepId = userTaskStepId;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}
