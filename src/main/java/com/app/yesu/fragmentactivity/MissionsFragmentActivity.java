/*
 * Hosts the mission screens in one fragment container, swapping fragments that are tagged with
 * numeric strings. Each tag, parsed to an int, becomes fragmentId, and that value then decides the
 * header and footer layout, the back-press behaviour, where activity results are forwarded and
 * which fragment refreshes when a "submitAnsers" broadcast arrives. onCreate always shows the
 * mission list first and can then stack further screens, chosen by the "fromHomeStep" extra, on
 * top of it. openTask picks one of three routes for a task: a paywall, loading the answers
 * directly, or an overview screen. The broadcast receiver is registered only between onResume and
 * onPause.
 */
package com.app.yesu.fragmentactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.Utils.ImageCaptureHelper;
import com.app.yesu.YesUApp;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.callbacks.PositionCallback;
import com.app.yesu.missions.FragmentMissions;
import com.app.yesu.missions.federalaid.FragmentFederalAid;
import com.app.yesu.missions.federalaid.submit.AnswerSubmitter;
import com.app.yesu.missions.federalaid.answers.AnswerCallback;
import com.app.yesu.missions.federalaid.answers.AnswerLoader;
import com.app.yesu.missions.federalaid.template.FragmentTemplateButton;
import com.app.yesu.missions.federalaid.template.FragmentTemplateCheckList;
import com.app.yesu.missions.federalaid.template.FragmentTemplateCheckListSingleSelected;
import com.app.yesu.missions.federalaid.template.FragmentTemplateChooseSchool;
import com.app.yesu.missions.federalaid.template.FragmentTemplateHtmlText;
import com.app.yesu.missions.federalaid.template.FragmentTemplateInformationList;
import com.app.yesu.missions.federalaid.template.FragmentTemplateInformationPopup2;
import com.app.yesu.missions.federalaid.template.FragmentTemplateInformationWithLink;
import com.app.yesu.missions.federalaid.template.FragmentTemplateInputText;
import com.app.yesu.missions.federalaid.template.FragmentTemplateLink;
import com.app.yesu.missions.federalaid.template.FragmentTemplateLinkList;
import com.app.yesu.missions.federalaid.template.FragmentTemplateNumberList;
import com.app.yesu.missions.federalaid.template.FragmentTemplateOverview;
import com.app.yesu.missions.federalaid.template.FragmentTemplatePayWall;
import com.app.yesu.missions.federalaid.template.FragmentTemplateSchoolSelect;
import com.app.yesu.missions.federalaid.template.FragmentTemplateUploadDocument;
import com.app.yesu.missions.federalaid.template.FragmentTemplateUserSchoolList;
import com.app.yesu.missions.federalaid.template.FragmentTemplateVideoInner;
import com.app.yesu.missions.gettingstarted.FragmentGettingStarted;
import com.app.yesu.missions.gettingstarted.chooseschool.FragmentOverviewChooseSchool;
import com.app.yesu.missions.gettingstarted.familyinfo.FragmentOverviewFamilyInfo;
import com.app.yesu.missions.gettingstarted.financialliteracy.FragmentOverviewFinancialLiteracy;
import com.app.yesu.missions.gettingstarted.personalinfo.FragmentOverviewPersonalInfo;
import com.app.yesu.missions.gettingstarted.watchintro.FragmentHowConfidentFinacialAid;
import com.app.yesu.missions.gettingstarted.watchintro.FragmentNumberOfHoursFinacialAid;
import com.app.yesu.missions.gettingstarted.watchintro.FragmentWatchIntro;
import com.app.yesu.model.Mission;
import com.app.yesu.model.StudentSurvey;
import com.app.yesu.model.Task;
import com.app.yesu.model.TaskAnswers;
import com.app.yesu.model.TaskStep;
import com.app.yesu.organizer.FragmentEnterDataDocNew;
import com.app.yesu.organizer.FragmentUploadMultiDoc;
import com.app.yesu.organizer.FragmentUploadSingleDoc;
import com.app.yesu.ui.CustomProgressBar;
import com.app.yesu.ui.FooterView;

