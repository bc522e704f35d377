/*
 * A five-tab bottom navigation bar that builds its own child views, highlights one tab, and starts
 * the matching screen when a tab is clicked. The constructors only pass through to LinearLayout,
 * so the bar stays empty until init is called with the hosting activity and a tab number.
 * setupViews inflates the layout into this view, wires each tab container to onClick, and then
 * lets resetTabs paint every tab deselected before highlighting the chosen one. The
 * needToRecreateActivity flag, set from outside, decides which intent flag navigateTo puts on the
 * launch for each later click.
 */
package com.app.yesu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.fragmentactivity.GetInspiredFragmentActivity;
import com.app.yesu.fragmentactivity.HelpFragmentActivity;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.fragmentactivity.OrganizerFragmentActivity;

public class FooterView extends LinearLayout implements View.OnClickListener {

	private static final String TAG = FooterView.class.getSimpleName();

    /**
     * Stays null until init; setupViews, resetTabs and navigateTo all dereference it, so calling
     * any of them earlier throws a NullPointerException.
     */
    private Activity activity = null;

    //Footer views
    private ImageView homeIcon = null;
    private ImageView missionsIcon = null;
    private ImageView organizerIcon = null;
    private ImageView inspiredIcon = null;
    private ImageView helpIcon = null;

    private TextView homeLabel = null;
    private TextView goalsLabel = null;
    private TextView organizerLabel = null;
    private TextView inspiredLabel = null;
    private TextView helpLabel = null;
    /**
     * False by default, so tab clicks reorder an existing screen to the front unless
     * setNeedToRecreateActivity(true) has been called.
     */
    private boolean needToRecreateActivity = false;

    private RelativeLayout homeTab = null;
    private RelativeLayout missionsTab = null;
    private RelativeLayout organizerTab = null;
    private RelativeLayout inspiredTab = null;
    private RelativeLayout helpTab = null;

    /**
     * 1 is home, 2 missions, 3 organizer, 4 inspired and 5 help; any other value leaves every tab
     * in the deselected look. For example, init(activity, 3) highlights only the organizer tab.
     */
    private int selectedTab;

    public FooterView(Context context) {
        super(context);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setupViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views to the FooterView, which is why the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.layout_bottombar, this);
        homeTab = (RelativeLayout) findViewById(R.id.linHome);
        homeTab.setOnClickListener(this);

        missionsTab = (RelativeLayout) findViewById(R.id.linMissions);
        missionsTab.setOnClickListener(this);

        organizerTab = (RelativeLayout) findViewById(R.id.linOrganizer);
        organizerTab.setOnClickListener(this);

        inspiredTab = (RelativeLayout) findViewById(R.id.linGetInspired);
        inspiredTab.setOnClickListener(this);

        helpTab = (RelativeLayout) findViewById(R.id.linGetHelp);
        helpTab.setOnClickListener(this);

        homeIcon = (ImageView) findViewById(R.id.imgHome);
        missionsIcon = (ImageView) findViewById(R.id.imgMissions);
        organizerIcon = (ImageView) findViewById(R.id.imgOrganizer);
        inspiredIcon = (ImageView) findViewById(R.id.imgGetInspired);
        helpIcon = (ImageView) findViewById(R.id.imgGetHelp);

