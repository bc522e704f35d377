/*
 * Builds the Getting Started checklist and its overall progress from the student survey held in
 * YesUApp.dataService. Static status getters turn survey answers into a stage code of 1, 2 or 3: 3
 * counts fully toward progress, 2 partly, and 1 not at all. Other classes can call these getters
 * and getProgressPercent without an instance. buildItems turns the codes into Choice rows with
 * positions and weights, shows them through GettingStartedAdapter2 and animates the goal bar to
 * the computed percent. The family and financial stages appear only when hasFamilyStage is true,
 * and within that case the school stage is dropped when either military answer is 1.
 */
package com.app.yesu.missions.gettingstarted;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.adapter.GettingStartedAdapter2;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.gettingstarted.chooseschool.FragmentOverviewChooseSchool;
import com.app.yesu.missions.gettingstarted.familyinfo.FragmentOverviewFamilyInfo;
import com.app.yesu.missions.gettingstarted.financialliteracy.FragmentOverviewFinancialLiteracy;
import com.app.yesu.missions.gettingstarted.personalinfo.FragmentOverviewPersonalInfo;
import com.app.yesu.model.Choice;
import com.app.yesu.model.StudentSurvey;
import com.app.yesu.ui.CustomProgressBar;

import java.util.ArrayList;

public class FragmentGettingStarted extends Fragment {

    private ListView listView;
    /**
     * Rows that buildItems rebuilds from scratch; the adapter is created over this same list.
     */
    private ArrayList<Choice> items = new ArrayList<Choice>();
    private GettingStartedAdapter2 adapter;
    private CustomProgressBar progressBar = null;

    /**
     * Binds the list and goal bar, then posts an animation to 0 ahead of the real value that
     * buildItems posts afterwards.
     */
    private void loadViews() {
        View parent = getView();
        listView = (ListView) parent.findViewById(R.id.listGettingStarted);
        progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
        setProgress(0);
        buildItems();
    }

    /**
     * Sums per-stage shares. The share is 33 with no family stage (basic, personal and school), 25
     * when the family stage is shown but school is hidden, and 20 when all five stages are shown.
     * A stage at status 3 adds its full share; at status 2 it adds sub-percent × share / 100 with
     * integer truncation, so 45% of 33 adds 14.
     */
    public static float getProgressPercent() {
        int progress = 0;
        int weightage = 20;
        int progPercent = 0;

        // The family check runs first, so the military answers change the share only when the
        // family stage exists.
        if (!hasFamilyStage()) {
            weightage = 33;
        } else if (YesUApp.dataService.getViewedEligibleMilitaryVideo() == 1 || YesUApp.dataService.getParentOnActiveDutyOrTransferDone() == 1) {
            weightage = 25;
        }

        // Basic info
        if (getBasicInfoStatus() == 3) {
            progress += weightage;
        }

        // Personal info at status 2 adds FragmentOverviewPersonalInfo's overall percentage of the
        // share; for example, 60% of 20 adds 12.
        if (getPersonalInfoStatus() == 3) {
            progress += weightage;
        } else if (getPersonalInfoStatus() == 2) {
            progPercent = FragmentOverviewPersonalInfo.getOverallProgress();
            progress += (progPercent * weightage / 100);
        }

        if (hasFamilyStage()) {
            // Family progress comes from FragmentOverviewFamilyInfo's own state and percent, not
            // from a survey getter in this class.
            if (FragmentOverviewFamilyInfo.getProgressState() == 3) {
                progress += weightage;
            } else if (FragmentOverviewFamilyInfo.getProgressState() == 2) {
                progress += (FragmentOverviewFamilyInfo.getProgressPercent() * weightage / 100);
            }

            if (getFinancialStatus() == 3) {
                progress += weightage;
            } else if (getFinancialStatus() == 2) {
                progress += (FragmentOverviewFinancialLiteracy.getProgressPercent() * weightage / 100);
            }

            // This is the same military test buildItems uses, so the school share is skipped
            // exactly when the school row is hidden.
            if (YesUApp.dataService.getViewedEligibleMilitaryVideo() == 1 || YesUApp.dataService.getParentOnActiveDutyOrTransferDone() == 1) {
            } else {
                if (getSchoolStatus() == 3) {
                    progress += weightage;
                } else if (getSchoolStatus() == 2) {
                    progress += (FragmentOverviewChooseSchool.getProgress() * weightage / 100);
                }
            }
        } else {
            // Without a family stage, school is always counted, just as buildItems always adds its
            // row in that case.
            if (getSchoolStatus() == 3) {
                progress += weightage;
            } else if (getSchoolStatus() == 2) {
                progress += (FragmentOverviewChooseSchool.getProgress() * weightage / 100);
            }
        }

        // Three full shares of 33 give 99, so 99 and above are reported as 100; four shares of 25
        // or five of 20 reach 100 directly.
        if (progress >= 99) {
            progress = 100;
        }

        return progress;
    }

