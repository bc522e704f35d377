/*
 * Shows a transfer-options screen with a single link and records that the user has viewed it. Done
 * sends the update request only when dataService does not yet mark transfer options as viewed,
 * then opens FragmentSchoolInfoTaskComplete right away without waiting for the reply. A successful
 * reply sets the viewed flag and the task 5 rate locally through onResponse, and onResume reads
 * that flag to show Done as selected. Later adds a calendar reminder instead.
 */
package com.app.yesu.missions.gettingstarted.chooseschool;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.adapter.TransferLinksAdapter;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.model.TextValue;
import com.app.yesu.ui.CustomProgressBar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentUserTransferring extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private CustomProgressBar progressBar;

    /**
     * Request code sent with the update call and matched in both processResponse and onResponse.
     */
    private int updateRequestId = 1;
    private ListView linksListView = null;
    private Button doneButton = null;
    private Button laterButton = null;
    private TransferLinksAdapter linksAdapter = null;
    private ArrayList<TextValue> links = new ArrayList<TextValue>();
    int missionStep = 0;
    /**
     * processResponse parses the update reply, and onResponse stores the result in dataService or
     * shows the failure message.
     */
    private ResponseProcessor responseProcessor = new ResponseProcessor() {
        @Override
        public void onResponse(NetworkResponse response) {
            if (response != null && response.isSuccess()) {
                if (response.getRequestCode() == updateRequestId) {
                    // These dataService values are what onClick and onResume check, so a failed
                    // request leaves Done able to send again later.
                    YesUApp.dataService.setTransferOptionsViewed(1);
                    YesUApp.dataService.setTask5Rate(0);
                }
            } else {
                CommonUtils.dismissProgressDialog();
                if (response != null) {
                    CommonUtils.showMessage(response.getDispMessage(), FragmentUserTransferring.this.getActivity());
                }
            }
        }

        @Override
        public NetworkResponse processResponse(NetworkResponse response) {
            NetworkResponse result = response;

            // Replies with any other request code become null, which onResponse handles as a
            // failure with no message.
            if (response.getRequestCode() == updateRequestId) {
                if (response.isSuccess()) {
                    result = parseUpdateResponse(response);
                }
            } else {
                result = null;
            }
            return result;
        }

        // Reads UpdateGettingStartedResult.resultStatus; Status 1 is success, any other status
        // carries the server's StatusMessage, and a JSON error gives a generic message.
        private NetworkResponse parseUpdateResponse(NetworkResponse input) {
            NetworkResponse result = input;

            if (result == null || result.getResultString() == null) {
                result = new NetworkResponse();
                result.setSuccess(false);
            } else {
                try {
                    JSONObject jObj = new JSONObject(result.getResultString());
                    jObj = jObj.getJSONObject("UpdateGettingStartedResult");
                    JSONObject jResult = jObj.getJSONObject("resultStatus");
                    int status = jResult.optInt("Status");
                    if (status == 1) {
                        result.setSuccess(true);
                    } else {
                        String message = jResult.optString("StatusMessage");
                        result.setDispMessage(message);
                        result.setSuccess(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setDispMessage("Json Exception");
                    result.setSuccess(false);
                }
            }
            return result;
        }
    };

    /**
     * The Handler uses the calling thread's looper, so the animation runs as a later message on
     * that thread.
     */
    private void animateProgress(final int progress) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.animateProgress(progress);
            }
        });
    }

    private void initViews() {
        TextView numberTextView = (TextView) getView().findViewById(R.id.txtNumber);

        linksListView = (ListView) getView().findViewById(R.id.listLink);
        linksListView.setOnItemClickListener(this);

        doneButton = (Button) getView().findViewById(R.id.btnDone);
        doneButton.setOnClickListener(this);

        laterButton = (Button) getView().findViewById(R.id.btnLater);
        laterButton.setOnClickListener(this);

        populateLinks();
        progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
        animateProgress(80);
    }

    private void populateLinks() {
        // Clears the list and builds a new adapter on each call, so repeated calls never duplicate
        // rows.
        links.clear();

        TextValue tValue = new TextValue();
        tValue.setText("collegescorecard.ed.gov");
        links.add(tValue);

        linksAdapter = new TransferLinksAdapter(getActivity(), links);
        linksListView.setAdapter(linksAdapter);
    }

    private void sendUpdateRequest() {
        ApiTask task = new ApiTask(getActivity());
        task.setResponseProcessor(responseProcessor);
        task.setShowProgress(false);

        ApiRequests requests = new ApiRequests();

        task.setRequestBody(buildUpdateParams().toString());
        task.execute(requests.getServiceUrl() + requests.getUpdateGettingStartedUrl(), String.valueOf(updateRequestId));
    }

    /**
     * Builds the update body from stored user id and token; a JSONException is printed and the
     * object built so far is still returned.
     */
    private JSONObject buildUpdateParams() {
        JSONObject jParams = new JSONObject();
        try {
            jParams.put("UserID", "" + YesUApp.preferenceHelper.getString("userId"));
            jParams.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            jParams.put("HasTransferOptionsViewed", true);
            jParams.put("Task5RateValue", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jParams;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        missionStep = ((MissionsFragmentActivity) getActivity()).getCurrentIndex();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDone:
                // The update request is skipped once the step is recorded as viewed, and
                // navigation happens either way without waiting for the reply.
                if (YesUApp.dataService.getTransferOptionsViewed() != 1) {
                    sendUpdateRequest();
                }

                FragmentSchoolInfoTaskComplete newFragment = new FragmentSchoolInfoTaskComplete();
                newFragment.setMissionSource("not_transferring");
                ((MissionsFragmentActivity) getActivity()).showFragment(newFragment,
                        true, String.valueOf(2151151));
                break;
            case R.id.btnLater:
                CommonUtils.addCalendarEvent(getActivity(),
                        "Transfer Options");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_transfering, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long i) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // doneButton is set in initViews from onActivityCreated, which runs before onResume, so it
        // exists here.
        if (YesUApp.dataService.getTransferOptionsViewed() == 1) {
            doneButton.setBackgroundResource(R.drawable.bg_green_selected);
        }
    }

    @Override
    public void onStart() {
        // Tells the host which fragment id is showing so its header refresh matches this screen.
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(2151231);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
    }
}
