/*
 * Holds one answer of a task step, parsed from an element of the getTaskStepAnswerResult array
 * that TaskStep.fromJson walks. fromJson copies eight string fields from fixed keys, among them
 * OnClickNextStepID and Order. It also adds a local selected flag that no JSON key sets.
 */
package com.app.yesu.model;

import org.json.JSONObject;

public class TaskStepAnswer {
    String answerText;
    String dateCreated;
    String dateModified;
    String hiddenForIndependent;
    String onClickNextStepId;
    String order;
    String taskStepAnswerId;
    String taskStepId;
    /**
     * selected is client state only: it never comes from the server and changes only through
     * setSelected.
     */
    boolean selected;

    public static TaskStepAnswer fromJson(JSONObject jsonObject) {
        TaskStepAnswer taskStepAnswer = new TaskStepAnswer();
        taskStepAnswer.setAnswerText(jsonObject.optString("AnswerText"));
        taskStepAnswer.setDateCreated(jsonObject.optString("DateCreated"));
        taskStepAnswer.setDateModified(jsonObject.optString("DateModified"));
        taskStepAnswer.setHiddenForIndependent(jsonObject.optString("HiddenForIndependent"));
        taskStepAnswer.setOnClickNextStepId(jsonObject.optString("OnClickNextStepID"));
        // Order stays text, and sorting answers by it as strings puts "10" before "2", so parse it
        // before comparing numerically.
        taskStepAnswer.setOrder(jsonObject.optString("Order"));
        taskStepAnswer.setTaskStepAnswerId(jsonObject.optString("TaskStepAnswerID"));
        taskStepAnswer.setTaskStepId(jsonObject.optString("TaskStepID"));
        // Cleared here so that every freshly parsed answer starts unselected.
        taskStepAnswer.setSelected(false);

        return taskStepAnswer;
    }

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getOrder() {
        return order;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getTaskStepAnswerId() {
        return taskStepAnswerId;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setHiddenForIndependent(String hiddenForIndependent) {
        this.hiddenForIndependent = hiddenForIndependent;
    }

    public void setOnClickNextStepId(String onClickNextStepId) {
        this.onClickNextStepId = onClickNextStepId;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setTaskStepAnswerId(String taskStepAnswerId) {
        this.taskStepAnswerId = taskStepAnswerId;
    }

    public void setTaskStepId(String taskStepId) {
        this.taskStepId = taskStepId;
    }
}
