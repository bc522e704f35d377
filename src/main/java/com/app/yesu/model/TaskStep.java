/*
 * Models one step of a task: its display texts, media links, navigation ids and warning settings,
 * plus three nested lists parsed from the same JSON object. fromJson first copies the scalar
 * fields with optString and optBoolean, which do not fail on missing keys. It then fills the
 * user's recorded answers, the step's answers and the required documents in three separate try
 * blocks. A JSONException in one block is printed and leaves only that list null, so the step is
 * still returned with everything else filled. TaskAnswers.fromJson builds TaskStep objects this
 * way for both of its step lists.
 */
package com.app.yesu.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskStep {
    String allowToSkipAnswer;
    String audioUrl;
    String bodyText;
    String bodyText2;
    String bodyText3;
    String bodyText4;
    String dependentVideoUrl;
    String dateCreated;
    String description;
    String dateModified;
    String dueDate;
    String independentVideoUrl;
    String nextTaskStepId;
    String showWarningOnNoAnswer;
    String taskId;
    String taskStepId;
    String templateId;
    String titleText;
    String videoUrl;
    String warningOnNoAnswer;
    /**
     * heading and notes are not read from JSON, so they stay null until setHeading or setNotes is
     * called.
     */
    String heading;
    String notes;
    ArrayList<TaskStepAnswer> taskStepAnswers;
    ArrayList<Document> documentRequirements;
    ArrayList<TaskStepAnswer2> userTaskSteps;
    /**
     * This is a boxed Boolean, but fromJson always sets it from optBoolean, so after parsing it is
     * never null, and an absent IsRequiredToUpdateTaskList gives false.
     */
    Boolean requiredToUpdateTaskList;

    public static TaskStep fromJson(JSONObject jsonObject) {
        TaskStep taskStep = new TaskStep();
        // AllowToSkipAnswer and ShowWarningOnNoAnswer are stored as strings, so a JSON true reads
        // back as "true" and callers must compare text.
        taskStep.setAllowToSkipAnswer(jsonObject.optString("AllowToSkipAnswer"));
        taskStep.setAudioUrl(jsonObject.optString("AudioURL"));
        taskStep.setBodyText(jsonObject.optString("BodyText"));
        taskStep.setBodyText2(jsonObject.optString("BodyText2"));
        taskStep.setBodyText3(jsonObject.optString("BodyText3"));
        taskStep.setBodyText4(jsonObject.optString("BodyText4"));
        taskStep.setDateCreated(jsonObject.optString("DateCreated"));
        taskStep.setDateModified(jsonObject.optString("DateModified"));
        taskStep.setDependentVideoUrl(jsonObject.optString("DependentVideoURL"));
        taskStep.setDescription(jsonObject.optString("Description"));
        taskStep.setVideoUrl(jsonObject.optString("VideoURL"));
        taskStep.setDueDate(jsonObject.optString("DueDate"));
        taskStep.setIndependentVideoUrl(jsonObject.optString("IndependentVideoURL"));
        taskStep.setNextTaskStepId(jsonObject.optString("NextTaskStepID"));
        taskStep.setShowWarningOnNoAnswer(jsonObject.optString("ShowWarningOnNoAnswer"));
        taskStep.setTaskId(jsonObject.optString("TaskID"));
        taskStep.setTaskStepId(jsonObject.optString("TaskStepID"));
        taskStep.setTemplateId(jsonObject.optString("TemplateID"));
        taskStep.setTitleText(jsonObject.optString("TitleText"));
        taskStep.setWarningOnNoAnswer(jsonObject.optString("WarningOnNoAnswer"));
        // optBoolean accepts a real boolean or the string "true" in any case, so "TRUE" gives
        // true, while any other value or a missing key gives false.
        taskStep.setRequiredToUpdateTaskList(jsonObject.optBoolean("IsRequiredToUpdateTaskList"));

        try {
            // The has check makes this list optional. Without the key, userTaskSteps stays null
            // silently, while a present key whose value is not an array prints a stack trace and
            // also leaves it null.
            if (jsonObject.has("getUserTaskStepResult")) {
                JSONArray jsonArray = jsonObject.getJSONArray("getUserTaskStepResult");
                ArrayList<TaskStepAnswer2> userAnswers = new ArrayList<>();
                // If any element is not an object, the exception leaves the loop before
                // setUserTaskSteps runs, so the answers parsed before it are dropped as well.
                for (int i = 0; i < jsonArray.length(); i++) {
                    userAnswers.add(TaskStepAnswer2.fromJson(jsonArray.getJSONObject(i)));
                }
                taskStep.setUserTaskSteps(userAnswers);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            // There is no has check here, so a step without getTaskStepAnswerResult prints a stack
            // trace and getTaskStepAnswers returns null. Callers must handle null, not just an
            // empty list.
            JSONArray taskStepAnswers = jsonObject.getJSONArray("getTaskStepAnswerResult");
            ArrayList<TaskStepAnswer> answers = new ArrayList<>();
            for (int i = 0; i < taskStepAnswers.length(); i++) {
                // Every TaskStepAnswer starts unselected, because TaskStepAnswer.fromJson sets
                // selected to false.
                answers.add(TaskStepAnswer.fromJson(taskStepAnswers.getJSONObject(i)));
            }
            taskStep.setTaskStepAnswers(answers);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            JSONArray getTaskStepDocReqResult = jsonObject.getJSONArray("getTaskStepDocReqResult");
            ArrayList<Document> documentRequirements = new ArrayList<>();
            for (int i = 0; i < getTaskStepDocReqResult.length(); i++) {
                // Each requirement wraps its document under getDocumentResult. Document.fromJson
                // needs the DocumentCategoryMapping, UserDocuments and DocumentQuestions arrays,
                // so one document missing any of them discards the whole requirements list.
                JSONObject obj = getTaskStepDocReqResult.getJSONObject(i).getJSONObject("getDocumentResult");
                Document d = Document.fromJson(obj);
                documentRequirements.add(d);
            }
            // This is set only after every element has parsed, so on failure documentRequirements
            // stays null rather than holding the documents read before the bad one.
            taskStep.setDocumentRequirements(documentRequirements);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The step is returned whichever try blocks failed, so each list getter can return null
        // and must be checked before use.
        return taskStep;
    }

    public String getHeading() {
        return heading;
    }

    public void setRequiredToUpdateTaskList(Boolean requiredToUpdateTaskList) {
        this.requiredToUpdateTaskList = requiredToUpdateTaskList;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setTaskStepAnswers(ArrayList<TaskStepAnswer> taskStepAnswers) {
        this.taskStepAnswers = taskStepAnswers;
    }

    public String getAllowToSkipAnswer() {
        return allowToSkipAnswer;
    }

    public void setDocumentRequirements(ArrayList<Document> documentRequirements) {
        this.documentRequirements = documentRequirements;
    }

    public void setAllowToSkipAnswer(String allowToSkipAnswer) {
        this.allowToSkipAnswer = allowToSkipAnswer;
    }

    public Boolean getRequiredToUpdateTaskList() {
        return requiredToUpdateTaskList;
    }

    public void setUserTaskSteps(ArrayList<TaskStepAnswer2> userTaskSteps) {
        this.userTaskSteps = userTaskSteps;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public String getBodyText2() {
        return bodyText2;
    }

    public void setBodyText2(String bodyText2) {
        this.bodyText2 = bodyText2;
    }

    public String getBodyText3() {
        return bodyText3;
    }

    public void setBodyText3(String bodyText3) {
        this.bodyText3 = bodyText3;
    }

    public String getBodyText4() {
        return bodyText4;
    }

    public void setBodyText4(String bodyText4) {
        this.bodyText4 = bodyText4;
    }

    public String getDependentVideoUrl() {
        return dependentVideoUrl;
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

    public String getIndependentVideoUrl() {
        return independentVideoUrl;
    }

    public void setDependentVideoUrl(String dependentVideoUrl) {
        this.dependentVideoUrl = dependentVideoUrl;
    }

    public String getNextTaskStepId() {
        return nextTaskStepId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShowWarningOnNoAnswer() {
        return showWarningOnNoAnswer;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setIndependentVideoUrl(String independentVideoUrl) {
        this.independentVideoUrl = independentVideoUrl;
    }

    public String getTaskStepId() {
        return taskStepId;
    }

    public void setNextTaskStepId(String nextTaskStepId) {
        this.nextTaskStepId = nextTaskStepId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setShowWarningOnNoAnswer(String showWarningOnNoAnswer) {
        this.showWarningOnNoAnswer = showWarningOnNoAnswer;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTaskStepId(String taskStepId) {
        this.taskStepId = taskStepId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getWarningOnNoAnswer() {
        return warningOnNoAnswer;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public ArrayList<TaskStepAnswer> getTaskStepAnswers() {
        return taskStepAnswers;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public ArrayList<Document> getDocumentRequirements() {
        return documentRequirements;
    }

    public String getNotes() {
        return notes;
    }

    public void setWarningOnNoAnswer(String warningOnNoAnswer) {
        this.warningOnNoAnswer = warningOnNoAnswer;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public ArrayList<TaskStepAnswer2> getUserTaskSteps() {
        return userTaskSteps;
    }
}
