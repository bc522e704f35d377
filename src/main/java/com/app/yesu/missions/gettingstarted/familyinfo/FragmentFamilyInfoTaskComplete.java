/*
 * Shows the completion screen of the family-info task: a thank-you with the stored name, a
 * description chosen by parentInfoRequired, full progress, and three smileys for rating the task.
 * Callers must call setParentInfoRequired before the view is built, because initViews reads it
 * only once. A rating stored in YesUApp.dataService is restored into selectedRating, where -1
 * means none. Next mission posts and tracks the rating only when one is chosen, then always clears
 * the back stack and opens the financial-literacy overview; responseListener stores the rating
 * only after a successful reply.
 */
package com.app.yesu.missions.gettingstarted.familyinfo;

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
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.gettingstarted.financialliteracy.FragmentOverviewFinancialLiteracy;
import com.app.yesu.ui.CustomProgressBar;
import com.app.yesu.ui.LinkEnabledTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFamilyInfoTaskComplete extends Fragment implements
        View.OnClickListener {

    private TextView missionMapView = null;

    private TextView nextMissionView = null;

    private TextView greatView = null;

    private TextView firstNameView = null;

    private LinkEnabledTextView descriptionView = null;

    private ImageView smileyOne = null;

    private ImageView smileyTwo = null;

    private ImageView smileyThree = null;

    private ImageView shareImage = null;

    private CustomProgressBar progressBar;

    /**
     * Request code handed to ApiTask and compared in processResponse and onResponse; replies with
     * any other code are discarded.
     */
    private int requestId = 1;

    /**
     * Read only in initViews; it stays false unless setParentInfoRequired(true) is called before
     * the view is created.
     */
    private boolean parentInfoRequired = false;

    /**
     * -1 means no smiley chosen; values 1 to 3 match smileyOne to smileyThree.
     */
    private int selectedRating = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgShare:
                // Sharing passes 3 and the task name only; no rating is sent and no request is
                // made.
                CommonUtils.shareTaskCompletion(getActivity(),3,"Family Info");
                break;

            // Returns to the mission map by clearing the back stack; a chosen but unsent rating is
            // not posted.
            case R.id.txtMissionMap:
                ((MissionsFragmentActivity) getActivity()).clearBackStack();
                break;

            case R.id.txtNextMission:
                // Without a rating nothing is sent or tracked, but the navigation below still
                // runs. dataService gets the rating only in onResponse, after a successful reply.
                if (selectedRating != -1) {
                    sendUpdate();
                    EventTracker.trackMood("Getting Started","Family Info",selectedRating);
                }
                ((MissionsFragmentActivity) getActivity()).clearBackStack();
                ((MissionsFragmentActivity) getActivity())
                        .showFragment(new FragmentOverviewFinancialLiteracy(), true,
                                String.valueOf(214));
                break;
            case R.id.imgSmiley1:
                // Clearing first keeps exactly one smiley selected; the rating is the tapped
                // smiley's 1-based position.
                clearSelection();
                smileyOne.setSelected(true);
                selectedRating = 1;
                break;

            case R.id.imgSmiley2:
                clearSelection();
                smileyTwo.setSelected(true);
                selectedRating = 2;
                break;

            case R.id.imgSmiley3:
                clearSelection();
                smileyThree.setSelected(true);
                selectedRating = 3;
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so container does not supply the root's layout parameters.
        View rootView = inflater.inflate(R.layout.fragment_task_completed,
                null);
        return rootView;
    }

    @Override
    public void onStart() {
        // This id is the same value the dependent income screen passes as the tag when it shows
        // this fragment; it is set on every start so the header matches.
        super.onStart();
        ((MissionsFragmentActivity) getActivity())
                .setFragmentId(2131111);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
    }

    /**
     * Runs from onActivityCreated, so getView() is non-null. Every listener is this fragment, so
     * all taps reach onClick.
     */
    private void initViews() {
        missionMapView = (TextView) getView().findViewById(R.id.txtMissionMap);
        missionMapView.setOnClickListener(this);
        nextMissionView = (TextView) getView().findViewById(R.id.txtNextMission);
        nextMissionView.setOnClickListener(this);
        greatView = (TextView) getView().findViewById(R.id.txtGreat);
        descriptionView = (LinkEnabledTextView) getView().findViewById(R.id.txtDescription);
        firstNameView = (TextView) getView().findViewById(R.id.txtFirstName);
        // Built by string concatenation, so a null name or last name from preferenceHelper would
        // appear as "null".
        firstNameView.setText(YesUApp.preferenceHelper.getString("Name") + " " +
                YesUApp.preferenceHelper.getString("LastName") + "!");
        greatView.setText("Thank You");
        // The text is chosen only here; calling setParentInfoRequired after the view exists does
        // not change it.
        if (parentInfoRequired) {
            descriptionView
                    .setText("You and your parents' income will be considered when determining your financial aid award. You only have 2 short tasks before completing this mission. Keep it up!");
        } else {
            descriptionView
                    .setText("Your income (and your spouse’s, if applicable) will be used in determining your financial aid award. No parent info is needed. You only have two short tasks before completing this mission. Keep it up!");
        }
        descriptionView.enableLinks();
        smileyOne = (ImageView) getView().findViewById(R.id.imgSmiley1);
        smileyOne.setOnClickListener(this);
        smileyTwo = (ImageView) getView().findViewById(R.id.imgSmiley2);
        smileyTwo.setOnClickListener(this);
        smileyThree = (ImageView) getView().findViewById(R.id.imgSmiley3);
        smileyThree.setOnClickListener(this);

        shareImage = (ImageView) getView().findViewById(R.id.imgShare);
        shareImage.setOnClickListener(this);

        progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
        // 100 marks the task as finished, against the 75 shown on the income screens.
        updateProgress(100);
        // Restores a stored 1, 2 or 3 to the matching smiley. Any other value, including the 0 the
        // income screens write on success, leaves selectedRating at -1 with no smiley marked by
        // this code.
        if (YesUApp.dataService.getTask3Rate() == 1) {
            clearSelection();
            smileyOne.setSelected(true);
            selectedRating = 1;
        } else if (YesUApp.dataService.getTask3Rate() == 2) {
            clearSelection();
            smileyTwo.setSelected(true);
            selectedRating = 2;
        } else if (YesUApp.dataService.getTask3Rate() == 3) {
            clearSelection();
            smileyThree.setSelected(true);
            selectedRating = 3;
        }
        // Plays each time initViews runs, that is, on every onActivityCreated.
        CommonUtils.playSound(R.raw.task_complete, getActivity());
    }

    private void updateProgress(final int progress) {
        // The Handler is bound to the main thread's Looper here, so post delays the animation
        // until a later pass of the message loop.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.animateProgress(progress);
            }
        });
    }

    private void sendUpdate() {
        // The body is built from selectedRating at call time; the answer comes back through
        // responseListener, matched on requestId.
        ApiTask apiTask = new ApiTask(getActivity());
        apiTask.setResponseProcessor(responseListener);
        apiTask.setShowProgress(false);
        ApiRequests apiRequests = new ApiRequests();
        apiTask.setRequestBody(buildRequest().toString());
        apiTask.execute(apiRequests.getServiceUrl() + apiRequests.getUpdateGettingStartedUrl(),
                String.valueOf(requestId));
    }

    /**
     * Only the rating is sent. With selectedRating 2, for example, the body holds UserID,
     * UserToken and Task3RateValue "2", with no income or dependent status keys.
     */
    private JSONObject buildRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserID",
                    "" + YesUApp.preferenceHelper.getString("userId"));
            jsonObject.put("UserToken",
                    YesUApp.preferenceHelper.getString("userToken"));
            jsonObject.put("Task3RateValue", "" + selectedRating);
        } catch (JSONException e) {
            // Only logged; whatever was put before the failure is still returned and sent.
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Resets the selected state of all three smileys; selectedRating is left for the caller to
     * set.
     */
    private void clearSelection() {
        smileyOne.setSelected(false);
        smileyTwo.setSelected(false);
        smileyThree.setSelected(false);
    }

    private ResponseProcessor responseListener = new ResponseProcessor() {

        @Override
        public NetworkResponse processResponse(NetworkResponse networkResponse) {
            NetworkResponse response = networkResponse;
            // A mismatched request code gives null; a matching failed reply passes through
            // unparsed, and only a matching successful reply is parsed.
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
                    // Stores the rating held in the field when the reply arrives.
                    YesUApp.dataService
                            .setTask3Rate(selectedRating);
                }
            } else {
                // Reached for null or failed responses; only a non-null one shows its display
                // message.
                CommonUtils.dismissProgressDialog();
                if (response != null) CommonUtils.showToast(response.getDispMessage(), getActivity());

            }
        }

        // Success requires UpdateGettingStartedResult.resultStatus.Status equal to 1. A missing
        // Status counts as 0 and fails, and a missing nested object throws JSONException, which
        // turns into the "Json Exception" message.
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
                // Without a result string a new NetworkResponse marked failed replaces the given
                // one.
                response = new NetworkResponse();
                response.setSuccess(false);
            }
            return response;
        }
    };

    /**
     * Must be called before the fragment's view is created, since initViews reads the value once.
     */
    public void setParentInfoRequired(boolean parentInfoRequired) {
        this.parentInfoRequired = parentInfoRequired;
    }

}
