/*
 * Builds the rows of a "getting started" task list and sends a tapped row's button to the screen
 * that matches the task. getView reuses each row's views through a view holder stored as the row
 * tag. It fills the title, description and a 1-based step number, picks a lock icon and button
 * tint from the task's mission id, then sets up the row for the task's position status of 1 to 4.
 * The button click chooses one of three routes: a pay-wall fragment, an answer load that
 * dispatches the task directly, or a task overview fragment. Every click route casts the adapter's
 * context to MissionsFragmentActivity, so the adapter must be created with that activity.
 */
package com.app.yesu.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.app.yesu.api.ApiRequests;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.federalaid.answers.AnswerCallback;
import com.app.yesu.missions.federalaid.answers.AnswerLoader;
import com.app.yesu.missions.federalaid.template.FragmentTemplateOverview;
import com.app.yesu.missions.federalaid.template.FragmentTemplatePayWall;
import com.app.yesu.model.Task;
import com.app.yesu.model.TaskAnswers;

import java.util.ArrayList;

/***
 * Adapter for the getting started screen
 */
public class GettingStartedAdapter extends BaseAdapter {

    /**
     * Fetched once in the constructor from the context's layout-inflater system service and reused
     * for every new row.
     */
    private LayoutInflater inflater = null;
    /**
     * Holds the list reference passed to the constructor, so getCount and getView always read the
     * caller's current contents.
     */
    private ArrayList<Task> items = new ArrayList<>();
    /**
     * Also used for colour lookups and, on clicks, cast to MissionsFragmentActivity or passed to
     * AnswerLoader, so it must be that activity.
     */
    private Context context;

