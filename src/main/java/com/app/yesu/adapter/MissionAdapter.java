/*
 * Lists the missions, treating row 0 as the getting-started mission and every later row as a
 * mission that stays locked until the first one is finished. Row 0 counts finished steps against a
 * total of 6, 8 or 10, which depends on FragmentGettingStarted.hasFamilyStage and two dataService
 * flags. Later rows read progress as a percentage drawn as ten dots. drawProgress fills the dot
 * row. The button opens FragmentGettingStarted for row 0, or FragmentFederalAid for a later
 * mission once row 0 is done; the activity must be a MissionsFragmentActivity.
 */
package com.app.yesu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.YesUApp;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.federalaid.FragmentFederalAid;
import com.app.yesu.missions.gettingstarted.FragmentGettingStarted;
import com.app.yesu.model.Mission;

import java.util.ArrayList;

public class MissionAdapter extends BaseAdapter {


	private LayoutInflater inflater = null;
	private ArrayList<Mission> missions = new ArrayList<>();
	private Activity activity;
	
	public MissionAdapter(Activity activity, ArrayList<Mission> missions) {
		this.missions = missions;
		this.activity = activity;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return this.missions.size();
	}
	@Override
	public Object getItem(int position) {
		return this.missions.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not identify missions.
		return 0;
	}
	

	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MissionViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_mission, null);
			holder = new MissionViewHolder();
			holder.goalNumberText = (TextView) convertView.findViewById(R.id.txtGoalNumber);
			holder.goalTitleText = (TextView) convertView.findViewById(R.id.txtGoalTitle);
			holder.goalDescriptionText = (TextView) convertView.findViewById(R.id.txtGoalDescription);
			holder.daysLeftText = (TextView) convertView.findViewById(R.id.txtDaysLeft);
			holder.lockLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLock);
			holder.dayLeftLayout = (RelativeLayout) convertView.findViewById(R.id.relDayLeft);
			holder.progressLayout = (LinearLayout) convertView.findViewById(R.id.linGoalProgress);
			holder.gettingStartedButton = (Button) convertView.findViewById(R.id.btnGettingStarted);
			holder.missionCompletedText = (TextView) convertView.findViewById(R.id.txtMissionCompleted);
			convertView.setTag(holder);
		} else {
			holder = (MissionViewHolder) convertView.getTag();
		}
		final Mission mission = this.missions.get(position);

		// Rows are numbered from 1 and passed as Strings, because setText(int) would read an int
		// as a resource id. The resets below undo whatever a recycled row showed for another
		// mission.
		holder.goalNumberText.setText(""+(position+1));
		holder.goalTitleText.setText(""+mission.getName());
		holder.goalDescriptionText.setText(""+mission.getDescription());
		holder.daysLeftText.setText("");
		holder.dayLeftLayout.setVisibility(View.VISIBLE);
		holder.lockLayout.setVisibility(View.VISIBLE);
		holder.progressLayout.setVisibility(View.VISIBLE);
		holder.missionCompletedText.setVisibility(View.VISIBLE);

		if (position == 0) {
			holder.dayLeftLayout.setVisibility(View.GONE);
			holder.lockLayout.setVisibility(View.GONE);
			holder.gettingStartedButton.setText("LET'S GET STARTED");
			holder.missionCompletedText.setVisibility(View.GONE);
			// Total steps for the getting-started mission: 6 without a family stage, 8 with one
			// when either dataService flag is 1, otherwise 10. The same rule is repeated in the
			// else branch and in the click handler. All three must agree, or a row could look
			// unlocked yet not open.
			int totalDots =	0;

			if(FragmentGettingStarted.hasFamilyStage())
			{
				if(YesUApp.dataService.getViewedEligibleMilitaryVideo()==1 || YesUApp.dataService.getParentOnActiveDutyOrTransferDone()==1)
					totalDots =	8;
				else
					totalDots =	10;
			}
			else
				totalDots =	6;

			// Progress is cast to int before the comparison, so only an exact match with the total
			// counts as complete. For example, 4 of 6 shows CONTINUE with three green dots, a pink
			// fourth labelled You're Here, and two grey dots; 0 shows the starting text with all
			// dots grey.
			if((int)mission.getProgress()!=totalDots)
			{
				if((int)mission.getProgress()!=0)
					holder.gettingStartedButton.setText("CONTINUE");
				else
					holder.gettingStartedButton.setText("LET'S GET STARTED");

				drawProgress(holder,(int) mission.getProgress(),totalDots,false);
			}
			else
			{
				holder.gettingStartedButton.setText("VIEW MISSION");
				holder.progressLayout.setVisibility(View.GONE);
				holder.missionCompletedText.setVisibility(View.VISIBLE);
			}



		}
		else
		{

			int totalDots =	0;
			if(FragmentGettingStarted.hasFamilyStage())
			{
				if(YesUApp.dataService.getViewedEligibleMilitaryVideo()==1 || YesUApp.dataService.getParentOnActiveDutyOrTransferDone()==1)
					totalDots =	8;
				else
					totalDots =	10;
			}
			else
				totalDots =	6;

			// Later missions unlock only when the first mission's progress equals this same total.
			if((int)missions.get(0).getProgress()==totalDots)
				holder.lockLayout.setVisibility(View.GONE);

			holder.missionCompletedText.setVisibility(View.GONE);
			holder.progressLayout.setVisibility(View.GONE);
			holder.dayLeftLayout.setVisibility(View.GONE);
			holder.gettingStartedButton.setText("GET STARTED");
			// Progress here is a percentage: 0 keeps GET STARTED, 100 or more marks the mission
			// finished, and any value between draws the ten-dot row.
			if(!CommonUtils.isEmpty(mission.getProgress()))
			{
				int progress =	(int)mission.getProgress();
				if(progress==0)
					holder.gettingStartedButton.setText("GET STARTED");
				else if(progress>=100)
				{
					holder.gettingStartedButton.setText("VIEW MISSION");
					holder.progressLayout.setVisibility(View.GONE);
					holder.missionCompletedText.setVisibility(View.VISIBLE);
				}
				else
				{
					// One dot per 10 percent of progress
					holder.gettingStartedButton.setText("CONTINUE");
					holder.progressLayout.setVisibility(View.VISIBLE);
					drawProgress(holder, (int) Math.ceil(mission.getProgress()/10),10, false);
				}
			}

		}
		holder.gettingStartedButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Row 0 always opens the getting-started screen. Other rows do nothing until the
				// first mission is complete, which matches the lock shown on them.
				if(position ==0)
				{
					((MissionsFragmentActivity)activity).showFragment(new FragmentGettingStarted(), true, String.valueOf(211));
				}

				if (position != 0) {
					int totalDots =	0;
					if(FragmentGettingStarted.hasFamilyStage())
					{
						if(YesUApp.dataService.getViewedEligibleMilitaryVideo()==1 || YesUApp.dataService.getParentOnActiveDutyOrTransferDone()==1)
							totalDots =	8;
						else
							totalDots =	10;
					}
					else
						totalDots =	6;

					if((int)missions.get(0).getProgress()==totalDots)
					{
						// The chosen mission is handed to the fragment before the fragment is
						// shown.
						FragmentFederalAid fragment = new FragmentFederalAid();
						fragment.setMission(mission);
						((MissionsFragmentActivity) activity).showFragment(fragment, true, String.valueOf(1000));
					}
				}
				
			}

		});


		
		return convertView;
	}
	

	/**
	 * Rebuilds the dot row from scratch. Dots before noOfDots are green, the dot at noOfDots - 1
	 * turns pink and shows its label, and the rest are grey. For noOfDots 3 of 6 that gives two
	 * green dots, one labelled pink dot, and three grey dots.
	 */
	private void drawProgress(MissionViewHolder holder,int noOfDots, int totalDots, boolean isShadowEnabled) {


		// The row's layout is reused across binds and rows, so old dots must be removed before new
		// ones are added.
		holder.progressLayout.removeAllViews();

		for (int i = 0; i < totalDots; i++) {
			View rootView = activity.getLayoutInflater().inflate(R.layout.view_tooltip, null);
			ImageView imageView = (ImageView) rootView.findViewById(R.id.imgProgress);
			TextView textView = (TextView) rootView.findViewById(R.id.txtProgress);

			textView.setText("You're Here");
			if (i < noOfDots) {
				
				imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.bg_circle_indicator_selected));
				imageView.setColorFilter(CommonUtils.getColor(activity, R.color.green));
			} else {
				imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.bg_circle_indicator_non_selected));
				imageView.setColorFilter(CommonUtils.getColor(activity, R.color.goal_no_progress));
			}
			
			textView.setVisibility(View.INVISIBLE);

			if (i == (noOfDots - 1)) {
				textView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.bg_circle_indicator_selected));
				imageView.setColorFilter(CommonUtils.getColor(activity, R.color.pink));
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			// INVISIBLE labels still take layout space, and with progress the fixed -65 pixel
			// margins make neighbouring dots overlap into it. With no progress the labels are GONE
			// and the dimension resource spaces the dots apart instead.
			if (noOfDots == 0) {
				textView.setVisibility(View.GONE);
				params.setMargins((int) activity.getResources().getDimension(R.dimen.progress_space), 0, (int) activity.getResources().getDimension(R.dimen.progress_space), 0);
			} else {
				params.setMargins(-65, 0, -65, 0);
			}

			holder.progressLayout.addView(rootView, params);
		}
	}
	
	
	/**
	 * Caches the row's views so getView binds them without repeated lookups.
	 */
	private class MissionViewHolder{
		
		 private TextView goalNumberText=null,goalTitleText=null,daysLeftText=null,
				 			goalDescriptionText=null,missionCompletedText=null;
		 private RelativeLayout lockLayout=null,dayLeftLayout=null;
		 private LinearLayout progressLayout =null;
		 private Button gettingStartedButton=null;

	}

}
