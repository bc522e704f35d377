/*
 * Shows the college the user marked as currently attended as a one-row list, with a fixed cost
 * note, a goal bar animated to 40, and one of two info panels. onAttach reads the step index from
 * the host activity, and onStart tags the host with this screen's id and refreshes its header.
 * onCreateView inflates the layout, and onActivityCreated then fills it through setupViews, which
 * needs the inflated view. The Done button pushes FragmentAreYouTransferring under tag 215123.
 */
package com.app.yesu.missions.gettingstarted.chooseschool;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.YesUApp;
import com.app.yesu.adapter.GettingStartedChoicesAdapter;
import com.app.yesu.model.SchoolInfo;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.gettingstarted.FragmentGettingStarted;
import com.app.yesu.ui.CustomProgressBar;

import java.util.ArrayList;

public class FragmentYourChoicesOfCollege extends Fragment implements View.OnClickListener {
	private ListView choicesList = null;
	private LinearLayout undocumentedLayout = null;
	private LinearLayout documentedLayout = null;
	private Button doneButton = null;
	private CustomProgressBar progressBar;

	private TextView numberLabel = null;
	private TextView descriptionText = null;
	private GettingStartedChoicesAdapter adapter = null;
	private ArrayList<SchoolInfo> choices = new ArrayList<SchoolInfo>();
	/**
	 * Read in onAttach. The cast means the host must be a MissionsFragmentActivity, or onAttach
	 * throws ClassCastException.
	 */
	int stepIndex = 0;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		stepIndex = ((MissionsFragmentActivity)getActivity()).getCurrentIndex();
	}

	/**
	 * onStart runs every time the fragment becomes visible, so the header is set again when the
	 * user comes back through the back stack.
	 */
	@Override
	public void onStart() {
		super.onStart();
		//set & update the header bar
		((MissionsFragmentActivity)getActivity()).setFragmentId(215117);
		((MissionsFragmentActivity)getActivity()).updateHeaderForFragment();	

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With a null parent the inflated root is returned unattached, and the container's layout
		// params are not applied to it.
		View rootView = inflater.inflate(R.layout.fragment_your_choices_of_schools, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is non-null here because onCreateView has already returned the root.
		setupViews();
	}

	private void setupViews() {
		TextView numberView = (TextView)getView().findViewById(R.id.txtNumber);
		choicesList = (ListView)getView().findViewById(R.id.listYourChoices);
		undocumentedLayout = (LinearLayout)getView().findViewById(R.id.linUnDocumented);
		documentedLayout = (LinearLayout)getView().findViewById(R.id.linDocumented);
		doneButton = (Button)getView().findViewById(R.id.btnDone);
		doneButton.setOnClickListener(this);

		((TextView)getView().findViewById(R.id.txtNumber)).setText("3");

		// Must follow the choicesList lookup above, because loadChoices sets its adapter on that
		// field.
		loadChoices();
		descriptionText = (TextView)getView().findViewById(R.id.txtDescription);
		descriptionText.setText("Below are estimates based on what students with similar incomes" +
				" reported paying to attend these schools. Keep in mind this aid will be for the next school year. " +
				"If you're " +
				"looking for more financial aid for this year, contact your financial aid office to ask about it.");

		progressBar = (CustomProgressBar)getView().findViewById(R.id.goalProgress);
		int finalValue = 40;
		setProgress(finalValue);

		// Only one of the two panels is made visible here; the other keeps the visibility given in
		// the layout.
		if(FragmentGettingStarted.hasFamilyStage()){
			documentedLayout.setVisibility(View.VISIBLE);
		} else{
			undocumentedLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posting to a Handler made on the calling (main) thread defers the animation to a later
	 * message of the main looper instead of running it inside setupViews.
	 */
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
	 * Scans all of userSchools and keeps the last entry with isInCollege() true. Returns null when
	 * the list is empty or nothing matches.
	 */
	private SchoolInfo findCollegeChoice(){
		SchoolInfo collegeChoice = null;
		for(SchoolInfo info : YesUApp.userSchools){
			if(info.isInCollege()){
				collegeChoice = info;
			}
		}
		return collegeChoice;
	}

	/**
	 * Rebuilds the list each time and attaches a new adapter in "college" mode.
	 */
	private void loadChoices(){
		choices.clear();
		if(findCollegeChoice() != null){
			
		}
		// The list always gets exactly one entry: whatever findCollegeChoice returns.
		choices.add(findCollegeChoice());
		adapter = new GettingStartedChoicesAdapter(getActivity(), choices, "college");
		choicesList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnDone:
			Fragment fragment =  new FragmentAreYouTransferring();
			((MissionsFragmentActivity)getActivity()).showFragment(fragment, true, String.valueOf(215123));
			break;
		
		}

	}

}