/**
 * Keeps one piece of navigation state, fragmentId, in step with the fragment last committed
 * through showFragment or replaceFragment. Popping the back stack leaves it unchanged, so
 * setFragmentId is the only way to correct it without a new transaction.
 */
public class MissionsFragmentActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Integer form of the tag of the fragment most recently shown. It is 0 until onCreate shows
     * the mission list, which sets it to 21. updateHeaderForFragment, submitAnswer, onBackPressed
     * and onActivityResult all branch on it.
     */
    private int fragmentId = 0;
    private ImageView backButton = null;
    private ImageView menuButton = null;
    private ImageView searchButton = null;
    private TextView titleView = null;
    private FooterView footerView = null;

    /**
     * Set by the first back press on the mission list and cleared again by a delayed task one
     * second later. A second press while it is still set leaves the app.
     */
    private boolean exitPending = false;
    /**
     * Created in onCreate, then registered in onResume and unregistered in onPause, so it hears
     * broadcasts only while the activity is in the foreground.
     */
    SubmitAnswerReceiver submitAnswerReceiver;

    /**
     * Must run after setContentView and before anything else touches the header views, because
     * every header method dereferences these fields without a null check except setTitle and
     * setFooterNeedToRecreate.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(this);
        searchButton = (ImageView) findViewById(R.id.imgSearch);
        searchButton.setOnClickListener(this);
        menuButton = (ImageView) findViewById(R.id.imgMenu);
        menuButton.setOnClickListener(this);
        footerView = (FooterView) findViewById(R.id.bottomBar);
        // The footer receives this activity and the value 2. Its handling of them lives in
        // FooterView.
        footerView.init(this, 2);
        titleView = (TextView) findViewById(R.id.txtTitle);
    }

    /**
     * Only delegates to CommonUtils.makeStatusBarTransparent. updateHeaderForFragment runs it
     * before every header change.
     */
    private void hideKeyboard() {
        CommonUtils.makeStatusBarTransparent(this);
    }

    /**
     * Implements press-twice-to-exit. The first press arms exitPending and shows a toast. A second
     * press within 1000 ms sends the task to the back and finishes this activity along with the
     * activities below it in the same affinity.
     */
    private void handleBackExit() {
        if (exitPending) {
            moveTaskToBack(true);
            finishAffinity();
        } else {
            exitPending = true;
            CommonUtils.showToast(getString(R.string.press_again_to_exit), this);
            // The Handler is created on the UI thread that handles back presses, so the reset runs
            // on that same thread and needs no synchronization with the read at the top of this
            // method.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    exitPending = false;
                }
            }, 1000);
        }
    }

    /**
     * Sets defaults first and then lets the switch override them: back hidden, footer shown, and
     * the search button shown with the mission icon. Ids the switch does not list keep these
     * defaults and keep whatever title was set before. fragmentId must already hold the new
     * screen's id, through showFragment, replaceFragment or setFragmentId, before this method is
     * called.
     */
    public void updateHeaderForFragment() {
        hideKeyboard();
        backButton.setVisibility(View.GONE);
        footerView.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setImageResource(R.drawable.ic_tab_mission);
        // The fragment tag of the current screen decides the header and footer layout
        switch (fragmentId) {
            // Root mission list. The title is set and the search button is hidden. The back button
            // stays hidden, because back here goes through the double-press exit.
            case 21:
                titleView.setText("Choose Your Mission");
                searchButton.setVisibility(View.GONE);
                break;
            case 211:
                backButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
                titleView.setText("Getting Started");
                break;
            case 212:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Personal Information");
                break;
            case 213:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Family Info");
                break;
            case 214:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Financial Literacy");
                break;
            case 215:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Choose Schools");
                break;

            // Upload and data-entry screens show back and hide the footer. They leave the search
            // button visible and leave the title as it was.
            case 341:
            case 342:
            case 343:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 344:
                backButton.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.GONE);
                break;
            // Mission detail screen: back is shown and search is hidden, while the footer stays
            // visible. The title is not set here.
            case 1000:
                backButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
                break;
            // Ids 1001 through 1024 are template screens. Each one hides the footer and shows
            // back, keeps the search button and does not set a title. For example, 1017 (the
            // paywall opened by openTask) ends with back visible, footer gone and the previous
            // title unchanged.
            case 1001:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 1002:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 1003:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 1004:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 1005:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 1006:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 1007:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 1008:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 1009:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 1010:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 1011:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 1012:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 1013:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 1014:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 1015:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 1016:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 1017:
                backButton.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.GONE);
                break;
            case 1018:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 1019:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 1020:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 1021:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 1022:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 1023:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 1024:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            // Getting-started sub-screens from here on follow one pattern: footer hidden, back
            // shown, search left at its visible default, and a fixed title. For example, 21112 and
            // 21113, which onCreate can push for home step 1, both get "Financial Literacy".
            case 2111:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Watch Introduction");
                break;
            case 2121:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Personal Information");
                break;
            case 2131:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Family Info");
                break;
            case 2132:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Family Info");
                break;
            case 2133:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Family Info");
                break;
            case 2134:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Family Info");
                break;
            case 2141:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Financial Literacy");
                break;
            case 2151:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Choose Schools");
                break;
            case 21111:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Task Completed");
                break;
            case 21112:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Financial Literacy");
                break;
            case 21113:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Financial Literacy");
                break;
            case 21114:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Checkpoint");
                break;
            case 21211:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Task Completed");
                break;
            case 21213:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Task Completed");
                break;
            case 21311:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Family Info");
                break;
            case 21331:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Family Info");
                break;
            case 21332:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Family Info");
                break;
            case 21333:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Family Info");
                break;
            case 21334:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Family Info");
                break;
            case 21335:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Family Info");
                break;
            case 21336:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Family Info");
                break;
            case 21337:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Family Info");
                break;
            case 21338:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Family Info");
                break;
            case 21339:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Family Info");
                break;
            case 21341:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Family Info");
                break;
            case 21342:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Family Info");
                break;
            case 21343:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Family Info");
                break;
            case 21344:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Family Info");
                break;
            case 21411:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Financial Literacy");
                break;
            case 21412:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Financial Literacy");
                break;
            case 21511:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Choose Schools");
                break;
            case 21512:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Choose Schools");
                break;
            case 212122:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Personal Information");
                break;
            case 212123:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Personal Information");
                break;
            case 212124:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Personal Information");
                break;
            case 214121:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Task Completed");
                break;
            case 215111:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Choose Schools");
                break;
            case 215112:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Choose Schools");
                break;
            case 215113:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Choose Schools");
                break;
            case 215114:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Choose Schools");
                break;
            case 215115:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Choose Schools");
                break;
            case 215116:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Choose Schools");
                break;
            case 215117:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Choose Schools");
                break;
            case 215118:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Choose Schools");
                break;
            case 215119:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Choose Schools");
                break;
            case 215123:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Choose Schools");
                break;
            case 215125:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Choose Schools");
                break;
            case 2131111:
                footerView.setVisibility(View.GONE);
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Task Completed");
                break;
            case 2151110:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Choose Schools");
                break;
            case 2151151:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Task Completed");
                break;
            case 2151231:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Choose Schools");
                break;
            case 21511511:
                footerView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setText("Mission Completed");
                break;
        }

    }

    /**
     * Changes only the stored id. It commits no transaction and refreshes no header, so a caller
     * that wants the header to match must then call updateHeaderForFragment.
     */
    public void setFragmentId(int fragmentId) {
        this.fragmentId = fragmentId;
    }

    /**
     * Replaces whatever is in the container and records the tag as fragmentId. Only the
     * replacement is added to the back stack, with a null name. A tag that is not a decimal
     * integer makes Integer.valueOf throw after commit has already been queued. The catch drops
     * that exception, so the fragment still appears and fragmentId keeps its old value.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack, String tag) {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frame_container, fragment, tag);
            if (addToBackStack) {
                ft.addToBackStack(null);
            }
            ft.commit();
            fragmentId = Integer.valueOf(tag);
        } catch (Exception e) {

        }
    }

    /**
     * Fills the progress bar from the step's first user task step, parsed as a float and truncated
     * to int. For example, "42.7" animates to 42. When the step has no user task steps, the bar
     * takes the shared AnswerSubmitter.progress value instead. The read and the parse run in a
     * posted Runnable on the calling thread's looper, so the outer try only covers the code that
     * schedules them.
     */
    public void updateProgressBar(final TaskStep taskStep, final CustomProgressBar progressBar) {
        try {


            if (CommonUtils.isEmpty(taskStep.getUserTaskSteps()) || taskStep.getUserTaskSteps().size() == 0) {
                // AnswerSubmitter.progress is a static field, so this shows whatever value was
                // last stored there, not a value tied to this particular step.
                progressBar.animateProgress(AnswerSubmitter.progress);

            } else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!CommonUtils.isEmpty(taskStep.getUserTaskSteps().get(0).getProgress())) {
                            progressBar.animateProgress((int) Float.parseFloat(taskStep.getUserTaskSteps().get(0).getProgress()));
                        } else {
                            progressBar.animateProgress(AnswerSubmitter.progress);
                        }
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Chooses how to open a task. A license-gated task opens the paywall when the stored purchase
     * flag reads "false". Otherwise a task with two or fewer steps loads its answers
     * asynchronously and dispatches straight into the step. Any longer task shows the overview
     * screen, tag 1002. Non-numeric step counts, progress values or task ids throw
     * NumberFormatException, and nothing in this method catches it.
     */
    public void openTask(final Task task) {
        // Both strings must pass CommonUtils.isEmpty as non-empty, and the comparisons ignore
        // case. A license flag of "TRUE" with a purchase flag of "False" therefore paywalls, while
        // an empty purchase flag lets the task through.
        if (!CommonUtils.isEmpty((Object) task.getDoesRequireLicense()) && task.getDoesRequireLicense().equalsIgnoreCase("true") && !CommonUtils.isEmpty((Object) YesUApp.preferenceHelper.getString("isLicensePurchase")) && YesUApp.preferenceHelper.getString("isLicensePurchase").equalsIgnoreCase("false")) {
            showFragment(new FragmentTemplatePayWall(), true, String.valueOf(1017));
        } else if (Double.parseDouble(task.getNumberOfTaskSteps()) <= 2) {
            // The request parameters come from the task id parsed as an int. AnswerLoader calls
            // onLoaded later, so openTask returns before any step screen appears.
            new AnswerLoader(this).loadAnswers(new ApiRequests().getTaskParams(Integer.parseInt(task.getTaskId())), new AnswerCallback() {
                @Override
                public void onLoaded(TaskAnswers taskAnswers) {
                    // The loaded answers get the task name as their step description and the
                    // mission id as their step title before being handed on with the task's
                    // progress parsed as a double.
                    taskAnswers.setStepDescription(task.getName());
                    taskAnswers.setStepTitle(task.getMissionId());
                    double result = Double.parseDouble(task.getProgress());
                    AnswerLoader.dispatchTask(MissionsFragmentActivity.this, result, taskAnswers);
                }
            });
        } else {
            FragmentTemplateOverview fragmentTemplateOverview = new FragmentTemplateOverview();
            fragmentTemplateOverview.setTask(task);
            showFragment(fragmentTemplateOverview, true, String.valueOf(1002));
        }
    }

    /**
     * Guards against a call arriving before initViews has looked up titleView.
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Forwards the flag to the footer once it exists. onCreate calls it with false after the
     * initial screens are shown.
     */
    public void setFooterNeedToRecreate(boolean isNeed) {
        if (footerView != null) {
            footerView.setNeedToRecreateActivity(isNeed);
        }
    }

    /**
     * Runs on every "submitAnsers" broadcast while the activity is resumed. It looks up the
     * fragment whose tag equals fragmentId and calls that fragment's own refresh or continue
     * method. Ids without a branch do nothing, for example 1000, 1002, 1004, 1006 to 1008, 1014
     * and 1017. A missing fragment is skipped, and any exception, including a failed cast, is
     * caught and dropped.
     */
    public void submitAnswer() {
        try {
            // Logs the shared submitter progress value at the moment the broadcast is handled.
            CommonUtils.logError("On submit anser Progress =========", "" + AnswerSubmitter.progress);
            if (fragmentId == 1003) {
                FragmentTemplateButton fragment = (FragmentTemplateButton) getSupportFragmentManager()
                        .findFragmentByTag(String.valueOf(1003));
                if (fragment != null) {
                    fragment.showMission();
                }
            } else if (fragmentId == 1005) {
                FragmentTemplateLink fragment = (FragmentTemplateLink) getSupportFragmentManager()
                        .findFragmentByTag(String.valueOf(1005));
                if (fragment != null) {
                    fragment.refreshProgress();
                }
            } else if (fragmentId == 1009) {
                FragmentTemplateVideoInner fragment = (FragmentTemplateVideoInner) getSupportFragmentManager()
                        .findFragmentByTag(String.valueOf(1009));
                if (fragment != null) {
                    fragment.launchMission();
                }
            } else if (fragmentId == 1010) {
                FragmentTemplateCheckList fragment = (FragmentTemplateCheckList) getSupportFragmentManager()
                        .findFragmentByTag(String.valueOf(1010));
                if (fragment != null) {
                    fragment.showMission();
                }
            } else if (fragmentId == 1011) {
                FragmentTemplateInputText fragment = (FragmentTemplateInputText) getSupportFragmentManager()
                        .findFragmentByTag(String.valueOf(1011));
                if (fragment != null) {
                    fragment.updateMission();
                }
            } else if (fragmentId == 1012) {
                FragmentTemplateInformationPopup2 fragment = (FragmentTemplateInformationPopup2) getSupportFragmentManager()
                        .findFragmentByTag(String.valueOf(1012));
                if (fragment != null) {
                    fragment.updateGoalProgress();
                }
            } else if (fragmentId == 1013) {
                FragmentTemplateUploadDocument fragment = (FragmentTemplateUploadDocument) getSupportFragmentManager()
                        .findFragmentByTag(String.valueOf(1013));
                if (fragment != null) {
                    fragment.refreshProgress();
                }
            }

            else if (fragmentId == 1015) {
                FragmentTemplateInformationList fragment = (FragmentTemplateInformationList) getSupportFragmentManager()
                        .findFragmentByTag(String.valueOf(1015));
                if (fragment != null) {
                    fragment.updateGoalProgress();
                }
            }

            else if (fragmentId == 1016) {
                FragmentTemplateHtmlText fragment = (FragmentTemplateHtmlText) getSupportFragmentManager()
                        .findFragmentByTag(String.valueOf(1016));
                if (fragment != null) {
                    fragment.refreshProgress();
                }
            }

            else if (fragmentId == 1018) {
                FragmentTemplateInformationWithLink fragment = (FragmentTemplateInformationWithLink) getSupportFragmentManager()
                        .findFragmentByTag(String.valueOf(1018));
                if (fragment != null) {
                    fragment.updateGoalProgress();
                }
            }
            else if (fragmentId == 1019) {
                FragmentTemplateNumberList fragment = (FragmentTemplateNumberList) getSupportFragmentManager()
                        .findFragmentByTag(String.valueOf(1019));
                if (fragment != null) {
                    fragment.refreshProgress();
                }
            }
            else if (fragmentId == 1020) {
                FragmentTemplateLinkList fragment = (FragmentTemplateLinkList) getSupportFragmentManager()
                        .findFragmentByTag(String.valueOf(1020));
                if (fragment != null) {
                    fragment.refreshProgress();
                }
            }
            else if (fragmentId == 1021) {
                FragmentTemplateChooseSchool fragment = (FragmentTemplateChooseSchool) getSupportFragmentManager()
                        .findFragmentByTag(String.valueOf(1021));
                if (fragment != null) {
                    fragment.refreshProgress();
                }
            }
            else if (fragmentId == 1022) {
                FragmentTemplateCheckListSingleSelected fragment = (FragmentTemplateCheckListSingleSelected) getSupportFragmentManager()
                        .findFragmentByTag(String.valueOf(1022));
                if (fragment != null) {
                    fragment.refreshProgress();
                }
            }
            else if (fragmentId == 1023) {
                FragmentTemplateSchoolSelect fragment = (FragmentTemplateSchoolSelect) getSupportFragmentManager()
                        .findFragmentByTag(String.valueOf(1023));
                if (fragment != null) {
                    fragment.refreshProgress();
                }
            }else if (fragmentId == 1024) {
                FragmentTemplateUserSchoolList fragment = (FragmentTemplateUserSchoolList) getSupportFragmentManager()
                        .findFragmentByTag(String.valueOf(1024));
                if (fragment != null) {
                    fragment.refreshProgress();
                }
            }


        } catch (Exception e) {

        }
    }

    /**
     * Behaves the same as showFragment: it replaces the container, optionally pushes a back-stack
     * entry, and stores the parsed tag. A non-numeric tag leaves fragmentId unchanged.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack, String tag) {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frame_container, fragment, tag);
            if (addToBackStack) {
                ft.addToBackStack(null);
            }
            ft.commit();
            fragmentId = Integer.valueOf(tag);
        } catch (Exception e) {

        }
    }

    /**
     * Pops at most one entry and does nothing on an empty stack. popBackStack is asynchronous, so
     * the pop happens after this method returns, and fragmentId is not updated.
     */
    public void goBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Reads the back-stack count on every pass through the loop. Pops are only queued, so that
     * count does not drop while the loop runs, and the loop queues one pop fewer than the count.
     * For example, with 3 entries it queues 2 pops (i = 1 and 2). onClick then calls goBack, which
     * still sees 3 and queues the third. Together they return to the mission list, which was never
     * added to the stack.
     */
    public void clearBackStack() {
        if (getSupportFragmentManager() != null) {
            CommonUtils.logError("Size", "===" + getSupportFragmentManager().getBackStackEntryCount());
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                if (i > 0) {
                    CommonUtils.logError("popback", "popback" + i + "1");
                    getSupportFragmentManager().popBackStack();

                }
            }
        }
    }

    /**
     * Index of the top back-stack entry, or 0 when the stack is empty. For example, 3 entries give
     * 2, and 0 or 1 entries both give 0.
     */
    public int getCurrentIndex() {
        return getSupportFragmentManager().getBackStackEntryCount() > 0 ? getSupportFragmentManager()
                .getBackStackEntryCount() - 1 : 0;
    }
    /**
     * Handles each result in up to three independent steps. Request codes 1001 to 1003 with
     * RESULT_OK go to ImageCaptureHelper. Any result goes to the paywall fragment while fragmentId
     * is 1017. Code 888 resets the organizer's upload flag. One result can trigger more than one
     * of these steps.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 1001 || requestCode == 1002 || requestCode == 1003)
                && resultCode == RESULT_OK) {
            ImageCaptureHelper.onActivityResult(this, requestCode, resultCode, data);
        }
        // Forwards the result regardless of request code or result code, so the paywall fragment
        // must filter out results that are not its own.
        if (fragmentId == 1017) {
            FragmentTemplatePayWall f = (FragmentTemplatePayWall) getSupportFragmentManager()
                    .findFragmentByTag(String.valueOf(1017));
            if (f != null) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
        // The viewer app's answer to request code 888 clears the organizer's static upload flag,
        // whatever the result code.
        if (requestCode == 888) {
            OrganizerFragmentActivity.isUploading = false;
        }
    }
    /**
     * Handles the mission list and the three document screens specially and sends every other id
     * to the default handling, which pops the back stack or finishes the activity. For 341, 342
     * and 343, the fragment decides whether to leave. If that fragment cannot be found by its tag,
     * the press does nothing.
     */
    @Override
    public void onBackPressed() {
        if (fragmentId == 21) {
            handleBackExit();
        } else if (fragmentId == 342) {
            FragmentUploadMultiDoc fragment = (FragmentUploadMultiDoc) getSupportFragmentManager()
                    .findFragmentByTag(String.valueOf(342));
            if (fragment != null) {
                fragment.confirmExit();
            }
        }
        else if (fragmentId == 341) {
            FragmentUploadSingleDoc fragment = (FragmentUploadSingleDoc) MissionsFragmentActivity.this
                    .getSupportFragmentManager()
                    .findFragmentByTag(String.valueOf(341));
            if (fragment != null) {
                fragment.finishOrConfirm();
            }
        } else if (fragmentId == 343) {
            FragmentEnterDataDocNew fragment = (FragmentEnterDataDocNew) MissionsFragmentActivity.this
                    .getSupportFragmentManager()
                    .findFragmentByTag(String.valueOf(343));
            if (fragment != null) {
                fragment.handleBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Routes the header buttons. The back icon behaves the same as the hardware back key. The menu
     * icon opens the settings menu anchored to the icon.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.imgMenu:
                CommonUtils.openSettingMenu(v, this);
                break;

            case R.id.imgSearch:
                // Asks for confirmation before leaving the current step. The dialog's onItemAdded
                // callback then clears the back stack and pops once more, which returns to the
                // mission list. onItemRemoved does nothing. The trailing 100 is passed through to
                // CommonUtils unchanged.
                CommonUtils.showCallbackConfirmDialog(this, new PositionCallback() {
                    @Override
                    public void onItemRemoved(int position) {
                    }

                    @Override
                    public void onItemAdded(int position) {
                        clearBackStack();
                        goBack();
                    }
                }, "You're in the middle of step, are you sure you want to go to your Mission Map?", 100);

                break;
            default:
                break;
        }
    }

    /**
     * Builds the initial stack. The mission list (tag 21) is always shown without a back-stack
     * entry, so it stays underneath everything else. Further screens for the "fromHomeStep" extra
     * are each committed as a separate back-stack entry, so back walks through them one at a time.
     * fragmentId ends as the tag of the last screen shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the window's enter and exit animations for this activity.
        this.getWindow().setWindowAnimations(0);
        setContentView(R.layout.fragment_activity_missions);

        initViews();
        // Only created here. Registration waits until onResume.
        submitAnswerReceiver = new SubmitAnswerReceiver();
        showFragment(new FragmentMissions(), false, String.valueOf(21));
        if (getIntent().hasExtra("fromHomeStep")) {
            int fromHomeStep = getIntent().getExtras().getInt("fromHomeStep");

            // Any value up to 5 other than 0 enters getting started, including negative values.
            // For example, -1 shows the getting-started screen (211) and no sub-screen. A value of
            // 0 matches no branch, so only the mission list is shown.
            if (fromHomeStep != 0 && fromHomeStep <= 5) {
                showFragment(new FragmentGettingStarted(), true, String.valueOf(211));
                // Step 1 always shows the intro video. If no hours have been recorded yet, it also
                // pushes the confidence question once the first video has been viewed, and then
                // the hours question once a confidence answer is stored. With hours set, only the
                // video screen is added.
                if (fromHomeStep == 1) {
                    StudentSurvey survey = YesUApp.dataService;
                    if (survey.getHoursApplyingForAid() != 0) {
                        showFragment(new FragmentWatchIntro(), true, String.valueOf(2111));
                    } else {
                        showFragment(new FragmentWatchIntro(), true, String.valueOf(2111));
                        if(survey.getGsVideo1Viewed()==1) {
                            showFragment(new FragmentHowConfidentFinacialAid(), true, String.valueOf(21112));
                            if(survey.getConfidentAboutAid()!=0){
                                showFragment(new FragmentNumberOfHoursFinacialAid(), true, String.valueOf(21113));
                            }
                        }
                    }
                } else if (fromHomeStep == 2) {
                    showFragment(new FragmentOverviewPersonalInfo(), true, String.valueOf(212));
                } else if (fromHomeStep == 3) {
                    // Step 3 goes to family info only when FragmentGettingStarted.hasFamilyStage()
                    // is true. Otherwise it skips straight to choose schools, the same screen as
                    // step 5.
                    if(!FragmentGettingStarted.hasFamilyStage())
                        showFragment(new FragmentOverviewChooseSchool(), true, String.valueOf(215));
                    else
                        showFragment(new FragmentOverviewFamilyInfo(), true, String.valueOf(213));

                } else if (fromHomeStep == 4) {
                    showFragment(new FragmentOverviewFinancialLiteracy(), true, String.valueOf(214));
                } else if (fromHomeStep == 5) {
                    showFragment(new FragmentOverviewChooseSchool(), true, String.valueOf(215));
                }
            } else if (fromHomeStep == 6) {
                // The serialized task selects its mission from YesUApp.missions by id. If several
                // entries match, the last one wins. With no match, only the mission list is shown.
                if (getIntent().hasExtra("ClsTask")) {
                    Task task = (Task) getIntent().getSerializableExtra("ClsTask");
                    if (task != null) {
                        Mission tempMission=null;
                        if (YesUApp.missions != null && YesUApp.missions.size() > 0) {
                            for (int i = 0; i < YesUApp.missions.size(); i++) {
                                if (task.getMissionId().equals(String.valueOf(YesUApp.missions.get(i).getMissionId()))) {
                                    tempMission = YesUApp.missions.get(i);
                                }
                            }
                        }
                        if(tempMission!=null){
                            FragmentFederalAid fFedAid = new FragmentFederalAid();
                            fFedAid.setMission(tempMission);
                            showFragment(fFedAid, true, String.valueOf(1000));
                            openTask(task);
                        }
                    }
                }
            } else if (fromHomeStep == 15) {
                // Needs more than two loaded missions before opening the mission found for id 1 on
                // the detail screen (tag 1000). With fewer missions, only the mission list is
                // shown.
                if (YesUApp.missions != null && YesUApp.missions.size() > 2) {
                    FragmentFederalAid fFedAid = new FragmentFederalAid();
                    fFedAid.setMission(FragmentMissions.findMission(Integer.parseInt("1")));
                    showFragment(fFedAid, true, String.valueOf(1000));
                }
            } else if (fromHomeStep == 16) {
                // Same as the branch above, but it needs more than three loaded missions and opens
                // the mission found for id 5.
                if (YesUApp.missions != null && YesUApp.missions.size() > 3) {
                    FragmentFederalAid fFedAid = new FragmentFederalAid();
                    fFedAid.setMission(FragmentMissions.findMission(Integer.parseInt("5")));
                    showFragment(fFedAid, true, String.valueOf(1000));
                }
            }
        }
        // Runs on every path through onCreate, after the initial screens have been queued.
        setFooterNeedToRecreate(false);
    }

    /**
     * Pairs with the registration in onResume. Unregistering a receiver that is not registered
     * throws IllegalArgumentException, so the two calls must stay balanced.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(submitAnswerReceiver);
    }

    /**
     * The filter matches the action string "submitAnsers" exactly as spelled here. A sender has to
     * use the same spelling for submitAnswer to run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(submitAnswerReceiver, new IntentFilter("submitAnsers"));
    }

    /**
     * Inner, non-static class, so each instance holds this activity and calls its submitAnswer on
     * the main thread whenever a matching broadcast arrives. The intent's contents are ignored.
     */
    public class SubmitAnswerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            submitAnswer();
        }
    }

}
