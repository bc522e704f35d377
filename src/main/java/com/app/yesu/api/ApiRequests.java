/*
 * Builds the pieces of requests to a JSON web service: instance fields hold endpoint paths that
 * the getters return unchanged, getServiceUrl supplies the base address from YesUApp, and the
 * remaining methods assemble request bodies. Most body builders start from the signed-in user's
 * UserID and UserToken, read from YesUApp.preferenceHelper at call time, so they carry whatever
 * session is stored when called; the login, register, forgot-password and device builders send no
 * token. Each builder makes a fresh JSONObject, and a JSONException is printed and swallowed, so
 * the object returned may lack the keys after the failing put. getSubmitTaskAnswerParams and
 * getTaskParams return serialized text instead of an object, and both answer-list builders store
 * their list as a string holding a JSON array rather than as a nested array.
 */
package com.app.yesu.api;

import com.app.yesu.YesUApp;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.model.UserDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class helps to create request params and create urls
 */
public class ApiRequests {
    /**
     * Endpoint paths, each a leading slash plus a server method name, with no host or query; the
     * base address comes separately from getServiceUrl. None is reassigned within this class, so
     * each getter returns its literal.
     */
    private String loginPath = "/Login";
    private String logoutPath = "/LogoutUser";
    private String registerPath = "/RegisterUser";
    private String prepareMapPath = "/PrepareMyMap";
    private String allStatesPath = "/GetAllStates";
    private String missionTasksPath = "/GetMissionTasks";
    private String taskAnswersWithNextStepPath = "/GetTaskAnswersWithNextStep";
    private String submitTaskStepAnswerPath = "/SubmitTaskStepAnswer";
    private String userDetailsPath = "/GetUserDetails";
    private String allSchoolsPath = "/GetAllSchools";
    private String setUserSchoolPath = "/SetUserSchool";
    private String setMultipleUserSchoolPath = "/SetMultipleUserSchool";
    private String updateUserDetailsPath = "/UpdateUserDetails";
    private String removeSchoolPath = "/RemoveSchool";
    private String myMapPath = "/GetMyMap";
    private String gettingStartedPath = "/GetGettingStarted";
    private String dictionaryPath = "/GetDictionary";
    private String forgotPasswordPath = "/ForgotPassword";
    private String documentsPath = "/GetDocuments";
    private String addEditDocumentPath = "/AddEditDocument";
    private String deleteUserDocumentPath = "/DeleteUserDocument";
    private String isDocumentUploadedPath = "/IsDocumentUploaded";
    private String updateGettingStartedPath = "/UpdateGettingStarted";
    private String addEditDocumentQuestionAnswersPath = "/AddEditDocumentQuestionAnswers";
    private String submitLicenceCodePath = "/SubmitLicenceCode";
    private String userShareAccountUrlPath = "/GetUserShareAccountURL";
    private String linkAccountPath = "/LinkAccount";
    private String addToDownloadHistoryPath = "/AddToDownloadHistory";
    private String setAccountShareDatePath = "/SetAccountShareDate";
    private String amazonS3DetailPath = "/GetAmazonS3Detail";
    private String setLicencePurchaseSuccessPath = "/SetLicencePurchaseSuccess";
    private String stateDeadlinesPath = "/GetStateDeadlines";
    private String setNotificationSettingsPath = "/SetNotificationSettings";
    private String mixpanelUserDetailsPath = "/GetMixpanelUserDetails";


    /**
     * @return request url for webservices
     */
    public String getServiceUrl() {
        // Read from the static YesUApp.serviceUrl on each call rather than cached, so a change to
        // that field is seen by the next call.
        return YesUApp.serviceUrl;
    }

    /**
     *
     * @return url for login
     */
    public String getLoginUrl() {
        return loginPath;
    }

    /**
     *
     * @return url for logout
     */
    public String getLogoutUrl() {
        return logoutPath;
    }

    /**
     *
     * @return url for register
     */
    public String getRegisterUrl() {
        return registerPath;
    }

    /**
     * @return url for prepare map
     */
    public String getPrepareMapUrl() {
        return prepareMapPath;
    }

    /**
     * @return  All states
     */
    public String getAllStatesUrl() {
        return allStatesPath;
    }

    /**
     * @return  All user details
     */
    public String getUserDetailsUrl() {
        return userDetailsPath;
    }

    /**
     * @return url
     */
    public String getMixpanelUserDetailsUrl() {
        return mixpanelUserDetailsPath;
    }

