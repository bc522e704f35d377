/*
 * Shows the getting-started steps as list rows built from Choice objects: the label, code and hint
 * fill the title, description and estimate texts, and the weight picks one of four looks. Each
 * row's resume button, and its background only when the step is completed, routes by the choice's
 * position field to the matching screen. Routing goes through
 * MissionsFragmentActivity.showFragment with a numeric tag string. The context passed in must be
 * that activity, because both click handlers cast it. The size of the list also decides which
 * screen position 3 opens.
 */
package com.app.yesu.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.YesUApp;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.gettingstarted.chooseschool.FragmentOverviewChooseSchool;
import com.app.yesu.missions.gettingstarted.familyinfo.FragmentOverviewFamilyInfo;
import com.app.yesu.missions.gettingstarted.financialliteracy.FragmentOverviewFinancialLiteracy;
import com.app.yesu.missions.gettingstarted.personalinfo.FragmentOverviewPersonalInfo;
import com.app.yesu.missions.gettingstarted.watchintro.FragmentHowConfidentFinacialAid;
import com.app.yesu.missions.gettingstarted.watchintro.FragmentNumberOfHoursFinacialAid;
import com.app.yesu.missions.gettingstarted.watchintro.FragmentWatchIntro;
import com.app.yesu.model.Choice;

import java.util.ArrayList;

