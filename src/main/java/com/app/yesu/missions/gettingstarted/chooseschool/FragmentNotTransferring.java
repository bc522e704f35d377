/*
 * Closes the branch for a user who is not transferring. It sets the title and a description with
 * links enabled through LinkEnabledTextView, animates the goal bar to 100, and opens
 * FragmentSchoolInfoTaskComplete when Next is tapped. Each start registers the screen's id with
 * the host activity and refreshes the header.
 */
package com.app.yesu.missions.gettingstarted.chooseschool;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.ui.CustomProgressBar;
import com.app.yesu.ui.LinkEnabledTextView;

public class FragmentNotTransferring extends Fragment implements View.OnClickListener {

    private CustomProgressBar goalProgress;
    private TextView titleText = null, nextText = null;
    LinkEnabledTextView descriptionText = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must provide txtTitle, txtDescription, txtNext and goalProgress, because
        // bindViews uses each lookup directly.
        return inflater.inflate(R.layout.fragment_task_overlay, null);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bound here because bindViews needs getView(), which is only available after onCreateView
        // has returned.
        bindViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(215125);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

    }

    /**
     * Posting through a Handler delays animateProgress to a later pass of the UI message loop
     * instead of running it inside bindViews.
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

        titleText = (TextView) getView().findViewById(R.id.txtTitle);
        titleText.setText("Nice!");


        descriptionText = (LinkEnabledTextView) getView().findViewById(R.id.txtDescription);

        nextText = (TextView) getView().findViewById(R.id.txtNext);
        nextText.setOnClickListener(this);

        descriptionText.setText("Your school is lucky to have you! You can check out how they stack up against other colleges with this link: collegescorecard.ed.gov Next, let's move on to ensuring you have the funding to stay!");
        // enableLinks is called after the final text has been set.
        descriptionText.enableLinks();
        goalProgress = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
        // 100 matches what FragmentOverviewChooseSchool.getProgress reports for status 2 when the
        // transferring answer is 2.
        setGoalProgress(100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtNext:
                FragmentSchoolInfoTaskComplete taskComplete = new FragmentSchoolInfoTaskComplete();
                // The source tag lets the completion screen know it was opened from this screen.
                taskComplete.setMissionSource("not_transferring");
                ((MissionsFragmentActivity) getActivity()).showFragment(taskComplete, true, String.valueOf(2151151));
                break;
        }
    }

}
