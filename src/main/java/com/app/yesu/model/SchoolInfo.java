/*
 * Holds one school's listing details. The two static fromJson factories build it from server JSON,
 * and callers then read it through getters. Both factories copy the same school keys (address,
 * location, ids, fees, cost and allowance strings, the CS_ fields, and the GI Bill and Yellow
 * Ribbon flags) with org.json opt* lookups, so an absent key becomes an empty string, 0 or false
 * instead of throwing. The two-argument factory takes the dream-school, in-college and
 * push-notification flags from a separate status object. The one-argument factory reads the first
 * two from the school object and sets push notifications to true. Both mark the result highlighted
 * with a fixed blue colour, and neither touches saved.
 */
package com.app.yesu.model;

import android.graphics.Color;

import org.json.JSONObject;

import com.app.yesu.Utils.CommonUtils;

/**
 * Mutable bean with no constructor logic. Each field changes only through its setter, and fee,
 * cost and housing allowance values are held as the strings received, never parsed into numbers.
 */
public class SchoolInfo {
    private String state;
    private String address;
    /**
     * Packed ARGB int from Color.rgb. Both factories store 0xFF2978EC: red 41 (0x29), green 120
     * (0x78) and blue 236 (0xEC), with alpha 255.
     */
    private int color;
    private String city;
    private int stateId;
    private int schoolId;
    private int schoolTypeId;
    private String imageUrl;
    private String displayName;
    private boolean dreamSchool;
    private boolean inCollege;
    private String phoneNumber;
    private String schoolFee;
    private boolean yellowRibbon;
    /**
     * Neither factory reads this from JSON, so a parsed instance starts false and changes only
     * through setSaved.
     */
    private boolean saved;
    private boolean highlighted;
    private String csHighDegree;
    private boolean giBill;
    private String totalCostOfAttendance;
    private String totalCostOfAttendanceMilitary;
    private String schoolFeeMilitary;
    private String housingAllowance;
    private String csControl;
    private String csCostT4A;
    private String csCostT4P;
    private boolean shouldSendPushNotifications;

    /**
     * Builds an instance from one school object, reading the dream-school and in-college flags
     * from that same object. Push notifications are set to true, since this form has no status
     * object to read them from. A null argument throws NullPointerException at the first optString
     * call.
     */
    public static SchoolInfo fromJson(JSONObject schoolData) {
        SchoolInfo schoolInfo = new SchoolInfo();
        schoolInfo.setAddress(schoolData.optString("Address"));
        CommonUtils.logError("=======", "" + schoolInfo.isDreamSchool());
        schoolInfo.setDreamSchool(schoolData.optBoolean("IsDreamSchool"));
        schoolInfo.setInCollege(schoolData.optBoolean("IsInCollege"));
        schoolInfo.setShouldSendPushNotifications(true);
        schoolInfo.setCity(schoolData.optString("City"));
        schoolInfo.setImageUrl(schoolData.optString("ImageURL"));
        // The display name is the name followed by the state in parentheses: Name "Lakeview
        // College" and State "CA" give "Lakeview College (CA)". An absent key contributes an empty
        // string, so a missing State yields "Lakeview College ()".
        schoolInfo.setDisplayName(schoolData.optString("Name") + " (" + schoolData.optString("State") + ")");
        schoolInfo.setPhoneNumber(schoolData.optString("PhoneNumber"));
        // optInt yields 0 when the key is absent or not numeric, so 0 in an id field means no
        // usable number was sent.
        schoolInfo.setStateId(schoolData.optInt("StateID"));
        schoolInfo.setSchoolId(schoolData.optInt("SchoolID"));
        schoolInfo.setSchoolTypeId(schoolData.optInt("SchoolTypeID"));
        schoolInfo.setState(schoolData.optString("State"));
        schoolInfo.setSchoolFee(schoolData.optString("SchoolFee"));
        schoolInfo.setCsHighDegree(schoolData.optString("CS_HIGHDEG"));
        schoolInfo.setCsControl(schoolData.optString("CS_CONTROL"));
        schoolInfo.setCsCostT4A(schoolData.optString("CS_COSTT4_A"));
        schoolInfo.setCsCostT4P(schoolData.optString("CS_COSTT4_P"));
        // optBoolean yields false for an absent key, so a missing GI Bill or Yellow Ribbon key
        // reads as false.
        schoolInfo.setGiBill(schoolData.optBoolean("IsGIBill"));
        schoolInfo.setYellowRibbon(schoolData.optBoolean("IsYellowRibbon"));
        schoolInfo.setTotalCostOfAttendance(schoolData.optString("TotalCostOfAttendance"));
        schoolInfo.setTotalCostOfAttendanceMilitary(schoolData.optString("TotalCostOfAttendance_Military"));
        schoolInfo.setSchoolFeeMilitary(schoolData.optString("SchoolFee_Military"));
        schoolInfo.setHousingAllowance(schoolData.optString("HousingAllowance"));
        // Every parsed school is highlighted with the same blue, and the JSON has no say in either
        // value.
        schoolInfo.setHighlighted(true);
        schoolInfo.setColor(Color.rgb(41, 120, 236));
        return schoolInfo;
    }