public class GettingStartedAdapter2 extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * The constructor replaces this initial list with the caller's list. Any change made to that
	 * list shows up the next time rows are bound.
	 */
	private ArrayList<Choice> items = new ArrayList<>();
	private Context context;

	public GettingStartedAdapter2(Context context, ArrayList<Choice> items) {
		this.items = items;
		this.context = context;
		// The inflater is fetched once here and reused by getView for every newly inflated row.
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GettingStartedViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_getting_started, null);
			holder = new GettingStartedViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.descriptionText = (TextView) convertView.findViewById(R.id.txtDescription);
			holder.estimatedTimeText = (TextView) convertView.findViewById(R.id.txtEstimatedTime);
			holder.stepNumberText = (TextView) convertView.findViewById(R.id.txtStepNumber);
			holder.resumeButton = (Button) convertView.findViewById(R.id.btnResume);
			holder.circleFrame = (FrameLayout) convertView.findViewById(R.id.frameCircle);
			holder.completedImage = (ImageView) convertView.findViewById(R.id.imgGoalCompleted);
			holder.lockImage = (ImageView) convertView.findViewById(R.id.imgLock);
			holder.buttonLayout = (RelativeLayout) convertView.findViewById(R.id.relButtonLayout);
			holder.disabledLayout = (LinearLayout) convertView.findViewById(R.id.linDisable);
			holder.stepIndicatorImage = (ImageView) convertView.findViewById(R.id.imgStepIndicator);
			holder.itemBackgroundLayout = (LinearLayout) convertView.findViewById(R.id.linItemBackground);

			// The holder is stored on the view so recycled rows skip the findViewById lookups. The
			// else branch relies on every row being inflated from this same layout.
			convertView.setTag(holder);
		} else {
			holder = (GettingStartedViewHolder) convertView.getTag();
		}
		final Choice choice = this.items.get(position);

		holder.titleText.setText(choice.getLabel());
		holder.descriptionText.setText(choice.getCode());
		// The hint fills the estimate text, though every weight branch below hides that view.
		holder.estimatedTimeText.setText(choice.getHint());
		// Concatenating with an empty string passes a String; TextView.setText(int) would instead
		// look the number up as a resource id.
		holder.stepNumberText.setText("" + choice.getPosition());

		// Logic to handle the color and state of these rows, based on the weight
		if (choice.getWeight() == 1) {
			// Not started
			holder.resumeButton.setText("GET STARTED");
			// Weights 1 and 2 produce the same look and differ only in the button text. Each
			// branch sets every view it uses, because a recycled row keeps the look of its
			// previous step. A weight outside 1 to 4 matches no branch and leaves the row as it
			// was last drawn.
			holder.resumeButton.setVisibility(View.VISIBLE);
			holder.completedImage.setVisibility(View.GONE);
			holder.disabledLayout.setVisibility(View.GONE);
			holder.buttonLayout.setVisibility(View.VISIBLE);
			holder.estimatedTimeText.setVisibility(View.GONE);
			// SRC_ATOP recolours only the background's drawn pixels and leaves its transparent
			// areas clear, so the circle keeps its shape in the new colour.
			holder.circleFrame.getBackground().setColorFilter(CommonUtils.getColor(context, R.color.green),
					PorterDuff.Mode.SRC_ATOP);
			holder.stepIndicatorImage.getBackground().setColorFilter(CommonUtils.getColor(context, R.color.green),
					PorterDuff.Mode.SRC_ATOP);
			holder.buttonLayout.setVisibility(View.VISIBLE);
			holder.lockImage.setVisibility(View.GONE);
			holder.stepNumberText.setVisibility(View.VISIBLE);
			holder.itemBackgroundLayout.setBackgroundResource(R.drawable.list_item_bg);
			holder.titleText.setTextColor(CommonUtils.getColor(context, R.color.title_getting_started));
			holder.descriptionText
					.setTextColor(CommonUtils.getColor(context, R.color.notifcation_description_color));
		} else if (choice.getWeight() == 2) {
			// In progress
			holder.resumeButton.setText("RESUME");
			holder.resumeButton.setVisibility(View.VISIBLE);
			holder.completedImage.setVisibility(View.GONE);
			holder.disabledLayout.setVisibility(View.GONE);
			holder.buttonLayout.setVisibility(View.VISIBLE);
			holder.estimatedTimeText.setVisibility(View.GONE);
			holder.circleFrame.getBackground().setColorFilter(CommonUtils.getColor(context, R.color.green),
					PorterDuff.Mode.SRC_ATOP);
			holder.stepIndicatorImage.getBackground().setColorFilter(CommonUtils.getColor(context, R.color.green),
					PorterDuff.Mode.SRC_ATOP);
			holder.buttonLayout.setVisibility(View.VISIBLE);
			holder.lockImage.setVisibility(View.GONE);
			holder.stepNumberText.setVisibility(View.VISIBLE);
			holder.itemBackgroundLayout.setBackgroundResource(R.drawable.list_item_bg);
			holder.titleText.setTextColor(CommonUtils.getColor(context, R.color.title_getting_started));
			holder.descriptionText
					.setTextColor(CommonUtils.getColor(context, R.color.notifcation_description_color));
		} else if (choice.getWeight() == 3) {
			// Completed
			holder.resumeButton.setVisibility(View.GONE);
			holder.completedImage.setVisibility(View.VISIBLE);
			holder.disabledLayout.setVisibility(View.GONE);
			holder.buttonLayout.setVisibility(View.GONE);
			holder.estimatedTimeText.setVisibility(View.GONE);
			holder.circleFrame.getBackground().setColorFilter(CommonUtils.getColor(context, R.color.purple),
					PorterDuff.Mode.SRC_ATOP);
			holder.stepIndicatorImage.getBackground().setColorFilter(CommonUtils.getColor(context, R.color.purple),
					PorterDuff.Mode.SRC_ATOP);
			holder.buttonLayout.setVisibility(View.GONE);
			holder.lockImage.setVisibility(View.GONE);
			holder.stepNumberText.setVisibility(View.GONE);
			// This is the only state that uses a different row background. It is also the only
			// state whose background tap does anything, through the second listener below.
			holder.itemBackgroundLayout.setBackgroundResource(R.drawable.bg_list_task_complete);
			holder.titleText.setTextColor(CommonUtils.getColor(context, R.color.task_complete_text_color));
			holder.descriptionText
					.setTextColor(CommonUtils.getColor(context, R.color.task_complete_text_color));
		} else if (choice.getWeight() == 4) {
			// Locked
			holder.disabledLayout.setVisibility(View.VISIBLE);
			holder.completedImage.setVisibility(View.GONE);
			holder.buttonLayout.setVisibility(View.GONE);
			holder.estimatedTimeText.setVisibility(View.GONE);
			holder.circleFrame.getBackground().setColorFilter(CommonUtils.getColor(context, R.color.goal_no_progress),
					PorterDuff.Mode.SRC_ATOP);
			holder.stepIndicatorImage.getBackground().setColorFilter(
					CommonUtils.getColor(context, R.color.goal_no_progress), PorterDuff.Mode.SRC_ATOP);
			holder.buttonLayout.setVisibility(View.GONE);
			holder.lockImage.setVisibility(View.VISIBLE);
			holder.stepNumberText.setVisibility(View.VISIBLE);
			holder.itemBackgroundLayout.setBackgroundResource(R.drawable.list_item_bg);
			holder.titleText.setTextColor(CommonUtils.getColor(context, R.color.gs_title_lock_text));
			holder.descriptionText
					.setTextColor(CommonUtils.getColor(context, R.color.gs_description_lock_text));
		}

		// The listener is reassigned on every bind, so a recycled row always acts on the choice
		// captured in this call rather than the one it showed before.
		holder.resumeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Routing uses the choice's own position field, not the adapter position, which
				// this local variable shadows.
				int position = choice.getPosition();
				if (position == 1) {
					// When the stored hours value is nonzero, only FragmentWatchIntro is shown and
					// the rest of this branch is skipped.
					if (YesUApp.dataService.getHoursApplyingForAid() != 0) {
						((MissionsFragmentActivity) context).showFragment(new FragmentWatchIntro(), true,
								String.valueOf(2111));
						return;
					}
					((MissionsFragmentActivity) context).showFragment(new FragmentWatchIntro(), true,
							String.valueOf(2111));
					// Otherwise each later screen is shown in turn after the intro. The confidence
					// screen is shown only when the video flag is 1, and the hours screen only
					// when a confidence value is also stored. For example, video flag 1 with
					// confidence 0 shows the intro and then the confidence screen.
					if (YesUApp.dataService.getGsVideo1Viewed() == 1) {

						((MissionsFragmentActivity) context).showFragment(new FragmentHowConfidentFinacialAid(), true,
								String.valueOf(21112));
						if (YesUApp.dataService.getConfidentAboutAid() != 0) {
							((MissionsFragmentActivity) context).showFragment(new FragmentNumberOfHoursFinacialAid(),
									true, String.valueOf(21113));
						}

					}
				} else if (position == 2) {
					((MissionsFragmentActivity) context).showFragment(new FragmentOverviewPersonalInfo(), true,
							String.valueOf(212));
				}

				else if (position == 3) {

					// With three choices, position 3 is the last step and opens the school choice
					// screen. With more choices it opens family info, and position 5 reaches the
					// school choice screen instead.
					if (items.size() == 3) {
						((MissionsFragmentActivity) context).showFragment(new FragmentOverviewChooseSchool(), true,
								String.valueOf(215));
					} else {
						((MissionsFragmentActivity) context).showFragment(new FragmentOverviewFamilyInfo(), true,
								String.valueOf(213));
					}
				} else if (position == 4) {

					((MissionsFragmentActivity) context).showFragment(new FragmentOverviewFinancialLiteracy(), true,
							String.valueOf(214));

				}
				else if (position == 5) {

					((MissionsFragmentActivity) context).showFragment(new FragmentOverviewChooseSchool(), true,
							String.valueOf(215));

				}
			}
		});
		// this is only for complete status
		holder.itemBackgroundLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int position = choice.getPosition();

				// Rows in other states ignore background taps. A completed row routes here exactly
				// as the resume button would, and this is its only route, since completed rows
				// hide that button.
				if (choice.getWeight() == 3)
				{

					// This copy of the routing has to be kept in step with the resume button's, or
					// completed and open rows would reach different screens.
					if (position == 1) {
						if (YesUApp.dataService.getHoursApplyingForAid() != 0) {
							((MissionsFragmentActivity) context).showFragment(new FragmentWatchIntro(), true,
									String.valueOf(2111));
							return;
						}

						((MissionsFragmentActivity) context).showFragment(new FragmentWatchIntro(), true,
								String.valueOf(2111));
						if (YesUApp.dataService.getGsVideo1Viewed() == 1) {
							((MissionsFragmentActivity) context).showFragment(new FragmentHowConfidentFinacialAid(),
									true, String.valueOf(21112));
							if (YesUApp.dataService.getConfidentAboutAid() != 0) {
								((MissionsFragmentActivity) context).showFragment(
										new FragmentNumberOfHoursFinacialAid(), true, String.valueOf(21113));
							}

						}
					} else if (position == 2) {
						((MissionsFragmentActivity) context).showFragment(new FragmentOverviewPersonalInfo(), true,
								String.valueOf(212));
					} else if (position == 3) {
						if (items.size() == 3) {
							((MissionsFragmentActivity) context).showFragment(new FragmentOverviewChooseSchool(), true,
									String.valueOf(215));
						} else {
							((MissionsFragmentActivity) context).showFragment(new FragmentOverviewFamilyInfo(), true,
									String.valueOf(213));
						}
					} else if (position == 4) {
						((MissionsFragmentActivity) context).showFragment(new FragmentOverviewFinancialLiteracy(), true,
								String.valueOf(214));
					}
					else if (position == 5) {
						((MissionsFragmentActivity) context).showFragment(new FragmentOverviewChooseSchool(), true,
								String.valueOf(215));
					}
				}
			}
		});
		return convertView;
	}

	private class GettingStartedViewHolder {

		/**
		 * Holds the row's views, found once at inflation; getView rebinds all of them on every
		 * call.
		 */
		private TextView titleText = null, descriptionText = null, estimatedTimeText = null, stepNumberText = null;

		private Button resumeButton = null;
		private FrameLayout circleFrame = null;
		private ImageView completedImage = null, lockImage = null, stepIndicatorImage = null;
		private RelativeLayout buttonLayout = null;
		private LinearLayout disabledLayout = null, itemBackgroundLayout = null;

	}

}
