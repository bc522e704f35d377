/*
 * Asks whether the user has a social media account and moves to the next screen. A tap on Yes or
 * No sets selectedAnswer and calls submitAnswer only when the answer differs from the cached one.
 * It then navigates at once, without waiting for the reply. buildRequestJson turns selectedAnswer
 * into the request body, and responseHandler parses the reply and, on success, copies
 * selectedAnswer into the cache. onResume reads that cache to highlight the earlier choice, which
 * needs the views that initViews looks up from onActivityCreated.
 */
package com.app.yesu.missions.gettingstarted.personalinfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.ui.CustomProgressBar;
import com.app.yesu.ui.LinkEnabledTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Social media question screen, the last question of the personal-info flow. The answer is cached
 * in YesUApp.dataService and sent to the update-getting-started endpoint.
 */
public class FragmentHaveSoicalMediaAccount extends Fragment implements View.OnClickListener {
    private LinkEnabledTextView questionText;

    private TextView yesButton;
    private TextView noButton;
    private CustomProgressBar progressBar;
    private ImageView cancelButton;
    /**
     * Request code passed to ApiTask.execute as the string "1" and compared with the reply's code
     * in processResponse and onResponse. Replies carrying any other code are not parsed.
     */
    private int requestType = 1;
    // 1 = yes, 2 = no, -1 = not answered yet
    private int selectedAnswer = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // Each answer branch sets selectedAnswer before anything else, because buildRequestJson
        // and onResponse both read it.
        switch (v.getId()) {
            case R.id.btnCancel:
                ((MissionsFragmentActivity) getActivity()).goBack();
                break;
            case R.id.btnYes:
                selectedAnswer = 1;
                // Skips the request when the cache already holds 1. For example, coming back to
                // this screen and tapping Yes again sends nothing, while a cached 0 or 2 does
                // send.
                if (YesUApp.dataService.getSocialMediaAccount() != 1) {
                    submitAnswer();
                }
                ((MissionsFragmentActivity) getActivity()).showFragment(new FragmentSoicalMediaAccount(), true, String.valueOf(212123));
                break;
            case R.id.btnNo:
                selectedAnswer = 2;
                if (YesUApp.dataService.getSocialMediaAccount() != 2) {
                    submitAnswer();
                }
                // The No branch ends the question flow. A cached immigration status of 1, as
                // written by the green card, i-94 or DACA screens, opens
                // FragmentPersonalInfoTaskCompleted, and any other value opens
                // FragmentUnDocMissionCompleted.
                if (YesUApp.dataService.getImmigrationStatus() == 1) {
                    ((MissionsFragmentActivity) getActivity()).showFragment(new FragmentPersonalInfoTaskCompleted(), true, String.valueOf(21211));
                } else {
                    ((MissionsFragmentActivity) getActivity()).showFragment(new FragmentUnDocMissionCompleted(), true, String.valueOf(21211));
                }
                break;
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_info_question, null);
    }


    /**
     * getView only returns the layout after onCreateView, hence the call from onActivityCreated.
     * The layout is shared with the other question screens, so the title and question are filled
     * in here.
     */
    private void initViews() {
        questionText = (LinkEnabledTextView) getView().findViewById(R.id.txtQuestion);
        yesButton = (TextView) getView().findViewById(R.id.btnYes);
        yesButton.setOnClickListener(this);
        noButton = (TextView) getView().findViewById(R.id.btnNo);
        noButton.setOnClickListener(this);
        cancelButton = (ImageView) getView().findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
        ((TextView) getView().findViewById(R.id.txtTitle)).setText("Social Media");

        questionText.setText("Do you have a Social Media Account?");
        questionText.enableLinks();
        progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
        // 80 is this screen's bar value; the green card, i-94 and DACA screens use 25, 50 and 75.
        setProgress(80);
    }

    private void setProgress(final int progress) {
        // new Handler() binds to the calling thread's looper, here the main thread, so the
        // animation runs as a later message rather than inside onActivityCreated.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.animateProgress(progress);
            }
        });
    }

    /**
     * Builds the body from the current selectedAnswer and runs the call with no progress dialog;
     * the outcome comes back through responseHandler.
     */
    private void submitAnswer() {
        ApiTask apiTask = new ApiTask(getActivity());
        apiTask.setResponseProcessor(responseHandler);
        apiTask.setShowProgress(false);
        ApiRequests urlRequests = new ApiRequests();
        apiTask.setRequestBody(buildRequestJson().toString());
        apiTask.execute(urlRequests.getServiceUrl() + urlRequests.getUpdateGettingStartedUrl(), String.valueOf(requestType));
    }

    private ResponseProcessor responseHandler = new ResponseProcessor() {
        @Override
        public NetworkResponse processResponse(NetworkResponse response) {
            // Failed replies pass through untouched so onResponse can show their message.
            // Successful ones still go through parseResponse, because the body can report a
            // failing status.
            if (response.getRequestCode() == requestType) {
                return response.isSuccess() ? parseResponse(response) : response;
            } else {
                return null;
            }
        }

        // Expects UpdateGettingStartedResult holding resultStatus with Status and StatusMessage. A
        // missing object throws JSONException, which becomes a failure with the message Json
        // Exception. A missing Status reads as 0 through optInt, so only Status 1 succeeds.
        private NetworkResponse parseResponse(NetworkResponse response) {
            if (response == null || response.getResultString() == null) {
                response = new NetworkResponse();
                response.setSuccess(false);
            } else {
                try {
                    JSONObject json = new JSONObject(response.getResultString());
                    JSONObject job = json.getJSONObject("UpdateGettingStartedResult");
                    JSONObject status = job.getJSONObject("resultStatus");
                    if (status.optInt("Status") == 1) {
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
            }
            return response;
        }

        @Override
        public void onResponse(NetworkResponse response) {
            // On a null or failed reply the cache is left unchanged. The next tap on either button
            // therefore still differs from the cache and sends again.
            if (response == null || !response.isSuccess()) {
                CommonUtils.dismissProgressDialog();
                CommonUtils.showErrorOrLogout(response == null ? null : response.getDispMessage(), getActivity());
                return;
            }

            if (response.getRequestCode() == requestType) {
                // selectedAnswer is read when the reply arrives, so the cache takes whichever
                // button was tapped last.
                YesUApp.dataService.setSocialMediaAccount(selectedAnswer);
                // Zeroing the task-2 rate matches the empty Task2RateValue sent in the request.
                YesUApp.dataService.setTask2Rate(0);
            }
        }

    };

    /**
     * Any selectedAnswer other than 1 is sent as false. The empty-string prefix makes UserID a
     * string. A JSONException is only printed, so the partly filled object is still returned and
     * sent.
     */
    private JSONObject buildRequestJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("UserID", "" + YesUApp.preferenceHelper.getString("userId"));
            json.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            if (selectedAnswer == 1) {
                json.put("DoHaveSocialMediaAccount", true);
            } else {
                json.put("DoHaveSocialMediaAccount", false);
            }
            json.put("Task2RateValue", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Highlights the button of the cached answer whenever the screen resumes, for example after
     * going back to it. Any value other than 1 or 2 highlights neither.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (YesUApp.dataService.getSocialMediaAccount() == 1) {
            yesButton.setBackgroundResource(R.drawable.bg_green_selected);
        } else if (YesUApp.dataService.getSocialMediaAccount() == 2) {
            noButton.setBackgroundResource(R.drawable.bg_red_selected);
        }
    }

    /**
     * Sets this screen's id on the host activity before asking it to refresh the header.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(212123);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
    }

}
