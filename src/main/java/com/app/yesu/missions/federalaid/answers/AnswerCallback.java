/*
 * Callback that receives the task answers once a request has parsed them.
 */
package com.app.yesu.missions.federalaid.answers;

import com.app.yesu.model.TaskAnswers;

public interface AnswerCallback {
    void onLoaded(TaskAnswers answers);
}
