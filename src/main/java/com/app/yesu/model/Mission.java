/*
 * Represents one mission assigned to a user, parsed from a JSON object with some fields at the top
 * level and the rest inside a nested getMissionResult object. fromJson first reads the top-level
 * identifiers, dates and progress. It then reads the nested content fields: name, description, due
 * date, content year and state id.
 */
package com.app.yesu.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Mission {
    private String contentIapIdentifier;
    float progress;
    private int missionId;
    private int contentYear;
    private String dateCreated;
    private String description;
    private String dueDate;
    private int stateId;
    private String name;
    private String dateModified;
    private String userId;

    /**
     * A missing or non-object getMissionResult makes getJSONObject throw a JSONException, which
     * propagates. The caller then gets no Mission at all, even though the top-level fields were
     * already read.
     */
    public static Mission fromJson(JSONObject jsonObject) throws JSONException {

        Mission mission = new Mission();
        mission.setDateCreated(jsonObject.optString("DateCreated"));
        mission.setDateModified(jsonObject.optString("DateModified"));
        // MissionID uses optInt, so an absent or non-numeric id becomes 0, while a numeric string
        // such as "15" is converted to 15.
        mission.setMissionId(jsonObject.optInt("MissionID"));
        mission.setUserId(jsonObject.optString("UserID"));
        // Progress is read as a double before the cast, so a fractional value keeps its fraction.
        // For example, 42.7 becomes 42.7f.
        mission.setProgress((float) jsonObject.optDouble("Progress", 0));


        JSONObject missionResult = jsonObject.getJSONObject("getMissionResult");
        mission.setContentIapIdentifier(missionResult.optString("ContentIAPIdentifier"));
        // ContentYear and StateID are also read with optInt and fall back to 0, so a 0 here can
        // mean either an absent value or a real zero.
        mission.setContentYear(missionResult.optInt("ContentYear"));
        mission.setDescription(missionResult.optString("Description"));
        mission.setDueDate(missionResult.optString("DueDate"));
        mission.setName(missionResult.optString("Name"));
        mission.setStateId(missionResult.optInt("StateID"));

        return mission;

    }

    public int getMissionId() {
        return missionId;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setMissionId(int missionId) {
        this.missionId = missionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public float getProgress() {
        return progress;
    }

    public void setContentYear(int contentYear) {
        this.contentYear = contentYear;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public String getDescription() {
        return description;
    }

    public void setContentIapIdentifier(String contentIapIdentifier) {
        this.contentIapIdentifier = contentIapIdentifier;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setName(String name) {
        this.name = name;
    }
}
