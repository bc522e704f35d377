/*
 * Shows the completion screen for the choose-school task: it sets the heading text from
 * missionSource, animates progress to 100, plays a sound and offers three smiley ratings. The
 * rating starts from dataService's task-5 value. When the user moves on with a rating chosen, the
 * screen sends it to the getting-started update endpoint and logs a mood event. It then opens the
 * financial-aid confidence step without waiting for a reply. The rating is stored back into
 * dataService only after the server reports Status 1. setMissionSource must be called before
 * onActivityCreated for it to change the texts.
 */
package com.app.yesu.missions.gettingstarted.chooseschool;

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
import com.app.yesu.missions.gettingstarted.FragmentGettingStarted;
import com.app.yesu.missions.gettingstarted.watchintro.FragmentHowConfidentFinacialAid;
import com.app.yesu.ui.CustomProgressBar;
import com.app.yesu.ui.LinkEnabledTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSchoolInfoTaskComplete extends Fragment implements View.OnClickListener {
    private CustomProgressBar progressBar;
    private int updateRequestId = 1;
    private TextView missionMapView = null;
    private TextView nextMissionView = null;
    private TextView greatText = null;
    private TextView firstNameText = null;
    private LinkEnabledTextView descriptionText = null;
    private ImageView smiley1 = null;
    private ImageView smiley2 = null;
    private ImageView smiley3 = null;
    /**
     * The default "" matches neither case in initViews, so the layout's own texts stay in place.
     */
    private String missionSource = "";
    /**
     * -1 means no smiley is chosen, and in that case moving on sends no rating request.
     */
    private int selectedRating = -1;
    private ImageView shareButton = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_completed, null);
    }
    private void initViews(){
        missionMapView = (TextView) getView().findViewById(R.id.txtMissionMap);
        missionMapView.setOnClickListener(this);
        nextMissionView = (TextView) getView().findViewById(R.id.txtNextMission);
        nextMissionView.setOnClickListener(this);
        shareButton = (ImageView)getView().findViewById(R.id.imgShare);
        shareButton.setOnClickListener(this);
        greatText = (TextView)getView().findViewById(R.id.txtGreat);
        firstNameText = (TextView)getView().findViewById(R.id.txtFirstName);
        descriptionText = (LinkEnabledTextView)getView().findViewById(R.id.txtDescription);
        // equalsIgnoreCase makes the source match regardless of letter case.
        if(missionSource.equalsIgnoreCase("motivational_video")){
            greatText.setText("Great Choices!");
            firstNameText.setVisibility(View.GONE);
            descriptionText.setText("We will consider this information as you move through your applications.");
        }else if(missionSource.equalsIgnoreCase("not_transferring")){
            greatText.setText("Thank you");
            firstNameText.setVisibility(View.VISIBLE);
            descriptionText.setText("Now that we know where you want to go, we can help you search for the right source of funding.");
            // Builds "First Last!" from the stored name parts; a missing part shows as "null"
            // through string concatenation.
            firstNameText.setText(YesUApp.preferenceHelper.getString("Name")+" "+YesUApp.preferenceHelper.getString("LastName")+"!");
        }
        // Runs for every source, after any new text has been set, so links in the final text are
        // enabled.
        descriptionText.enableLinks();
        smiley1 = (ImageView) getView().findViewById(R.id.imgSmiley1);
        smiley1.setOnClickListener(this);
        smiley2 = (ImageView) getView().findViewById(R.id.imgSmiley2);
        smiley2.setOnClickListener(this);
        smiley3 = (ImageView) getView().findViewById(R.id.imgSmiley3);
        smiley3.setOnClickListener(this);
        progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
        setProgressDelayed(100);
        // Restores a stored rating of 1 to 3 as the selected smiley. Any other stored value, such
        // as the 0 that FragmentSchoolInfo stores after a status change, leaves nothing selected
        // and selectedRating at -1.
        if(YesUApp.dataService.getTask5Rate() == 1){
            clearSmileySelection();
            smiley1.setSelected(true);
            selectedRating = 1;
        }else if(YesUApp.dataService.getTask5Rate() == 2){
            clearSmileySelection();
            smiley2.setSelected(true);
            selectedRating = 2;
        }else if(YesUApp.dataService.getTask5Rate() == 3){
            clearSmileySelection();
            smiley3.setSelected(true);
            selectedRating = 3;
        }
        // Plays each time the views are set up, that is, on every onActivityCreated.
        CommonUtils.playSound(R.raw.task_complete, getActivity());
    }

    public void setMissionSource(String missionSource){
        this.missionSource = missionSource;
    }

    private void setProgressDelayed(final int progress) {
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.animateProgress(progress);
            }
        });
    }

    private void sendRatingRequest(){
        ApiTask updateTask = new ApiTask(getActivity());
        updateTask.setResponseProcessor(this.updateCallback);
        updateTask.setShowProgress(false);
        ApiRequests requests = new ApiRequests();
        JSONObject joReq = buildRatingJson();
        updateTask.setRequestBody(joReq.toString());
        String updateUrl = requests.getServiceUrl() + requests.getUpdateGettingStartedUrl();
        // The request code passed here is what updateCallback checks to accept the reply.
        updateTask.execute(new String[]{updateUrl, String.valueOf(this.updateRequestId)});
    }

    private ResponseProcessor updateCallback = new ResponseProcessor() {

        @Override
        public NetworkResponse processResponse(NetworkResponse response) {
            // Only the rating request's reply is parsed; a reply with any other request code
            // becomes null, which onResponse treats as failure.
            if (response.getRequestCode() == updateRequestId) {
                if (response.isSuccess()) {
                    response = parseResponse(response);
                }
            } else {
                response = null;
            }
            return response;
        }

        @Override
        public void onResponse(NetworkResponse response) {
            if (response != null && response.isSuccess()) {
                if (response.getRequestCode() == updateRequestId) {
                    // selectedRating is read when the reply arrives, not when the request was
                    // sent.
                    YesUApp.dataService.setTask5Rate(selectedRating);
                }
            } else {
                CommonUtils.dismissProgressDialog();
                CommonUtils.showErrorOrLogout(response == null ? null : response.getDispMessage(), getActivity());
            }
        }

        // Reads the same {"UpdateGettingStartedResult":{"resultStatus":{...}}} shape as the
        // school-status reply; only Status 1 is success, and a missing or malformed body marks the
        // response failed.
        private NetworkResponse parseResponse(NetworkResponse response) {
            if (response != null && response.getResultString() != null) {
                try {
                    String jsonResponse = response.getResultString();
                    JSONObject jo = new JSONObject(jsonResponse);
                    JSONObject jResult = jo.getJSONObject("UpdateGettingStartedResult");
                    JSONObject jResultStatus = jResult.getJSONObject("resultStatus");
                    int status = jResultStatus.optInt("Status");
                    if (status == 1) {
                        response.setSuccess(true);
                    } else {
                        response.setDispMessage(jResultStatus.optString("StatusMessage"));
                        response.setSuccess(false);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    response.setDispMessage("Json Exception");
                    response.setSuccess(false);
                }
            } else {
                response = new NetworkResponse();
                response.setSuccess(false);
            }
            return response;
        }
    };

    /**
     * Sends only the credentials and the rating, as a string. For selectedRating 2, the field
     * becomes "Task5RateValue":"2".
     */
    private JSONObject buildRatingJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("UserID", "" + YesUApp.preferenceHelper.getString("userId"));
            jo.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            jo.put("Task5RateValue", ""+selectedRating);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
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
        switch (v.getId()){
            case R.id.txtMissionMap:
                ((MissionsFragmentActivity) getActivity()).clearBackStack();
                break;
            case R.id.txtNextMission:
                // The request and the mood event go out only once a smiley is chosen; navigation
                // below happens either way.
                if(selectedRating!=-1)
                {
                    sendRatingRequest();
                    EventTracker.trackMood("Getting Started", "Choose School", selectedRating);
                }
                FragmentHowConfidentFinacialAid fragment = new FragmentHowConfidentFinacialAid();
                // Opens the next step as a checkpoint.
                fragment.setCheckpoint(true);
                ((MissionsFragmentActivity) getActivity()).showFragment(fragment, true, String.valueOf(21112));
                break;
            case R.id.imgSmiley1:
                clearSmileySelection();
                smiley1.setSelected(true);
                selectedRating = 1;
                break;
            case R.id.imgSmiley2:
                clearSmileySelection();
                smiley2.setSelected(true);
                selectedRating = 2;
                break;
            case R.id.imgSmiley3:
                clearSmileySelection();
                smiley3.setSelected(true);
                selectedRating = 3;
                break;
            case R.id.imgShare:
                // The share call passes a different number depending on whether the
                // getting-started flow has a family stage, with the same task title.
                if(FragmentGettingStarted.hasFamilyStage()){
                    CommonUtils.shareTaskCompletion(getActivity(), 5, "Choose your Schools");
                }else {
                    CommonUtils.shareTaskCompletion(getActivity(), 3, "Choose your Schools");
                }

                break;
        }
    }

    /**
     * Each smiley handler calls this first, so at most one smiley is shown as selected.
     */
    private void clearSmileySelection(){
        smiley1.setSelected(false);
        smiley2.setSelected(false);
        smiley3.setSelected(false);

    }

    @Override
    public void onStart() {
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(2151151);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
    }


}
