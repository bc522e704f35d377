/*
 * Shows up to three of the user's candidate schools, picked from YesUApp.userSchools by three
 * finder methods. It also shows a step number, a fixed cost note, a goal bar animated to 84 and
 * one of two info panels. The lifecycle matches the college-choices screen: onAttach reads the
 * step index, onStart sets header id 215115, and onActivityCreated runs setupViews on the inflated
 * view. The Done button pushes FragmentMotivationalVideo under tag 215116.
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

public class FragmentYourChoicesOfSchool extends Fragment implements View.OnClickListener {
	private ListView choicesList = null;
	private LinearLayout undocumentedLayout = null;
	private LinearLayout documentedLayout = null;
	private Button doneButton = null;
	private CustomProgressBar progressBar;
	
	private GettingStartedChoicesAdapter adapter = null;
	private TextView numberText = null;
	private TextView descriptionText = null;
	private ArrayList<SchoolInfo> choices = new ArrayList<SchoolInfo>();
	/**
	 * Read from the host activity in onAttach; the cast requires a MissionsFragmentActivity host.
	 */
	int stepIndex = 0;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		stepIndex = ((MissionsFragmentActivity)getActivity()).getCurrentIndex();
	}

	@Override
	public void onStart() {
		super.onStart();
		//set & update the header bar
		((MissionsFragmentActivity)getActivity()).setFragmentId(215115);
		((MissionsFragmentActivity)getActivity()).updateHeaderForFragment();	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_your_choices_of_schools, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupViews();
	}

	private void setupViews() {
		TextView numberLabel = (TextView)getView().findViewById(R.id.txtNumber);
		// A school status of 1 shows step "8". Every other value, including 0, shows "7".
		if(YesUApp.dataService.getSchoolStatus() == 1){
			numberLabel.setText("8");
		} else{
			numberLabel.setText("7");
		}
		
		choicesList = (ListView)getView().findViewById(R.id.listYourChoices);
		undocumentedLayout = (LinearLayout)getView().findViewById(R.id.linUnDocumented);
		documentedLayout = (LinearLayout)getView().findViewById(R.id.linDocumented);
		TextView numberText = (TextView)getView().findViewById(R.id.txtNumber);
		doneButton = (Button)getView().findViewById(R.id.btnDone);
		doneButton.setOnClickListener(this);
		descriptionText = (TextView)getView().findViewById(R.id.txtDescription);
		descriptionText.setText("Below are estimates based on what students with similar incomes" +
				" reported to attend these schools. Our app will teach you how to further reduce " +
				"your costs of attendance.");
		
		// Called after choicesList is looked up, because loadChoices sets its adapter.
		loadChoices();
		
		progressBar = (CustomProgressBar)getView().findViewById(R.id.goalProgress);
		int finalValue = 84;
		setProgress(finalValue);
		
		// Exactly one panel is made visible; the other keeps its layout default.
		if(FragmentGettingStarted.hasFamilyStage()){
			documentedLayout.setVisibility(View.VISIBLE);
		} else{
			undocumentedLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Posting defers the bar animation to a later main-looper message instead of running it during
	 * setupViews.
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
	 * Each finder is called twice, once to test and once to add. The second scan returns the same
	 * entry as long as userSchools does not change in between. The three finders have disjoint
	 * conditions (degree 1/2 versus 3/4, then non-dream versus dream), so no school is added twice
	 * and the list holds 0 to 3 entries. Example: A (degree "2", not attended), B (degree "3",
	 * control "1", not dream) and C (degree "4", dream) give [A, B, C]. C alone gives [C].
	 */
	private void loadChoices(){
		choices.clear();
		if(findFirstChoice() != null){
			choices.add(findFirstChoice());
		}
		if(findDocumentedChoice() != null){
			choices.add(findDocumentedChoice());
		}
		if(findPendingChoice() != null){
			choices.add(findPendingChoice());
		}
		// The "school" mode string is passed to the adapter, which the college screen gives
		// "college" instead.
		adapter = new GettingStartedChoicesAdapter(getActivity(), choices, "school");
		choicesList.setAdapter(adapter);
	}
	
	/**
	 * Matches degree code "1" or "2" on an entry that is not the school attended. The loop does not break,
	 * so the last match in userSchools wins. getCsHighDegree() must not be null, or equals throws.
	 */
	private SchoolInfo findFirstChoice(){
		SchoolInfo firstchoice = null;
		for(SchoolInfo info : YesUApp.userSchools){
			if(info.getCsHighDegree().equals("1") || info.getCsHighDegree().equals("2")){
				if(!info.isInCollege()){
					firstchoice = info;
				}
			}
		}
		return firstchoice;
	}
	
	/**
	 * Matches degree code "3" or "4", not attended and not the dream school, with control code "1". It stops at the
	 * first match, unlike findFirstChoice.
	 */
	private SchoolInfo findDocumentedChoice(){
		SchoolInfo documentedchoice = null;
		for(SchoolInfo info : YesUApp.userSchools){
			if(info.getCsHighDegree().equals("3") || info.getCsHighDegree().equals("4")){
				if(!info.isInCollege()){
					// getCsControl() is only reached after the degree and not-attended checks
					// pass, and it must not be null there, or equals throws.
					if(info.getCsControl().equals("1")){
						if(!info.isDreamSchool()){
							documentedchoice = info;
							break;
						}
					}
				}
			}
		}
		return documentedchoice;
	}
	
	/**
	 * Matches degree code "3" or "4" on a dream-school entry that is not in college. The first
	 * match wins.
	 */
	private SchoolInfo findPendingChoice(){
		SchoolInfo pendingChoice = null;
		for(SchoolInfo info : YesUApp.userSchools){
			if(info.getCsHighDegree().equals("3") || info.getCsHighDegree().equals("4")){
				if(info.isDreamSchool()){ 
					if(!info.isInCollege()){ 
						pendingChoice = info;
						break;
					}
				}
			}
		}
		return pendingChoice;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnDone:
			// The only click case handled; the switch ignores any other view id.
			Fragment fragment = new FragmentMotivationalVideo();
			((MissionsFragmentActivity)getActivity()).showFragment(fragment, true, String.valueOf(215116));
			break;
		
		}
	}
}