    /**
     * @return url
     */
    public String getAllSchoolsUrl() {
        return allSchoolsPath;
    }

    /**
     *Set user school
     */
    public String getSetUserSchoolUrl() {
        return setUserSchoolPath;
    }

    /**
     * Set multiple user schools
     */
    public String getSetMultipleUserSchoolUrl() {
        return setMultipleUserSchoolPath;
    }

    /**
     * Update user details
     */
    public String getUpdateUserDetailsUrl() {
        return updateUserDetailsPath;
    }

    /**
     * Update url for getting started page
     */
    public String getUpdateGettingStartedUrl() {
        return updateGettingStartedPath;
    }

    /**
     * Get amazon s3 details
     */
    public String getAmazonS3DetailUrl() {
        return amazonS3DetailPath;
    }

    /**
     * Remove user school
     */
    public String getRemoveSchoolUrl() {
        return removeSchoolPath;
    }

    /**
     * Getting started page
     */
    public String getGettingStartedUrl() {
        return gettingStartedPath;
    }

    /**
     * Dictionary data
     */
    public String getDictionaryUrl() {
        return dictionaryPath;
    }

    /**
     * Forgot password
     */
    public String getForgotPasswordUrl() {
        return forgotPasswordPath;
    }

    /**
     * Get missions tasks
     */
    public String getMissionTasksUrl() {
        return missionTasksPath;
    }

    /**
     * Submit task step answer
     */
    public String getSubmitTaskStepAnswerUrl() {
        return submitTaskStepAnswerPath;
    }

    /**
     * Get task answers with next step
     */
    public String getTaskAnswersWithNextStepUrl() {
        return taskAnswersWithNextStepPath;
    }

    /**
     * Get documents
     * @return url
     */
    public String getDocumentsUrl() {
        return documentsPath;
    }

    /**
     * Add or edit document
     */
    public String getAddEditDocumentUrl() {
        return addEditDocumentPath;
    }

    /**
     * delete document
     */
    public String getDeleteUserDocumentUrl() {
        return deleteUserDocumentPath;
    }

    /**
     * Add or edit document question answers
     */
    public String getAddEditDocumentQuestionAnswersUrl() {
        return addEditDocumentQuestionAnswersPath;
    }


    /**
     * Submit licence code
     */
    public String getSubmitLicenceCodeUrl() {
        return submitLicenceCodePath;
    }


    /**
     * Generate share link
     */
    public String getUserShareAccountUrl() {
        return userShareAccountUrlPath;
    }

    /**
     * Set licence purchase success
     */
    public String getSetLicencePurchaseSuccessUrl() {
        return setLicencePurchaseSuccessPath;
    }

    /**
     * Link account
     */
    public String getLinkAccountUrl() {
        return linkAccountPath;
    }

    /**
     * Add to download history
     */
    public String getAddToDownloadHistoryUrl() {
        return addToDownloadHistoryPath;
    }

    /**
     * Set account share date
     */
    public String getSetAccountShareDateUrl() {
        return setAccountShareDatePath;
    }

    /**
     *
     * @return state deadlines
     */
    public String getStateDeadlinesUrl() {
        return stateDeadlinesPath;
    }

    /**
     *
     * @return url for notification settings
     */
    public String getSetNotificationSettingsUrl() {
        return setNotificationSettingsPath;
    }

