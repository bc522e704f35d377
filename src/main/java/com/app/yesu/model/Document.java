/*
 * Models a document definition with its metadata, category mappings, user copies and questions,
 * all built in one pass by fromJson. Scalar fields come from optString and optBoolean. Then three
 * JSON arrays are walked in order, and each element is handed to CategoryMapping.fromJson,
 * UserDocument.fromJson or DocumentQuestion.fromJson and collected into an ArrayList.
 * TaskStep.fromJson builds a Document this way for each document requirement. The getters return
 * the list fields themselves, so changes a caller makes to a returned list show up in this object.
 */
package com.app.yesu.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Document {
    String id;
    String name;
    String description;
    boolean dependentOnly;
    String docTypeId;
    boolean singlePage;
    String dateCreated;
    String dateModified;
    /**
     * Becomes true only inside the UserDocuments loop, so after parsing it is true exactly when
     * that array has at least one entry.
     */
    private boolean hasUserDocuments = false;
    ArrayList<CategoryMapping> categoryMappings;
    ArrayList<UserDocument> userDocuments;
    ArrayList<DocumentQuestion> questions;

    /**
     * All three arrays are required. If DocumentCategoryMapping, UserDocuments or
     * DocumentQuestions is missing or is not an array, getJSONArray throws a JSONException that
     * propagates to the caller, and no Document is returned. The two booleans default to false
     * when absent.
     */
    public static Document fromJson(JSONObject jsonObject) throws JSONException {

        Document document = new Document();
        document.setDateCreated(jsonObject.optString("DateCreated"));
        document.setDateModified(jsonObject.optString("DateModified"));
        document.setDescription(jsonObject.optString("Description"));
        document.setId(jsonObject.optString("ID"));
        document.setDependentOnly(jsonObject.optBoolean("IsDependentOnly"));
        document.setSinglePage(jsonObject.optBoolean("IsSinglePage"));
        document.setName(jsonObject.optString("Name"));
        document.setDocTypeId(jsonObject.optString("DocTypeID"));

        JSONArray documentCategoryMappings = jsonObject.getJSONArray("DocumentCategoryMapping");
        ArrayList<CategoryMapping> categoryMappings = new ArrayList<>();
        // Every mapping element must be a JSON object, because a non-object element makes
        // getJSONObject throw and abandons the whole parse.
        for (int i = 0; i < documentCategoryMappings.length(); i++) {
            CategoryMapping mapping = CategoryMapping.fromJson(documentCategoryMappings.getJSONObject(i));
            categoryMappings.add(mapping);
        }

        document.setCategoryMappings(categoryMappings);

        JSONArray userDocuments = jsonObject.getJSONArray("UserDocuments");
        ArrayList<UserDocument> userDocumentArrayList = new ArrayList<>();
        for (int i = 0; i < userDocuments.length(); i++) {
            // This runs on every pass through the loop rather than once, with the same effect: any
            // non-empty UserDocuments array marks the document.
            document.setHasUserDocuments(true);
            // The list under construction is passed in, so at index i it already holds the i user
            // documents parsed before this one.
            UserDocument userDocument = UserDocument.fromJson(userDocumentArrayList, userDocuments.getJSONObject(i));
            userDocumentArrayList.add(userDocument);
        }

        JSONArray documentQuestion = jsonObject.getJSONArray("DocumentQuestions");
        ArrayList<DocumentQuestion> questions = new ArrayList<>();
        for (int i = 0; i < documentQuestion.length(); i++) {
            DocumentQuestion question = DocumentQuestion.fromJson(questions, documentQuestion.getJSONObject(i));
            questions.add(question);
        }

        // The user document and question lists are attached only after both loops finish, while
        // the category mappings were attached right after their own loop.
        document.setUserDocuments(userDocumentArrayList);
        document.setQuestions(questions);

        return document;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCategoryMappings(ArrayList<CategoryMapping> categoryMappings) {
        this.categoryMappings = categoryMappings;
    }

    public void setDependentOnly(boolean dependentOnly) {
        this.dependentOnly = dependentOnly;
    }

    public boolean isSinglePage() {
        return singlePage;
    }

    public String getId() {
        return id;
    }

    public void setUserDocuments(ArrayList<UserDocument> userDocuments) {
        this.userDocuments = userDocuments;
    }

    public void setDocTypeId(String docTypeId) {
        this.docTypeId = docTypeId;
    }

    public void setSinglePage(boolean singlePage) {
        this.singlePage = singlePage;
    }

    public String getDocTypeId() {
        return docTypeId;
    }

    public void setQuestions(ArrayList<DocumentQuestion> questions) {
        this.questions = questions;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHasUserDocuments(boolean hasUserDocuments) {
        this.hasUserDocuments = hasUserDocuments;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public ArrayList<CategoryMapping> getCategoryMappings() {
        return categoryMappings;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public ArrayList<UserDocument> getUserDocuments() {
        return userDocuments;
    }

    public ArrayList<DocumentQuestion> getQuestions() {
        return questions;
    }
}
