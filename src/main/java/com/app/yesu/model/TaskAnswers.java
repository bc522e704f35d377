/*
 * Collects the answers for a task from one JSON response into three parts: the next-step list, the
 * steps the user has already answered, and a single user task step. fromJson parses each part in
 * its own try block. A JSONException in one part is printed and the other parts still load, while
 * any part that fails or is absent leaves its field null.
 */
package com.app.yesu.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskAnswers {
    ArrayList<TaskStep> taskAnswersFromUser;
    ArrayList<TaskStep> nextStepAnswers;

    /**
     * fromJson never fills stepTitle or stepDescription, so they stay null until their setters are
     * called.
     */
    String stepTitle;
    String stepDescription;

    TaskStepAnswer2 userTaskStep;

    public static TaskAnswers fromJson(JSONObject jsonObject) {
        TaskAnswers taskAnswers = new TaskAnswers();
        try {

            // Unlike the other two parts, this key is read without a has check, so a response
            // lacking it prints a stack trace and leaves nextStepAnswers null.
            JSONArray nextStepAnswers = jsonObject.getJSONArray("taskAnswersWithNextStepResult");
            ArrayList<TaskStep> nextSteps = new ArrayList<>();
            for (int i = 0; i < nextStepAnswers.length(); i++) {
                TaskStep taskStep = TaskStep.fromJson(nextStepAnswers.getJSONObject(i));
                nextSteps.add(taskStep);
            }
            taskAnswers.setNextStepAnswers(nextSteps);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            // When taskAnswersFromUserTaskResult is absent nothing is logged, and
            // getTaskAnswersFromUser returns null rather than an empty list.
            if (jsonObject.has("taskAnswersFromUserTaskResult")) {
                JSONArray answersFromUserTaskResult = jsonObject.getJSONArray("taskAnswersFromUserTaskResult");
                ArrayList<TaskStep> answers = new ArrayList<>();
                for (int i = 0; i < answersFromUserTaskResult.length(); i++) {
                    // A single element that is not an object aborts the whole list, because the
                    // exception leaves the loop before setTaskAnswersFromUser runs.
                    TaskStep step = TaskStep.fromJson(answersFromUserTaskResult.getJSONObject(i));
                    answers.add(step);
                }
                taskAnswers.setTaskAnswersFromUser(answers);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (jsonObject.has("getUserTaskStepResult")) {
                JSONArray getUserTaskStepResult = jsonObject.getJSONArray("getUserTaskStepResult");
                // Only the first element is used and any extra elements are ignored. An empty
                // array makes getJSONObject(0) throw, which leaves userTaskStep null.
                JSONObject j = getUserTaskStepResult.getJSONObject(0);
                taskAnswers.setUserTaskStep(TaskStepAnswer2.fromJson(j));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return taskAnswers;
    }

    public String getStepTitle() {
        return stepTitle;
    }

    public void setTaskAnswersFromUser(ArrayList<TaskStep> taskAnswersFromUser) {
        this.taskAnswersFromUser = taskAnswersFromUser;
    }

    public void setStepTitle(String stepTitle) {
        this.stepTitle = stepTitle;
    }

    public void setUserTaskStep(TaskStepAnswer2 userTaskStep) {
        this.userTaskStep = userTaskStep;
    }

    public ArrayList<TaskStep> getTaskAnswersFromUser() {
        return taskAnswersFromUser;
    }

    public void setNextStepAnswers(ArrayList<TaskStep> nextStepAnswers) {
        this.nextStepAnswers = nextStepAnswers;
    }

    public void setStepDescription(String stepDescription) {
        this.stepDescription = stepDescription;
    }

    public ArrayList<TaskStep> getNextStepAnswers() {
        return nextStepAnswers;
    }

    public String getStepDescription() {
        return stepDescription;
    }

    public TaskStepAnswer2 getUserTaskStep() {
        return userTaskStep;
    }
}
