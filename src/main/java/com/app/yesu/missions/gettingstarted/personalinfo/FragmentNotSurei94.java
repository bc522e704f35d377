/*
 * Asks whether the user has an i-94 in their passport; this screen is reached by answering No on
 * the green card screen. Yes leads to FragmentHaveSoicalMediaAccount and No to
 * FragmentNotSureDocument, with a request sent first only when the answer differs from the cached
 * one. buildRequestJson encodes selectedAnswer, and responseHandler checks the reply's status. On
 * success, responseHandler caches the answer, sets immigration status 1 for Yes, and zeroes the
 * DACA, social media and task-2 answers. Because of that reset, the next screen sends whatever is
 * tapped there.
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

public class FragmentNotSurei94 extends Fragment implements View.OnClickListener {
    private LinkEnabledTextView questionText;

    private TextView yesButton;
    private TextView noButton;
    private CustomProgressBar progressBar;
    private ImageView cancelButton;
    /**
     * Request code sent as "1" and checked on every reply before it is parsed or cached.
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
        // The answer branches write selectedAnswer before submitAnswer, because the request body
        // and the later cache update both read it.
        switch (v.getId()) {
            case R.id.btnCancel:
                ((MissionsFragmentActivity) getActivity()).goBack();
                break;
            case R.id.btnNo:
                selectedAnswer = 2;
                // After the green card screen saves a change, this cached answer is 0, so the
                // first tap here always sends. A repeat of the saved answer sends nothing.
                if (YesUApp.dataService.getHasI94InPassport() != 2) {
                    submitAnswer();
                }
                ((MissionsFragmentActivity) getActivity()).showFragment(new FragmentNotSureDocument(), true, String.valueOf(212124));
                break;
            case R.id.btnYes:
                selectedAnswer = 1;
                if (YesUApp.dataService.getHasI94InPassport() != 1) {
                    submitAnswer();
                }
                ((MissionsFragmentActivity) getActivity()).showFragment(new FragmentHaveSoicalMediaAccount(), true, String.valueOf(212123));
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
     * Runs from onActivityCreated, after onCreateView has produced the view that getView returns.
     * The shared question layout gets this screen's text.
     */
    private void initViews() {
        questionText = (LinkEnabledTextView) getView().findViewById(R.id.txtQuestion);
        yesButton = (TextView) getView().findViewById(R.id.btnYes);
        yesButton.setOnClickListener(this);
        noButton = (TextView) getView().findViewById(R.id.btnNo);
        noButton.setOnClickListener(this);
        cancelButton = (ImageView) getView().findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);

        questionText.setText("Do you have an i-94 in your passport?");
        questionText.enableLinks();
        progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
        // 50 sits between the green card screen's 25 and the DACA screen's 75.
        setProgress(50);
    }

    private void setProgress(final int progress) {
        // The Handler uses the main looper, so animateProgress runs in a later message.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.animateProgress(progress);
            }
        });
    }

    /**
     * The body is built at call time from selectedAnswer; no progress dialog is shown, and
     * responseHandler receives the result.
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
            // Replies with any other request code return null. Failed replies are returned
            // unchanged for onResponse to report.
            if (response.getRequestCode() == requestType) {
                return response.isSuccess() ? parseResponse(response) : response;
            } else {
                return null;
            }
        }

        // Reads UpdateGettingStartedResult.resultStatus. Status 1 marks success; any other value,
        // including a missing one read as 0, copies StatusMessage into the display message. A
        // malformed body ends as a failure with the message Json Exception.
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
            // Failures leave the cache as it was, so a later tap still differs from it and
            // resends.
            if (response == null || !response.isSuccess()) {
                CommonUtils.dismissProgressDialog();
                CommonUtils.showErrorOrLogout(response == null ? null : response.getDispMessage(), getActivity());
                return;
            }

            if (response.getRequestCode() == requestType) {
                // Caches the button tapped last. Only Yes also writes immigration status 1; No
                // leaves the status for the DACA screen to set.
                YesUApp.dataService.setHasI94InPassport(selectedAnswer);
                if (selectedAnswer == 1) {
                    YesUApp.dataService.setImmigrationStatus(1);
                }
                // The later answers are zeroed, matching the empty strings sent for them in the
                // request.
                YesUApp.dataService.setGrantedDacaAndSsn(0);
                YesUApp.dataService.setTask2Rate(0);
                YesUApp.dataService.setSocialMediaAccount(0);

            }
        }

    };

    /**
     * No sends DoesHaveI94InPassport false without ImmigrationStatusID, and Yes sends true with
     * ImmigrationStatusID 1. A JSONException is printed and the partial object is still returned.
     */
    private JSONObject buildRequestJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("UserID", "" + YesUApp.preferenceHelper.getString("userId"));
            json.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            if (selectedAnswer == 2) {
                json.put("DoesHaveI94InPassport", false);
            } else if (selectedAnswer == 1) {
                json.put("DoesHaveI94InPassport", true);
                json.put("ImmigrationStatusID", 1);
            }
            // Empty strings for the social media, DACA and task-2 fields pair with the zeroing in
            // onResponse.
            json.put("DoHaveSocialMediaAccount", "");
            json.put("GrantedDACAandHasSSN", "");
            json.put("Task2RateValue", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Highlights the cached i-94 answer on resume; a cached 0 highlights neither button.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (YesUApp.dataService.getHasI94InPassport() == 1) {
            yesButton.setBackgroundResource(R.drawable.bg_green_selected);
        } else if (YesUApp.dataService.getHasI94InPassport() == 2) {
            noButton.setBackgroundResource(R.drawable.bg_red_selected);
        }
    }

    /**
     * Sets the host activity's fragment id to 212123, then refreshes its header.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(212123);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
    }

}
