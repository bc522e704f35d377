/*
 * A mission-step screen that shows a step's title and description and streams its video. initViews
 * picks a source URL for the step, and loadVideo shows a spinner while HttpClient resolves the
 * available streams. On success, one stream is chosen by quality and passed to playVideo on the UI
 * thread, where the VideoView starts once it is prepared. Continue submits the step, then either
 * opens the next step in missionList or submits the final step and dispatches the returned
 * answers.
 */
package com.app.yesu.missions.federalaid.template;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.model.TaskAnswers;
import com.app.yesu.model.TaskStep;
import com.app.yesu.model.TaskStepAnswer2;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.federalaid.submit.AnswerSubmitter;
import com.app.yesu.missions.federalaid.answers.AnswerCallback;
import com.app.yesu.missions.federalaid.answers.AnswerLoader;
import com.app.yesu.missions.gettingstarted.FragmentGettingStarted;
import com.app.yesu.ui.CustomButtonRegular;
import com.app.yesu.ui.CustomTextViewRegular;
import com.app.yesu.ui.CustomTextViewSemiBold;

import media.video.extractor.HttpClient;
import media.video.extractor.HttpResponse;
import media.video.extractor.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is a fragment which handle video play. Url of video will detect internally.
 */
public class FragmentTemplateVideoFull extends Fragment implements View.OnClickListener {
    private VideoView videoView;
    private ProgressBar progressBar;
    private CustomTextViewSemiBold txtTitle;
    private CustomTextViewRegular txtDescription;
    private CustomButtonRegular btnContinue;
    TaskStep mission;
    ArrayList<TaskStep> missionList;

    public FragmentTemplateVideoFull() {
        // Required empty public constructor
    }

