/*
 * Asks whether the student was in foster care or a ward of the court after 13, and turns the
 * answer into a dependency status. A tap stores 1 or 2 in selectedAnswer. When that differs from
 * dataService, it sends an UpdateGettingStarted request carrying the answer and a dependent status
 * ID. It then moves on: yes to FragmentDependencyOverlay, no to FragmentNotSureMinor. Once the
 * server confirms, onResponse stores the status and the answer, and zeroes the emancipation,
 * guardian, homeless and Task 3 answers that the request blanks. The question number is fixed text
 * rather than read from the host.
 */
package com.app.yesu.missions.gettingstarted.familyinfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FragmentNotSureAgeOF13 extends Fragment implements View.OnClickListener {

    private LinkEnabledTextView questionText;
    private CustomProgressBar progressBar;
    private TextView yesButton, noButton, titleText, numberText;
    /**
     * Request code used to recognise replies to this fragment's updates.
     */
    private int requestId = 1;
    /**
     * Holds -1 before any tap, then 1 for yes or 2 for no. onResponse stores it directly as the
     * foster-care answer.
     */
    private int selectedAnswer = -1;

    public FragmentNotSureAgeOF13() {
    }

    /**
     * Initialize layout controls
     */

    private void initViews() {
        // getView() is set, since this runs from onActivityCreated, after onCreateView.
        questionText = (LinkEnabledTextView) getView().findViewById(R.id.txtQuestion);
        titleText = (TextView) getView().findViewById(R.id.txtTitle);
        numberText = (TextView) getView().findViewById(R.id.txtNumber);

        yesButton = (TextView) getView().findViewById(R.id.btnYes);
        yesButton.setOnClickListener(this);

        noButton = (TextView) getView().findViewById(R.id.btnNo);
        noButton.setOnClickListener(this);

        questionText.setText("Were you in foster care or a ward of the court after the age of 13?");
        questionText.enableLinks();
        // Hard-coded, so it does not follow the host's current index.
        numberText.setText("6");
        titleText.setText("Student Situation");

        progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
        setProgress(55);
    }

    /**
     * Animate progress
     *
     * @param progress
     */
    private void setProgress(int progress) {
        // Deferred through the main thread's message queue, so the animation starts after
        // initViews returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                progressBar.animateProgress(progress);
            }
        });
    }

    /**
     * Send Update information to server
     */
    private void sendUpdate() {
        ApiTask apiTask = new ApiTask(getActivity());
        apiTask.setResponseProcessor(callback);
        apiTask.setShowProgress(false);

        ApiRequests apiRequests = new ApiRequests();

        // The endpoint is the service base URL plus the UpdateGettingStarted path.
        String requestUrl = apiRequests.getServiceUrl() + apiRequests.getUpdateGettingStartedUrl();
        apiTask.setRequestBody(buildRequestJson().toString());
        apiTask.execute(requestUrl, String.valueOf(requestId));
    }

    /**
     * Build request json to be sent to web service
     */
    private JSONObject buildRequestJson() {
        JSONObject json = new JSONObject();

        try {
            // Appending an empty string turns a null userId into "null". A null token removes
            // UserToken, as JSONObject.put does with null.
            json.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
            json.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            // The status IDs sent here (2 for yes, 3 for no) must match those stored locally in
            // onResponse. With -1, both keys are left out.
            if (selectedAnswer == 1) {
                json.put("WasInFosterCareAfterAge13", true);
                json.put("DependentStatusID", 2);
            } else if (selectedAnswer == 2) {
                json.put("WasInFosterCareAfterAge13", false);
                json.put("DependentStatusID", 3);
            }
            // Blanks the same four answers that onResponse zeroes locally. A key added to one list
            // belongs in the other.
            json.put("AreEmancipatedMinor", "");
            json.put("IsSomeoneOtherThanParentGuardian", "");
            json.put("IsHomeless", "");
            json.put("Task3RateValue", "");
        } catch (JSONException e) {
            // On a JSON error, the partial object is still returned and sent.
            e.printStackTrace();
        }
        return json;
    }

    private ResponseProcessor callback = new ResponseProcessor() {

        /*
         * Parse web response
         */
        private NetworkResponse parseResponse(NetworkResponse dataToParse) {
            // A missing response or body becomes a new failed response with no message.
            if (dataToParse != null && dataToParse.getResultString() != null) {
                try {
                    JSONObject mainObject =
                            new JSONObject(dataToParse.getResultString())
                                    .getJSONObject("UpdateGettingStartedResult");
                    // Throws when UpdateGettingStartedResult or resultStatus is absent, ending in
                    // the catch with the message "Json Exception".
                    JSONObject resultJsonObject = mainObject.getJSONObject("resultStatus");
                    // optInt gives 0 when Status is absent, so that case fails like any value
                    // other than 1.
                    int responseCode = resultJsonObject.optInt("Status");

                    if (responseCode == 1) {
                        dataToParse.setSuccess(true);
                    } else {
                        dataToParse.setDispMessage(resultJsonObject.optString("StatusMessage"));
                        dataToParse.setSuccess(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dataToParse.setDispMessage("Json Exception");
                    dataToParse.setSuccess(false);
                }

            } else {
                dataToParse = new NetworkResponse();
                dataToParse.setSuccess(false);
            }

            return dataToParse;
        }

        @Override
        public NetworkResponse processResponse(NetworkResponse resultResponse) {
            // Replies with another code become null and are treated as failures in onResponse.
            // Replies already marked failed are not parsed.
            if (resultResponse.getRequestCode() == requestId) {
                if (resultResponse.isSuccess()) {
                    resultResponse = parseResponse(resultResponse);
                }
            } else {
                resultResponse = null;
            }
            return resultResponse;
        }

        /*
         * Called when load completes.
         */
        @Override
        public void onResponse(NetworkResponse responseToProcess) {

            // A null response only dismisses the dialog; a failed one also shows its message.
            if (responseToProcess != null && responseToProcess.isSuccess()) {
                if (responseToProcess.getRequestCode() == requestId) {
                    // Worked example: a confirmed Yes stores dependent status 2 and foster-care
                    // answer 1, and a confirmed No stores 3 and 2.
                    if (selectedAnswer == 1) {
                        YesUApp.dataService.setDependentStatus(2);
                    } else if (selectedAnswer == 2) {
                        YesUApp.dataService.setDependentStatus(3);
                    }
                    YesUApp.dataService.setFosterCareAfterAge13(selectedAnswer);
                    YesUApp.dataService.setEmancipatedMinor(0);
                    YesUApp.dataService.setSomeoneOtherThanParentGuardian(0);
                    YesUApp.dataService.setHomeless(0);
                    YesUApp.dataService.setTask3Rate(0);
                }
            } else {
                CommonUtils.dismissProgressDialog();
                if (responseToProcess != null) CommonUtils.showMessage(responseToProcess.getDispMessage(), getActivity());
            }

        }

    };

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
     * Handle answer button clicks
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnYes:
                selectedAnswer = 1;
                // Sends only when the stored answer differs; with 1 stored, Yes just navigates. A
                // failed reply leaves the old value, so a later tap resends.
                if (YesUApp.dataService.getFosterCareAfterAge13() != selectedAnswer) {
                    sendUpdate();
                }

                // The overlay is configured with setDependent(false) before the host shows it.
                FragmentDependencyOverlay fragment = new FragmentDependencyOverlay();
                fragment.setDependent(false);
                ((MissionsFragmentActivity) getActivity()).replaceFragment(fragment, true,
                        String.valueOf(21331));
                break;
            case R.id.btnNo:
                selectedAnswer = 2;
                if (YesUApp.dataService.getFosterCareAfterAge13() != selectedAnswer) {
                    sendUpdate();
                }

                ((MissionsFragmentActivity) getActivity()).replaceFragment(new FragmentNotSureMinor(), true,
                        String.valueOf(21337));
                break;

            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same shared layout; the null parent leaves its root layout parameters unapplied.
        View view = inflater.inflate(R.layout.fragment_family_info_not_sure, null);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Highlights a stored 1 on Yes or 2 on No; any other value sets no highlight.
        if (YesUApp.dataService.getFosterCareAfterAge13() == 1) {
            yesButton.setBackgroundResource(R.drawable.bg_green_selected);
        } else if (YesUApp.dataService.getFosterCareAfterAge13() == 2) {
            noButton.setBackgroundResource(R.drawable.bg_red_selected);
        }
    }

    @Override
    public void onStart() {

        // Reports this screen's ID to the host and refreshes the header on each start.
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(21336);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
    }
}
