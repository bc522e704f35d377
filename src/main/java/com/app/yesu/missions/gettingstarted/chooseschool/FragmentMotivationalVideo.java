/*
 * Runs one step of the school mission: it shows a title, a description and a video, and records
 * when the user finishes. onStart registers the screen's id with the host activity and refreshes
 * the header, while bindViews fills the texts, picks the video address and animates the goal bar.
 * Play asks HttpClient to resolve the address into streams, and playVideo then streams one of them
 * in the VideoView on the UI thread. Done sends a completion request through ApiTask unless the
 * video 5 flag is already 1, and then opens the task-complete screen; taskCallback sets that flag
 * to 1 once the server confirms. Later only adds a calendar event.
 */
package com.app.yesu.missions.gettingstarted.chooseschool;

import android.content.Context;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.gettingstarted.FragmentGettingStarted;
import com.app.yesu.ui.CustomProgressBar;

import media.video.extractor.HttpClient;
import media.video.extractor.HttpResponse;
import media.video.extractor.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so onClick tells the play, later and done views apart by
 * their ids, which are wired in bindViews.
 */
public class FragmentMotivationalVideo extends Fragment implements View.OnClickListener {

    /**
     * Page address that the play click hands to HttpClient.fetchVideo; it stays null until
     * bindViews has run.
     */
    private String videoUrl;
    private ProgressBar progressBar;
    private VideoView videoView;
    private CustomProgressBar goalProgress;

    /**
     * Request code sent with the completion call and checked again in taskCallback;
     * processResponse turns a response with any other code into null, which then takes
     * onResponse's failure path.
     */
    private int missionCode = 1;
    private Button laterButton = null, doneButton = null;
    private TextView spareText = null, titleText = null, descriptionText = null, durationText = null;
    private ImageView playButton;
    /**
     * Set in onAttach from the host activity's getCurrentIndex.
     */
    int activityCode = 0;

    public FragmentMotivationalVideo() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every id that bindViews looks up must exist in this layout, because each lookup result
        // is used directly.
        return inflater.inflate(R.layout.fragment_explain_coa, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding happens here rather than in onCreateView because bindViews reaches the views
        // through getView(), which is set only after onCreateView has returned.
        bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This runs on every start, so coming back to this screen registers its id and refreshes the
     * header again.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(215116);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        activityCode = ((MissionsFragmentActivity) getActivity()).getCurrentIndex();
        // Each attach writes false under the motivationalVideo preference key.
        YesUApp.preferenceHelper.putBoolean("motivationalVideo", false);
    }

