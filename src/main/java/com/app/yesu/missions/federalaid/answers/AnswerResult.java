/*
 * Pairs a NetworkResponse with the TaskAnswers parsed from it so a parser can return both. The
 * parsers here set answers only when Status is 1.
 */
package com.app.yesu.missions.federalaid.answers;

import com.app.yesu.api.NetworkResponse;
import com.app.yesu.model.TaskAnswers;

public class AnswerResult {
    NetworkResponse response;
    TaskAnswers answers;

    public NetworkResponse getResponse() {
        return response;
    }

    public void setResponse(NetworkResponse response) {
        this.response = response;
    }

    public void setAnswers(TaskAnswers answers) {
        this.answers = answers;
    }

    public TaskAnswers getAnswers() {
        return answers;
    }
}
