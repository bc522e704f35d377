/*
 * Shows four notification toggles (federal, state and school deadlines, and task sound) plus one
 * row per school in YesUApp.userSchools, and sends each toggle to the server. initViews seeds the
 * toggles from the isTaskSoundOn preference and the global YesUApp.notificationSettings list,
 * mapping categories "1" to "4" to the four checkboxes. A tap flips the view at once and calls
 * saveSetting. settingsCallback's processResponse runs parseSettingsResponse, which replaces the
 * global settings list with the server's copy, and onResponse reapplies that list to the
 * checkboxes and dims or enables the school rows. An ImageView's selected state serves as its
 * checked state throughout.
 */
package com.app.yesu.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.SettingFragmentActivity;
import com.app.yesu.model.UserNotificationSetting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNotification extends Fragment implements
        View.OnClickListener {

    private static final String TAG = FragmentNotification.class
            .getSimpleName();
    private ImageView federalCheckBox = null;
    private ImageView stateCheckBox = null;
    private ImageView schoolCheckBox = null;
    private ImageView taskSoundCheckBox = null;
    private LinearLayout schoolNotificationLayout = null;
    private RelativeLayout schoolDeadlineLayout = null;
    private View bottomDivider = null;
    private TextView stateNotificationText = null;
    private String statusMessage = "";

    @SuppressWarnings({"ResultOfMethodCallIgnored", "UnusedAssignment"})
    private void initViews() {
        View view = getView();

        federalCheckBox = (ImageView) view.findViewById(R.id.chkBoxFederalDeadLine);
        // Each checkbox starts selected. A checkbox keeps that default only when the settings list
        // holds no entry for its category.
        federalCheckBox.setSelected(true);
        federalCheckBox.setOnClickListener(this);
        stateCheckBox = (ImageView) view.findViewById(R.id.chkBoxStateDeadLine);
        stateCheckBox.setSelected(true);
        stateCheckBox.setOnClickListener(this);
        schoolCheckBox = (ImageView) view.findViewById(R.id.chkBoxSchoolDeadLine);
        schoolCheckBox.setSelected(true);
        schoolCheckBox.setOnClickListener(this);
        taskSoundCheckBox = (ImageView) view.findViewById(R.id.chkBoxTaskSound);
        taskSoundCheckBox.setSelected(true);
        taskSoundCheckBox.setOnClickListener(this);
        schoolNotificationLayout = (LinearLayout) view.findViewById(R.id.linSchoolNotification);
        schoolDeadlineLayout = (RelativeLayout) view.findViewById(R.id.relSchoolDeadline);
        stateNotificationText = (TextView) view.findViewById(R.id.txtStateNotification);
        bottomDivider = view.findViewById(R.id.viewBottomSchoolDeadline);

        // The stored preference is applied first. A category "4" entry in the settings list below
        // overrides it.
        taskSoundCheckBox.setSelected(YesUApp.preferenceHelper
                .getBoolean("isTaskSoundOn"));
        for (UserNotificationSetting item : YesUApp.notificationSettings) {
            if (item.getCategory().equalsIgnoreCase("1")) {
                federalCheckBox.setSelected(item.isSendPushNotifications());
            } else if (item.getCategory().equalsIgnoreCase("2")) {
                stateCheckBox.setSelected(item.isSendPushNotifications());
            } else if (item.getCategory().equalsIgnoreCase("3")) {
                schoolCheckBox.setSelected(item.isSendPushNotifications());
            } else if (item.getCategory().equalsIgnoreCase("4")) {
                taskSoundCheckBox.setSelected(item.isSendPushNotifications());
            }
        }
        // School rows are built only when the user has schools. Otherwise the school section keeps
        // its layout defaults.
        if (YesUApp.userSchools != null && YesUApp.userSchools.size() > 0)
            buildSchoolDeadlines();

    }

    /**
     * Handles only the save call made by saveSetting. The reply is parsed in processResponse, and
     * the checkboxes are refreshed in onResponse.
     */
    private ResponseProcessor settingsCallback = new ResponseProcessor() {

        @Override
        public void onResponse(NetworkResponse response) {
            if (response == null || !response.isSuccess()) {
                CommonUtils.dismissProgressDialog();
                CommonUtils.showErrorOrLogout(response == null
                        ? getResources().getString(R.string.problem_in_connection)
                        : response.getDispMessage(), getActivity());
            } else {
                int methodId = response.getRequestCode();

                switch (methodId) {
                    case 1:
                        CommonUtils.dismissProgressDialog();
                        // Reapplies the global list that parseSettingsResponse has just rebuilt,
                        // so the checkboxes show the server's answer rather than only the local
                        // toggle.
                        for (UserNotificationSetting item : YesUApp.notificationSettings) {
                            if (item.getCategory().equalsIgnoreCase("1")) {
                                federalCheckBox.setSelected(item
                                        .isSendPushNotifications());
                            } else if (item.getCategory().equalsIgnoreCase("2")) {
                                stateCheckBox.setSelected(item
                                        .isSendPushNotifications());
                            } else if (item.getCategory().equalsIgnoreCase("3")) {
                                schoolCheckBox.setSelected(item
                                        .isSendPushNotifications());
                            } else if (item.getCategory().equalsIgnoreCase("4")) {
                                taskSoundCheckBox.setSelected(item
                                        .isSendPushNotifications());
                            }
                        }
                        // Called after every successful save, so the school rows follow the school
                        // checkbox's current state.
                        updateSchoolItemsEnabled();
                        break;
                }
            }
        }

        @Override
        public NetworkResponse processResponse(NetworkResponse response) {
            // Unknown request codes return null, which onResponse reports as a connection problem.
            NetworkResponse rObj = null;
            int methodId = response.getRequestCode();
            switch (methodId) {
                case 1:
                    rObj = response;
                    if (response.isSuccess()) {
                        rObj = parseSettingsResponse(response);
                    }
                    break;
            }
            return rObj;
        }
    };

    /**
     * Reads SetNotificationSettingsResult. When resultStatus.Status is 1,
     * getUserNotificationSettingResult is parsed entry by entry into the global list. For example,
     * an array with categories "1" and "4" fills the list with two settings and also writes the
     * "4" entry to isTaskSoundOn. A missing key throws JSONException, which becomes a failure with
     * "Json Exception".
     */
    private NetworkResponse parseSettingsResponse(NetworkResponse response) {
        if (response != null && response.getResultString() != null) {
            try {
                JSONObject jsonObject = new JSONObject(response.getResultString());
                jsonObject = jsonObject
                        .getJSONObject("SetNotificationSettingsResult");
                JSONObject status = jsonObject.getJSONObject("resultStatus");
                if (status.optInt("Status") == 1) {
                    JSONArray getUserNotificationSetting = jsonObject
                            .getJSONArray("getUserNotificationSettingResult");
                    // The global list is cleared before it is refilled. An empty array leaves it
                    // empty, and onResponse then changes no checkbox because nothing matches.
                    YesUApp.notificationSettings.clear();
                    if (getUserNotificationSetting != null
                            && getUserNotificationSetting.length() > 0) {
                        for (int i = 0; i < getUserNotificationSetting.length(); i++) {
                            UserNotificationSetting addSetting = UserNotificationSetting
                                    .fromJson(getUserNotificationSetting
                                            .getJSONObject(i));
                            YesUApp.notificationSettings.add(addSetting);
                            // The category "4" value is mirrored into the preference that
                            // initViews reads first.
                            if (addSetting.getCategory().equalsIgnoreCase("4")) {
                                YesUApp.preferenceHelper
                                        .putBoolean("isTaskSoundOn",
                                                addSetting.isSendPushNotifications());
                            }
                        }
                    }
                    response.setSuccess(true);
                } else {
                    response.setDispMessage(status.optString("StatusMessage"));
                    response.setSuccess(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                response.setDispMessage("Json Exception");
                response.setSuccess(false);
            }
        } else {
            response = new NetworkResponse();
            response.setSuccess(false);
            response.setDispMessage(getResources().getString(
                    R.string.problem_in_connection));
        }
        return response;
    }

    /**
     * Callers pass either a category from "1" to "4" with an empty notificationID, or an empty
     * category with a school id. In every caller, push and SMS receive the same value.
     */
    private void saveSetting(String category, boolean pushNotifications,
                             boolean smsMessage, String notificationID) {
        CommonUtils.showProgressDialog(getActivity());
        ApiTask mApiTask = new ApiTask(getActivity());
        mApiTask.setResponseProcessor(settingsCallback);
        mApiTask.setShowProgress(false);
        ApiRequests mApiRequests = new ApiRequests();

        mApiTask.setRequestBody(mApiRequests.getNotificationSettingsParams(
                category, pushNotifications, smsMessage, notificationID)
                .toString());
        mApiTask.execute(mApiRequests.getServiceUrl()
                + mApiRequests.getSetNotificationSettingsUrl(), String.valueOf(1));
    }

    /**
     * Inflates one row per school into schoolNotificationLayout and wires each row's checkbox to
     * save that school's own setting.
     */
    private void buildSchoolDeadlines() {
        schoolDeadlineLayout.setVisibility(View.VISIBLE);
        bottomDivider.setVisibility(View.VISIBLE);
        schoolDeadlineLayout.setBackgroundColor(getActivity().getResources()
                .getColor(R.color.bg_school_notification));
        for (int i = 0; i < YesUApp.userSchools.size(); i++) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(
                    R.layout.list_item_notifcation_school, null);
            TextView txtLabel = (TextView) rowView
                    .findViewById(R.id.txtLabel);
            TextView txtSchoolName = (TextView) rowView
                    .findViewById(R.id.txtSchoolName);
            ImageView checkBoxDeadline = (ImageView) rowView
                    .findViewById(R.id.chkBoxDeadline);
            View topView = rowView.findViewById(R.id.viewTop);
            View bottomView = rowView.findViewById(R.id.viewBottom);
            // For three schools, row 0 shows its top line and hides its bottom line, row 1 only
            // hides its bottom line, and row 2 hides both. With a single school the i == 0 branch
            // wins, so its top line stays visible.
            if (i == 0) {
                topView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.GONE);
            } else if (i == YesUApp.userSchools.size() - 1) {
                bottomView.setVisibility(View.GONE);
                topView.setVisibility(View.GONE);
            } else {
                bottomView.setVisibility(View.GONE);
            }

            // The row index stored as the tag lets the click listener find its school in
            // YesUApp.userSchools.
            checkBoxDeadline.setTag(i);
            txtLabel.setText(YesUApp.userSchools.get(i).getDisplayName().charAt(
                    0)
                    + "");
            txtLabel.setBackgroundColor(YesUApp.userSchools.get(i).getColor());
            txtSchoolName.setText(YesUApp.userSchools.get(i).getDisplayName());
            checkBoxDeadline.setSelected(YesUApp.userSchools.get(i).isShouldSendPushNotifications());
            checkBoxDeadline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox flips and the in-memory school is updated before the request is
                    // sent, so the UI changes without waiting for the server.
                    v.setSelected(!v.isSelected());
                    int position = (Integer) v.getTag();
                    YesUApp.userSchools.get(position).setShouldSendPushNotifications(
                            v.isSelected());
                    // An empty category plus a school id marks this as a per-school setting rather
                    // than one of the four global toggles.
                    saveSetting("", v.isSelected(), v.isSelected(),
                            String.valueOf(YesUApp.userSchools.get(position)
                                    .getSchoolId()));
                }
            });
            schoolNotificationLayout.addView(rowView);
        }
        updateSchoolItemsEnabled();
    }

    // Dims and disables the school rows while school deadline notifications are off
    private void updateSchoolItemsEnabled() {
        boolean enabled = schoolCheckBox.isSelected();
        for (int i = 0; i < schoolNotificationLayout.getChildCount(); i++) {
            RelativeLayout parent = (RelativeLayout) schoolNotificationLayout.getChildAt(i);
            if (parent != null) {
                // Relies on the row layout's structure: the third child must be a RelativeLayout
                // whose second child is the ImageView. getChildAt returns null for a missing
                // index, and the null checks then skip the row. A child of another type makes the
                // cast throw.
                RelativeLayout node = (RelativeLayout) parent.getChildAt(2);
                if (node != null) {
                    ImageView calendar = (ImageView) node.getChildAt(1);
                    if (calendar != null) {
                        parent.setAlpha(enabled ? 1.0f : .3f);
                        parent.setEnabled(enabled);
                        calendar.setEnabled(enabled);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * Each global toggle flips first and then saves under its own category ("1" federal, "2"
     * state, "3" school, "4" task sound) with an empty notificationID.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chkBoxFederalDeadLine:
                v.setSelected(!v.isSelected());
                saveSetting("1", v.isSelected(), v.isSelected(), "");
                break;
            case R.id.chkBoxStateDeadLine:
                v.setSelected(!v.isSelected());
                saveSetting("2", v.isSelected(), v.isSelected(), "");
                break;
            case R.id.chkBoxSchoolDeadLine:
                v.setSelected(!v.isSelected());
                saveSetting("3", v.isSelected(), v.isSelected(), "");
                break;

            case R.id.chkBoxTaskSound:
                // The event is tracked only when the sound is currently on, that is, when this tap
                // turns it off.
                if (v.isSelected()) {
                    EventTracker.trackSoundsOff();
                }
                v.setSelected(!v.isSelected());
                // The preference is written before the server answers. A successful reply that
                // includes category "4" overwrites it with the server's value.
                YesUApp.preferenceHelper
                        .putBoolean("isTaskSoundOn",
                                v.isSelected());
                saveSetting("4", v.isSelected(), v.isSelected(), "");
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications,
                null);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((SettingFragmentActivity) getActivity())
                .setCurrentScreen(63);
        ((SettingFragmentActivity) getActivity()).updateLayout();
    }

}
