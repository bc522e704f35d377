/*
 * Builds the home screen: a banner pager that advances on a timer, and a card pointing to the next
 * getting-started step, both refreshed from the server. Attaching sends the dictionary and
 * user-details requests. Each resume sends user details again, sends the license-purchase report
 * when the per-user flag is set, and fetches the analytics profile. Requests with codes 1 to 3
 * share one processor: parsing in processResponse writes into YesUApp lists and preferences, then
 * onResponse acts on the result and chains a successful user-details reply into the
 * getting-started request. resolveLeftStep reads stored progress and calls showLeftStep, which
 * relies on setupViews having bound the views.
 */
package com.app.yesu.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.adapter.BannerPagerAdapter;
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.FragmentMissions;
import com.app.yesu.missions.gettingstarted.FragmentGettingStarted;
import com.app.yesu.missions.gettingstarted.familyinfo.FragmentOverviewFamilyInfo;
import com.app.yesu.model.DictionaryTerm;
import com.app.yesu.model.Mission;
import com.app.yesu.model.SchoolInfo;
import com.app.yesu.model.StudentSurvey;
import com.app.yesu.model.Task;
import com.app.yesu.model.UserNotificationSetting;
import com.app.yesu.ui.ViewPagerCustomDuration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHome extends Fragment implements View.OnClickListener {
    /**
     * Step chosen by resolveLeftStep and passed to openTask when the card is tapped; 0 means the
     * start button is shown instead of the card.
     */
    int currentLeftStep = 0;
    String currentLeftStepName = "";
    /**
     * Task parsed from the user-details response. It is shown for step 6 and passed with the step
     * to openTask, and is null when the response has none or it fails to parse.
     */
    Task task = null;
    ViewPagerCustomDuration pager;
    BannerPagerAdapter bannerAdapter;
    /**
     * At most one timer runs: setupViews cancels any earlier one, and onDestroyView cancels and
     * clears it.
     */
    Timer slideTimer;
    // in milliseconds
    private static int slideIntervalMs = 12000;
    private LinearLayout leftStepLayout = null;
    private LinearLayout startLayout = null;
    private TextView deadlineText = null;
    private TextView fsaIdText = null;
    private TextView leftStepText = null;
    private TextView leftStepNumberText = null;
    private ImageView startImage = null;
    private RelativeLayout deadlineLayout = null;
    private ImageView nextImage = null;
    private ImageView arrowImage = null;
    /**
     * Request codes routed through responseHandler; the license and analytics requests use their
     * own processors with codes 100 and 300.
     */
    private int USER_DETAILS_REQUEST = 1;
    private int GETTING_STARTED_REQUEST = 2;
    private int DICTIONARY_REQUEST = 3;
    /**
     * Refilled on each successful dictionary parse and handed to YesUApp only in onResponse.
     */
    private ArrayList<DictionaryTerm> dictionaries = new ArrayList<DictionaryTerm>();
    /**
     * Set by parseUserDetails and read in onResponse; an empty value skips the profile update.
     */
    private String profileImageUrl = "";
    /**
     * Shared by the dictionary, user-details and getting-started requests, which are told apart by
     * request code. processResponse parses the response; onResponse reacts to the result.
     */
    private ResponseProcessor responseHandler = new ResponseProcessor() {

        @Override
        public NetworkResponse processResponse(NetworkResponse response) {
            // A response that is already a failure passes through unparsed, so onResponse sees
            // that failure.
            NetworkResponse networkResponse = response;
            if (response.getRequestCode() == USER_DETAILS_REQUEST) {
                if (response.isSuccess()) {
                    networkResponse = parseUserDetails(response);
                }
            } else if (response.getRequestCode() == GETTING_STARTED_REQUEST) {
                if (response.isSuccess()) {
                    networkResponse = parseGettingStartedDetails(response);
                }
            } else if (response.getRequestCode() == DICTIONARY_REQUEST) {
                if (response.isSuccess()) {
                    networkResponse = parseDictionaries(response);
                }
            } else {
                // An unknown request code returns null, which onResponse treats as a
                // failure.
                networkResponse = null;
            }
            return networkResponse;

        }

        @Override
        public void onResponse(NetworkResponse response) {
            // Any failure, including null from an unknown code, closes the progress dialog. An
            // error is shown only when the display message is non-empty, and the user-details and
            // getting-started parsers set no message when the result string is missing.
            if (response == null || !response.isSuccess()) {
                CommonUtils.dismissProgressDialog();
                if (response != null && !CommonUtils.isEmpty(response.getDispMessage())) {
                    CommonUtils.showErrorOrLogout(response.getDispMessage(), getActivity());
                }

            } else if (response != null && response.isSuccess()) {
                if (response.getRequestCode() == USER_DETAILS_REQUEST) {

                    // Recomputes the step card now that survey data and the task have been
                    // refreshed.
                    resolveLeftStep();

                    // The casts assume the host is HomeFragmentActivity; any exception here is
                    // printed and the chain still continues.
                    try {
                        if (!CommonUtils.isEmpty(profileImageUrl)) {
                            ((HomeFragmentActivity) getActivity()).showProfileText(profileImageUrl);
                        }
                        ((HomeFragmentActivity) getActivity()).refreshDeadlineCount();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Getting started is requested only after user details succeed, and its
                    // successful reply is what closes the progress dialog.
                    requestGettingStarted();
                } else if (response.getRequestCode() == GETTING_STARTED_REQUEST) {
                    CommonUtils.dismissProgressDialog();
                } else if (response.getRequestCode() == DICTIONARY_REQUEST) {
                    YesUApp.setDictionaryTerms(dictionaries);
                }
            }
        }

        private NetworkResponse parseDictionaries(
                NetworkResponse response) {
            NetworkResponse answer = null;
            if (response != null && response.getResultString() != null) {
                try {
                    // Expects GetDictionaryResult holding resultStatus and getDictionariesResult;
                    // a missing key throws and lands in the catch.
                    JSONObject mainObject = new JSONObject(response.getResultString()).getJSONObject("GetDictionaryResult");
                    JSONObject resultStatus = mainObject.getJSONObject("resultStatus");
                    int status = resultStatus.optInt("Status");

                    // Status 1 is success; any other value turns StatusMessage into the display
                    // message.
                    if (status == 1) {
                        JSONArray dataArray = mainObject.getJSONArray("getDictionariesResult");
                        dictionaries.clear();
                        for (int j = 0; j < dataArray.length(); j++) {
                            DictionaryTerm dictionary = DictionaryTerm.fromJson(dataArray.getJSONObject(j));
                            // Only terms of type "1" or "5" are kept; for example, an array with
                            // types 1, 2 and 5 leaves two terms.
                            if (dictionary.getType().equalsIgnoreCase("1") || dictionary.getType().equalsIgnoreCase("5")) {
                                dictionaries.add(dictionary);
                            }
                        }
                        answer = response;
                        answer.setSuccess(true);

                    } else {
                        answer = response;
                        answer.setDispMessage(resultStatus.optString("StatusMessage"));
                        answer.setSuccess(false);
                    }

                } catch (JSONException e) {
                    // No new display message is set here, so the failure is not reported to the
                    // user.
                    answer = response;
                    e.printStackTrace();
                    answer.setSuccess(false);
                }
            } else {
                // A missing result string becomes a fresh failed response carrying the
                // connection-problem message.
                answer = new NetworkResponse();
                answer.setSuccess(false);
                answer.setDispMessage(getResources().getString(R.string.problem_in_connection));
            }
            return answer;
        }

        private NetworkResponse parseUserDetails(
                NetworkResponse response) {
            NetworkResponse answer = null;
            if (response != null && response.getResultString() != null) {
                try {
                    JSONObject mainObject = new JSONObject(response.getResultString()).getJSONObject("GetUserDetailsResult");
                    JSONObject resultStatus = mainObject.getJSONObject("resultStatus");
                    int status = resultStatus.optInt("Status");

                    if (status == 1) {

                        JSONArray myMissions = mainObject.getJSONArray("getUserMissionResult");

                        // YesUApp.missions is rebuilt: the getting-started mission first, then the
                        // server missions in array order. It is reordered only when the server
                        // returned at least one mission.
                        YesUApp.missions.clear();
                        FragmentMissions.addGettingStartedMission();
                        if (myMissions != null && myMissions.length() > 0) {
                            for (int j = 0; j < myMissions.length(); j++) {
                                Mission mission = Mission.fromJson(myMissions.getJSONObject(j));
                                YesUApp.missions.add(mission);
                            }

                            FragmentMissions.reorderMissions();
                        }
                        // The task is cleared first, so a response without getTaskResult, or one
                        // whose task fails to parse, leaves null and step 6 falls back to the
                        // start button.
                        JSONObject jsonUser = mainObject.getJSONObject("getUserResult");
                        try {
                            task = null;
                            if (jsonUser.has("getTaskResult")) {
                                if (!CommonUtils.isEmpty(jsonUser.getJSONObject("getTaskResult"))) {
                                    task = Task.fromJson(jsonUser.getJSONObject("getTaskResult"));
                                }
                            }
                        } catch (Exception e) {
                            task = null;
                        }
                        // optString yields an empty string when the key is absent, which skips the
                        // profile update in onResponse.
                        profileImageUrl = jsonUser.optString("ProfileImageURL");

                        String isLicensePurchased = jsonUser.optString("IsLicencePurchased");
                        String licenceCode = jsonUser.optString("LicenseCode");

                        // The stored phone number is set as the analytics people property $phone
                        // on every successful parse.
                        YesUApp.mixpanel.getPeople().set("$phone", YesUApp.preferenceHelper.getString("phoneNumber"));
                        if (!CommonUtils.isEmpty(licenceCode)) {
                            EventTracker.setUserProperty("License code ", licenceCode);
                        }
                        // Stored as received, or as an empty string when absent.
                        if (CommonUtils.isEmpty(isLicensePurchased)) {
                            YesUApp.preferenceHelper.putString("isLicensePurchase", "");
                        } else {
                            YesUApp.preferenceHelper.putString("isLicensePurchase", isLicensePurchased);
                        }


                        // A missing getStateResult or GetLinkedUserResult throws and fails the
                        // whole parse; the missions and other values already written above stay in
                        // place.
                        JSONObject stateResult = jsonUser.getJSONObject("getStateResult");
                        YesUApp.preferenceHelper.putBoolean("DoesAllowStateAid", stateResult.optBoolean("DoesAllowStateAid"));
                        YesUApp.preferenceHelper.putBoolean("DoesAllowUndocumentedStudents", stateResult.optBoolean("DoesAllowUndocumentedStudents"));
                        YesUApp.preferenceHelper.putInt("HomeStateID", jsonUser.optInt("HomeStateID"));
                        YesUApp.preferenceHelper.putString("LicenseCodeID", jsonUser.optString("LicenseCodeID"));

                        // Linked-user fields are stored under the linked* keys, as empty strings
                        // when absent.
                        JSONObject linkedResult = jsonUser.getJSONObject("GetLinkedUserResult");
                        String linkEmail = linkedResult.optString("Email");
                        String linkName = linkedResult.optString("Name");
                        String linkLastName = linkedResult.optString("LastName");
                        String linkRoleID = linkedResult.optString("RoleID");
                        String linkUserId = linkedResult.optString("UserID");
                        YesUApp.preferenceHelper.putString("linkedUserId", linkUserId);
                        YesUApp.preferenceHelper.putString("linkedRoleId", linkRoleID);
                        YesUApp.preferenceHelper.putString("linkedName", linkName);
                        YesUApp.preferenceHelper.putString("linkedLastName", linkLastName);
                        YesUApp.preferenceHelper.putString("linkedEmail", linkEmail);

                        JSONObject userGettingStarted = mainObject.getJSONObject("getUserGettingStartedResult");
                        if (userGettingStarted != null) {
                            // Each parser writes its section into YesUApp.dataService; values such
                            // as the military-video flag are read back in resolveLeftStep.
                            StudentSurvey.parseFinancialAid(userGettingStarted, YesUApp.dataService);
                            StudentSurvey.parseImmigrationAndSocial(userGettingStarted, YesUApp.dataService);
                            StudentSurvey.parseMilitary(userGettingStarted, YesUApp.dataService);
                            StudentSurvey.parseGsVideos(userGettingStarted, YesUApp.dataService);
                            StudentSurvey.parseSchoolStatus(userGettingStarted, YesUApp.dataService);
                        }


                        JSONArray userSchools = mainObject.getJSONArray("getUserSchoolResult");
                        // The list is cleared before the refill, so an empty array leaves no
                        // schools; each entry also supplies its nested getSchoolResult.
                        YesUApp.userSchools.clear();
                        if (userSchools != null && userSchools.length() > 0) {
                            JSONObject school;
                            for (int j = 0; j < userSchools.length(); j++) {
                                school = userSchools.getJSONObject(j);
                                SchoolInfo schoolInfo = SchoolInfo.fromJson(school, school.getJSONObject("getSchoolResult"));
                                YesUApp.userSchools.add(schoolInfo);
                            }
                        }


                        JSONArray userNotifSetting = mainObject.getJSONArray("getUserNotificationSettingResult");
                        YesUApp.notificationSettings.clear();

                        // Defaults to on. Each category "4" setting overwrites it with its push
                        // flag, so the last one wins; for example, a single category 4 entry with
                        // push off stores false.
                        YesUApp.preferenceHelper.putBoolean("isTaskSoundOn", true);
                        if (userNotifSetting != null && userNotifSetting.length() > 0) {
                            for (int j = 0; j < userNotifSetting.length(); j++) {
                                UserNotificationSetting setting = UserNotificationSetting.fromJson(userNotifSetting.getJSONObject(j));
                                YesUApp.notificationSettings.add(setting);
                                if (setting.getCategory().equalsIgnoreCase("4")) {
                                    YesUApp.preferenceHelper.putBoolean("isTaskSoundOn", setting.isSendPushNotifications());
                                }
                            }
                        }


                        // Success returns the same response object, now marked successful.
                        answer = response;
                        answer.setSuccess(true);

                    } else {
                        answer = response;
                        answer.setDispMessage(resultStatus.optString("StatusMessage"));
                        answer.setSuccess(false);
                    }

                } catch (JSONException e) {
                    // Uses the fixed message Json Exception, which onResponse displays.
                    answer = response;
                    e.printStackTrace();
                    answer.setDispMessage("Json Exception");
                    answer.setSuccess(false);
                }
            } else {
                answer = new NetworkResponse();
                answer.setSuccess(false);
            }

            return answer;
        }

        private NetworkResponse parseGettingStartedDetails(NetworkResponse response) {
            NetworkResponse answer = null;
            if (response != null && response.getResultString() != null) {
                try {
                    // Only the first element of gettingStartedResult is read; an empty array still
                    // counts as success and leaves the stored URLs unchanged.
                    JSONObject mainObject = new JSONObject(response.getResultString()).getJSONObject("GetGettingStartedResult");
                    JSONObject resultStatus = mainObject.getJSONObject("resultStatus");
                    int status = resultStatus.optInt("Status");

                    if (status == 1) {
                        JSONArray joDetail = mainObject.getJSONArray("gettingStartedResult");
                        if (joDetail != null && joDetail.length() > 0) {
                            JSONObject gettingStartedObject = joDetail.getJSONObject(0);

                            YesUApp.preferenceHelper.putString("Video1URL", gettingStartedObject.optString("Video1URL"));
                            YesUApp.preferenceHelper.putString("Video2URL", gettingStartedObject.optString("Video2URL"));
                            YesUApp.preferenceHelper.putString("Video3URL", gettingStartedObject.optString("Video3URL"));
                            YesUApp.preferenceHelper.putString("Video4URL", gettingStartedObject.optString("Video4URL"));
                            YesUApp.preferenceHelper.putString("Video5URL", gettingStartedObject.optString("Video5URL"));
                            // Keys Video6URL to Video8URL hold the two military videos and the
                            // transfer video under sequential names.
                            YesUApp.preferenceHelper.putString("Video6URL", gettingStartedObject.optString("EligibleForMilitaryVideoURL"));
                            YesUApp.preferenceHelper.putString("Video7URL", gettingStartedObject.optString("NotEligibleForMilitaryVideoURL"));
                            YesUApp.preferenceHelper.putString("Video8URL", gettingStartedObject.optString("EligibleToTransferVideoURL"));

                        }

                        answer = response;
                        answer.setSuccess(true);

                    } else {
                        answer = response;
                        answer.setDispMessage(resultStatus.optString("StatusMessage"));
                        answer.setSuccess(false);
                    }
                } catch (JSONException e) {
                    answer = response;
                    e.printStackTrace();
                    answer.setDispMessage("Json Exception");
                    answer.setSuccess(false);
                }
            } else {
                answer = new NetworkResponse();
                answer.setSuccess(false);
            }

            return answer;
        }
    };

    /**
     * Parses the reply for requestLicensePurchase; the purchase is tracked only on status 1.
     */
    private NetworkResponse handleLicensePurchaseResponse(
            NetworkResponse response) {
        NetworkResponse answer = null;
        if (response != null && response.getResultString() != null) {
            try {
                JSONObject licensePurchase = new JSONObject(response.getResultString()).getJSONObject("SetLicencePurchaseSuccessResult");
                JSONObject resultStatus = licensePurchase.getJSONObject("resultStatus");
                int status = resultStatus.optInt("Status");

                if (status == 1) {
                    answer = response;
                    answer.setSuccess(true);
                    EventTracker.trackPurchase();
                } else {
                    answer = response;
                    answer.setDispMessage(resultStatus.optString("StatusMessage"));
                    answer.setSuccess(false);
                }

            } catch (JSONException e) {
                answer = response;
                e.printStackTrace();
                answer.setDispMessage("Problem with inapppurchase");
                answer.setSuccess(false);
            }
        } else {
            answer = new NetworkResponse();
            answer.setSuccess(false);
            answer.setDispMessage(getResources().getString(R.string.problem_in_connection));
        }
        return answer;
    }

    /**
     * Sends the dictionary request with an empty body and no progress UI; the result reaches
     * YesUApp through responseHandler.
     */
    private void requestDictionaries() {
        ApiTask task = new ApiTask(getActivity());
        task.setResponseProcessor(responseHandler);
        task.setShowProgress(false);

        ApiRequests requests = new ApiRequests();
        task.setRequestBody("");

        task.execute(requests.getServiceUrl() + requests.getDictionaryUrl(),
                String.valueOf(DICTIONARY_REQUEST));
    }

    /**
     * Switches between the step card and the start button. Step 0 or a blank name shows the start
     * button; for example, (4, "Financial Literacy") shows that name with the number 4.
     */
    private void showLeftStep(int step, String name) {
        try {
            if (step == 0 || name.trim().length() == 0) {
                leftStepLayout.setVisibility(View.GONE);
                startLayout.setVisibility(View.VISIBLE);
            } else {
                leftStepLayout.setVisibility(View.VISIBLE);
                startLayout.setVisibility(View.GONE);
                // Step 6 ignores the name and shows the parsed task's name and updated order; with
                // no task, the start button shows instead.
                if (step == 6) {
                    leftStepText.setText("");
                    leftStepNumberText.setText("");
if(task == null){
    leftStepLayout.setVisibility(View.GONE);
    startLayout.setVisibility(View.VISIBLE);
}else{
    leftStepText.setText(task.getName());
    leftStepNumberText.setText("" + task.getUpdatedOrder());
}

                } else {
                    leftStepText.setText(name + "");
                    leftStepNumberText.setText(step + "");
                }
            }

        } catch (Exception e) {
            // A null name or unbound views throw here, and the exception is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Reads GetMixpanelUserDetailsResult for requestMixpanelUser and copies every key of
     * getMixpanelUserResult into an analytics user property, using the value's string form.
     */
    private NetworkResponse parseMixpanelUser(NetworkResponse response) {
        NetworkResponse answer = null;
        if (response != null && response.getResultString() != null) {
            try {
                JSONObject mixpanel = new JSONObject(response.getResultString()).getJSONObject("GetMixpanelUserDetailsResult");
                JSONObject resultStatus = mixpanel.getJSONObject("resultStatus");
                int status = resultStatus.optInt("Status");

                if (status == 1) {
                    JSONObject mixpanelResult = mixpanel.getJSONObject("getMixpanelUserResult");
                    Iterator<String> iterator = mixpanelResult.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        try {
                            // A value that cannot be read skips only that key.
                            EventTracker.setUserProperty(key, String.valueOf(mixpanelResult.get(key)));
                        } catch (JSONException e) {
                        }
                    }
                    answer = response;
                    answer.setSuccess(true);
                } else {
                    answer = response;
                    answer.setDispMessage(resultStatus.optString("StatusMessage"));
                    answer.setSuccess(false);
                }
            } catch (JSONException e) {
                answer = response;
                e.printStackTrace();
                answer.setDispMessage("Problem with inapppurchase");
                answer.setSuccess(false);
            }
        } else {
            answer = new NetworkResponse();
            answer.setSuccess(false);
            answer.setDispMessage(getResources().getString(R.string.problem_in_connection));
        }
        return answer;
    }

    /**
     * Binds the home views. On the first visit it opens the overlay instead of starting the
     * banner, so pager and the timer stay unset; the step views are bound in both cases.
     */
    private void setupViews() {
        View mainView = getView();
        if (YesUApp.preferenceHelper.getBoolean("isFirstTimeHome")) {
            CommonUtils.dismissProgressDialog();
            FragmentHomeOverlay overlay = new FragmentHomeOverlay();
            ((HomeFragmentActivity) getActivity()).showFragment(overlay, true, String.valueOf(10));
        } else {

            bannerAdapter = new BannerPagerAdapter(getActivity());
            pager = (ViewPagerCustomDuration) mainView.findViewById(R.id.pager);

            pager.setAdapter(bannerAdapter);
            // swallow touches so the banner only moves with the timer
            pager.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }

            });
            // Cancelling first keeps a repeated setupViews from leaving two timers advancing the
            // pager.
            if (slideTimer != null) {
                slideTimer.cancel();
            }
            slideTimer = new Timer();
            // The first advance comes after 12000 ms and then every 12000 ms on the timer's own
            // thread; pager changes are posted to the main thread.
            slideTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    try {
                        // getActivity() is null once the fragment is detached. The exception is
                        // swallowed; the timer is cancelled in onDestroyView.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Wraps to the first item when the current item is
                                    // Integer.MAX_VALUE - 1; otherwise it advances by one, for
                                    // example from item 3 to item 4.
                                    if (pager.getCurrentItem() == Integer.MAX_VALUE - 1) {
                                        pager.setCurrentItem(0);
                                    } else {
                                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }, slideIntervalMs, slideIntervalMs);
        }
        leftStepLayout = (LinearLayout) mainView.findViewById(R.id.linLeftStep);
        startLayout = (LinearLayout) mainView.findViewById(R.id.linStart);

        startImage = (ImageView) mainView.findViewById(R.id.imgStart);
        startImage.setOnClickListener(this);
        leftStepLayout.setOnClickListener(this);

        deadlineLayout = (RelativeLayout) mainView.findViewById(R.id.relNextDeadlineLayout);
        deadlineText = (TextView) mainView.findViewById(R.id.txtDeadline);
        fsaIdText = (TextView) mainView.findViewById(R.id.txtFsaId);
        leftStepText = (TextView) mainView.findViewById(R.id.txtLeftStep);
        leftStepNumberText = (TextView) mainView.findViewById(R.id.txtLeftStepNumber);
        nextImage = (ImageView) mainView.findViewById(R.id.imgNext);

        CommonUtils.logError("Home", " Callleds");

    }

    /**
     * Fetches analytics user properties with code 300; all the work happens in processResponse,
     * and onResponse does nothing.
     */
    private void requestMixpanelUser() {
        ApiTask task = new ApiTask(getActivity());
        task.setResponseProcessor(new ResponseProcessor() {
            @Override
            public NetworkResponse processResponse(NetworkResponse response) {
                NetworkResponse answer = response;

                if (response.getRequestCode() == 300) {
                    if (response.isSuccess()) {
                        answer = parseMixpanelUser(response);
                    }
                }
                return answer;
            }

            @Override
            public void onResponse(NetworkResponse response) {
            }
        });
        task.setShowProgress(false);

        ApiRequests requests = new ApiRequests();
        task.setRequestBody(requests.getCommonParams().toString());
        task.execute(requests.getServiceUrl() + requests.getMixpanelUserDetailsUrl(), String.valueOf(300));
    }

    /**
     * Reports a completed license purchase with code 100, sending the map params as the body.
     */
    private void requestLicensePurchase() {
        ApiTask task = new ApiTask(getActivity());
        task.setResponseProcessor(new ResponseProcessor() {

            @Override
            public NetworkResponse processResponse(NetworkResponse response) {
                NetworkResponse answer = response;
                if (response.getRequestCode() == 100) {
                    if (response.isSuccess()) {
                        answer = handleLicensePurchaseResponse(response);
                    }
                }
                return answer;
            }

            @Override
            public void onResponse(NetworkResponse response) {
                // On success, stores isLicensePurchase as "true" and sets the per-user flag keyed
                // by the user id to false, so onResume stops resending the report.
                if (response != null && response.isSuccess()) {
                    if (response.getRequestCode() == 100) {
                        CommonUtils.dismissProgressDialog();
                        YesUApp.preferenceHelper.putString("isLicensePurchase", "true");
                        YesUApp.preferenceHelper.putBoolean(String.valueOf(YesUApp.preferenceHelper.getString("userId")), false);
                    }
                }
            }
        });
        task.setShowProgress(false);

        ApiRequests requests = new ApiRequests();
        task.setRequestBody(requests.getMyMapParams().toString());
        task.execute(requests.getServiceUrl() + requests.getSetLicencePurchaseSuccessUrl(), String.valueOf(100));
    }

    /**
     * User-details request on the shared processor; on success, onResponse chains
     * requestGettingStarted.
     */
    private void requestUserDetails() {
        ApiTask task = new ApiTask(getActivity());
        task.setResponseProcessor(responseHandler);
        task.setShowProgress(false);

        ApiRequests requests = new ApiRequests();
        task.setRequestBody(requests.getCommonParams().toString());
        task.execute(requests.getServiceUrl() + requests.getUserDetailsUrl(),
                String.valueOf(USER_DETAILS_REQUEST));
    }

    private void requestGettingStarted() {

        ApiTask task = new ApiTask(getActivity());
        task.setResponseProcessor(responseHandler);
        task.setShowProgress(false);

        ApiRequests requests = new ApiRequests();
        task.setRequestBody(requests.getGettingStartedParams().toString());
        task.execute(requests.getServiceUrl() + requests.getGettingStartedUrl(),
                String.valueOf(GETTING_STARTED_REQUEST));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The fragment's view exists by now, so setupViews can look up views through getView.
        super.onActivityCreated(savedInstanceState);

        setupViews();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        CommonUtils.getAndroidId(getActivity());
        // Both requests go out on attach, and user details are requested again in onResume.
        requestDictionaries();
        requestUserDetails();
    }

    @Override
    public void onClick(View v) {
        // The card opens the step chosen by resolveLeftStep with the parsed task; the start button
        // opens the missions screen.
        switch (v.getId()) {
            case R.id.linLeftStep:
                ((HomeFragmentActivity) getActivity()).openTask(currentLeftStep, task);
                break;
            case R.id.imgStart:
                Intent intent = new Intent(getActivity(), MissionsFragmentActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume refreshes user details and redraws the card from stored progress before the
        // reply arrives; a successful reply redraws it again.
        requestUserDetails();

        resolveLeftStep();
        // String.valueOf turns a missing id into the key "null". A true flag under that key
        // triggers the purchase report, which clears the flag on success.
        String userId = String.valueOf(YesUApp.preferenceHelper.getString("userId"));
        if (YesUApp.preferenceHelper.getBoolean(userId)) {
            requestLicensePurchase();
        }

        requestMixpanelUser();

    }

    /**
     * Picks the next getting-started step from stored progress. With a basic-info status of 3, it
     * walks the later sections in order and takes the first whose status is 1 or 2. A status of 1
     * hides the card (step 0), and any other value points at step 1. With a family stage the steps
     * run 2 to 6; without one they are 2, 3 and 6, so Choose Schools is step 5 or step 3. For
     * example, a family stage with basic 3, personal 0 and family progress 2 gives step 3, Family
     * Info.
     */
    private void resolveLeftStep() {

        if (FragmentGettingStarted.hasFamilyStage()) {

            if (FragmentGettingStarted.getBasicInfoStatus() == 3) {

                if (FragmentGettingStarted.getPersonalInfoStatus() == 1 || FragmentGettingStarted.getPersonalInfoStatus() == 2) {

                    currentLeftStep = 2;
                    currentLeftStepName = "Personal Info";
                    showLeftStep(currentLeftStep, currentLeftStepName);
                } else if (FragmentOverviewFamilyInfo.getProgressState() == 1 || FragmentOverviewFamilyInfo.getProgressState() == 2) {

                    currentLeftStep = 3;
                    currentLeftStepName = "Family Info";
                    showLeftStep(currentLeftStep, currentLeftStepName);


                } else if (FragmentGettingStarted.getFinancialStatus() == 1 || FragmentGettingStarted.getFinancialStatus() == 2) {

                    currentLeftStep = 4;
                    currentLeftStepName = "Financial Literacy";
                    showLeftStep(currentLeftStep, currentLeftStepName);


                } else if (FragmentGettingStarted.getSchoolStatus() == 1 || FragmentGettingStarted.getSchoolStatus() == 2) {

                    // A military-video or transfer flag of 1 skips school choice and goes straight
                    // to step 6.
                    if (YesUApp.dataService.getViewedEligibleMilitaryVideo() == 1 || YesUApp.dataService.getParentOnActiveDutyOrTransferDone() == 1) {

                        currentLeftStep = 6;
                        currentLeftStepName = "Federal Aid and Other";
                        showLeftStep(currentLeftStep, currentLeftStepName);
                    } else {
                        currentLeftStep = 5;
                        currentLeftStepName = "Choose Schools";
                        showLeftStep(currentLeftStep, currentLeftStepName);
                    }

                } else {

                    // When no section is at 1 or 2, the card falls through to step 6, which shows
                    // the server task.
                    currentLeftStep = 6;
                    currentLeftStepName = "Federal Aid and Other";
                    showLeftStep(currentLeftStep, currentLeftStepName);
                }

            } else if (FragmentGettingStarted.getBasicInfoStatus() == 1) {

                currentLeftStep = 0;
                currentLeftStepName = "";
                showLeftStep(currentLeftStep, currentLeftStepName);

            } else {

                currentLeftStep = 1;
                currentLeftStepName = "Watch Quick Video";
                showLeftStep(currentLeftStep, currentLeftStepName);
            }

        } else {

            if (FragmentGettingStarted.getBasicInfoStatus() == 3) {

                if (FragmentGettingStarted.getPersonalInfoStatus() == 1 || FragmentGettingStarted.getPersonalInfoStatus() == 2) {
                    currentLeftStep = 2;
                    currentLeftStepName = "Personal Info";
                    showLeftStep(currentLeftStep, currentLeftStepName);
                } else if (FragmentGettingStarted.getSchoolStatus() == 1 || FragmentGettingStarted.getSchoolStatus() == 2) {

                    currentLeftStep = 3;
                    currentLeftStepName = "Choose Schools";
                    showLeftStep(currentLeftStep, currentLeftStepName);

                } else {

                    currentLeftStep = 6;
                    currentLeftStepName = "Federal Aid and Other";
                    showLeftStep(currentLeftStep, currentLeftStepName);
                }
            } else if (FragmentGettingStarted.getBasicInfoStatus() == 1) {

                currentLeftStep = 0;
                currentLeftStepName = "";
                showLeftStep(currentLeftStep, currentLeftStepName);

            } else {

                currentLeftStep = 1;
                currentLeftStepName = "Watch Quick Video";
                showLeftStep(currentLeftStep, currentLeftStepName);
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();

        ((HomeFragmentActivity) getActivity()).setCurrentScreen(11);
        ((HomeFragmentActivity) getActivity()).updateToolbar();

    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops the timer from posting to a pager whose view is gone.
        if (slideTimer != null) {
            slideTimer.cancel();
            slideTimer = null;
        }
        super.onDestroyView();
    }

}