    /**
     * User id and token parameters
     */
    public JSONObject getApplicationDetailsParams() {
        JSONObject jsonObject = new JSONObject();

        try {
            // Appending an empty string turns the stored user id into text, so UserID is always a
            // JSON string; if getString gave null, the value sent would be the text null.
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            // The token is put as returned, without that conversion; org.json's put with a null
            // value removes the key, so a missing token leaves UserToken out of the body.
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
        } catch (JSONException e) {
            // Any JSONException is only printed; the method still returns the object with whatever
            // keys were put before the failure.
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * User parameters with other user id and app version
     */
    public JSONObject getCommonParams() {
        JSONObject jsonObject = new JSONObject();

        try {
            // OtherUserID and UserID are both filled from the same stored userId, so this body
            // names the current user twice.
            jsonObject.put("OtherUserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            // The app version is a fixed literal, not read from the package, so the value sent
            // changes only when this line is edited.
            jsonObject.put("AppVersion", "1.4.3");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     *Get my map parameters
     */
    public JSONObject getMyMapParams() {
        // Same two session keys as getApplicationDetailsParams; because a new object is made on
        // each call, a caller adding keys does not affect other requests.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Get all states parameters
     */
    public JSONObject getAllStatesParams() {
        // Same UserID and UserToken pair as getApplicationDetailsParams, with nothing specific to
        // states added.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Get all schools parameters
     */
    public JSONObject getAllSchoolsParams() {
        // Same session pair again; any school filtering lives in getSearchSchoolParams, not here.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     *Get documents parameters
     */
    public JSONObject getDocumentsParams() {
        // Session pair only; the per-document builders below add UserDocumentID or DocumentID.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     *Get getting started parameters
     */
    public JSONObject getGettingStartedParams() {
        // Session pair only, built the same way as getApplicationDetailsParams.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     *Get prepare map parameters
     */
    public JSONObject getPrepareMapParams() {
        // Session pair only, built the same way as getMyMapParams.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     *User parameters with home state
     */
    public JSONObject getHomeStateParams() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            // The stored HomeStateID int becomes a decimal string, e.g. 12 is sent as "12"; the
            // value when nothing is stored depends on preferenceHelper.getInt.
            jsonObject.put("StateID", YesUApp.preferenceHelper.getInt("HomeStateID") + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Submit mission task answer parameter
     */
    public String getSubmitTaskAnswerParams(String missionId, String taskId, String taskStepId, String stepAnswer, boolean doesRequireNextStep, String nextStepId, HashMap<String, String> stepAnswers) {
        // Unlike most builders, this one serializes at the end, so callers receive JSON text ready
        // to send rather than an object they can extend.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            jsonObject.put("TaskID", taskId);
            jsonObject.put("TaskStepID", taskStepId);
            jsonObject.put("TaskStepAnswer", stepAnswer);
            // Sent as a JSON boolean, not text, under the key spelled DoesRequiredNextStep;
            // NextStepID is put next whatever the flag's value.
            jsonObject.put("DoesRequiredNextStep", doesRequireNextStep);
            jsonObject.put("NextStepID", nextStepId);
            jsonObject.put("MissionID", missionId);
            // getAnswerArray returns text, so AnswerArray holds a string containing a JSON array,
            // escaped again when the outer object is serialized; a null stepAnswers map throws
            // NullPointerException, which the JSONException catch does not handle.
            jsonObject.put("AnswerArray", getAnswerArray(stepAnswers));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Answer array of task step answer ids and answer texts
     */
    public String getAnswerArray(HashMap<String, String> questionAnswers) {
        // Each map entry becomes one object pairing the key as TaskStepAnswerID with the value as
        // AnswerText; for {"5": "Yes"} the result is the text
        // [{"TaskStepAnswerID":"5","AnswerText":"Yes"}], and an empty map gives [].
        JSONArray jsonArray = new JSONArray();
        // HashMap keys have no defined order, so the array's element order may differ from the
        // order in which answers were added.
        Iterator<String> it = questionAnswers.keySet().iterator();
        try {
            while (it.hasNext()) {
                String key = it.next();
                // A key mapped to null yields an object with no AnswerText, since org.json drops
                // keys put with a null value.
                String value = questionAnswers.get(key);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("TaskStepAnswerID", key);
                jsonObject.put("AnswerText", value);

                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            // On a JSONException the loop stops, and the entries already added are still returned
            // as text.
            e.printStackTrace();
        }

        return jsonArray.toString();
    }

    /**
     *School parameters
     */
    public JSONObject getSchoolParams(int taskId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            // The int argument taskId is sent under SchoolID as a decimal string, e.g. 42 becomes
            // "42".
            jsonObject.put("SchoolID", taskId + "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     *Save selected school parameters
     */
    public JSONObject getSetSchoolParams(String schoolId, boolean isDefaultCollege, boolean isDeletePrevious) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            // schoolId is already a String, so the concatenation only changes a null into the text
            // null.
            jsonObject.put("SchoolID", schoolId + "");
            // IsDreamSchool is fixed to the text false, and the two booleans below are also sent
            // as the strings true or false rather than as JSON booleans.
            jsonObject.put("IsDreamSchool", "false");
            jsonObject.put("IsInCollege", isDefaultCollege + "");
            // IsDeletePrevious is the only key this builder adds beyond what getSelectSchoolParams
            // sends.
            jsonObject.put("IsDeletePrevious", isDeletePrevious + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Select school parameters
     */
    public JSONObject getSelectSchoolParams(int schoolId, boolean isDefaultCollege) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            // The int school id becomes a decimal string, matching the text form used by
            // getSetSchoolParams.
            jsonObject.put("SchoolID", schoolId + "");
            jsonObject.put("IsDreamSchool", "false");
            jsonObject.put("IsInCollege", isDefaultCollege + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Select (dream schools) parameters
     */
    public JSONObject getSelectDreamSchoolParams(int schoolId, boolean isDefaultCollege) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            jsonObject.put("SchoolID", schoolId + "");
            // Differs from getSelectSchoolParams only here: IsDreamSchool is the text true.
            jsonObject.put("IsDreamSchool", "true");
            jsonObject.put("IsInCollege", isDefaultCollege + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     *Search schools based on name of school
     */
    public JSONObject getSearchSchoolParams(int pageNumber, String searchText, int schoolType, boolean isDreamSchool) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            // SchoolType and PageNumber go as strings, while IsDreamSchool below goes as a JSON
            // boolean, so that flag has a different JSON type here than in the select-school
            // builders.
            jsonObject.put("SchoolType", schoolType + "");
            // searchText is put unchanged; a null leaves SearchText out of the body.
            jsonObject.put("SearchText", searchText);
            jsonObject.put("PageNumber", pageNumber + "");
            jsonObject.put("IsDreamSchool", isDreamSchool);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Update user parameter
     */
    public JSONObject getUpdateUserParams(String firstName, String lastName, String emailAddress, String phoneNumber, String password) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            jsonObject.put("Name", firstName);
            jsonObject.put("LastName", lastName);
            jsonObject.put("Email", emailAddress);
            jsonObject.put("PhoneNumber", phoneNumber);

            // Password is added only when CommonUtils.isEmpty reports it as not empty, so a blank
            // field sends no Password key at all.
            if(!CommonUtils.isEmpty(password)) {
                jsonObject.put("Password", password);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Update profile image
     */
    public JSONObject getProfileImageParams(String profileImageUrl) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            // Name, LastName and Email come from stored preferences, not arguments, so this update
            // resends the cached values; the preference key is lowercase email while the JSON key
            // is Email.
            jsonObject.put("Name", YesUApp.preferenceHelper.getString("Name"));
            jsonObject.put("LastName", YesUApp.preferenceHelper.getString("LastName"));
            jsonObject.put("Email", YesUApp.preferenceHelper.getString("email"));
            jsonObject.put("ProfileImageURL", profileImageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     *Update profile image, date of birth and home state
     */
    public JSONObject getUpdateProfileParams(String profileImageUrl, String dob, int homeStateId) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("ProfileImageURL", profileImageUrl);
            jsonObject.put("DateOfBirth", dob);
            // homeStateId is sent as a decimal string, e.g. 7 becomes "7"; the session pair
            // follows the profile fields.
            jsonObject.put("HomeStateID", homeStateId + "");
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Device parameters for push notification
     */
    public JSONObject getDeviceParams(String uniqueIdentifier) {
        JSONObject jsonObject = new JSONObject();

        try {
            // Carries no UserID or UserToken, only device fields and the stored deviceToken.
            jsonObject.put("DeviceUniqueIdentifier", uniqueIdentifier);
            jsonObject.put("DeviceToken", YesUApp.preferenceHelper.getString("deviceToken"));
            // DeviceType is the fixed text 2, the same literal the login and register builders
            // send.
            jsonObject.put("DeviceType", "2");
            // getDisplayName() with no arguments gives the long standard-time name of the default
            // zone in the default locale, not a zone ID, so the text can vary with the device
            // language.
            jsonObject.put("DeviceTimeZone", TimeZone.getDefault().getDisplayName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     *Sender secret parameter
     */
    public JSONObject getSenderSecretParams(String senderSecret) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            // senderSecret is placed as given, alongside the session pair.
            jsonObject.put("SenderSecret", senderSecret);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     *Login parameter (username and password)
     */
    public JSONObject getLoginParams(String email, String password, String uniqueIdentifier) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Credentials go with device fields and no session pair; DeviceToken is whatever is
            // stored under deviceToken at call time.
            jsonObject.put("Email", email);
            jsonObject.put("Password", password);
            jsonObject.put("DeviceToken", YesUApp.preferenceHelper.getString("deviceToken"));
            jsonObject.put("DeviceUniqueIdentifier", uniqueIdentifier);
            jsonObject.put("DeviceType", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     *Register parameter(new user register)
     */
    public JSONObject getRegisterParams(String firstName, String lastName, String email, String password, String phoneNumber, String roleId, String uniqueIdentifier) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Email", email);
            jsonObject.put("Name", firstName);
            jsonObject.put("LastName", lastName);
            jsonObject.put("Password", password);
            // The phone key is spelled Phonenumber here, while getUpdateUserParams uses
            // PhoneNumber; each builder's keys are sent exactly as written.
            jsonObject.put("Phonenumber", phoneNumber);
            // roleId is put as the given string, with no conversion.
            jsonObject.put("RoleID", roleId);
            jsonObject.put("DeviceToken", YesUApp.preferenceHelper.getString("deviceToken"));
            jsonObject.put("DeviceUniqueIdentifier", uniqueIdentifier);
            jsonObject.put("DeviceType", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     *Forgot password parameter
     */
    public JSONObject getForgotPasswordParams(String email) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only the email is sent, with no session or device fields.
            jsonObject.put("Email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     *Mission task parameter
     */
    public String getTaskParams(int missionId) {
        // Returns serialized text, like getSubmitTaskAnswerParams; the int parameter missionId is
        // written under TaskID as a JSON number, not a string.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            jsonObject.put("TaskID", missionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * User document parameters
     */
    public JSONObject getUserDocumentParams(String documentId) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            // documentId is put as given under UserDocumentID, next to the session pair.
            jsonObject.put("UserDocumentID", documentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Mission parameter
     */
    public JSONObject getMissionParams(int missionId) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            // missionId is put as a JSON number, unlike the string conversion used for SchoolID
            // and StateID.
            jsonObject.put("MissionID", missionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     *Submit documents step and also update document in edit mode
     */
    public JSONObject getDocumentAnswersParams(ArrayList<UserDocument> uploadedDocuments) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));

            // One object per document, in list order; an empty list gives the text [], and a null
            // list throws NullPointerException at size(), which the JSONException catch does not
            // handle.
            JSONArray jsonArray = new JSONArray();

            for(int i = 0; i < uploadedDocuments.size(); i++) {
                JSONObject jsonObjectOption = new JSONObject();

                UserDocument document = uploadedDocuments.get(i);
                // Each value is put as the UserDocument getter returns it, with no conversion
                // here.
                jsonObjectOption.put("UserDocumentID", document.getRecordId());
                jsonObjectOption.put("DocumentID", document.getDocumentId());
                jsonObjectOption.put("Data", document.getData());
                jsonObjectOption.put("PageNumber", document.getPageNumber());
                jsonObjectOption.put("DocumentQuestionID", document.getDocumentQuestionId());

                jsonArray.put(jsonObjectOption);
            }

            // The empty-string prefix and toString make AnswerArray a string containing the JSON
            // array, the same shape getAnswerArray produces for task answers, rather than a nested
            // array.
            jsonObject.put("AnswerArray", "" + jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     *Document parameters, sending the url when type is "1" and the data otherwise
     */
    public JSONObject getDocumentParams(UserDocument document, String type) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            jsonObject.put("UserDocumentID", document.getRecordId());
            jsonObject.put("DocumentID", document.getDocumentId());
            // Only a type equal to 1, ignoring case, sends URL; any other value, such as 2, sends
            // Data instead, and a null type throws NullPointerException, which is not caught here.
            if (type.equalsIgnoreCase("1")) {
                jsonObject.put("URL", document.getUrl());
            } else {
                jsonObject.put("Data", document.getData());
            }
            // PageNumber is put in both branches, after the URL or Data key.
            jsonObject.put("PageNumber", document.getPageNumber());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     *School id parameter
     */
    public JSONObject getSchoolIdParams(String schoolId) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            // Unlike getSchoolParams, schoolId is already a String and is put without conversion.
            jsonObject.put("SchoolID", schoolId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     *Submit licence code parameter
     */
    public JSONObject getLicenceCodeParams(String licenceCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            // The licence code is sent as given, with the session pair.
            jsonObject.put("LicenceCode", licenceCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     *Update notification parameter(push notifications and sms)
     */
    public JSONObject getNotificationSettingsParams(String notificationCategory, boolean shouldSendPushNotification, boolean shouldSendSMS, String schoolId) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            jsonObject.put("NotificationCategory", notificationCategory);
            // Both flags are JSON booleans, and SchoolID is put as given, so passing null leaves
            // that key out of the body.
            jsonObject.put("ShouldSendPushNotifications", shouldSendPushNotification);
            jsonObject.put("ShouldSendSMSMessages", shouldSendSMS);
            jsonObject.put("SchoolID", schoolId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
