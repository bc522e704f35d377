/*
 * Represents one deadline record parsed from a JSON object: title, name, description, date, type,
 * and two identifiers tied to a state. fromJson fills every field from a fixed key, and the
 * getters expose the display fields.
 */
package com.app.yesu.model;

import org.json.JSONObject;

public class Deadline {
    private String title;
    private String name;
    private String description;
    private String date;
    private String type;
    private String stateDeadlineId;
    private String stateId;

    /**
     * Every key is read with optString, so absent keys become empty strings and the method throws
     * no JSONException. DeadlineDate and DeadlineType are kept as raw strings, because no date or
     * type parsing happens here, so any formatting is left to the caller.
     */
    public static Deadline fromJson(JSONObject jsonObject) {
        Deadline deadline = new Deadline();

        deadline.setDate(jsonObject.optString("DeadlineDate"));
        deadline.setDescription(jsonObject.optString("DeadlineDescription"));
        deadline.setName(jsonObject.optString("DeadlineName"));
        deadline.setTitle(jsonObject.optString("DeadlineTitle"));
        deadline.setType(jsonObject.optString("DeadlineType"));
        deadline.setStateDeadlineId(jsonObject.optString("StateDeadlineID"));
        deadline.setStateId(jsonObject.optString("StateID"));

        return deadline;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStateDeadlineId(String stateDeadlineId) {
        this.stateDeadlineId = stateDeadlineId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

}