    /**
     * Needs getView(), so it runs from onActivityCreated. The whole binding sits in a try block
     * whose exceptions are caught with no action, so the screen then simply has no video.
     */
    private void initViews() {
        View view = getView();
        videoView = (VideoView) view.findViewById(R.id.videoViewIntro);
        progressBar = (ProgressBar) view.findViewById(R.id.progressVideo);
        txtTitle = (CustomTextViewSemiBold) view.findViewById(R.id.txtTitle);
        txtDescription = (CustomTextViewRegular) view.findViewById(R.id.txtDiscription);
        btnContinue = (CustomButtonRegular) view.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);
        TaskStep step = mission;
        try {
            if (step != null) {
                txtTitle.setText(mission.getTitleText());
                txtDescription.setText(mission.getBodyText());

                String url = "";
                // When FragmentGettingStarted reports the quick video as done, the dependent URL
                // is used, otherwise the independent URL. If the chosen one is empty by
                // CommonUtils.isEmpty, getVideoUrl() is used instead.
                if(FragmentGettingStarted.isQuickVideoDone()){
                    url = mission.getDependentVideoUrl();
                }else{
                    url = mission.getIndependentVideoUrl();
                }
                if(CommonUtils.isEmpty(url)){
                    url = mission.getVideoUrl();
                }
                // Resolution of the stream runs asynchronously; nothing is played until
                // loadVideo's callback arrives.
                loadVideo(url);
            }
        } catch (Exception e) {
        }
    }




    /**
     * An error from parsing the URI or setting it is caught and hides the spinner. The focus and
     * listeners are still set afterwards.
     */
    private void playVideo(String url) {
        try {
            MediaController mediaController = new MediaController(getActivity());
            mediaController.setAnchorView(videoView);
            Uri video = Uri.parse(url);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);

        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(ProgressBar.GONE);
        }
        videoView.requestFocus();
        // The spinner stays visible until the player is prepared, and playback starts only at that
        // point.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Close the progress bar and play the video
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(ProgressBar.GONE);
                videoView.start();
            }
        });

        // Reaching the end of the video does nothing, so moving on is left to the Continue button.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });

    }




    /**
     * Must be called before onActivityCreated and onStart, both of which read this step's fields.
     */
    public void setMission(TaskStep mission) {
        this.mission = mission;
    }


    /**
     * Uses progressBar, so it can only run after initViews has found the views. The spinner is
     * made indeterminate and tinted with R.color.blue using MULTIPLY before the fetch starts; the
     * second fetchVideo argument is null.
     */
    public void loadVideo(String url){
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.blue),
                android.graphics.PorterDuff.Mode.MULTIPLY);
        HttpClient.getInstance().fetchVideo(url, null, new ResponseListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                // CommonUtils.getVideoQuality picks a key from response.getStreams(), and the address
                // stored under that key is played.
                String key = CommonUtils.getVideoQuality(response.getStreams());
                String videoUrl = (String) response.getStreams().get(key);
                try{
                    // The result is handed to the UI thread because playVideo touches views. If
                    // the fragment is detached, getActivity() is null and the resulting exception
                    // is caught and printed.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playVideo(videoUrl);
                        }
                    });

                }catch(Exception e){
                    e.printStackTrace();
                }

            }

            // On an error the spinner is hidden on the UI thread.
            @Override
            public void onFailure(Throwable error) {
                try{
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(ProgressBar.GONE);
                        }
                    });
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Ordered mission steps. Continue finds the next one through indexOf and does nothing while
     * this is null.
     */
    public void setMissionList(ArrayList<TaskStep> missionList)
    {
        this.missionList = missionList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onAttach(Context activity) {
        // Unlike the numbered step screens, this one reads no step index from the host.
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContinue:
                // Continue does nothing while the step or the step list is missing.
                if(mission!=null) {
                    if (missionList != null) {
                        int currentIndex = missionList.indexOf(mission);
                        // For example, with 3 steps and this one at index 0, nextIndex 1 fits
                        // within 2 and the next step opens. At index 2, nextIndex 3 exceeds 2 and
                        // the final branch runs.
                        int nextIndex = currentIndex + 1;
                        AnswerSubmitter answerSubmitter = new AnswerSubmitter(getActivity());

                        if ((missionList.size() - 1) >= nextIndex) {
                            ApiRequests apiRequests = new ApiRequests();
                            String url = apiRequests.getSubmitTaskAnswerParams(mission.getNotes(), mission.getTaskId(), mission.getTaskStepId(), "True", false, mission.getNextTaskStepId(), new HashMap<String, String>());
                            // The answer "True" is sent only when no answer is stored or the first
                            // stored answer has null text; navigation happens either way.
                            if ((mission.getUserTaskSteps() == null) || (mission.getUserTaskSteps().size() == 0)) {
                                answerSubmitter.submitAnswer(url, null);
                            } else {
                                TaskStepAnswer2 existingAns = mission.getUserTaskSteps().get(0);
                                if (existingAns.getAnswerText() == null) {
                                    answerSubmitter.submitAnswer(url, null);
                                }
                            }
                            // The next step inherits the heading and notes, and its own submit
                            // request reads those notes.
                            missionList.get(nextIndex).setHeading(mission.getHeading());
                            missionList.get(nextIndex).setNotes(mission.getNotes());
                            // Opens the next step at once, without waiting for the submit.
                            AnswerLoader.launchTemplate(getActivity(), missionList.get(nextIndex), missionList);
                        } else {
                            ApiRequests apiRequests = new ApiRequests();
                            // On the final step, the request passes true, is always sent, and
                            // navigation waits for its callback.
                            String url = apiRequests.getSubmitTaskAnswerParams(mission.getNotes(), mission.getTaskId(), mission.getTaskStepId(), "True", true, mission.getNextTaskStepId(), new HashMap<String, String>());
                            answerSubmitter.submitAnswer(url, new AnswerCallback() {
                                @Override
                                public void onLoaded(TaskAnswers taskAnswers) {
                                    // The answers get the heading as step description and the
                                    // notes as step title, then are dispatched with 0.00.
                                    taskAnswers.setStepDescription(mission.getHeading());
                                    taskAnswers.setStepTitle(mission.getNotes());
                                    AnswerLoader.dispatchTask(getActivity(), 0.00, taskAnswers);

                                }
                            });
                        }
                    }
                }
                break;
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the framework attaches the returned view to the container.
        View item = inflater.inflate(R.layout.fragment_template_video_full, null);
        return item;
    }

    @Override
    public void onStart() {
        // Passes this screen's fixed id to the host, refreshes the header and sets the title from
        // the step heading, so setMission must have been called before the fragment starts.
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(1001);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
        ((MissionsFragmentActivity) getActivity()).setTitle(mission.getHeading());
    }

}
