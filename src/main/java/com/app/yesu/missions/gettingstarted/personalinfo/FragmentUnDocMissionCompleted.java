/*
 * Closing screen of the personal info mission whose text tells the user they are not eligible for
 * federal aid; FragmentSoicalMediaAccount opens it when the stored immigration status is not 1.
 * initViews greets the user by stored name, picks a description from the DoesAllowStateAid
 * preference, animates the goal bar to 100 and plays a completion sound. onClick either clears the
 * back stack to return to the mission map, starts the choose-school mission, or shares the
 * completion.
 */
package com.app.yesu.missions.gettingstarted.personalinfo;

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
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.gettingstarted.chooseschool.FragmentOverviewChooseSchool;
import com.app.yesu.ui.CustomProgressBar;
import com.app.yesu.ui.LinkEnabledTextView;

public class FragmentUnDocMissionCompleted extends Fragment implements
		View.OnClickListener {

	private CustomProgressBar progressBar;

	private TextView missionMapButton = null;

	private TextView nextMissionButton = null;
	
	private TextView firstNameText=null; 
	
	private LinkEnabledTextView descriptionText=null;
	
	private ImageView shareImage=null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.fragment_mission_complete_un_doc, null);

		return view;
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
	public void onStart() {
		super.onStart();
		((MissionsFragmentActivity) getActivity())
				.setFragmentId(21213);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtMissionMap:
			((MissionsFragmentActivity) getActivity()).clearBackStack();
			break;
		case R.id.txtNextMission:
			Fragment fragment = null;
			((MissionsFragmentActivity) getActivity()).clearBackStack();
			EventTracker.trackMood("Getting Started","Personal Info",1);
			fragment = new FragmentOverviewChooseSchool();
			((MissionsFragmentActivity) getActivity()).replaceFragment(
					fragment, true, String.valueOf(215));
			break;
		case R.id.imgShare:
			CommonUtils.shareTaskCompletion(getActivity(), 2,
					"Personal Info");
			break;
		default:
			break;
		}
	}

	private void initViews() {
		missionMapButton = (TextView) getView().findViewById(R.id.txtMissionMap);
		missionMapButton.setOnClickListener(this);
		nextMissionButton = (TextView) getView().findViewById(R.id.txtNextMission);
		nextMissionButton.setOnClickListener(this);
		shareImage=(ImageView) getView().findViewById(R.id.imgShare);
		shareImage.setOnClickListener(this);
		firstNameText=(TextView) getView().findViewById(R.id.txtFirstName);
		// The stored name is shown with "!" appended.
		firstNameText.setText(YesUApp.preferenceHelper.getString("Name")+"!");
		descriptionText=(LinkEnabledTextView) getView().findViewById(R.id.txtDescription);
		// The default text mentions state grants; when the DoesAllowStateAid preference is false,
		// it is replaced by text without them. enableLinks runs after the final text has been
		// chosen.
		descriptionText.setText("It looks like you can still apply for state grants, institutional aid, and special scholarships, even though you are not eligible for federal aid. Let\u2019s find out what schools you are interested in!");
		if(!YesUApp.preferenceHelper.getBoolean("DoesAllowStateAid"))
			descriptionText.setText("It looks like you can still apply for institutional aid and special scholarships, even though you are not eligible for federal aid. Let\u2019s find out what schools you are interested in!");
		descriptionText.enableLinks();
		progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);

		// The bar animates to 100 after onActivityCreated returns, while the completion sound
		// starts as the views are set up.
		showProgress(100);
		
		CommonUtils.playSound(R.raw.task_complete, getActivity());
	}

	/**
	 * Posting to a Handler defers the animation until the current lifecycle callback has finished.
	 */
	private void showProgress(final int progress) {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				progressBar.animateProgress(progress);
			}
		});
	}
}
