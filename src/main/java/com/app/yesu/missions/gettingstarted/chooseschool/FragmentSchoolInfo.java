/*
 * Shows a screen where the user says whether they are in high school, in college or not in school,
 * reports that choice to the getting-started update endpoint, and moves on to the matching next
 * step. Each tap compares the tapped status with the one stored in YesUApp.dataService. Only when
 * they differ does it drop entries from the shared YesUApp.userSchools list, post a remove-schools
 * request for their ids, and post the new status. The new status and the resets of the answers
 * that depend on it reach dataService only in requestCallback, after the server reports Status 1.
 * initViews is called from onActivityCreated because it needs getView() to return the inflated
 * layout.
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
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.model.SchoolInfo;
import com.app.yesu.ui.CustomProgressBar;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSchoolInfo extends Fragment implements View.OnClickListener {
    private CustomProgressBar progressBar;
    /**
     * Only this code is parsed by requestCallback. removeRequestCode tags the remove-schools
     * request, which is sent with no response processor.
     */
    private int statusRequestCode = 1;
    private int removeRequestCode = 2;
    private Button btnInCollage = null;
    private Button btnInHighSchool = null;
    private Button btnNotInSchool = null;
    /**
     * Stays -1 until a button is tapped; each button sets 1, 2 or 3. buildSchoolStatusJson reads
     * it when the request is built and onResponse reads it again when the reply arrives, so a
     * different tap in between changes what gets stored.
     */
    private int schoolStatusId = -1;
    int missionId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_school_info, null);
    }
    private void initViews(){
        TextView txtNumber = (TextView) getView().findViewById(R.id.txtNumber);
        btnInCollage = (Button) getView().findViewById(R.id.btnInCollage);
        btnInCollage.setOnClickListener(this);
        btnInHighSchool = (Button) getView().findViewById(R.id.btnInHighSchool);
        btnInHighSchool.setOnClickListener(this);
        btnNotInSchool = (Button) getView().findViewById(R.id.btnNotInSchool);
        btnNotInSchool.setOnClickListener(this);
        progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
        // Starts the task's progress bar at 0; the completion screen later animates to 100.
        setProgressDelayed(0);
    }

    /**
     * new Handler() binds to the calling thread's looper, here the main thread, so the animation
     * runs in a later pass of the message loop after the current lifecycle callback has returned.
     */
    private void setProgressDelayed(final int progress) {
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.animateProgress(progress);
            }
        });
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // getActivity() is cast directly, so this fragment can only be attached to a
        // MissionsFragmentActivity; any other host throws ClassCastException.
        missionId = ((MissionsFragmentActivity) getActivity()).getCurrentIndex();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnInHighSchool:
                schoolStatusId = 1;
                // The stored status changes only after the server confirms, in onResponse. A
                // repeat tap before that reply sends the request again.
                if (YesUApp.dataService.getSchoolStatus() != schoolStatusId) {
                    SchoolInfo unfinishedSchool = findLastUnfinished();
                    if (unfinishedSchool != null) {
                        // Passes a single id with no comma; removeCompletedSchoolItems uses the
                        // same method with a comma-joined list.
                        removeSchools("" + unfinishedSchool.getSchoolId());
                        // Removed from userSchools as soon as the request is queued, without
                        // waiting for its result.
                        YesUApp.userSchools.remove(unfinishedSchool);
                    }
                    sendSchoolStatus();
                }
                ((MissionsFragmentActivity) getActivity()).showFragment(new FragmentGraduationQuestion(), true, String.valueOf(215118));
                break;
            case R.id.btnInCollage:
                schoolStatusId = 2;
                if (YesUApp.dataService.getSchoolStatus() != schoolStatusId) {
                    // Runs before sendSchoolStatus and uses userSchools as it was before the
                    // status change.
                    removeCompletedSchoolItems();
                    sendSchoolStatus();
                }
                ((MissionsFragmentActivity) getActivity()).showFragment(new FragmentSchoolYouAttend(), true, String.valueOf(21512));
                break;
            case R.id.btnNotInSchool:
                schoolStatusId = 3;
                if (YesUApp.dataService.getSchoolStatus() != schoolStatusId) {
                    sendSchoolStatus();
                }
                FragmentStartOfCollege startOfCollege = new FragmentStartOfCollege();
                // The current year from the device calendar is handed to the next screen as its
                // pending step.
                int yearNewCollege = Calendar.getInstance().get(Calendar.YEAR);
                startOfCollege.setPendingStep(yearNewCollege);
                ((MissionsFragmentActivity) getActivity()).showFragment(startOfCollege, true, String.valueOf(2151110));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only adds a selected background and never clears the others. A stored status outside 1
        // to 3, such as the initial -1, leaves every button unhighlighted.
        if (YesUApp.dataService.getSchoolStatus() == 1) {
            btnInHighSchool.setBackgroundResource(R.drawable.bg_green_selected);
        } else if (YesUApp.dataService.getSchoolStatus() == 2) {
            btnInCollage.setBackgroundResource(R.drawable.bg_red_selected);
        } else if (YesUApp.dataService.getSchoolStatus() == 3) {
            btnNotInSchool.setBackgroundResource(R.drawable.bg_pink_selected);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(2151);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
    }

    private void removeSchools(String schoolIds) {
        ApiTask removeTask = new ApiTask(getActivity());
        removeTask.setShowProgress(false);
        ApiRequests requests = new ApiRequests();
        // schoolIds may hold several ids joined by commas, as built in removeCompletedSchoolItems.
        JSONObject joReq = requests.getSchoolIdParams(schoolIds);
        removeTask.setRequestBody(joReq.toString());
        String removeUrl = requests.getServiceUrl() + requests.getRemoveSchoolUrl();
        // The request code is passed as the second string, and response.getRequestCode() later
        // returns it so the callback can tell which request a reply belongs to.
        removeTask.execute(new String[]{removeUrl, String.valueOf(this.removeRequestCode)});
    }

    private void sendSchoolStatus() {
        ApiTask schoolStatus = new ApiTask(getActivity());
        schoolStatus.setResponseProcessor(this.requestCallback);
        schoolStatus.setShowProgress(false);
        ApiRequests requests = new ApiRequests();
        // The body is built at call time, so it carries schoolStatusId as set by the tap that
        // triggered this call.
        JSONObject joReq = buildSchoolStatusJson();
        schoolStatus.setRequestBody(joReq.toString());
        String surveyUrl = requests.getServiceUrl() + requests.getUpdateGettingStartedUrl();
        schoolStatus.execute(new String[]{surveyUrl, String.valueOf(this.statusRequestCode)});
    }

    /**
     * processResponse keeps only status replies: a successful one is checked against the JSON
     * body, a failed one passes through unchanged, and a reply with any other request code becomes
     * null. onResponse treats null the same way as failure.
     */
    private ResponseProcessor requestCallback = new ResponseProcessor() {

        @Override
        public NetworkResponse processResponse(NetworkResponse response) {
            if (response.getRequestCode() == statusRequestCode) {
                if (response.isSuccess()) {
                    response = parseResponse(response);
                }
            } else {
                response = null;
            }
            return response;
        }

        @Override
        public void onResponse(NetworkResponse response) {
            if (response != null && response.isSuccess()) {
                if (response.getRequestCode() == statusRequestCode) {
                    // The writes that follow clear the local copies of the later getting-started
                    // answers to match the blank values sent in buildSchoolStatusJson, so local
                    // state agrees with what the server was told.
                    YesUApp.dataService.setSchoolStatus(schoolStatusId);
                    YesUApp.dataService.setWhenToStartCollege(0);
                    YesUApp.dataService.setExpectedGraduation("");
                    YesUApp.dataService.setGsVideo4Viewed(2);
                    YesUApp.dataService.setGsVideo5Viewed(2);
                    YesUApp.dataService.setTransferOptionsViewed(2);
                    YesUApp.dataService.setTransferring(0);
                    YesUApp.dataService.setTask5Rate(0);
                }
            } else {
                // Closes any progress dialog that is still open before CommonUtils shows the
                // message; when response is null, no message text is passed.
                CommonUtils.dismissProgressDialog();
                CommonUtils.showErrorOrLogout(response == null ? null : response.getDispMessage(), getActivity());
            }
        }

        // Expects
        // {"UpdateGettingStartedResult":{"resultStatus":{"Status":...,"StatusMessage":...}}}. Only
        // Status 1 counts as success. A missing Status reads as 0 through optInt, and a missing
        // StatusMessage as "" through optString. A missing outer object throws JSONException,
        // which is reported as "Json Exception".
        private NetworkResponse parseResponse(NetworkResponse response) {
            if (response != null && response.getResultString() != null) {
                try {
                    String jsonResponse = response.getResultString();
                    JSONObject jo = new JSONObject(jsonResponse);
                    JSONObject jResult = jo.getJSONObject("UpdateGettingStartedResult");
                    JSONObject jResultStatus = jResult.getJSONObject("resultStatus");
                    int status = jResultStatus.optInt("Status");
                    if (status == 1) {
                        response.setSuccess(true);
                    } else {
                        response.setDispMessage(jResultStatus.optString("StatusMessage"));
                        response.setSuccess(false);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    response.setDispMessage("Json Exception");
                    response.setSuccess(false);
                }
            } else {
                // With no body to read, a fresh NetworkResponse marked failed replaces the
                // incoming one, so any display message on the original is dropped.
                response = new NetworkResponse();
                response.setSuccess(false);
            }
            return response;
        }
    };

    private JSONObject buildSchoolStatusJson() {
        JSONObject jo = new JSONObject();
        try {
            // String concatenation turns a null preference value into the text "null" instead of
            // failing.
            jo.put("UserID", "" + YesUApp.preferenceHelper.getString("userId"));
            jo.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
            jo.put("SchoolStatusID", "" + schoolStatusId);
            // The empty strings and false flags clear the answers that follow from the school
            // status, in step with the local resets in onResponse.
            jo.put("WhenToStartCollege", "");
            jo.put("WhenToExpectGraduate", "");
            jo.put("HasUserViewedGSVideo4", false);
            jo.put("HasUserViewedGSVideo5", false);
            jo.put("HasTransferOptionsViewed", false);
            jo.put("IsTransferring", "");
            jo.put("Task5RateValue", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * Keeps going after a match, so it returns the last school with degree "1" or "2" that is not
     * in college. For [A deg 1, B deg 2], both not in college, it returns B.
     */
    private SchoolInfo findPendingSchoolTask() {
        SchoolInfo pendingSchool = null;
        for (SchoolInfo school : YesUApp.userSchools) {
            if (school.getCsHighDegree().equals("1") || school.getCsHighDegree().equals("2")) {
                if (!school.isInCollege()) {
                    pendingSchool = school;
                }
            }
        }
        return pendingSchool;
    }

    /**
     * Returns the first match. It is disjoint from findCompletedSchoolTask by isDreamSchool and
     * from findPendingSchoolTask by degree.
     */
    private SchoolInfo findFirstPendingGraduation() {
        SchoolInfo pendingSchool = null;
        for (SchoolInfo school : YesUApp.userSchools) {
            if (school.getCsHighDegree().equals("3") || school.getCsHighDegree().equals("4")) {
                // Besides the degree, a match needs CsControl equal to "1", no dream-school flag
                // and not in college; the break stops at the first such school.
                if (!school.isDreamSchool() && school.getCsControl().equals("1") && !school.isInCollege()) {
                    pendingSchool = school;
                    break;
                }
            }
        }
        return pendingSchool;
    }


    /**
     * Returns the first dream-school degree "3"/"4" school that is not in college, or null.
     */
    private SchoolInfo findCompletedSchoolTask() {
        SchoolInfo completedSchool = null;
        for (SchoolInfo school : YesUApp.userSchools) {
            if (school.getCsHighDegree().equals("3") || school.getCsHighDegree().equals("4")) {
                if (school.isDreamSchool() && !school.isInCollege()) {
                    completedSchool = school;
                    break;
                }
            }
        }
        return completedSchool;
    }

    // Returns the last school in the list that is flagged as in college
    private SchoolInfo findLastUnfinished() {
        SchoolInfo unfinishedSchool = null;
        for (SchoolInfo school : YesUApp.userSchools) {
            // With [A in college, B not, C in college] this returns C, because each match
            // overwrites the last.
            if (school.isInCollege()) {
                unfinishedSchool = school;
            }
        }
        return unfinishedSchool;
    }

    private void removeCompletedSchoolItems() {
        // All three lookups run before anything is removed, so each one sees the full list. Their
        // degree and dream-school conditions keep them from picking the same school twice.
        SchoolInfo pendingSchool = findPendingSchoolTask();
        SchoolInfo pendingGraduation = findFirstPendingGraduation();
        SchoolInfo completedItem = findCompletedSchoolTask();
        // Collects the ids of removed schools as a comma-separated list; the length checks put a
        // comma only before the second and later ids. For example, a pending school with id 7, no
        // pending graduation and a completed item with id 12 give "7,12".
        StringBuffer removedIds = new StringBuffer();
        if (pendingSchool != null) {
            if (removedIds.toString().length() == 0) {
                removedIds.append(pendingSchool.getSchoolId());
            } else {
                removedIds.append("," + pendingSchool.getSchoolId());
            }
            YesUApp.userSchools.remove(pendingSchool);
        }
        if (pendingGraduation != null) {
            if (removedIds.toString().length() == 0) {
                removedIds.append(pendingGraduation.getSchoolId());
            } else {
                removedIds.append("," + pendingGraduation.getSchoolId());
            }
            YesUApp.userSchools.remove(pendingGraduation);
        }
        if (completedItem != null) {
            if (removedIds.toString().length() == 0) {
                removedIds.append(completedItem.getSchoolId());
            } else {
                removedIds.append("," + completedItem.getSchoolId());
            }
            YesUApp.userSchools.remove(completedItem);
        }
        // One remove request covers every removed school, and none is sent when all three lookups
        // found nothing.
        if (removedIds.toString().length() != 0) {
            removeSchools(removedIds.toString());
        }
    }

}
