/*
 * Shows the completion screen for the Getting Started mission. It sets the description, plays the
 * completion sound, may show a rating prompt, and sends analytics for the completion and for the
 * days it took. Its three tappable views share one click handler: share, go back to the mission
 * map by clearing the back stack, or jump to the next unfinished visible mission.
 */
package com.app.yesu.missions.gettingstarted.chooseschool;

import android.content.Context;
import android.os.Bundle;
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
import com.app.yesu.model.Mission;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.FragmentMissions;
import com.app.yesu.missions.federalaid.FragmentFederalAid;
import com.app.yesu.missions.gettingstarted.FragmentGettingStarted;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class FragmentMissionCompleted extends Fragment implements View.OnClickListener  {

	private TextView missionMapText = null;
	private TextView descriptionText;
	private TextView nextMissionText = null;
	private ImageView shareImage = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mission_completed, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setupViews();
	}

	private void setupViews()
	{
		missionMapText = (TextView) getView().findViewById(R.id.txtMissionMap);
		descriptionText = (TextView) getView().findViewById(R.id.txtDescription);
		missionMapText.setOnClickListener(this);
		nextMissionText = (TextView) getView().findViewById(R.id.txtNextMission);
		nextMissionText.setOnClickListener(this);
		shareImage = (ImageView) getView().findViewById(R.id.imgShare);
		shareImage.setOnClickListener(this);
		descriptionText.setText("You finished the first mission quicker than a video goes viral on the Internet! Let’s move on to the next mission to start securing your college funding.");

		// With no family stage, the description is chosen by the DoesAllowStateAid preference.
		if(!FragmentGettingStarted.hasFamilyStage())
		{
			if(YesUApp.preferenceHelper.getBoolean("DoesAllowStateAid"))
			{
				descriptionText.setText("You finished the first mission quicker than a video goes viral on the Internet! Let's move on to the next mission to start securing your college funding.");
			}
			else
			{
				descriptionText.setText("You finished the first mission quicker than a video goes viral on the Internet! Let's move on to the next mission to start securing your college funding.");
			}
		}
		CommonUtils.playSound(R.raw.mission_complete, getActivity());
		// The rating prompt is keyed per user, so it keeps appearing on this screen until a
		// Rate-<userId> flag is set to true.
		if(!YesUApp.preferenceHelper.getBoolean("Rate-" + YesUApp.preferenceHelper.getString("userId")))
			CommonUtils.showRateDialog(getContext());

		Calendar cal = Calendar.getInstance();
		System.out.println("Current time => " + cal.getTime());
		// Today's date in MM/dd/yyyy form is what daysBetween compares with the mission's creation
		// date.
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
		String formatedDate = format.format(cal.getTime());

		// Ends up with the last mission in the list
		Mission cMission = null;
		if(YesUApp.missions != null && YesUApp.missions.size() > 0) {
			for (int i = 0; i < YesUApp.missions.size(); i++) {
				cMission = YesUApp.missions.get(i);
			}
		}
		// Elapsed days are tracked only when the missions list has an entry; the completion event
		// is sent in every case.
		if(cMission != null)
			EventTracker.trackMissionCompletionTime("Getting Started", CommonUtils.daysBetween(cMission.getDateCreated(), formatedDate));
		EventTracker.trackMissionCompleted("Getting Started");
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.imgShare:

                CommonUtils.shareTaskCompletion(getActivity(), 0, "Getting Started");
				break;
			// Clearing the back stack returns to the mission map.
			case R.id.txtMissionMap:
				((MissionsFragmentActivity)getActivity()).clearBackStack();
				break;
			// Unwinds to the missions list first, then opens the next mission on top of it.
			case R.id.txtNextMission: {

				((MissionsFragmentActivity) getActivity()).clearBackStack();
				((MissionsFragmentActivity) getActivity()).goBack();

				ArrayList<Mission> visibleMissions = FragmentMissions.getVisibleMissions();
				// -1 means no unfinished mission has been found yet.
				int nextIndex = -1;

				if(null != visibleMissions && visibleMissions.size() > 0) {
					// First unfinished mission after this one
					for (int i = 1; i < visibleMissions.size(); i++) {
						// Index 0 is skipped as the mission just finished; with progress values
						// 100, 100, 40 the search stops at index 2.
						if (visibleMissions.get(i).getProgress() < 100) {
							nextIndex = i;
							break;
						}
					}

					// The next mission opens in the federal-aid fragment; if none is unfinished,
					// the handler goes back one more step.
					if (nextIndex != -1 && visibleMissions.size() > nextIndex) {
						FragmentFederalAid federalAidFragment = new FragmentFederalAid();
						federalAidFragment.setMission(visibleMissions.get(nextIndex));
						((MissionsFragmentActivity) getActivity()).showFragment(federalAidFragment, true, String.valueOf(1000));
					} else {
						((MissionsFragmentActivity) getActivity()).goBack();
					}
				}
                break;
			}
		}
	}

	@Override
	public void onStart() {
		// The fragment id is set before the header refresh so the header matches this screen.
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(21511511);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}
}
