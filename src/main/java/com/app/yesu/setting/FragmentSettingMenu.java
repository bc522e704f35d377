/*
 * Shows an overlay settings menu inside whichever of five tab activities hosts it, and routes each
 * choice. Account editing and notifications close the menu and open SettingFragmentActivity with a
 * per-item openSettingOptions value. Terms opens the system browser, and tapping the surrounding
 * layout closes the menu. Logout goes through a confirm dialog that calls back into onItemAdded,
 * then a logout API request. Its reply is parsed in processResponse, which clears stored
 * credentials, and acted on in onResponse, which resets the session and restarts at
 * WelcomeActivity. onStart and navigateToParentTab test the host's type and call that activity's
 * own screen-tracking or back method.
 */
package com.app.yesu.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.WelcomeActivity;
import com.app.yesu.YesUApp;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.callbacks.PositionCallback;
import com.app.yesu.fragmentactivity.HelpFragmentActivity;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.fragmentactivity.OrganizerFragmentActivity;
import com.app.yesu.fragmentactivity.SettingFragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSettingMenu extends Fragment implements View.OnClickListener, PositionCallback, ResponseProcessor {

    private static final String TAG = FragmentSettingMenu.class.getSimpleName();
    public boolean active = false;
    private RelativeLayout outsideLayout;
    private LinearLayout settingMenu;
    private LinearLayout editAccountInfoLayout;
    private LinearLayout notificationLayout;
    private LinearLayout termsLayout;
    private TextView logoutText;

    /**
     * Request code sent with the logout call and compared in processResponse and onResponse, so a
     * reply with any other code is not handled as a logout.
     */
    private int requestCode = 1;

    /**
     * Views are bound here rather than in onCreateView because initViews reads them through
     * getView(), which only returns the layout after onCreateView has returned.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so layout parameters on the layout file's root are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.fragment_setting_menu, null);


        return view;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
    }

    private void initViews() {
        View view = getView();

        outsideLayout = (RelativeLayout) view.findViewById(R.id.relOutside);
        outsideLayout.setOnClickListener(this);

        settingMenu = (LinearLayout) view.findViewById(R.id.linSettingMenu);

        editAccountInfoLayout = (LinearLayout) view.findViewById(R.id.linEditAccountInfo);
        editAccountInfoLayout.setOnClickListener(this);

        notificationLayout = (LinearLayout) view.findViewById(R.id.linNotification);
        notificationLayout.setOnClickListener(this);

        termsLayout = (LinearLayout) view.findViewById(R.id.linTerms);
        termsLayout.setOnClickListener(this);

        logoutText = (TextView) view.findViewById(R.id.txtLogout);

        logoutText.setOnClickListener(this);


        // Both the menu and its surrounding layout are made visible each time the views are bound,
        // so the menu shows as soon as setup finishes.
        settingMenu.setVisibility(View.VISIBLE);
        outsideLayout.setVisibility(View.VISIBLE);

    }



    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Each settings item first closes the menu in the host, then starts
            // SettingFragmentActivity with a distinct openSettingOptions value (62 here, 63 for
            // notifications).
            case R.id.linEditAccountInfo:

                navigateToParentTab();

                Intent intent = new Intent(getActivity(), SettingFragmentActivity.class);
                intent.putExtra("openSettingOptions", 62);
                startActivity(intent);
                break;

            case R.id.relOutside:
                navigateToParentTab();

                break;

            case R.id.linNotification:
                navigateToParentTab();

                Intent intent1 = new Intent(getActivity(), SettingFragmentActivity.class);
                intent1.putExtra("openSettingOptions", 63);
                startActivity(intent1);

                break;

            case R.id.linTerms:
                CommonUtils.logError(TAG, "on click linTerms");
                openTerms();

                break;
            case R.id.txtLogout:
                CommonUtils.logError(TAG, "on click txtLogout");

                // The dialog gets this fragment as its PositionCallback, so the logout request is
                // started from onItemAdded rather than directly from this tap; 114 is passed along
                // as the dialog's code.
                CommonUtils.showConfirmDialog(getActivity(), this, getActivity().getString(R.string.logout_message), 114);

                break;
        }

    }

    /**
     * Method for open terms webpage in default brouser
     */
    private void openTerms() {
        // ACTION_VIEW with an http URI lets the system choose which installed app opens the terms
        // page.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://app.example/terms/"));
        startActivity(intent);

    }

    @Override
    public void onStart() {

        super.onStart();


        // Reports screen id 61 to the host. Missions uses setFragmentId while the other four hosts
        // use setCurrentScreen, and a host of any other type is not told anything.
        if (getActivity() instanceof HomeFragmentActivity) {
            ((HomeFragmentActivity) getActivity()).setCurrentScreen(61);
        } else if (getActivity() instanceof MissionsFragmentActivity) {
            ((MissionsFragmentActivity) getActivity()).setFragmentId(61);
        } else if (getActivity() instanceof OrganizerFragmentActivity) {
            ((OrganizerFragmentActivity) getActivity()).setCurrentScreen(61);
        } else if (getActivity() instanceof HelpFragmentActivity) {
            ((HelpFragmentActivity) getActivity()).setCurrentScreen(61);
        } else if (getActivity() instanceof SettingFragmentActivity) {
            ((SettingFragmentActivity) getActivity()).setCurrentScreen(61);
        }

    }

    /**
     * Lets callers close the menu through the same per-host back path that the menu items use.
     */
    public void goBack() {
        navigateToParentTab();
    }

    /**
     * Each host type has its own back method (navigateBack, popFragment or goBack); a host of any
     * other type is left unchanged.
     */
    private void navigateToParentTab() {
        if (getActivity() instanceof HomeFragmentActivity) {
            ((HomeFragmentActivity) getActivity()).navigateBack();
        } else if (getActivity() instanceof OrganizerFragmentActivity) {
            ((OrganizerFragmentActivity) getActivity()).popFragment();
        } else if (getActivity() instanceof MissionsFragmentActivity) {
            ((MissionsFragmentActivity) getActivity()).goBack();
        } else if (getActivity() instanceof HelpFragmentActivity) {
            ((HelpFragmentActivity) getActivity()).navigateBack();
        } else if (getActivity() instanceof SettingFragmentActivity) {
            ((SettingFragmentActivity) getActivity()).popFragment();
        }
    }


    @Override
    public void onItemAdded(int requestCode) {
        // Reached through the logout confirm dialog; the code passed in is not checked, and a
        // logout request is sent.
        requestLogout();
    }

    @Override
    public void onItemRemoved(int requestCode) {

    }


    private void requestLogout() {
        // The shared progress dialog is shown here while ApiTask's own progress is turned off;
        // onResponse dismisses it on both the success and the failure path.
        CommonUtils.showProgressDialog(getActivity());
        ApiTask apiTask = new ApiTask(getActivity());
        apiTask.setResponseProcessor(this);
        apiTask.setShowProgress(false);
        ApiRequests tasks = new ApiRequests();
        apiTask.setRequestBody(tasks.getApplicationDetailsParams().toString());
        apiTask.execute(tasks.getServiceUrl() + tasks.getLogoutUrl(), String.valueOf(requestCode));
    }

    @Override
    public NetworkResponse processResponse(NetworkResponse response) {

        // Only successful replies with the logout code are parsed. Failed replies pass through
        // unchanged so their message survives, and any other code gives null, which onResponse
        // handles in its failure branch.
        if (response.getRequestCode() == requestCode) {

            return response.isSuccess() ? handleLogoutResponse(response) : response;

        }
        return null;
    }

    @Override
    public void onResponse(NetworkResponse response) {

        // Preferences userId, userToken and isLogin were already cleared in handleLogoutResponse;
        // this branch resets the rest of the session before leaving.
        if (response != null && response.isSuccess()) {
            if (response.getRequestCode() == requestCode) {
                CommonUtils.dismissProgressDialog();
                CommonUtils.clearUserSession();
                // autoLockTimer is a static field on OrganizerFragmentActivity and is null until
                // created there, hence the check before cancelling.
                if (OrganizerFragmentActivity.autoLockTimer != null) {
                    OrganizerFragmentActivity.autoLockTimer.cancel();
                }
                // Auto-lock preferences are set back to fixed values and the stored end time is
                // emptied, so the next login does not inherit the previous period or a pending
                // lock.
                YesUApp.preferenceHelper.putString("autoLockTimePeriod", "300000");
                YesUApp.preferenceHelper.putString("autoLockTimePeriodText", "5 MINUTES");
                YesUApp.preferenceHelper.putBoolean("isAutoLockStarted", false);
                YesUApp.preferenceHelper.putString("autoLockEndTime", "");

                // finishAffinity closes this task's activities before WelcomeActivity starts, so
                // Back cannot return to a screen of the ended session.
                getActivity().finishAffinity();
                startActivity(new Intent(getActivity(), WelcomeActivity.class));
                getActivity().finish();
            }
        } else {

            CommonUtils.dismissProgressDialog();

            // A null reply, from an unknown request code, passes a null message to
            // showErrorOrLogout.
            CommonUtils.showErrorOrLogout(response == null ? null : response.getDispMessage(), getActivity());
        }
    }


    private NetworkResponse handleLogoutResponse(NetworkResponse response) {
        NetworkResponse mNetworkResponse;
        // Expects LogoutUserResult.resultStatus in the reply; if either object is missing,
        // getJSONObject throws and the reply becomes a failure with "Logout Failed".
        if (response != null && response.getResultString() != null) {
            try {
                JSONObject mainObj = new JSONObject(response.getResultString());
                JSONObject resultObject = mainObj.getJSONObject("LogoutUserResult");
                JSONObject resultStatusObject = resultObject.getJSONObject("resultStatus");
                // optInt gives 0 when Status is absent, so only an explicit 1 counts as success
                // and clears the stored credentials; any other value keeps the server's
                // StatusMessage for display.
                if (resultStatusObject.optInt("Status") == 1) {
                    YesUApp.preferenceHelper.putString("userId", "");
                    YesUApp.preferenceHelper.putString("userToken", "");
                    YesUApp.preferenceHelper.putBoolean("isLogin", false);
                    response.setSuccess(true);
                } else {
                    response.setDispMessage(resultStatusObject.optString("StatusMessage"));
                    response.setSuccess(false);
                }
                mNetworkResponse = response;

            } catch (JSONException e) {
                e.printStackTrace();
                response.setDispMessage("Logout Failed");
                response.setSuccess(false);
                mNetworkResponse = response;
            }
        } else {
            mNetworkResponse = new NetworkResponse();
            mNetworkResponse.setSuccess(false);
            mNetworkResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
        }
        return mNetworkResponse;
    }
}
