/*
 * Shows five income choices for a student recorded as independent and keeps the chosen one in
 * selectedIncome, where 0 means none. On Done it posts the choice with dependent status 2 to the
 * getting-started update endpoint and opens FragmentIndependentSingleParent. The host must be
 * MissionsFragmentActivity: onAttach takes the mission number from it, onActivityCreated builds
 * the views and restores the choice from the shared YesUApp.dataService, and onStart refreshes the
 * header. responseListener parses each reply and, only on success, writes the income, status 2 and
 * a zero rating back to dataService.
 */
package com.app.yesu.missions.gettingstarted.familyinfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class FragmentInDependentStudentIncome extends Fragment implements
        View.OnClickListener {

    private TextView incomeOption1;

    private TextView incomeOption2;

    private TextView incomeOption3;

    private TextView incomeOption4;

    private TextView incomeOption5;

    private TextView missionNumberView;

    private CustomProgressBar progressBar;

    /**
     * Request code passed to ApiTask; both responseListener callbacks ignore replies that carry a
     * different code.
     */
    private int requestId = 1;

    private Button laterButton = null;
    private Button doneButton = null;

    private int selectedIncome = 0; /*
                                     * 1 for option1 2 for option2 3 for option3
									 * 4 for option4 5 for option 5
									 */

    int missionNumber = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before initViews, so missionNumber is ready when it is shown at the end of
        // initViews. The cast requires MissionsFragmentActivity as host.
        missionNumber = ((MissionsFragmentActivity) getActivity()).getCurrentIndex();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLater:
                // Only a calendar reminder is added; the selection is neither sent nor stored.
                CommonUtils.addCalendarEvent(getActivity(), "Student Income");
                break;

            case R.id.btnDone:
                // selectedIncome stays 0 until an option is tapped or a stored value of 1 to 5 is
                // restored, so Done shows a toast instead of sending.
                if (selectedIncome == 0) {
                    CommonUtils.showToast("Please select income.", getActivity());
                } else {
                    // Navigation follows right after the request is started and does not wait for
                    // onResponse. The local dataService changes only after a successful
                    // response.
                    sendUpdate();
                    ((MissionsFragmentActivity) getActivity())
                            .showFragment(new FragmentIndependentSingleParent(), true,
                                    String.valueOf(21332));
                }
                break;

            case R.id.txtIncome1:
                // Clearing all options first keeps a single one selected; the stored number is the
                // option's 1-based position.
                clearSelection();
                incomeOption1.setSelected(true);
                selectedIncome = 1;
                break;
            case R.id.txtIncome2:
                clearSelection();
                incomeOption2.setSelected(true);
                selectedIncome = 2;
                break;
            case R.id.txtIncome3:
                clearSelection();
                incomeOption3.setSelected(true);
                selectedIncome = 3;
                break;
            case R.id.txtIncome4:
                clearSelection();
                incomeOption4.setSelected(true);
                selectedIncome = 4;
                break;
            case R.id.txtIncome5:
                clearSelection();
                incomeOption5.setSelected(true);
                selectedIncome = 5;
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A null parent means the root's layout_* attributes are not applied against container.
        View rootView = inflater.inflate(R.layout.fragment_indepedent_student_income, null);
        return rootView;
    }

    @Override
    public void onStart() {
        // Repeated on every start, so the host's header always reflects this screen while it is
        // visible.
        super.onStart();
        ((MissionsFragmentActivity) getActivity())
                .setFragmentId(2132);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
    }

    /**
     * Relies on getView() being non-null, which holds once onActivityCreated runs; all click
     * listeners are this fragment.
     */
    private void initViews() {
        LinkEnabledTextView questionView = (LinkEnabledTextView) getView().findViewById(R.id.txtQuestion);
        questionView.enableLinks();
        laterButton = (Button) getView().findViewById(R.id.btnLater);
        laterButton.setOnClickListener(this);
        doneButton = (Button) getView().findViewById(R.id.btnDone);
        doneButton.setOnClickListener(this);
        incomeOption1 = (TextView) getView().findViewById(R.id.txtIncome1);
        incomeOption1.setOnClickListener(this);
        incomeOption2 = (TextView) getView().findViewById(R.id.txtIncome2);
        incomeOption2.setOnClickListener(this);
        // The view is looked up here, but its text is set only at the end of initViews.
        missionNumberView = (TextView) getView().findViewById(R.id.txtNumber);
        incomeOption3 = (TextView) getView().findViewById(R.id.txtIncome3);
        incomeOption3.setOnClickListener(this);
        incomeOption4 = (TextView) getView().findViewById(R.id.txtIncome4);
        incomeOption4.setOnClickListener(this);
        incomeOption5 = (TextView) getView().findViewById(R.id.txtIncome5);
        incomeOption5.setOnClickListener(this);
        // Restores only when dataService exists. A stored 2, for example, selects incomeOption2
        // with selectedIncome 2, and any value outside 1 to 5 leaves every option cleared and
        // selectedIncome at 0.
        if (YesUApp.dataService != null) {
            clearSelection();
            if (YesUApp.dataService.getStudentIncome() == 1) {
                incomeOption1.setSelected(true);
                selectedIncome = 1;
            } else if (YesUApp.dataService.getStudentIncome() == 2) {
                incomeOption2.setSelected(true);
                selectedIncome = 2;
            } else if (YesUApp.dataService.getStudentIncome() == 3) {
                incomeOption3.setSelected(true);
                selectedIncome = 3;
            } else if (YesUApp.dataService.getStudentIncome() == 4) {
                incomeOption4.setSelected(true);
                selectedIncome = 4;
            } else if (YesUApp.dataService.getStudentIncome() == 5) {
                incomeOption5.setSelected(true);
                selectedIncome = 5;
            } else {
                selectedIncome = 0;
            }
        }

        progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
        // The bar animates to 75 for this step.
        updateProgress(75);

        missionNumberView.setText(""+missionNumber);
    }

    private void updateProgress(final int progress) {
        // Created on the main thread, so the posted Runnable runs on a later loop pass, after
        // initViews returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.animateProgress(progress);
            }
        });
    }

    private void sendUpdate() {
        // The body reflects selectedIncome at call time; the reply reaches responseListener under
        // requestId.
        ApiTask apiTask = new ApiTask(getActivity());
        apiTask.setResponseProcessor(responseListener);
        apiTask.setShowProgress(false);
        ApiRequests apiRequests = new ApiRequests();
        apiTask.setRequestBody(buildRequest().toString());
        apiTask.execute(apiRequests.getServiceUrl() + apiRequests.getUpdateGettingStartedUrl(),
                String.valueOf(requestId));
    }

    /**
     * Example with selectedIncome 5: StudentIncome is the string "5", DependentStatusID the number
     * 2, and Task3RateValue an empty string. A null userId becomes "null" through the
     * concatenation.
     */
    private JSONObject buildRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserID", "" + YesUApp.preferenceHelper.getString("userId"));
            jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            jsonObject.put("StudentIncome", "" + selectedIncome);
            jsonObject.put("DependentStatusID", 2);
            jsonObject.put("Task3RateValue", "");
        } catch (JSONException e) {
            // Only logged; the partly filled object is still returned and used as the body.
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Clears the selected state of all five options; selectedIncome is not changed here.
     */
    private void clearSelection() {
        incomeOption1.setSelected(false);
        incomeOption2.setSelected(false);
        incomeOption3.setSelected(false);
        incomeOption4.setSelected(false);
        incomeOption5.setSelected(false);
    }

    private ResponseProcessor responseListener = new ResponseProcessor() {

        @Override
        public NetworkResponse processResponse(NetworkResponse networkResponse) {
            NetworkResponse response = networkResponse;
            // A foreign request code gives null. A failed matching reply is passed on unparsed,
            // and only a successful matching one is parsed.
            if (networkResponse.getRequestCode() == requestId) {
                if (networkResponse.isSuccess()) {
                    response = parseResponse(networkResponse);
                }
            } else {
                response = null;
            }
            return response;
        }


        @Override
        public void onResponse(NetworkResponse response) {
            if (response != null && response.isSuccess()) {
                if (response.getRequestCode() == requestId) {
                    // Uses selectedIncome as it stands when the reply arrives. Status 2 matches
                    // DependentStatusID in buildRequest, and the rating goes back to 0.
                    YesUApp.dataService.setStudentIncome(selectedIncome);
                    YesUApp.dataService.setDependentStatus(2);
                    YesUApp.dataService.setTask3Rate(0);
                }
            } else {
                // Covers null and failed responses; a toast appears only when the response is
                // non-null and carries its display message.
                CommonUtils.dismissProgressDialog();
                if (response != null) CommonUtils.showToast(response.getDispMessage(), getActivity());

            }
        }

        // Success needs UpdateGettingStartedResult.resultStatus.Status equal to 1. A missing
        // Status reads as 0 and fails, a missing StatusMessage yields an empty message, and
        // missing nested objects raise JSONException, reported as "Json Exception".
        private NetworkResponse parseResponse(NetworkResponse response) {
            if (response != null
                    && response.getResultString() != null) {
                try {
                    JSONObject jObj = new JSONObject(response.getResultString());
                    JSONObject result = jObj
                            .getJSONObject("UpdateGettingStartedResult");
                    JSONObject status = result.getJSONObject("resultStatus");
                    if (status.optInt("Status") == 1) {
                        response.setSuccess(true);
                    } else {
                        response.setDispMessage(status
                                .optString("StatusMessage"));
                        response.setSuccess(false);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    response.setDispMessage("Json Exception");
                    response.setSuccess(false);

                }
            } else {
                // A response without a result string is replaced by a new NetworkResponse marked
                // failed.
                response = new NetworkResponse();
                response.setSuccess(false);
            }
            return response;
        }

    };


}
