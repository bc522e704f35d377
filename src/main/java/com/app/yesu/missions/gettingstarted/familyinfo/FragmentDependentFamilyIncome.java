/*
 * Shows five income choices for a student recorded as dependent and keeps the chosen one in
 * selectedIncome, where 0 means none. On Done it posts that choice with dependent status 1 to the
 * getting-started update endpoint, then opens the task-complete screen with parent info required.
 * The host must be MissionsFragmentActivity: onAttach reads the mission number from it,
 * onActivityCreated then builds the views and restores the choice from the shared
 * YesUApp.dataService, and onStart refreshes its header. Replies pass through responseListener,
 * which parses them; only a success writes the income, status 1 and a zero rating back to
 * dataService.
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

public class FragmentDependentFamilyIncome extends Fragment implements
        View.OnClickListener {

    private TextView incomeOption1;

    private TextView incomeOption2;

    private TextView incomeOption3;

    private TextView incomeOption4;

    private TextView incomeOption5;

    private LinkEnabledTextView questionView;

    private CustomProgressBar progressBar;

    /**
     * Request code handed to ApiTask and checked again in both responseListener callbacks; a reply
     * that carries any other code is dropped.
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
        // Runs before onActivityCreated, so missionNumber is already set when initViews writes it
        // into txtNumber. The cast throws ClassCastException if the host is any other activity.
        missionNumber = ((MissionsFragmentActivity) getActivity()).getCurrentIndex();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLater:
                // Later only adds a calendar reminder; nothing is sent and the screen stays open.
                CommonUtils.addCalendarEvent(getActivity(), "Parent Income");
                break;

            case R.id.btnDone:
                // 0 is the no-choice value, kept when the stored income is outside 1 to 5, so Done
                // is refused until an option is tapped or restored.
                if (selectedIncome == 0) {
                    CommonUtils.showToast("Please select income.", getActivity());
                } else {
                    // Navigation does not wait for the response. The local dataService is updated
                    // only in onResponse, after a successful reply.
                    sendUpdate();
                    FragmentFamilyInfoTaskComplete fragmentTaskComplete = new FragmentFamilyInfoTaskComplete();
                    // This must be set before the new fragment reaches onActivityCreated, because
                    // that is where it picks its description; true selects the text about parents'
                    // income.
                    fragmentTaskComplete.setParentInfoRequired(true);
                    ((MissionsFragmentActivity) getActivity())
                            .showFragment(fragmentTaskComplete, true,
                                    String.valueOf(2131111));
                }
                break;
            case R.id.txtIncome1:
                // Each option tap clears all five first, so only one shows as selected, and then
                // records its 1-based number; tapping the same option again leaves the choice
                // unchanged.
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
        // Inflated with a null parent, so the root's layout_* attributes are not resolved against
        // container.
        View rootView = inflater.inflate(R.layout.fragment_depedent_family_income, null);
        return rootView;
    }

    @Override
    public void onStart() {
        // Runs on every start of the fragment, so the host's header is set for this screen each
        // time it becomes visible.
        super.onStart();
        ((MissionsFragmentActivity) getActivity())
                .setFragmentId(21311);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
    }

    /**
     * Needs getView() to be non-null, which holds from onActivityCreated on; every listener is
     * this fragment, so all taps go through onClick.
     */
    private void initViews() {
        ((TextView) getView().findViewById(R.id.txtNumber)).setText(""+missionNumber);
        laterButton = (Button) getView().findViewById(R.id.btnLater);
        laterButton.setOnClickListener(this);
        questionView = (LinkEnabledTextView) getView().findViewById(R.id.txtQuestion);
        questionView.enableLinks();
        doneButton = (Button) getView().findViewById(R.id.btnDone);
        doneButton.setOnClickListener(this);
        incomeOption1 = (TextView) getView().findViewById(R.id.txtIncome1);
        incomeOption1.setOnClickListener(this);
        incomeOption2 = (TextView) getView().findViewById(R.id.txtIncome2);
        incomeOption2.setOnClickListener(this);
        incomeOption3 = (TextView) getView().findViewById(R.id.txtIncome3);
        incomeOption3.setOnClickListener(this);
        incomeOption4 = (TextView) getView().findViewById(R.id.txtIncome4);
        incomeOption4.setOnClickListener(this);
        incomeOption5 = (TextView) getView().findViewById(R.id.txtIncome5);
        incomeOption5.setOnClickListener(this);
        // The saved income is restored only when the shared dataService exists. A stored 4, for
        // example, selects incomeOption4 and sets selectedIncome to 4, while any value outside 1
        // to 5 leaves all options cleared and selectedIncome at 0.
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
        // 75 is the progress shown on this step; the task-complete screen animates to 100.
        updateProgress(75);
    }

    private void updateProgress(final int progress) {
        // new Handler() binds to the calling thread's Looper, here the main thread, so post runs
        // the animation on a later pass of the message loop rather than inside initViews.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.animateProgress(progress);
            }
        });
    }

    private void sendUpdate() {
        // The body is built from the selection at call time; the reply comes back through
        // responseListener and is matched on requestId.
        ApiTask apiTask = new ApiTask(getActivity());
        apiTask.setResponseProcessor(responseListener);
        apiTask.setShowProgress(false);
        ApiRequests apiRequests = new ApiRequests();
        apiTask.setRequestBody(buildRequest().toString());
        apiTask.execute(apiRequests.getServiceUrl() + apiRequests.getUpdateGettingStartedUrl(),
                String.valueOf(requestId));
    }

    /**
     * Example with selectedIncome 3: StudentIncome goes as the string "3", DependentStatusID as
     * the number 1, and Task3RateValue as an empty string. Because of the "" + concatenation, a
     * null userId is sent as the text "null".
     */
    private JSONObject buildRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserID",
                    "" + YesUApp.preferenceHelper.getString("userId"));
            jsonObject.put("UserToken",
                    YesUApp.preferenceHelper.getString("userToken"));
            jsonObject.put("DependentStatusID", 1);
            jsonObject.put("StudentIncome", "" + selectedIncome);
            jsonObject.put("Task3RateValue", "");
        } catch (JSONException e) {
            // The exception is only logged; keys put before it stay, and the partly filled object
            // is still returned and sent.
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Deselects all five views without touching selectedIncome; callers set both afterwards.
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
            // A reply with another request code yields null. A matching reply that already failed
            // is returned as is, without parsing, and only a matching successful reply is parsed.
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
                    // Reads selectedIncome when the reply arrives, not when it was sent; status 1
                    // matches the DependentStatusID in buildRequest, and the rating is reset to 0.
                    YesUApp.dataService.setStudentIncome(selectedIncome);
                    YesUApp.dataService.setDependentStatus(1);
                    YesUApp.dataService.setTask3Rate(0);
                }
            } else {
                // A null response gets no toast because it has no message. A failed one shows its
                // display message, such as the server StatusMessage or "Json Exception".
                CommonUtils.dismissProgressDialog();
                if (response != null) CommonUtils.showToast(response.getDispMessage(), getActivity());

            }
        }

        // Expects
        // {"UpdateGettingStartedResult":{"resultStatus":{"Status":..,"StatusMessage":..}}}. A
        // Status of 1 means success. A missing Status reads as 0 through optInt and counts as
        // failure, and a missing StatusMessage gives an empty message. A missing outer object
        // throws JSONException, which is caught below.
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
                // With no body to parse, a fresh NetworkResponse marked failed is returned in
                // place of the given one.
                response = new NetworkResponse();
                response.setSuccess(false);
            }
            return response;
        }

    };

}
