/*
 * Models one task of a mission, parsed from a JSON object whose values are all kept as strings,
 * plus a local integer position. fromJson copies fourteen top-level keys, then looks into an
 * optional nested getUserTaskResult object for the user's progress. Task implements Serializable,
 * and every field is a String or an int, so the whole object can be written with standard Java
 * serialization.
 */
package com.app.yesu.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.app.yesu.Utils.CommonUtils;

public class Task implements Serializable {

    String description;
    String dateCreated;
    String dateModified;
    String doesRequireLicense;
    String missionId;
    String name;
    String dueDate;
    String taskId;
    /**
     * updatedOrder and order are separate server values, both kept as strings. Comparing them as
     * numbers needs parsing, because as text "10" sorts before "9".
     */
    String updatedOrder;
    String order;
    String firstStepId;
    String numberOfTaskSteps;
    String taskSubTitle;
    String taskBannerUrl;
    /**
     * Stored as text, so a server progress of 75 arrives as "75" and 75.5 as "75.5". A caller
     * computing with it must parse it.
     */
    String progress;
    /**
     * position is not read from JSON: fromJson never sets it, so it stays 0 until setPosition is
     * called.
     */
    int position;

    public Task() {
    }

    /**
     * Never throws. Missing scalar keys become "". Progress is "0" when getUserTaskResult is
     * absent or not an object, or when CommonUtils.isEmpty reports its Progress empty. Otherwise it keeps the
     * server's string.
     */
    public static Task fromJson(JSONObject jsonObject) {
        Task task = new Task();
        try {
            task.setDateCreated(jsonObject.optString("DateCreated"));
            task.setDateModified(jsonObject.optString("DateModified"));
            task.setDescription(jsonObject.optString("Description"));
            // DoesRequireLicense is kept as text, so a JSON true becomes "true", and callers must
            // compare strings instead of testing a boolean.
            task.setDoesRequireLicense(jsonObject.optString("DoesRequireLicense"));
            task.setDueDate(jsonObject.optString("DueDate"));
            task.setFirstStepId(jsonObject.optString("FirstStepID"));
            task.setMissionId(jsonObject.optString("MissionID"));
            task.setName(jsonObject.optString("Name"));
            // NumberOfTaskSteps also comes through as text, so a step count of 4 reads back as "4"
            // from getNumberOfTaskSteps.
            task.setNumberOfTaskSteps(jsonObject.optString("NumberOfTaskSteps"));
            task.setOrder(jsonObject.optString("Order"));
            task.setUpdatedOrder(jsonObject.optString("UpdatedOrder"));
            task.setTaskId(jsonObject.optString("TaskID"));
            task.setTaskSubTitle(jsonObject.optString("TaskSubTitle"));
            task.setTaskBannerUrl(jsonObject.optString("TaskBannerURL"));

            if (jsonObject.optJSONObject("getUserTaskResult") != null) {
                // getUserTaskResult is read only when it is an object; otherwise Progress is "0".
                JSONObject getUserTaskResult = jsonObject.getJSONObject("getUserTaskResult");
                String prog = getUserTaskResult.optString("Progress");
                if (CommonUtils.isEmpty(prog))
                    task.setProgress("0");
                else
                    task.setProgress(prog);
            } else
                task.setProgress("0");

        } catch (JSONException exception) {

        }

        return task;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    /**
     * Replaces position without any bounds check, so negative values are kept as given.
     */
    public void setPosition(int postition) {
        this.position = postition;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getDescription() {
        return description;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public String getDoesRequireLicense() {
        return doesRequireLicense;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMissionId() {
        return missionId;
    }

    public void setDoesRequireLicense(String doesRequireLicense) {
        this.doesRequireLicense = doesRequireLicense;
    }

    public String getName() {
        return name;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getNumberOfTaskSteps() {
        return numberOfTaskSteps;
    }

    public void setFirstStepId(String firstStepId) {
        this.firstStepId = firstStepId;
    }

    public String getOrder() {
        return order;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public void setNumberOfTaskSteps(String numberOfTaskSteps) {
        this.numberOfTaskSteps = numberOfTaskSteps;
    }

    public String getProgress() {
        return progress;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getTaskBannerUrl() {
        return taskBannerUrl;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskSubTitle() {
        return taskSubTitle;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getUpdatedOrder() {
        return updatedOrder;
    }

    public void setTaskBannerUrl(String taskBannerUrl) {
        this.taskBannerUrl = taskBannerUrl;
    }

    public void setTaskSubTitle(String taskSubTitle) {
        this.taskSubTitle = taskSubTitle;
    }

    public void setUpdatedOrder(String updatedOrder) {
        this.updatedOrder = updatedOrder;
    }
}