    /**
     * Precondition: ctx must be a MissionsFragmentActivity, or the first button click that shows a
     * fragment throws ClassCastException.
     */
    public GettingStartedAdapter(Context ctx, ArrayList<Task> items) {
        this.items = items;
        context = ctx;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Every row reports id 0, so row ids cannot tell items apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflates a row only when nothing can be recycled, then overwrites every bound value for the
     * task at this position. Any state set in one branch must also be set in the other branches,
     * or a recycled row keeps what its previous task left behind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GettingStartedViewHolder holder;
        final Task task;

        // convertView is null only when the list has no recycled row to hand back. The
        // findViewById lookups run just here, and their results are cached in the holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_getting_started, null);
            holder = new GettingStartedViewHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.txtDescription);
            holder.estimatedTimeView = (TextView) convertView.findViewById(R.id.txtEstimatedTime);
            holder.stepNumberView = (TextView) convertView.findViewById(R.id.txtStepNumber);
            holder.resumeButton = (Button) convertView.findViewById(R.id.btnResume);
            holder.circleFrame = (FrameLayout) convertView.findViewById(R.id.frameCircle);
            holder.goalCompletedImage = (ImageView) convertView.findViewById(R.id.imgGoalCompleted);
            holder.lockImage = (ImageView) convertView.findViewById(R.id.imgLock);
            holder.buttonLayout = (RelativeLayout) convertView.findViewById(R.id.relButtonLayout);
            holder.dayLeftLayout = (RelativeLayout) convertView.findViewById(R.id.relDayLeft);
            holder.disableLayout = (LinearLayout) convertView.findViewById(R.id.linDisable);
            holder.stepIndicatorImage = (ImageView) convertView.findViewById(R.id.imgStepIndicator);
            holder.itemBackgroundLayout = (LinearLayout) convertView.findViewById(R.id.linItemBackground);
            // Storing the holder as the view tag lets the else branch below skip the lookups when
            // the row is reused.
            convertView.setTag(holder);
        } else {
            holder = (GettingStartedViewHolder) convertView.getTag();
        }

        // The task is final because the click listener created below captures it.
        task = items.get(position);

        holder.titleView.setText(task.getName());
        holder.descriptionView.setText(task.getDescription());

        // The list index is shown 1-based, so position 0 displays "1" and position 4 displays "5".
        holder.stepNumberView.setText("" + (position + 1));

        /* Set icon based on mission_id*/
        if (task.getMissionId().equals("1")) {

            // Mission ids "1", "2", "3" and "56" each get their own lock icon and button tint, and
            // any other id falls to the last branch. Keep these colours in step with
            // applyStatusColor, which repeats the same id-to-colour mapping for the circle and
            // step line.
            holder.lockImage.setImageResource(R.drawable.ic_lock_task_orange);

            // SRC_ATOP draws the colour only over the drawable's opaque pixels, so the button
            // keeps its shape and takes on the mission colour.
            holder.resumeButton.getBackground().setColorFilter(CommonUtils.getColor(context,
                    R.color.orange), PorterDuff.Mode.SRC_ATOP);
        } else if (task.getMissionId().equals("2")) {

            holder.lockImage.setImageResource(R.drawable.ic_lock_task_college);

            holder.resumeButton.getBackground().setColorFilter(Color.parseColor("#FFB41D"), PorterDuff.Mode.SRC_ATOP);
        } else if (task.getMissionId().equals("3")) {

            holder.lockImage.setImageResource(R.drawable.ic_lock_task_private);

            holder.resumeButton.getBackground().setColorFilter(Color.parseColor("#0081EA"), PorterDuff.Mode.SRC_ATOP);
        } else if (task.getMissionId().equals("56")) {

            holder.lockImage.setImageResource(R.drawable.ic_lock_task_miletry);

            holder.resumeButton.getBackground().setColorFilter(Color.parseColor("#0D356F"), PorterDuff.Mode.SRC_ATOP);
        } else {
            // Catch-all branch for every mission id not matched above.
            holder.lockImage.setImageResource(R.drawable.ic_lock_task_state);

            holder.resumeButton.getBackground().setColorFilter(Color.parseColor("#F65B8C"), PorterDuff.Mode.SRC_ATOP);
        }

        // The task's position value picks the row state: 1 shows a "GET STARTED" button, 2 shows
        // "RESUME", 3 is completed and 4 is locked.
        if (task.getPosition() == 1) {
            holder.resumeButton.setText("GET STARTED");
            holder.resumeButton.setVisibility(View.VISIBLE);
            holder.goalCompletedImage.setVisibility(View.GONE);
            holder.disableLayout.setVisibility(View.GONE);
            holder.buttonLayout.setVisibility(View.VISIBLE);
            holder.estimatedTimeView.setVisibility(View.GONE);
            // Only the two actionable states (1 and 2) take the mission colour on the circle and
            // step line; the completed and locked states set their own fixed colours.
            applyStatusColor(holder, task);
            holder.buttonLayout.setVisibility(View.VISIBLE);

            // The day-left layout shows only when the license flag is present and equals "true" in
            // any case. An empty flag, or any other text such as "false", hides it.
            if (!CommonUtils.isEmpty(task.getDoesRequireLicense())) {
                if (task.getDoesRequireLicense().equalsIgnoreCase("true"))
                    holder.dayLeftLayout.setVisibility(View.VISIBLE);
                else holder.dayLeftLayout.setVisibility(View.GONE);
            } else holder.dayLeftLayout.setVisibility(View.GONE);
            holder.lockImage.setVisibility(View.GONE);
            holder.stepNumberView.setVisibility(View.VISIBLE);
            holder.itemBackgroundLayout.setBackgroundResource(R.drawable.list_item_bg);
            holder.titleView.setTextColor(CommonUtils.getColor(context, R.color.title_getting_started));
            holder.descriptionView.setTextColor(CommonUtils.getColor(context, R.color.notifcation_description_color));

        } else if (task.getPosition() == 2) {
            // Same layout as state 1, except the button reads "RESUME".
            holder.resumeButton.setText("RESUME");
            holder.resumeButton.setVisibility(View.VISIBLE);
            holder.goalCompletedImage.setVisibility(View.GONE);
            holder.disableLayout.setVisibility(View.GONE);
            holder.buttonLayout.setVisibility(View.VISIBLE);
            holder.estimatedTimeView.setVisibility(View.GONE);
            applyStatusColor(holder, task);
            holder.buttonLayout.setVisibility(View.VISIBLE);

            if (!CommonUtils.isEmpty(task.getDoesRequireLicense())) {
                if (task.getDoesRequireLicense().equalsIgnoreCase("true"))
                    holder.dayLeftLayout.setVisibility(View.VISIBLE);
                else holder.dayLeftLayout.setVisibility(View.GONE);
            }else holder.dayLeftLayout.setVisibility(View.GONE);
            holder.lockImage.setVisibility(View.GONE);
            holder.stepNumberView.setVisibility(View.VISIBLE);
            holder.itemBackgroundLayout.setBackgroundResource(R.drawable.list_item_bg);
            holder.titleView.setTextColor(CommonUtils.getColor(context, R.color.title_getting_started));
            holder.descriptionView.setTextColor(CommonUtils.getColor(context, R.color.notifcation_description_color));
        } else if (task.getPosition() == 3) {
            // Completed state: the button area, lock and step number are hidden and the
            // goal-completed image is shown instead.
            holder.resumeButton.setVisibility(View.GONE);
            holder.goalCompletedImage.setVisibility(View.VISIBLE);
            holder.disableLayout.setVisibility(View.GONE);
            holder.buttonLayout.setVisibility(View.GONE);

            holder.estimatedTimeView.setVisibility(View.GONE);
            // Purple on both the circle and the step line marks completion, whatever the task's
            // mission id.
            holder.circleFrame.getBackground().setColorFilter(CommonUtils.getColor(context, R.color.purple), PorterDuff.Mode.SRC_ATOP);

            holder.stepIndicatorImage.getBackground().setColorFilter(CommonUtils.getColor(context, R.color.purple), PorterDuff.Mode.SRC_ATOP);
            holder.buttonLayout.setVisibility(View.GONE);
            holder.lockImage.setVisibility(View.GONE);

            holder.stepNumberView.setVisibility(View.GONE);
            holder.dayLeftLayout.setVisibility(View.GONE);
            holder.itemBackgroundLayout.setBackgroundResource(R.drawable.bg_list_task_complete);
            holder.titleView.setTextColor(CommonUtils.getColor(context, R.color.task_complete_text_color));
            holder.descriptionView.setTextColor(CommonUtils.getColor(context, R.color.task_complete_text_color));
        } else if (task.getPosition() == 4) {
            // Locked state: the disable overlay and lock icon are shown and the button area is
            // hidden. The circle and line use the no-progress colour instead of the mission
            // colour.
            holder.disableLayout.setVisibility(View.VISIBLE);
            holder.goalCompletedImage.setVisibility(View.GONE);
            holder.buttonLayout.setVisibility(View.GONE);
            holder.estimatedTimeView.setVisibility(View.GONE);
            holder.circleFrame.getBackground().setColorFilter(CommonUtils.getColor(context, R.color.goal_no_progress), PorterDuff.Mode.SRC_ATOP);
            holder.stepIndicatorImage.getBackground().setColorFilter(CommonUtils.getColor(context, R.color.goal_no_progress), PorterDuff.Mode.SRC_ATOP);
            holder.buttonLayout.setVisibility(View.GONE);
            holder.lockImage.setVisibility(View.VISIBLE);
            holder.stepNumberView.setVisibility(View.VISIBLE);

            if (!CommonUtils.isEmpty(task.getDoesRequireLicense())) {
                if (task.getDoesRequireLicense().equalsIgnoreCase("true"))
                    holder.dayLeftLayout.setVisibility(View.VISIBLE);
                else holder.dayLeftLayout.setVisibility(View.GONE);
            }else holder.dayLeftLayout.setVisibility(View.GONE);
            holder.itemBackgroundLayout.setBackgroundResource(R.drawable.list_item_bg);
            holder.titleView.setTextColor(CommonUtils.getColor(context, R.color.gs_title_lock_text));
            holder.descriptionView.setTextColor(CommonUtils.getColor(context, R.color.gs_description_lock_text));
        }

        /* Resume click event*/
        holder.resumeButton.setOnClickListener(new View.OnClickListener() {
            // The listener is replaced on every bind, so a recycled row's button always acts on
            // the task now shown in that row.
            @Override
            public void onClick(View v) {

                /*If task not subscribe then redirect to paywall instead of task*/
                if (!CommonUtils.isEmpty(task.getDoesRequireLicense()) && task.getDoesRequireLicense().equalsIgnoreCase("true")
                        && !CommonUtils.isEmpty(YesUApp.preferenceHelper.getString("isLicensePurchase"))
                        && YesUApp.preferenceHelper.getString("isLicensePurchase").equalsIgnoreCase("false")) {

                    // Reached only when the task's license flag is "true" and the stored
                    // "isLicensePurchase" preference is present and "false". The tapped task is
                    // not passed on; only the fixed tag differs from the overview route.
                    FragmentTemplatePayWall fragTemplatePayWall = new FragmentTemplatePayWall();
                    ((MissionsFragmentActivity) context).showFragment(fragTemplatePayWall, true, String.valueOf(1017));

                } else if (Double.parseDouble(task.getNumberOfTaskSteps()) <= 2) {

                    // Chosen when the step count is 2 or less: "2" parses to 2.0 and takes this
                    // route, while "3" goes to the overview. A non-numeric count throws
                    // NumberFormatException at the comparison above.
                    AnswerLoader taskLoader = new AnswerLoader(context);
                    taskLoader.loadAnswers(new ApiRequests().getTaskParams(Integer.parseInt(task.getTaskId())), new AnswerCallback() {
                        @Override
                        public void onLoaded(TaskAnswers answers) {
                            // The loaded answers are labelled with the task name as step
                            // description and the mission id as step title before they are
                            // dispatched.
                            answers.setStepDescription(task.getName());
                            answers.setStepTitle(task.getMissionId());

                            // Progress is parsed from text each time the button is clicked, so a
                            // non-numeric value fails only when the answers arrive, inside this
                            // callback.
                            double progress = Double.parseDouble(task.getProgress());
                            AnswerLoader.dispatchTask(context, progress, answers);
                        }
                    });
                } else {
                    // Tasks with more than two steps open an overview fragment that holds the task
                    // object itself.
                    FragmentTemplateOverview fragTaskOverview = new FragmentTemplateOverview();
                    fragTaskOverview.setTask(task);
                    ((MissionsFragmentActivity) context).showFragment(fragTaskOverview, true, String.valueOf(1002));
                }

            }
        });

        // Returns the same view that was inflated or recycled, now bound to this position's task.
        return convertView;
    }

    /***
     * Sets background color of circle frame and line indicator based on mission id
     * @param holder View holder object
     * @param task Task object
     */
    private void applyStatusColor(GettingStartedViewHolder holder, Task task) {

        // Applies the same five-way mission-id mapping as the button tint in getView: the orange
        // colour resource for "1", fixed colours for "2", "3" and "56", and a fallback colour for
        // every other id.
        if (task.getMissionId().equals("1")) {
            holder.circleFrame.getBackground().setColorFilter(CommonUtils.getColor(context, R.color.orange), PorterDuff.Mode.SRC_ATOP);
            holder.stepIndicatorImage.getBackground().setColorFilter(CommonUtils.getColor(context, R.color.orange), PorterDuff.Mode.SRC_ATOP);
        } else if (task.getMissionId().equals("2")) {
            holder.circleFrame.getBackground().setColorFilter(Color.parseColor("#FFB41D"), PorterDuff.Mode.SRC_ATOP);
            holder.stepIndicatorImage.getBackground().setColorFilter(Color.parseColor("#FFB41D"), PorterDuff.Mode.SRC_ATOP);
        } else if (task.getMissionId().equals("3")) {
            holder.circleFrame.getBackground().setColorFilter(Color.parseColor("#0081EA"), PorterDuff.Mode.SRC_ATOP);
            holder.stepIndicatorImage.getBackground().setColorFilter(Color.parseColor("#0081EA"), PorterDuff.Mode.SRC_ATOP);
        } else if (task.getMissionId().equals("56")) {
            holder.circleFrame.getBackground().setColorFilter(Color.parseColor("#0D356F"), PorterDuff.Mode.SRC_ATOP);
            holder.stepIndicatorImage.getBackground().setColorFilter(Color.parseColor("#0D356F"), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.circleFrame.getBackground().setColorFilter(Color.parseColor("#F65B8C"), PorterDuff.Mode.SRC_ATOP);
            holder.stepIndicatorImage.getBackground().setColorFilter(Color.parseColor("#F65B8C"), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /***
     * ViewHolder class to hold views for recycling
     */
    private class GettingStartedViewHolder {
        /**
         * The holder is filled once when its row is inflated and reused on every later bind of
         * that row; all views come from list_item_getting_started.
         */
        private TextView titleView = null;
        private TextView descriptionView = null;
        private TextView estimatedTimeView = null;
        private TextView stepNumberView = null;
        private Button resumeButton = null;
        private FrameLayout circleFrame = null;
        private ImageView goalCompletedImage = null;
        private ImageView lockImage = null;
        private ImageView stepIndicatorImage = null;
        private RelativeLayout buttonLayout, dayLeftLayout;
        private LinearLayout disableLayout, itemBackgroundLayout;
    }

}
