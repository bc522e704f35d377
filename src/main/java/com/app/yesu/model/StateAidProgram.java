/*
 * Describes one state financial aid program parsed from a JSON object. It holds the name,
 * abbreviation, minimum and maximum aid amounts, phone number, an undocumented-student policy
 * value, a link and the id of its state. Of these, the name and the state id have getters.
 */
package com.app.yesu.model;

import org.json.JSONObject;

public class StateAidProgram {

    private String name;
    private String abbreviation;
    private String minimumAidAmount;
    private String maximumAidAmount;
    private String phoneNumber;
    private String allowsUndocumentedStudents;
    private String url;
    private int stateId;

    /**
     * The amounts and the DoesAllowUndocumentedStudents value are kept as the server's text, not
     * parsed. A JSON number 5000 becomes "5000" and a JSON true becomes "true", while an absent
     * key becomes "".
     */
    public static StateAidProgram fromJson(JSONObject jsonObject) {
        StateAidProgram stateAidProgram = new StateAidProgram();
        stateAidProgram.setAbbreviation(jsonObject.optString("Abbreviation"));
        stateAidProgram.setAllowsUndocumentedStudents(jsonObject.optString("DoesAllowUndocumentedStudents"));
        stateAidProgram.setMaximumAidAmount(jsonObject.optString("MaximumAidAmount"));
        stateAidProgram.setMinimumAidAmount(jsonObject.optString("MinimumAidAmount"));
        stateAidProgram.setName(jsonObject.optString("Name"));
        stateAidProgram.setPhoneNumber(jsonObject.optString("PhoneNumber"));
        // StateID is the only numeric field, and optInt turns an absent or non-numeric value into
        // 0, so 0 cannot be told apart from a real id of 0.
        stateAidProgram.setStateId(jsonObject.optInt("StateID"));
        stateAidProgram.setUrl(jsonObject.optString("URL"));
        return stateAidProgram;
    }

    public String getName() {
        return name;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public int getStateId() {
        return stateId;
    }

    public void setAllowsUndocumentedStudents(String allowsUndocumentedStudents) {
        this.allowsUndocumentedStudents = allowsUndocumentedStudents;
    }

    public void setMaximumAidAmount(String maximumAidAmount) {
        this.maximumAidAmount = maximumAidAmount;
    }

    public void setMinimumAidAmount(String minimumAidAmount) {
        this.minimumAidAmount = minimumAidAmount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
