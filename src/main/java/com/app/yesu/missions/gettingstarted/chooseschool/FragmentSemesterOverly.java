/*
 * Shows an overlay step that advances the goal bar to 24 and offers two exits. Next opens
 * FragmentInHighSchoolVideo, and the cancel image returns through the activity's goBack.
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
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.ui.CustomProgressBar;

public class FragmentSemesterOverly extends Fragment implements View.OnClickListener {




	private TextView nextText = null;
	private ImageView cancelImage = null;
	private CustomProgressBar progressBar;

	/**
	 * Initializes the views and their default values
	 */
	private void initViews() {
		// The lookups need the view built in onCreateView, so this runs from onActivityCreated.
		nextText = (TextView) getView().findViewById(R.id.txtNext);
		nextText.setOnClickListener(this);
		cancelImage = (ImageView) getView().findViewById(R.id.imgCancel);
		cancelImage.setOnClickListener(this);
		
		progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);

		animateProgressBar(24);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_semeseter_overlay, null);
	}
	@Override
	public void onStart() {
		// Registers this screen's id with the host activity before the header is refreshed, so the
		// header matches this step.
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(215119);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}
	
	private void animateProgressBar(final int progress) {
		// Posting defers the animation until initViews has returned, so progressBar is already
		// assigned.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				progressBar.animateProgress(progress);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.txtNext:
			((MissionsFragmentActivity) getActivity()).showFragment(new FragmentInHighSchoolVideo(),
					true, String.valueOf(21511));
			break;
		case R.id.imgCancel:
			((MissionsFragmentActivity) getActivity()).goBack();
			break;
		default:
			break;
		}

	}
}