    /**
     * Posted through a Handler on the calling thread's looper, so the bar animates after the
     * current lifecycle callback returns.
     */
    private void setProgress(final int prog) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                progressBar.animateProgress(prog);
            }
        });
    }

    public static boolean hasFamilyStage() {
        // Only immigration status 2 skips the family stage
        return YesUApp.dataService.getImmigrationStatus() == 1 || YesUApp.dataService.getImmigrationStatus() != 2;
    }

    /**
     * True only when the survey's dependent status is 1; the video template uses this to choose
     * the dependent video link.
     */
    public static boolean isQuickVideoDone() {
        return (YesUApp.dataService.getDependentStatus() == 1) ? true : false;
    }

    /**
     * Returns 1 with no survey or before the first video is viewed, 2 when it is viewed but the
     * confidence or hours-applying answer is still 0, and 3 when both are answered.
     */
    public static int getBasicInfoStatus() {
        int result = 2;
        if (YesUApp.dataService != null) {
            StudentSurvey stdSurvey = YesUApp.dataService;
            if (stdSurvey.getGsVideo1Viewed() == 1) {
                if (stdSurvey.getConfidentAboutAid() == 0 || stdSurvey.getHoursApplyingForAid() == 0) {
                    result = 2;
                } else {
                    result = 3;
                }
            } else {
                result = 1;
            }
        } else {
            result = 1;
        }
        return result;
    }

    /**
     * Returns 1 with no survey or an immigration status other than 1, 2 or 3. Otherwise the social
     * media answer decides: 1 reaches 3 only with a non-empty Twitter or Instagram id, 2 gives 3,
     * and anything else gives 2. Immigration status 3 must first pass the green card chain: green
     * card 1; or green card 2 with I94 answer 1; or green card 2 with I94 answer 2 and a DACA
     * answer of 1 or 2. Any other answer on that chain gives 2.
     */
    public static int getPersonalInfoStatus() {
        int result = 2;
        if (YesUApp.dataService != null) {
            StudentSurvey stdSurvey = YesUApp.dataService;

            if (stdSurvey.getImmigrationStatus() == 1) {
                if (stdSurvey.getSocialMediaAccount() == 1) {
                    if (CommonUtils.isEmpty(stdSurvey.getTwitterId()) && CommonUtils.isEmpty(stdSurvey.getInstagramId())) {
                        result = 2;
                    } else {
                        result = 3;
                    }
                } else if (stdSurvey.getSocialMediaAccount() == 2) {
                    result = 3;
                } else {
                    result = 2;
                }

            } else if (stdSurvey.getImmigrationStatus() == 2) {
                if (stdSurvey.getSocialMediaAccount() == 1) {
                    if (CommonUtils.isEmpty(stdSurvey.getTwitterId()) && CommonUtils.isEmpty(stdSurvey.getInstagramId())) {
                        result = 2;
                    } else {
                        result = 3;
                    }
                } else if (stdSurvey.getSocialMediaAccount() == 2) {
                    result = 3;
                } else {
                    result = 2;
                }

            } else if (stdSurvey.getImmigrationStatus() == 3) {
                if (stdSurvey.getHasGreenCard() == 1) {
                    if (stdSurvey.getSocialMediaAccount() == 1) {
                        if (CommonUtils.isEmpty(stdSurvey.getTwitterId()) && CommonUtils.isEmpty(stdSurvey.getInstagramId())) {
                            result = 2;
                        } else {
                            result = 3;
                        }
                    } else if (stdSurvey.getSocialMediaAccount() == 2) {
                        result = 3;
                    } else {
                        result = 2;
                    }
                } else if (stdSurvey.getHasGreenCard() == 2) {
                    if (stdSurvey.getHasI94InPassport() == 1) {
                        if (stdSurvey.getSocialMediaAccount() == 1) {
                            if (CommonUtils.isEmpty(stdSurvey.getTwitterId()) && CommonUtils.isEmpty(stdSurvey.getInstagramId())) {
                                result = 2;
                            } else {
                                result = 3;
                            }
                        } else if (stdSurvey.getSocialMediaAccount() == 2) {
                            result = 3;
                        } else {
                            result = 2;
                        }

                    } else if (stdSurvey.getHasI94InPassport() == 2) {
                        if (stdSurvey.getGrantedDacaAndSsn() == 1) {
                            if (stdSurvey.getSocialMediaAccount() == 1) {
                                if (CommonUtils.isEmpty(stdSurvey.getTwitterId()) && CommonUtils.isEmpty(stdSurvey.getInstagramId())) {
                                    result = 2;
                                } else {
                                    result = 3;
                                }
                            } else if (stdSurvey.getSocialMediaAccount() == 2) {
                                result = 3;
                            } else {
                                result = 2;
                            }

                        } else if (stdSurvey.getGrantedDacaAndSsn() == 2) {
                            if (stdSurvey.getSocialMediaAccount() == 1) {
                                if (CommonUtils.isEmpty(stdSurvey.getTwitterId()) && CommonUtils.isEmpty(stdSurvey.getInstagramId())) {
                                    result = 2;
                                } else {
                                    result = 3;
                                }
                            } else if (stdSurvey.getSocialMediaAccount() == 2) {
                                result = 3;
                            } else {
                                result = 2;
                            }

                        } else {
                            result = 2;
                        }
                    } else {
                        result = 2;
                    }
                } else {
                    result = 2;
                }
            } else {
                result = 1;
            }

        } else {
            result = 1;
        }
        return result;
    }

    /**
     * Returns 1 until video 2 is viewed, then 2, and 3 once video 3 is viewed as well.
     */
    public static int getFinancialStatus() {
        int result = 1;
        if (YesUApp.dataService != null) {
            StudentSurvey stdSurvey = YesUApp.dataService;
            if (stdSurvey.getGsVideo2Viewed() == 1) {
                result = stdSurvey.getGsVideo3Viewed() == 1 ? 3 : 2;
            }

        }
        return result;
    }

    /**
     * School status 1 first needs an expected graduation date and a nonzero start answer.
     * Statuses 1 and 3 then reach 3 only once videos 4 and 5 are both viewed. Status 2 reaches 3
     * when not transferring or when the transfer options were viewed. Any other status, or no
     * survey, gives 1.
     */
    public static int getSchoolStatus() {
        int result = 1;
        if (YesUApp.dataService != null) {
            StudentSurvey stdSurvey = YesUApp.dataService;

            if (stdSurvey.getSchoolStatus() == 1) {
                if (CommonUtils.isEmpty(stdSurvey.getExpectedGraduation()) || stdSurvey.getWhenToStartCollege() == 0) {
                    result = 2;
                } else if (stdSurvey.getWhenToStartCollege() == 1 || stdSurvey.getWhenToStartCollege() == 2) {

                    // If video 4 is 1 but video 5 is neither 1 nor 2, result keeps its initial 1.
                    if (stdSurvey.getGsVideo4Viewed() == 1) {
                        if (stdSurvey.getGsVideo5Viewed() == 1) {
                            result = 3;
                        } else if (stdSurvey.getGsVideo5Viewed() == 2) {
                            result = 2;
                        }
                    } else if (stdSurvey.getGsVideo4Viewed() == 2) {
                        result = 2;
                    } else {
                        // An unanswered video 4 gives 1 even though the date and start answers are
                        // filled.
                        result = 1;
                    }
                } else {
                    result = 2;
                }
            } else if (stdSurvey.getSchoolStatus() == 2) {
                // Transfer answer 1 reaches 3 only once the options are viewed; an unset viewed
                // answer also gives 2.
                if (stdSurvey.getTransferring() == 1) {
                    if (stdSurvey.getTransferOptionsViewed() == 1) {
                        result = 3;
                    } else if (stdSurvey.getTransferOptionsViewed() == 2) {
                        result = 2;
                    } else {
                        result = 2;
                    }
                } else if (stdSurvey.getTransferring() == 2) {
                    result = 3;
                } else {
                    result = 2;
                }
            } else if (stdSurvey.getSchoolStatus() == 3) {
                // Status 3 follows the same video chain as status 1 but skips the graduation date
                // check.
                if (stdSurvey.getWhenToStartCollege() == 1 || stdSurvey.getWhenToStartCollege() == 2) {
                    if (stdSurvey.getGsVideo4Viewed() == 1) {
                        if (stdSurvey.getGsVideo5Viewed() == 1) {
                            result = 3;
                        } else if (stdSurvey.getGsVideo5Viewed() == 2) {
                            result = 2;
                        }
                    } else if (stdSurvey.getGsVideo4Viewed() == 2) {
                        result = 2;
                    } else {
                        result = 1;
                    }
                } else {
                    result = 2;
                }
            } else {
                result = 1;
            }
        }
        return result;
    }

    /**
     * Rebuilds the rows in display order. A row's weight is its stage status when that is 3 or 2.
     * Otherwise it is 4 when the previous row is not at 3, and the stage's own code when the
     * previous row is at 3. For example, basic at 3 and personal and family both at 1 give
     * personal weight 1 and family weight 4.
     */
    private void buildItems() {

        // Cleared first so that repeated builds do not duplicate rows.
        items.clear();
        Choice basicInfo = new Choice();
        basicInfo.setPosition(1);
        basicInfo.setLabel("Watch Quick Video");
        basicInfo.setCode("Learn how YesU will help you find college funding.");
        basicInfo.setHint("");
        basicInfo.setWeight(getBasicInfoStatus());
        items.add(basicInfo);

        Choice perInfo = new Choice();
        perInfo.setPosition(2);
        perInfo.setLabel("Personal Info");
        perInfo.setCode("Provide key information to determine whether you can receive grants from the U.S. government.");
        perInfo.setHint("Estimated Time: 10 mins");

        if (getPersonalInfoStatus() == 3) {
            perInfo.setWeight(3);
        } else if (getPersonalInfoStatus() == 2) {
            perInfo.setWeight(2);
        } else {
            // Personal status is 1 here, so its weight is 4 behind an unfinished basic row and 1
            // behind a finished one.
            if (basicInfo.getWeight() == 1 || basicInfo.getWeight() == 2) {
                perInfo.setWeight(4);
            } else if (basicInfo.getWeight() == 3) {
                perInfo.setWeight(getPersonalInfoStatus());
            }
        }
        items.add(perInfo);

        // With the family stage, positions run 1 to 5, with school present only when neither
        // military answer is 1; without the family stage, school takes position 3.
        if (hasFamilyStage()) {
            Choice famInfo = new Choice();
            famInfo.setPosition(3);
            famInfo.setLabel("Family Info");
            famInfo.setCode("Tell us about your family situation so we can give you more specific advice.");
            famInfo.setHint("");
            if (FragmentOverviewFamilyInfo.getProgressState() == 3) {
                famInfo.setWeight(3);
            } else if (FragmentOverviewFamilyInfo.getProgressState() == 2) {
                famInfo.setWeight(2);
            } else {
                if (perInfo.getWeight() == 1 || perInfo.getWeight() == 2) {
                    famInfo.setWeight(4);
                } else {
                    if (perInfo.getWeight() == 4) {
                        famInfo.setWeight(4);
                    } else if (perInfo.getWeight() == 3) {
                        // The weight here is whatever code getProgressState returns, since this
                        // branch rules out only 2 and 3.
                        famInfo.setWeight(FragmentOverviewFamilyInfo.getProgressState());
                    }
                }
            }
            items.add(famInfo);

            Choice finInfo = new Choice();
            finInfo.setPosition(4);
            finInfo.setLabel("Financial Literacy");
            finInfo.setCode("College costs more than the sticker price of tuition! This task will explain what  expenses to plan for.");
            finInfo.setHint("");
            if (getFinancialStatus() == 3) {
                finInfo.setWeight(3);
            } else if (getFinancialStatus() == 2) {
                finInfo.setWeight(2);
            } else {
                if (famInfo.getWeight() == 1 || famInfo.getWeight() == 2) {
                    finInfo.setWeight(4);
                } else {
                    if (famInfo.getWeight() == 4) {
                        finInfo.setWeight(4);
                    } else if (famInfo.getWeight() == 3) {
                        finInfo.setWeight(getFinancialStatus());
                    }

                }
            }
            items.add(finInfo);

            if (YesUApp.dataService.getViewedEligibleMilitaryVideo() == 1 || YesUApp.dataService.getParentOnActiveDutyOrTransferDone() == 1) {
            } else {
                Choice schInfo = new Choice();
                schInfo.setPosition(5);
                schInfo.setLabel("Choose your Schools");
                schInfo.setCode("Think school is too expensive for you? Think again!");
                schInfo.setHint("");
                if (getSchoolStatus() == 3) {
                    schInfo.setWeight(3);
                } else if (getSchoolStatus() == 2) {
                    schInfo.setWeight(2);
                } else {
                    if (finInfo.getWeight() == 1 || finInfo.getWeight() == 2) {
                        schInfo.setWeight(4);
                    } else {
                        if (finInfo.getWeight() == 4) {
                            schInfo.setWeight(4);
                        } else if (finInfo.getWeight() == 3) {
                            schInfo.setWeight(getSchoolStatus());
                        }

                    }
                }
                items.add(schInfo);
            }

            adapter = new GettingStartedAdapter2(getActivity(), items);
            listView.setAdapter(adapter);
        } else {
            Choice schInfo = new Choice();
            schInfo.setPosition(3);
            schInfo.setLabel("Choose your Schools");
            schInfo.setCode("Think school is too expensive for you? Think again!");
            schInfo.setHint("");
            if (getSchoolStatus() == 3) {
                schInfo.setWeight(3);
            } else if (getSchoolStatus() == 2) {
                schInfo.setWeight(2);
            } else {
                // Without the family stage, school's fallback weight follows the personal row, its
                // immediate predecessor.
                if (perInfo.getWeight() == 1 || perInfo.getWeight() == 2) {
                    schInfo.setWeight(4);
                } else {
                    if (perInfo.getWeight() == 4) {
                        schInfo.setWeight(4);
                    } else if (perInfo.getWeight() == 3) {
                        schInfo.setWeight(getSchoolStatus());
                    }
                }
            }
            items.add(schInfo);
            adapter = new GettingStartedAdapter2(getActivity(), items);
            listView.setAdapter(adapter);
        }

        setProgress((int) getProgressPercent());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadViews needs getView(), which exists only after onCreateView, so it runs here.
        loadViews();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_getting_started_list, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(211);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
    }

}