    /**
     * Builds an instance from a school object plus a per-user status object. Only the
     * dream-school, in-college and push-notification flags come from statusData. Every other
     * value, including the GI Bill and Yellow Ribbon flags, comes from schoolData. Both arguments
     * are dereferenced, so neither may be null.
     */
    public static SchoolInfo fromJson(JSONObject statusData, JSONObject schoolData) {
        SchoolInfo schoolInfo = new SchoolInfo();
        schoolInfo.setAddress(schoolData.optString("Address"));
        schoolInfo.setStateId(schoolData.optInt("StateID"));
        schoolInfo.setDreamSchool(statusData.optBoolean("IsDreamSchool"));
        schoolInfo.setGiBill(schoolData.optBoolean("IsGIBill"));
        schoolInfo.setYellowRibbon(schoolData.optBoolean("IsYellowRibbon"));
        schoolInfo.setInCollege(statusData.optBoolean("IsInCollege"));
        // Unlike the one-argument factory, this flag is read rather than fixed, so a status object
        // without ShouldSendPushNotifications leaves notifications off.
        schoolInfo.setShouldSendPushNotifications(statusData.optBoolean("ShouldSendPushNotifications"));
        CommonUtils.logError("=======", "" + schoolInfo.isDreamSchool());
        schoolInfo.setCity(schoolData.optString("City"));
        schoolInfo.setImageUrl(schoolData.optString("ImageURL"));
        schoolInfo.setDisplayName(schoolData.optString("Name") + " (" + schoolData.optString("State") + ")");
        schoolInfo.setPhoneNumber(schoolData.optString("PhoneNumber"));
        schoolInfo.setSchoolId(schoolData.optInt("SchoolID"));
        schoolInfo.setSchoolTypeId(schoolData.optInt("SchoolTypeID"));
        schoolInfo.setState(schoolData.optString("State"));
        schoolInfo.setSchoolFee(schoolData.optString("SchoolFee"));
        schoolInfo.setCsHighDegree(schoolData.optString("CS_HIGHDEG"));
        schoolInfo.setCsControl(schoolData.optString("CS_CONTROL"));
        schoolInfo.setCsCostT4A(schoolData.optString("CS_COSTT4_A"));
        schoolInfo.setCsCostT4P(schoolData.optString("CS_COSTT4_P"));
        schoolInfo.setTotalCostOfAttendance(schoolData.optString("TotalCostOfAttendance"));
        schoolInfo.setTotalCostOfAttendanceMilitary(schoolData.optString("TotalCostOfAttendance_Military"));
        schoolInfo.setSchoolFeeMilitary(schoolData.optString("SchoolFee_Military"));
        schoolInfo.setHousingAllowance(schoolData.optString("HousingAllowance"));
        schoolInfo.setHighlighted(true);
        schoolInfo.setColor(Color.rgb(41, 120, 236));
        return schoolInfo;
    }

    public String getSchoolFeeMilitary() {
        return schoolFeeMilitary;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public void setSchoolFeeMilitary(String schoolFeeMilitary) {
        this.schoolFeeMilitary = schoolFeeMilitary;
    }

    public void setGiBill(boolean giBill) {
        this.giBill = giBill;
    }

    public String getTotalCostOfAttendanceMilitary() {
        return totalCostOfAttendanceMilitary;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public void setTotalCostOfAttendanceMilitary(String totalCostOfAttendanceMilitary) {
        this.totalCostOfAttendanceMilitary = totalCostOfAttendanceMilitary;
    }

    public void setYellowRibbon(boolean yellowRibbon) {
        this.yellowRibbon = yellowRibbon;
    }

    public boolean isGiBill() {
        return giBill;
    }

    public void setSchoolTypeId(int schoolTypeId) {
        this.schoolTypeId = schoolTypeId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isYellowRibbon() {
        return yellowRibbon;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public int getStateId() {
        return stateId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDreamSchool(boolean dreamSchool) {
        this.dreamSchool = dreamSchool;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setInCollege(boolean inCollege) {
        this.inCollege = inCollege;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setShouldSendPushNotifications(boolean shouldSendPushNotifications) {
        this.shouldSendPushNotifications = shouldSendPushNotifications;
    }

    public void setSchoolFee(String schoolFee) {
        this.schoolFee = schoolFee;
    }

    public boolean isSaved() {
        return saved;
    }

    public int getColor() {
        return color;
    }

    public void setCsHighDegree(String csHighDegree) {
        this.csHighDegree = csHighDegree;
    }

    public void setCsControl(String csControl) {
        this.csControl = csControl;
    }

    public boolean isDreamSchool() {
        return dreamSchool;
    }

    public String getSchoolFee() {
        return schoolFee;
    }

    public void setCsCostT4A(String csCostT4A) {
        this.csCostT4A = csCostT4A;
    }

    public String getCsHighDegree() {
        return csHighDegree;
    }

    public void setCsCostT4P(String csCostT4P) {
        this.csCostT4P = csCostT4P;
    }

    public String getCsControl() {
        return csControl;
    }

    public void setTotalCostOfAttendance(String totalCostOfAttendance) {
        this.totalCostOfAttendance = totalCostOfAttendance;
    }

    public String getTotalCostOfAttendance() {
        return totalCostOfAttendance;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setHousingAllowance(String housingAllowance) {
        this.housingAllowance = housingAllowance;
    }

    public boolean isInCollege() {
        return inCollege;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getHousingAllowance() {
        return housingAllowance;
    }

    public boolean isShouldSendPushNotifications() {
        return shouldSendPushNotifications;
    }
}
