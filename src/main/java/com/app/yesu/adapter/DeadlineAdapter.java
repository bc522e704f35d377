/*
 * Binds a list of Deadline objects to RecyclerView rows, grouped under a section title that
 * appears only where the type changes from the row above. Each row shows the name, a
 * days-remaining text and a description-and-date line built with CommonUtils helpers. Each row has
 * two buttons. One adds a calendar reminder for that deadline. The other opens
 * MissionsFragmentActivity at a step chosen by the deadline's type, but only when mission progress
 * equals a required count; otherwise it shows an error.
 */
package com.app.yesu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.FragmentMissions;
import com.app.yesu.missions.gettingstarted.FragmentGettingStarted;
import com.app.yesu.model.Deadline;

import java.util.ArrayList;

public class DeadlineAdapter extends RecyclerView.Adapter {

	private Context context;
	private ArrayList<Deadline> deadlines = new ArrayList<Deadline>();

	public DeadlineAdapter(Context ctx, ArrayList<Deadline> deadlines) {
		super();
		// Keeps the caller's list itself, so later changes to that list are what the adapter
		// reads.
		this.deadlines = deadlines;
		this.context = ctx;
	}

	@Override
	public int getItemCount() {
		return this.deadlines.size();
	}

	public DeadlineViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with a null parent leaves the root with no layout params, so full width and
		// content height are set by hand.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_deadline, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		DeadlineViewHolder vh = new DeadlineViewHolder(view);
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
		DeadlineViewHolder holder = (DeadlineViewHolder)vh;
		bindDeadline(holder, position);
	}

	public void bindDeadline(DeadlineViewHolder holder, int position) {
		Deadline deadline = this.deadlines.get(position);
		// The title shows on the first row and wherever the type differs, ignoring case, from the
		// row before. For types "1", "1", "2" it shows on rows 0 and 2 only, so grouping depends
		// on same-type items being next to each other.
		if (position == 0) {
			holder.titleView.setVisibility(View.VISIBLE);
		} else {
			Deadline prevDeadline = this.deadlines.get(position-1);
			if (prevDeadline.getType().equalsIgnoreCase(deadline.getType())) {
				holder.titleView.setVisibility(View.GONE);
			} else {
				holder.titleView.setVisibility(View.VISIBLE);
			}
		}
		// The title text is set even when hidden, so a recycled holder never keeps stale text.
		holder.titleView.setText(deadline.getTitle());
		holder.deadlineNameView.setText(deadline.getName());

		if (!CommonUtils.isEmpty(deadline.getDate())) {
			// An empty date, or an empty daysFromNow result, makes the view INVISIBLE rather than
			// GONE, so the row keeps its layout space.
			if (!CommonUtils.isEmpty(CommonUtils.daysFromNow(deadline.getDate()))) {
				String days = CommonUtils.daysFromNow(deadline.getDate());
				CommonUtils.logError("deadline", days);
				holder.daysRemainingView.setVisibility(View.VISIBLE);
				holder.daysRemainingView.setText(days);
			} else {
				holder.daysRemainingView.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.daysRemainingView.setVisibility(View.INVISIBLE);
		}
		
		String desc = "";
		// With both a description and a date, the text is the description, a space, then the
		// formatted date. With no date, it is the description alone, which may be empty. With only
		// a date, it is the formatted date.
		if (!CommonUtils.isEmpty(deadline.getDescription()) && !CommonUtils.isEmpty(deadline.getDate())) {
			desc = deadline.getDescription() + " " + CommonUtils.formatDate(deadline.getDate());
			holder.dateDescView.setText(desc);
		} else if (CommonUtils.isEmpty(deadline.getDate())) {
			desc = deadline.getDescription();
			holder.dateDescView.setText(desc);
		} else if (CommonUtils.isEmpty(deadline.getDescription())) {
			desc = CommonUtils.formatDate(deadline.getDate());
			holder.dateDescView.setText(desc);
		} else {
			holder.dateDescView.setText("");
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
	                                                  int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	class DeadlineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		TextView titleView;
		TextView deadlineNameView;
		TextView dateDescView;
		TextView daysRemainingView;
		Button gettingStartedButton;
		Button addToCalendarButton;

		public DeadlineViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.txtTitle);
			deadlineNameView = (TextView) itemView.findViewById(R.id.txtDeadlineName);
			dateDescView = (TextView) itemView.findViewById(R.id.txtDeadlineDateDesc);
			daysRemainingView = (TextView) itemView.findViewById(R.id.txtDaysRemaining);
			gettingStartedButton = (Button) itemView.findViewById(R.id.btnGettingStarted);
			addToCalendarButton = (Button) itemView.findViewById(R.id.btnAddToCalendar);

			addToCalendarButton.setOnClickListener(this);
			gettingStartedButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The position is looked up at click time, so the item matches the row's current place
			// in the adapter rather than where it was bound.
			Deadline deadline = deadlines.get(getAdapterPosition());
			switch(v.getId()) {
				case R.id.btnAddToCalendar:
					CommonUtils.addReminderEvent(context, deadline);
					break;
				case R.id.btnGettingStarted:

					// Required progress is 10 with a family stage, or 8 with a family stage and
					// either the military video or the duty/transfer flag at 1. Without a family stage it is
					// 6.
					int minimum_mission_required = 10;
					if (FragmentGettingStarted.hasFamilyStage()) {
						if (YesUApp.dataService.getViewedEligibleMilitaryVideo() == 1 || YesUApp.dataService.getParentOnActiveDutyOrTransferDone() == 1)
							minimum_mission_required = 8;
					} else {
						minimum_mission_required = 6;
					}
					// Type "1" opens step 15. Every other type opens step 16.
					if (deadline.getType().equals("1")) {
						// Progress must equal the required count exactly; any other value, higher
						// or lower, shows the error.
						if (FragmentMissions.computeProgress() == minimum_mission_required ) {
							Intent intent = new Intent(context, MissionsFragmentActivity.class);
							intent.putExtra("fromHomeStep", 15);
							context.startActivity(intent);
						}
						else {
							// The context is cast to Activity here, so the adapter must be built
							// with an Activity context.
							CommonUtils.showErrorOrLogout("Please complete the Getting Started mission first.", (Activity)context);
						}
					} else {
						if (FragmentMissions.computeProgress() == minimum_mission_required) {
							if (FragmentGettingStarted.hasFamilyStage()) {
								Intent intent = new Intent(context, MissionsFragmentActivity.class);
								intent.putExtra("fromHomeStep", 16);
								context.startActivity(intent);
							} else {
								// Without a family stage, step 16 opens only when the
								// "DoesAllowStateAid" preference is true. Otherwise the click does
								// nothing and shows no message.
								if (YesUApp.preferenceHelper.getBoolean("DoesAllowStateAid")) {
									Intent intent = new Intent(context, MissionsFragmentActivity.class);
									intent.putExtra("fromHomeStep", 16);
									context.startActivity(intent);
								}
							}
						} else {
							CommonUtils.showErrorOrLogout("Please complete the Getting Started mission first.", (Activity)context);
						}
					}
					break;
			}
		}
	}
}
