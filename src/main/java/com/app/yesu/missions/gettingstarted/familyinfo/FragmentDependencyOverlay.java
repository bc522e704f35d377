/*
 * Shows a "Thumbs up!" result card that tells the student whether they count as dependent or
 * independent, and animates the goal bar to 67. The verdict comes from isDependent, which the
 * caller sets through setDependent before the fragment is shown, and which is kept across
 * recreation through the saved instance state. Next writes status 1 or 2 to YesUApp.dataService
 * and moves to FragmentIsParentGraduteFromCollage under tag 21333.
 */
package com.app.yesu.missions.gettingstarted.familyinfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.YesUApp;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.ui.CustomProgressBar;

public class FragmentDependencyOverlay extends Fragment implements View.OnClickListener {
	private TextView descriptionText = null;
	private TextView titleText = null;
	private TextView nextButton = null;
	private CustomProgressBar progressBar;
	/**
	 * Defaults to false, so without setDependent the independent text shows and Next stores status
	 * 2.
	 */
	private boolean isDependent;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		//set & update the header bar
		((MissionsFragmentActivity)getActivity()).setFragmentId(21331);
		((MissionsFragmentActivity)getActivity()).updateHeaderForFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_task_overlay, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When Android recreates the fragment, a field set through setDependent would be lost, so
		// it is read back here. The current value is the fallback if the key is missing.
		if(savedInstanceState != null){
			isDependent = savedInstanceState.getBoolean("isDependent", isDependent);
		}
		setupViews();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isDependent", isDependent);
	}

	private void setupViews() {
		titleText = (TextView)getView().findViewById(R.id.txtTitle);
		titleText.setText("Thumbs up!");
		descriptionText = (TextView)getView().findViewById(R.id.txtDescription);
		nextButton = (TextView)getView().findViewById(R.id.txtNext);
		nextButton.setOnClickListener(this);

		// The text is chosen once during setup; a later setDependent call does not change it.
		if(isDependent){
			descriptionText.setText("Based on your answers, you are a dependent" +
					" student and will need to provide information from your parent(s).");
		} else{
			descriptionText.setText("Based on your answers, you are an independent" +
					" student and will need to provide income (and your spouse's income if applicable).");
		}

		progressBar = (CustomProgressBar)getView().findViewById(R.id.goalProgress);
		int finalValue = 67;
		setProgress(finalValue);

	}

	private void setProgress(final int finalValue) {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressBar.animateProgress(finalValue);
			}
		});
	}

	/**
	 * Must be called before onActivityCreated for the description to match. A later call only
	 * changes what Next stores.
	 */
	public void setDependent(boolean isDependent){
		this.isDependent = isDependent;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.txtNext:
			// Only the local dataService value is written here; unlike FragmentCheckDependency, no
			// server request is sent.
			if(isDependent){
				YesUApp.dataService.setDependentStatus(1);
				Fragment fragment = new FragmentIsParentGraduteFromCollage();
				((MissionsFragmentActivity)getActivity()).showFragment(fragment, true, String.valueOf(21333));
			} else{
				YesUApp.dataService.setDependentStatus(2);
				Fragment fragment = new FragmentIsParentGraduteFromCollage();
				((MissionsFragmentActivity)getActivity()).showFragment(fragment, true, String.valueOf(21333));
			}
			break;
		}
	}
}
