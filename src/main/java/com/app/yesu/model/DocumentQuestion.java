/*
 * Holds one question attached to a document, taken from the DocumentQuestions array that
 * Document.fromJson walks. fromJson copies seven string fields from fixed keys, and the getters
 * expose the question id, text, type and maximum length.
 */
package com.app.yesu.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class DocumentQuestion {
    String dateModified;
    String description;
    /**
     * MaxLength is stored as text, so a JSON value of 250 reads back as "250" and an absent key as
     * "". A caller that needs a number must parse it and handle the empty case.
     */
    String maxLength;
    String questionId;
    String questionType;
    String questionText;
    String documentId;

    /**
     * All seven keys are read with optString, so missing keys become empty strings and nothing is
     * thrown. The question id comes from the DocumentQuestionID key, not from a plain ID key.
     */
    public static DocumentQuestion fromJson(ArrayList<DocumentQuestion> documentQuestions, JSONObject jsonObject) {
        DocumentQuestion question = new DocumentQuestion();
        question.setDocumentId(jsonObject.optString("DocumentID"));
        question.setDateModified(jsonObject.optString("DateModified"));
        question.setDescription(jsonObject.optString("Description"));
        question.setQuestionId(jsonObject.optString("DocumentQuestionID"));
        question.setMaxLength(jsonObject.optString("MaxLength"));
        question.setQuestionText(jsonObject.optString("QuestionText"));
        question.setQuestionType(jsonObject.optString("QuestionType"));
        return question;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMaxLength() {
        return maxLength;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setMaxLength(String maxLength) {
        this.maxLength = maxLength;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }
}
