/*
 * Shows one step of a multi-step task with a title, a linked description, an intro video and
 * Later/Done buttons, hosted by an activity that must be a MissionsFragmentActivity. The caller
 * passes in the current step and the full step list through setMission and setMissions before the
 * fragment is attached. Views are bound in onActivityCreated and filled from those fields. Play
 * resolves a video link, asks HttpClient for its streams and plays the chosen one in the
 * VideoView. Done submits the step's answer, then either dispatches the finished task or opens the
 * next step's template; Later adds a calendar event named after the step.
 */
package com.app.yesu.missions.federalaid.template;

import android.content.Context;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.VideoView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.federalaid.submit.AnswerSubmitter;
import com.app.yesu.missions.federalaid.answers.AnswerCallback;
import com.app.yesu.missions.federalaid.answers.AnswerLoader;
import com.app.yesu.missions.gettingstarted.FragmentGettingStarted;
import com.app.yesu.model.TaskAnswers;
import com.app.yesu.model.TaskStep;
import com.app.yesu.ui.CustomButtonRegular;
import com.app.yesu.ui.CustomProgressBar;
import com.app.yesu.ui.CustomTextViewSemiBold;
import com.app.yesu.ui.LinkEnabledTextView;

import media.video.extractor.HttpClient;
import media.video.extractor.HttpResponse;
import media.video.extractor.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentTemplateVideoInner extends Fragment implements View.OnClickListener {

    private RelativeLayout titleLayout;
    private RelativeLayout titleContainer;
    private CustomTextViewSemiBold numberText;
    private CustomTextViewSemiBold titleText;
    private ImageView helpImage;

    private ScrollView middleScroll;

    private LinkEnabledTextView descriptionText;
    private VideoView introVideo;
    private ProgressBar videoProgress;
    private ImageView playButton;
    private CustomButtonRegular videoDuration;

    private LinearLayout bottomLayout;
    private CustomButtonRegular laterButton;
    private CustomButtonRegular doneButton;

    private CustomProgressBar goalProgressBar;

    /**
     * The current step and the ordered list it belongs to; the step's position in that list
     * decides whether Done finishes the task or opens another step.
     */
    TaskStep mission;
    ArrayList<TaskStep> missions;

    /**
     * The spinner stays up until the player reports it is prepared. On completion the play button
     * is shown again so the video can be replayed. If the setup throws, the spinner is hidden and
     * the play button shown again; the listeners are attached anyway.
     */
    private void playVideo(final String videoUrl) {
        try {
            videoProgress.setVisibility(View.VISIBLE);
            videoProgress.setIndeterminate(true);
            // Tints the indeterminate spinner with the app's blue colour using MULTIPLY, which
            // scales the drawable's own colours rather than replacing them.
            videoProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.blue), PorterDuff.Mode.MULTIPLY);
            MediaController vidControl = new MediaController(getActivity());
            // Anchoring the controller to the video makes its playback bar appear over the
            // VideoView.
            vidControl.setAnchorView(introVideo);
            Uri vidUri = Uri.parse(videoUrl);
            introVideo.setMediaController(vidControl);
            introVideo.setVideoURI(vidUri);
        } catch (Exception e) {
            e.printStackTrace();
            videoProgress.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        }
        introVideo.requestFocus();
        introVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer arg0) {
                videoProgress.setVisibility(View.GONE);
                // Playback starts from the prepared callback, so the spinner disappears at the
                // moment the video begins.
                introVideo.start();
            }
        });
        introVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                playButton.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Binds every view from the inflated layout, routes the three buttons to onClick, then fills
     * the content. getView() is non-null only after onCreateView has returned, which is why this
     * runs from onActivityCreated.
     */
    private void initViews() {
        View view = getView();

        goalProgressBar = (CustomProgressBar) view.findViewById(R.id.goalProgress);

        titleLayout = (RelativeLayout) view.findViewById(R.id.relTitleLayout);
        titleContainer = (RelativeLayout) view.findViewById(R.id.linTitle);
        numberText = (CustomTextViewSemiBold) view.findViewById(R.id.txtNumber);
        titleText = (CustomTextViewSemiBold) view.findViewById(R.id.txtTitle);
        helpImage = (ImageView) view.findViewById(R.id.imgHelp);

        middleScroll = (ScrollView) view.findViewById(R.id.scrollMiddle);
        descriptionText = (LinkEnabledTextView) view.findViewById(R.id.txtDescription);
        introVideo = (VideoView) view.findViewById(R.id.videoViewIntro);
        videoProgress = (ProgressBar) view.findViewById(R.id.progressVideo);
        playButton = (ImageView) view.findViewById(R.id.btnPlay);
        videoDuration = (CustomButtonRegular) view.findViewById(R.id.txtVideoDuration);

        bottomLayout = (LinearLayout) view.findViewById(R.id.linBottom);
        laterButton = (CustomButtonRegular) view.findViewById(R.id.btnLater);
        doneButton = (CustomButtonRegular) view.findViewById(R.id.btnDone);
        doneButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        refreshContent();
    }

    /**
     * Fills the title and description from the current step and repaints the goal bar through the
     * host. With no step set, the texts keep their layout defaults, but link handling is still
     * enabled on the description.
     */
    private void refreshContent() {
        int currentIndex = 1;

        if (mission != null && missions != null) {
            currentIndex = missions.indexOf(mission);
        }
        if (mission != null) {
            ((MissionsFragmentActivity) getActivity()).updateProgressBar(mission, goalProgressBar);
            titleText.setText(mission.getTitleText());
            descriptionText.setText(mission.getBodyText());
        }
        descriptionText.enableLinks();
    }

    /**
     * Must be called before onActivityCreated, since refreshContent, onStart and onClick all read
     * this field; nothing here writes it to saved instance state.
     */
    public void setMission(TaskStep mission) {
        this.mission = mission;
    }

    /**
     * Supplies the ordered steps used to find the next one; the current step must be in this list
     * for Done to move past it.
     */
    public void setMissions(ArrayList<TaskStep> missions) {
        this.missions = missions;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // After super.onAttach, getActivity() returns the host, whose current index becomes the
        // number that onResume shows in the title badge.
        level = ((MissionsFragmentActivity) getActivity()).getCurrentIndex();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLater:
                CommonUtils.addCalendarEvent(getActivity(), mission.getTitleText());
                break;
            case R.id.btnDone:

                // Done does nothing unless both the step and the list are set.
                if (mission != null && missions != null) {
                    // Index of the following step. If the current step is missing from the list,
                    // indexOf gives -1, this becomes 0, and the first step is opened.
                    int currentIndex = missions.indexOf(mission) + 1;

                    AnswerSubmitter submitter = new AnswerSubmitter(getActivity());

                    // Last-step test: with 3 steps and the current one at index 2, currentIndex is
                    // 3 and 2 < 3, so the task is submitted as finished. At index 1, currentIndex
                    // is 2 and the next template is launched.
                    if ((missions.size() - 1) < currentIndex) {
                        ApiRequests apiRequest = new ApiRequests();
                        // Mission Completed
                        HashMap<String, String> mapChoices = new HashMap<String, String>();
                        // An empty choice map is sent; the fifth argument is true only on this
                        // last-step path.
                        String taskStepParams = apiRequest.getSubmitTaskAnswerParams(mission.getNotes(), mission.getTaskId(),
                                mission.getTaskStepId(), "True", true, mission.getNextTaskStepId(), mapChoices);
                        submitter.submitAnswer(taskStepParams, new AnswerCallback() {
                            @Override
                            public void onLoaded(TaskAnswers taskAnswers) {
                                // The returned answers are labelled with this step's heading and
                                // notes before AnswerLoader dispatches them.
                                taskAnswers.setStepDescription(mission.getHeading());
                                taskAnswers.setStepTitle(mission.getNotes());
                                AnswerLoader.dispatchTask(getActivity(), 0.0d, taskAnswers);
                            }
                        });
                    } else {
                        ApiRequests apiRequest = new ApiRequests();
                        HashMap<String, String> mapChoices = new HashMap<String, String>();
                        String taskStepParams = apiRequest.getSubmitTaskAnswerParams(mission.getNotes(), mission.getTaskId(),
                                mission.getTaskStepId(), "True", false, mission.getNextTaskStepId(), mapChoices);

                        // If the first recorded user step already carries answer text, nothing is
                        // submitted; otherwise the answer goes out with no callback. Either way
                        // the next step opens at once, without waiting for the server.
                        if (mission.getUserTaskSteps() != null && mission.getUserTaskSteps().size() != 0 && mission.getUserTaskSteps().get(0).getAnswerText() != null) {
                        } else {
                            submitter.submitAnswer(taskStepParams, null);
                        }

                        // Carries this step's heading and notes into the next step; these are the
                        // same fields this fragment reads for its title in onStart and for its
                        // submit parameters here.
                        missions.get(currentIndex).setHeading(mission.getHeading());
                        missions.get(currentIndex).setNotes(mission.getNotes());
                        AnswerLoader.launchTemplate(getActivity(), missions.get(currentIndex), missions);
                    }
                }
                break;

            case R.id.btnPlay:
                // Source choice: once the quick video is done the dependent link is used,
                // otherwise the independent one. A result that CommonUtils.isEmpty rejects falls
                // back to the step's general video link.
                String videoUrl = "";
                if (FragmentGettingStarted.isQuickVideoDone()) {
                    videoUrl = mission.getDependentVideoUrl();
                } else {
                    videoUrl = mission.getIndependentVideoUrl();
                }

                if (CommonUtils.isEmpty(videoUrl)) {
                    videoUrl = mission.getVideoUrl();
                }

                // HttpClient resolves the link into streams asynchronously; the play button stays
                // visible until a stream comes back.
                HttpClient.getInstance().fetchVideo(videoUrl, null, new ResponseListener() {

                    @Override
                    public void onSuccess(HttpResponse response) {
                        // The stream played is the entry of the returned streams that
                        // CommonUtils.getVideoQuality selects.
                        final String videoUrl = response.getStreams().get(CommonUtils.getVideoQuality(response.getStreams()));
                        try {
                            // View changes are posted to the UI thread. If the fragment has been
                            // detached meanwhile, getActivity() is null, the resulting exception
                            // is caught and logged here, and nothing plays.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    playButton.setVisibility(View.GONE);
                                    playVideo(videoUrl);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // On failure a short message is shown and the play button stays visible.
                    @Override
                    public void onFailure(Throwable arg0) {
                        // Checked before posting, because a detached fragment has no activity to
                        // show the message on.
                        final android.app.Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.showToast(activity.getString(R.string.problem_in_connection), activity);
                            }
                        });
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_template_video_inner, null);
    }

    /**
     * Step number for the title badge; onResume shows 0 as 1.
     */
    int level = 0;

    @Override
    public void onResume() {
        super.onResume();
        if (level == 0) {
            level = 1;
        }
        numberText.setText(level + "");
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(1009);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
        if (mission != null)
            ((MissionsFragmentActivity) getActivity()).setTitle(mission.getHeading());
    }


    /**
     * Repaints the goal bar from the current step; it needs initViews to have run, since
     * goalProgressBar is bound there.
     */
    public void launchMission() {
        ((MissionsFragmentActivity) getActivity()).updateProgressBar(mission, goalProgressBar);
    }

}
