/*
 * Holds a user's notification preference for one category: whether push notifications and SMS
 * messages should be sent, plus the setting's id. fromJson reads all four values from fixed JSON
 * keys.
 */
package com.app.yesu.model;

import org.json.JSONObject;

public class UserNotificationSetting {
    boolean sendPushNotifications;
    boolean sendSmsMessages;
    String category;
    String settingId;

    /**
     * optBoolean makes a channel false when its key is absent or holds anything other than a
     * boolean or the text "true" or "false", and a string "TRUE" still enables it. Category and id
     * become empty strings when missing.
     */
    public static UserNotificationSetting fromJson(JSONObject jsonObject) {
        UserNotificationSetting userNotificationSetting = new UserNotificationSetting();
        userNotificationSetting.setSendPushNotifications(jsonObject.optBoolean("ShouldSendPushNotifications"));
        userNotificationSetting.setSendSmsMessages(jsonObject.optBoolean("ShouldSendSMSMessages"));
        userNotificationSetting.setCategory(jsonObject.optString("NotificationCategory"));
        userNotificationSetting.setSettingId(jsonObject.optString("UserNotificationSettingID"));
        return userNotificationSetting;
    }

    public void setSettingId(String settingId) {
        this.settingId = settingId;
    }

    public void setSendPushNotifications(boolean sendPushNotifications) {
        this.sendPushNotifications = sendPushNotifications;
    }

    public boolean isSendPushNotifications() {
        return sendPushNotifications;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSendSmsMessages(boolean sendSmsMessages) {
        this.sendSmsMessages = sendSmsMessages;
    }

}