        homeLabel = (TextView) findViewById(R.id.txtHome);
        goalsLabel = (TextView) findViewById(R.id.txtGoals);
        organizerLabel = (TextView) findViewById(R.id.txtOrganizer);
        inspiredLabel = (TextView) findViewById(R.id.txtGetInspired);
        helpLabel = (TextView) findViewById(R.id.txtGetHelp);
        // Resetting first guarantees that at most one tab ends up highlighted, because each branch
        // below only overrides the styling of the selected tab.
        resetTabs();
        if (selectedTab == 1) {
            homeLabel.setTextColor(activity.getResources().getColor(R.color.tab_text_selected));
            homeIcon.setImageResource(R.drawable.ic_tab_home);
            homeTab.setBackgroundResource(R.color.tab_selected_color);
        } else if (selectedTab == 2) {
            goalsLabel.setTextColor(activity.getResources().getColor(R.color.tab_text_selected));
            missionsIcon.setImageResource(R.drawable.ic_tab_mission);
            missionsTab.setBackgroundResource(R.color.tab_selected_color);
        } else if (selectedTab == 3) {
            organizerLabel.setTextColor(activity.getResources().getColor(R.color.tab_text_selected));
            organizerIcon.setImageResource(R.drawable.ic_tab_organizer);
            organizerTab.setBackgroundResource(R.color.tab_selected_color);
        } else if (selectedTab == 4) {
            inspiredLabel.setTextColor(activity.getResources().getColor(R.color.tab_text_selected));
            inspiredIcon.setImageResource(R.drawable.ic_tab_inspired);
            inspiredTab.setBackgroundResource(R.color.tab_selected_color);
        } else if (selectedTab == 5) {
            helpLabel.setTextColor(activity.getResources().getColor(R.color.tab_text_selected));
            helpIcon.setImageResource(R.drawable.ic_tab_help);
            helpTab.setBackgroundResource(R.color.tab_selected_color);
        }
    }

    /**
     * Reset tab
     */
    private void resetTabs() {
        // Each tab is given the plain background, the deselected text color and its icon. The icon
        // drawable is the same one used when the tab is selected, so selection shows only through
        // the text color and the background.
        homeTab.setBackgroundResource(R.color.tab_background_color);
        homeLabel.setTextColor(activity.getResources().getColor(R.color.tab_text_deselected));
        homeIcon.setImageResource(R.drawable.ic_tab_home);

        missionsTab.setBackgroundResource(R.color.tab_background_color);
        goalsLabel.setTextColor(activity.getResources().getColor(R.color.tab_text_deselected));
        missionsIcon.setImageResource(R.drawable.ic_tab_mission);

        organizerTab.setBackgroundResource(R.color.tab_background_color);
        organizerLabel.setTextColor(activity.getResources().getColor(R.color.tab_text_deselected));
        organizerIcon.setImageResource(R.drawable.ic_tab_organizer);

        inspiredTab.setBackgroundResource(R.color.tab_background_color);
        inspiredLabel.setTextColor(activity.getResources().getColor(R.color.tab_text_deselected));
        inspiredIcon.setImageResource(R.drawable.ic_tab_inspired);

        helpTab.setBackgroundResource(R.color.tab_background_color);
        helpLabel.setTextColor(activity.getResources().getColor(R.color.tab_text_deselected));
        helpIcon.setImageResource(R.drawable.ic_tab_help);
    }

    /**
     * Initialise view
     *
     * @param defaultTab
     */
    public void init(Activity activity, int defaultTab) {
        // The activity must be stored before setupViews runs, because that method reads colors
        // from the activity's resources.
        this.activity = activity;
        selectedTab = defaultTab;
        setupViews();
    }

    /**
     * Navigate to selected page
     *
     * @param clazz
     */
    public void navigateTo(Class<?> clazz, boolean reCreate) {
        CommonUtils.logError("reCreate", " :: " + reCreate);
        Intent intent = new Intent(activity, clazz);
        // setFlags replaces any flags already on the intent. With REORDER_TO_FRONT, an existing
        // instance of the target is moved to the top of the task and the other screens are kept.
        // With CLEAR_TOP, every activity above an existing instance is finished. For example, with
        // the stack Home, Missions, tapping Home gives Missions, Home when reCreate is false, but
        // leaves Home alone when reCreate is true.
        if (!reCreate) {
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // The host activity is not finished here, so it stays in the task below or beside the
        // target.
        activity.startActivity(intent);
    }

    public boolean getNeedToRecreateActivity() {
        return needToRecreateActivity;
    }

    @Override
    public void onClick(View v) {
        // Clicks on views whose ids match none of the cases do nothing. Only the organizer case
        // skips navigation when the host already is an OrganizerFragmentActivity; the other tabs
        // launch their screen even from that same screen.
        switch (v.getId()) {
            case R.id.linHome:
                navigateTo(HomeFragmentActivity.class, getNeedToRecreateActivity());
                break;

            case R.id.linMissions:
                navigateTo(MissionsFragmentActivity.class, getNeedToRecreateActivity());
                break;

            case R.id.linOrganizer:
                if (!(activity instanceof OrganizerFragmentActivity)) {
                    navigateTo(OrganizerFragmentActivity.class, getNeedToRecreateActivity());
                }
                break;

            case R.id.linGetInspired:
                navigateTo(GetInspiredFragmentActivity.class, getNeedToRecreateActivity());
                break;

            case R.id.linGetHelp:
                // The help selection is recorded for analytics before the navigation starts.
                EventTracker.trackGetHelpSelected();
                navigateTo(HelpFragmentActivity.class, getNeedToRecreateActivity());
                break;
        }
    }

    /**
     * The value is read on each click, so a change affects only clicks made after this call.
     */
    public void setNeedToRecreateActivity(boolean isNeedToRecreateActivity) {
        needToRecreateActivity = isNeedToRecreateActivity;
    }

}