    /**
     * Posts the animation to a Handler on the calling thread's looper, so animateProgress runs on
     * a later pass of the message loop rather than in the middle of bindViews.
     */
    private void setGoalProgress(final int progress) {

        Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {

                goalProgress.animateProgress(progress);
            }
        };
        handler.post(runnable);
    }

    private void bindViews() {
        TextView numbeText = (TextView) getView().findViewById(R.id.txtNumber);
        // School status 1 shows this as step 9. Every other status shows step 8.
        if (YesUApp.dataService.getSchoolStatus() == 1) {
            numbeText.setText("9");
        } else {
            numbeText.setText("8");
        }

        playButton = (ImageView) getView().findViewById(R.id.btnPlay);
        playButton.setOnClickListener(this);
        laterButton = (Button) getView().findViewById(R.id.btnLater);
        laterButton.setOnClickListener(this);
        doneButton = (Button) getView().findViewById(R.id.btnDone);
        doneButton.setOnClickListener(this);
        durationText = (TextView) getView().findViewById(R.id.txtVideoDuration);
        TextView repeatNumberText = (TextView) getView().findViewById(R.id.txtNumber);

        titleText = (TextView) getView().findViewById(R.id.txtTitle);
        titleText.setText("Watch Video");
        descriptionText = (TextView) getView().findViewById(R.id.txtDescription);
        descriptionText.setText("The price tag of a college education is not as large as it appears! In fact, you can't estimate your out-of-pocket expenses until you complete all of your financial aid. Don't worry - YesU will walk you through it!");

        progressBar = (ProgressBar) getView().findViewById(R.id.progressVideo);
        // With a family stage the address comes from the Video5URL preference; otherwise a fixed
        // page address is used.
        if (FragmentGettingStarted.hasFamilyStage()) {
            videoUrl = YesUApp.preferenceHelper.getString("Video5URL");
        } else {
            videoUrl = "https://vimeo.com/173508576";
        }
        videoView = (VideoView) getView().findViewById(R.id.videoViewIntro);
        goalProgress = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
        // 96 is the same value that FragmentOverviewChooseSchool.getProgress reports while the
        // video 5 flag is 2.
        setGoalProgress(96);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLater:
                // Later only adds a calendar event with this title and does not change the screen.
                CommonUtils.addCalendarEvent(getActivity(), "Motivate & educate video");
                break;
            case R.id.btnDone:
                // The request is sent only while the flag is not 1, so a second tap on Done does
                // not post again. Navigation below does not wait for the request to finish.
                if (YesUApp.dataService.getGsVideo5Viewed() != 1) {
                    submitCompletion();
                }
                FragmentSchoolInfoTaskComplete taskComplete = new FragmentSchoolInfoTaskComplete();
                // The source tag tells FragmentSchoolInfoTaskComplete which screen opened it.
                taskComplete.setMissionSource("motivational_video");
                ((MissionsFragmentActivity) getActivity()).showFragment(taskComplete, true, String.valueOf(2151151));


                break;
            case R.id.btnPlay:
                // fetchVideo resolves the page address into playable streams; no extra request
                // options are passed.
                HttpClient.getInstance().fetchVideo(videoUrl, null, new ResponseListener() {
                    @Override
                    public void onSuccess(final HttpResponse response) {

                        // CommonUtils.getVideoQuality chooses the key, and the stream stored under
                        // that key is the one that gets played.
                        final String url = response.getStreams().get(CommonUtils.getVideoQuality(response.getStreams()));
                        // View changes are posted with runOnUiThread. If the fragment has been
                        // detached, getActivity() returns null, and the resulting exception is
                        // caught and only printed.
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    playButton.setVisibility(View.GONE);
                                    playVideo(url);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onFailure(Throwable throwable) {

                    }
                });
                break;


        }
    }

    /**
     * Shows a blue indeterminate spinner until the player is prepared, then starts playback. If
     * the URI setup throws, the spinner is hidden, the play button is shown again and the
     * listeners are still attached.
     */
    private void playVideo(String url) {

        try {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.blue), PorterDuff.Mode.MULTIPLY);

            MediaController mediaController = new MediaController(
                    getActivity());
            mediaController.setAnchorView(videoView);
            // Get the Uri from the url string

            Uri video = Uri.parse(url);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);

        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        }

        videoView.requestFocus();

        // Only onPrepared starts playback, so the spinner stays up until the stream is ready.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            // Close the progress bar and play the video
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                videoView.start();
            }
        });

        // When playback ends the play button comes back; tapping it again resolves the streams
        // anew through onClick.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setVisibility(View.VISIBLE);
            }
        });
        ;
    }

    /**
     * ApiTask hands each response to this processor. processResponse keeps only responses whose
     * code matches missionCode and parses the successful ones, and onResponse then acts on the
     * result.
     */
    private ResponseProcessor taskCallback = new ResponseProcessor() {

        @Override
        public NetworkResponse processResponse(NetworkResponse response) {
            NetworkResponse result = response;
            // A failed response with the matching code is returned unparsed, keeping its own
            // success flag and message.
            if (response.getRequestCode() == missionCode) {
                if (response.isSuccess()) {
                    result = parseResponse(response);
                }
            } else {
                result = null;
            }
            return result;
        }

        // Expects a body shaped
        // {"UpdateGettingStartedResult":{"resultStatus":{"Status":...,"StatusMessage":...}}}.
        // Status 1 marks success; any other value fails with StatusMessage as the text to show. A
        // null response or body instead yields a new NetworkResponse with success set to false.
        private NetworkResponse parseResponse(NetworkResponse response) {
            NetworkResponse responseObject = null;
            if (response == null || response.getResultString() == null) {
                responseObject = new NetworkResponse();
                responseObject.setSuccess(false);
                return responseObject;
            }
            JSONObject result;
            try {
                result = new JSONObject(response.getResultString());
                JSONObject resultObj = result.getJSONObject("UpdateGettingStartedResult");
                JSONObject resultStatus = resultObj.getJSONObject("resultStatus");
                // optInt gives 0 when Status is missing, so a missing status counts as failure.
                int statusValue = resultStatus.optInt("Status");
                if (statusValue == 1) {
                    response.setSuccess(true);

                } else {
                    String message = resultStatus.optString("StatusMessage");
                    response.setDispMessage(message);
                    response.setSuccess(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                response.setDispMessage("Json Exception");
                response.setSuccess(false);
            }
            return response;
        }

        @Override
        public void onResponse(NetworkResponse response) {
            // On failure the progress dialog is dismissed and any message is shown as a toast; a
            // null response dismisses the dialog without a toast.
            if (response == null || !response.isSuccess()) {
                CommonUtils.dismissProgressDialog();

                if (response != null) {
                    CommonUtils.showToast(response.getDispMessage(), getActivity());
                }

                return;
            }

            if (response.getRequestCode() == missionCode) {
                // A flag of 1 is what FragmentOverviewChooseSchool treats as "video 5 watched",
                // the value that lets that screen reach 100 and the completed stage.
                YesUApp.dataService.setGsVideo5Viewed(1);

            }
        }

    };

    /**
     * Sends the completion flag without a progress dialog. The result arrives later through
     * taskCallback.
     */
    private void submitCompletion() {
        ApiTask task = new ApiTask(getActivity());
        task.setResponseProcessor(taskCallback);

        task.setShowProgress(false);
        ApiRequests requests = new ApiRequests();

        JSONObject reqObj = buildCompletionJson();
        task.setRequestBody(reqObj.toString());
        // The address is the service base joined with the update path, and missionCode goes along
        // as a string so that taskCallback can match the response.
        task.execute(requests.getServiceUrl() + requests.getUpdateGettingStartedUrl(), String.valueOf(missionCode));
    }

    /**
     * Builds the request body from the stored user id and token, together with
     * HasUserViewedGSVideo5 set to true.
     */
    private JSONObject buildCompletionJson() {
        JSONObject result = new JSONObject();
        try {
            Object userId = YesUApp.preferenceHelper.getString("userId");
            // The id is converted by string concatenation, so a null id is sent as the text
            // "null".
            result.put("UserID", userId + "");
            String userToken = YesUApp.preferenceHelper.getString("userToken");
            result.put("UserToken", userToken);
            result.put("HasUserViewedGSVideo5", true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
