/*
 * Lets the user pick one school from a paged, searchable list fetched from the server, then saves
 * that pick and moves on to FragmentDreamSchool. The first page is requested from onAttach.
 * processResponse parses each reply into the shared schools list, and onResponse then refreshes
 * the adapter and advances pageNumber, while onScroll asks for the next page whenever the last row
 * comes into view. The fields schools, pageNumber, loadingMore and endReached are shared by the
 * scroll handler, the search action and the parser, and loadingMore keeps a second page request
 * from starting while one is running. On continue, the row marked saved in the adapter is compared
 * with the school already held in YesUApp.userSchools; the old school is removed if it differs and
 * the new one is sent with setUserSchool. A layout listener hides the title and description while
 * the soft keyboard is up.
 */
package com.app.yesu.missions.gettingstarted.chooseschool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.adapter.SchoolAdapter;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.callbacks.SimpleCallback;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.model.SchoolInfo;
import com.app.yesu.ui.CustomProgressBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentStateUniversity extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Runs on every global layout pass of rootView and compares the visible window frame with the
     * full root height to decide whether the soft keyboard is showing, then collapses or restores
     * the title and description areas to match.
     */
    private class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            if (rootView != null) {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int rootHeight = rootView.getRootView().getHeight();
                // heightDiff is the part of the root view below the visible frame; e.g. a 2000 px
                // root with a visible bottom of 1200 gives 800, above the 400 threshold, so the
                // keyboard counts as open.
                int heightDiff = rootHeight - (r.bottom);
                CommonUtils.logError("TAG", "keypadHeight = " + heightDiff + "==" + rootHeight);
                // More than a fifth of the root view hidden means the soft keyboard is shown
                if (heightDiff > rootHeight * 0.20) {
                    CommonUtils.logError("Tag", "keyboard is opened");
                    titleLayout.setVisibility(View.GONE);
                    descriptionLayout.setVisibility(View.GONE);
                } else {
                    CommonUtils.logError("Tag", "keyboard is closed");
                    titleLayout.setVisibility(View.VISIBLE);
                    descriptionLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The relRoot view the keyboard listener measures; it stays null until initViews, and both the
     * listener and onDestroyView check for that.
     */
    private View rootView;
    private int screenHeight;
    private KeyboardLayoutListener keyboardListener;
    private CustomProgressBar goalProgressBar;
    /**
     * Request codes are passed to ApiTask as strings and read back through getRequestCode to route
     * replies in both processResponse and onResponse, so the three values must stay distinct.
     */
    private int getSchoolsRequest = 1;
    private int setSchoolRequest = 2;
    private int removeSchoolRequest = 3;
    private TextView numberTextView = null;
    private TextView headerTextView = null;
    private TextView mainTitleTextView = null;
    private TextView descriptionTextView = null;
    private EditText searchEditText = null;
    private ListView schoolListView = null;
    private Button doLaterButton = null;
    private Button continueButton = null;
    private SchoolAdapter schoolAdapter = null;
    /**
     * Backing list handed to the adapter at construction and again through setSchools;
     * parseSchools rebuilds it on page 1 and appends to it on later pages.
     */
    private ArrayList<SchoolInfo> schools = new ArrayList<SchoolInfo>();
    private ProgressBar footerProgressBar = null;
    private View footerView = null;
    /**
     * Next page to request; a search resets it to 1, and it only advances after a successful page
     * reply in onResponse.
     */
    private int pageNumber = 1;
    /**
     * Set before each page load and cleared on any reply, so onScroll cannot start overlapping
     * requests.
     */
    private boolean loadingMore = false;
    /**
     * Set once a page comes back empty or with a non-1 status, which stops onScroll from paging
     * further; page 1 of a new load clears it.
     */
    private boolean endReached = false;
    private LinearLayout descriptionLayout = null;
    private RelativeLayout titleLayout = null;
    /**
     * Trimmed query sent with every page request, so later pages continue the same search.
     */
    private String searchText = "";
    /**
     * The school already stored for the user when the screen opened, found by findSelectedSchool;
     * parseSchools pins it at the top of page 1, marked saved.
     */
    SchoolInfo selectedSchool;
    /**
     * Id to save on continue, with -1 meaning nothing chosen; findSelectedSchool, the continue
     * scan and the adapter callback all write it.
     */
    private int currentSchoolId = -1;
    int missionStep = 0;

    /**
     * processResponse turns each raw reply into success or failure by request code, and onResponse
     * applies that result to the UI; an unknown code makes processResponse return null, which
     * onResponse treats as a failure with no message.
     */
    private ResponseProcessor responseProcessor = new ResponseProcessor() {
        @Override
        public void onResponse(NetworkResponse response) {
            if (response != null && response.isSuccess()) {
                if (response.getRequestCode() == getSchoolsRequest) {
                    // The first page is requested in onAttach, before initViews creates the
                    // adapter and footer, so both branches check for those before touching the
                    // list.
                    if (schools != null && schoolAdapter != null) {
                        schoolAdapter.setSchools(schools);
                        schoolAdapter.notifyDataSetChanged();
                        loadingMore = false;
                        setFooterVisibility(View.GONE);
                        removeFooter();
                        // pageNumber only moves forward here, so a failed page is asked for again
                        // with the same number on the next scroll.
                        pageNumber++;
                    }

                    CommonUtils.dismissProgressDialog();
                } else if (response.getRequestCode() == setSchoolRequest) {
                    CommonUtils.dismissProgressDialog();
                } else if (response.getRequestCode() == removeSchoolRequest) {
                    CommonUtils.dismissProgressDialog();
                }
            } else {
                // Clearing loadingMore lets onScroll start another request once this one has
                // ended, unless parseSchools has set endReached.
                loadingMore = false;
                if (footerProgressBar != null) {
                    setFooterVisibility(View.GONE);
                    removeFooter();
                }
                CommonUtils.dismissProgressDialog();
                if (response != null) CommonUtils.showMessage(response.getDispMessage(), FragmentStateUniversity.this.getActivity());
            }
        }

        @Override
        public NetworkResponse processResponse(NetworkResponse response) {
            NetworkResponse result = response;

            // Only successful replies are parsed; a failed one passes through unchanged, so
            // onResponse shows its own message.
            if (response.getRequestCode() == getSchoolsRequest) {
                if (response.isSuccess()) {
                    result = parseSchools(response);
                }
            } else if (response.getRequestCode() == setSchoolRequest) {
                if (response.isSuccess()) {
                    result = parseSetUserSchool(response);
                }
            } else if (response.getRequestCode() == removeSchoolRequest) {
                if (response.isSuccess()) {
                    result = parseRemoveSchool(response);
                }
            } else {
                result = null;
            }
            return result;
        }

        // Reads GetAllSchoolsResult; Status 1 merges getSchoolResult into schools, and any other
        // status or a JSON error turns the reply into a failure.
        private NetworkResponse parseSchools(NetworkResponse input) {
            NetworkResponse result = input;

            if (result == null || result.getResultString() == null) {
                result = new NetworkResponse();
                result.setSuccess(false);
            } else {
                try {
                    JSONObject jObj = new JSONObject(result.getResultString());
                    jObj = jObj.getJSONObject("GetAllSchoolsResult");
                    JSONObject jResult = jObj.getJSONObject("resultStatus");
                    int status = jResult.optInt("Status");
                    if (status == 1) {
                        JSONArray jArr = jObj.getJSONArray("getSchoolResult");

                        // Page 1 covers both the first load and a new search: the list is emptied,
                        // the user's current school (if any) goes first marked saved, and paging
                        // is allowed to restart.
                        if (pageNumber == 1) {
                            schools.clear();
                            if (selectedSchool != null) {
                                selectedSchool.setSaved(true);
                                schools.add(selectedSchool);
                            }
                            endReached = false;
                        }

                        if (jArr != null && jArr.length() > 0) {
                            for (int i = 0; i < jArr.length(); i++) {
                                SchoolInfo sInfo = SchoolInfo.fromJson(jArr.getJSONObject(i));
                                // With a current school present, its row is not added again
                                // because it already sits at index 0, and contains drops rows
                                // equal to ones already listed per SchoolInfo.equals; e.g. current
                                // id 7 and page rows 7, 9 give [7 saved, 9].
                                if (selectedSchool != null && selectedSchool.getSchoolId() == sInfo.getSchoolId()) {
                                    sInfo.setSaved(true);
                                }
                                if (selectedSchool != null) {
                                    if (selectedSchool.getSchoolId() != sInfo.getSchoolId() && !schools.contains(sInfo))
                                        schools.add(sInfo);
                                } else {
                                    schools.add(sInfo);
                                }
                            }
                        } else {
                            // An empty page means there are no more results, but it still counts
                            // as success, so onResponse refreshes the list and advances
                            // pageNumber.
                            endReached = true;
                        }
                        // Reported as success so the list is refreshed
                        result.setSuccess(true);
                    } else {
                        // A non-1 status also ends paging, and the user sees a fixed message in
                        // place of the server's text.
                        endReached = true;
                        String message = jResult.optString("StatusMessage");
                        result.setDispMessage("No school found.");
                        result.setSuccess(false);
                    }
                } catch (JSONException e) {
                    // A JSON error becomes a failure with a generic message and leaves endReached
                    // unchanged, so scrolling can ask for the same page again.
                    e.printStackTrace();
                    result.setDispMessage("Json Exception");
                    result.setSuccess(false);
                }
            }
            return result;
        }

        // Reads SetUserSchoolResult.resultStatus; Status 1 is success, and any other status passes
        // the server's StatusMessage to onResponse for display.
        private NetworkResponse parseSetUserSchool(NetworkResponse input) {
            NetworkResponse result = input;

            if (result == null || result.getResultString() == null) {
                result = new NetworkResponse();
                result.setSuccess(false);
            } else {
                try {
                    JSONObject jObj = new JSONObject(result.getResultString());
                    jObj = jObj.getJSONObject("SetUserSchoolResult");
                    JSONObject jResult = jObj.getJSONObject("resultStatus");
                    int status = jResult.optInt("Status");
                    if (status == 1) {
                        result.setSuccess(true);
                    } else {
                        String message = jResult.optString("StatusMessage");
                        result.setDispMessage(message);
                        result.setSuccess(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setDispMessage("Json Exception");
                    result.setSuccess(false);
                }
            }
            return result;
        }

        // Same check as parseSetUserSchool, applied to RemoveSchoolResult.
        private NetworkResponse parseRemoveSchool(NetworkResponse input) {
            NetworkResponse result = input;

            if (result == null || result.getResultString() == null) {
                result = new NetworkResponse();
                result.setSuccess(false);
            } else {
                try {
                    JSONObject jObj = new JSONObject(result.getResultString());
                    jObj = jObj.getJSONObject("RemoveSchoolResult");
                    JSONObject jResult = jObj.getJSONObject("resultStatus");
                    int status = jResult.optInt("Status");
                    if (status == 1) {
                        result.setSuccess(true);
                    } else {
                        String message = jResult.optString("StatusMessage");
                        result.setDispMessage(message);
                        result.setSuccess(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setDispMessage("Json Exception");
                    result.setSuccess(false);
                }
            }
            return result;
        }
    };

    /**
     * The Handler is bound to the calling thread's looper, so the animation runs as a later
     * message on that thread rather than inline.
     */
    private void animateGoalProgress(final int progress) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                goalProgressBar.animateProgress(progress);
            }
        });
    }

    /**
     * footerProgressBar exists only after initViews; onResponse checks it before calling this on
     * failure.
     */
    private void setFooterVisibility(int visibility) {
        footerProgressBar.setVisibility(visibility);
    }

    /**
     * Sends the chosen id to the set-user-school endpoint under setSchoolRequest; ApiTask shows no
     * progress dialog of its own.
     */
    private void setUserSchool(int id) {
        ApiTask task = new ApiTask(getActivity());
        task.setResponseProcessor(responseProcessor);
        task.setShowProgress(false);

        ApiRequests requests = new ApiRequests();

        task.setRequestBody(requests.getSelectSchoolParams(id, false).toString());
        task.execute(requests.getServiceUrl() + requests.getSetUserSchoolUrl(), String.valueOf(setSchoolRequest));
    }

    private void initViews() {
        TextView num = (TextView) getView().findViewById(R.id.txtNumber);
        // The step number shown depends on the school status stored in dataService.
        if (YesUApp.dataService.getSchoolStatus() == 1) {
            num.setText("6");
        } else {
            num.setText("5");
        }

        // Sets both selectedSchool and currentSchoolId from userSchools; parseSchools reads
        // selectedSchool when building page 1, and onClick compares against it.
        selectedSchool = findSelectedSchool();

        numberTextView = (TextView) getView().findViewById(R.id.txtNumber);
        headerTextView = (TextView) getView().findViewById(R.id.txtTitle);
        headerTextView.setText("State School");

        mainTitleTextView = (TextView) getView().findViewById(R.id.txtMainTitle);
        mainTitleTextView.setText("Choose 1 State School");

        descriptionTextView = (TextView) getView().findViewById(R.id.txtDescription);
        descriptionTextView
                .setText("Change your selection any time via your profile screen to see the differing costs of attendance at other state schools.");

        searchEditText = (EditText) getView().findViewById(R.id.edtSearch);
        doLaterButton = (Button) getView().findViewById(R.id.btnDoLater);
        doLaterButton.setOnClickListener(this);

        continueButton = (Button) getView().findViewById(R.id.btnContinue);
        continueButton.setOnClickListener(this);

        titleLayout = (RelativeLayout) getView().findViewById(R.id.relTitle);
        descriptionLayout = (LinearLayout) getView().findViewById(R.id.linDescription);

        schoolListView = (ListView) getView().findViewById(R.id.listCollage);

        // The footer is inflated once and reused; removeFooter and addFooter detach and reattach
        // this same view as page loads start and finish.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.progress_bar_footer, null);
        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);

        schoolListView.setOnScrollListener(this);
        schoolListView.addFooterView(footerView);

        schoolAdapter = new SchoolAdapter(getActivity(), schools);
        schoolListView.setAdapter(schoolAdapter);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // A search stores the trimmed query, restarts at page 1 and sets loadingMore so onScroll
        // waits; parseSchools then clears the list when the reply arrives.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchText = searchEditText.getText().toString().trim();
                    CommonUtils.hideKeyboard(getActivity(), v);
                    CommonUtils.showProgressDialog(getActivity());
                    pageNumber = 1;
                    loadingMore = true;
                    loadSchools();
                    return true;
                }
                return false;
            }
        });

        // rootView must be assigned before registerKeyboardListener, or the listener is created
        // but never attached.
        rootView = getView().findViewById(R.id.relRoot);
        DisplayMetrics d = CommonUtils.getDisplayMetrics(getActivity());
        screenHeight = d.heightPixels;
        registerKeyboardListener();
        goalProgressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
        animateGoalProgress(60);

        // The adapter callback clears currentSchoolId; continue then takes the id from whichever
        // row is marked saved.
        schoolAdapter.setListener(new SimpleCallback() {
            @Override
            public void onTriggered() {
                currentSchoolId = -1;
            }
        });
    }

    /**
     * True when userSchools holds an active entry with this id: degree "3" or "4", control "1", not
     * in college and not the dream school. In that case nothing needs saving.
     */
    private boolean isSelectedSchool(int colId) {
        for (SchoolInfo schoolInfo : YesUApp.userSchools) {
            if ((schoolInfo.getCsHighDegree().equals("3") || schoolInfo.getCsHighDegree().equals("4"))
                    && schoolInfo.getCsControl().equals("1")) {
                if (schoolInfo.getSchoolId() == colId && !schoolInfo.isInCollege() && !schoolInfo.isDreamSchool()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requests page pageNumber for searchText; the 2 and false are passed as they are to
     * getSearchSchoolParams.
     */
    private void loadSchools() {
        ApiTask task = new ApiTask(getActivity());
        task.setResponseProcessor(responseProcessor);
        task.setShowProgress(false);

        ApiRequests requests = new ApiRequests();

        task.setRequestBody(requests.getSearchSchoolParams(pageNumber, searchText, 2, false).toString());
        task.execute(requests.getServiceUrl() + requests.getAllSchoolsUrl(), String.valueOf(getSchoolsRequest));
    }

    /**
     * Sends the id to the remove-school endpoint under removeSchoolRequest; onResponse only
     * dismisses the progress dialog for it.
     */
    private void removeSchool(int id) {
        ApiTask task = new ApiTask(getActivity());
        task.setResponseProcessor(responseProcessor);
        task.setShowProgress(false);

        ApiRequests requests = new ApiRequests();

        task.setRequestBody(requests.getSchoolParams(id).toString());
        task.execute(requests.getServiceUrl() + requests.getRemoveSchoolUrl(), String.valueOf(removeSchoolRequest));
    }

    /**
     * Returns the first active degree "3" or "4" entry in userSchools. As a side effect, it sets
     * currentSchoolId to that entry's id.
     */
    private SchoolInfo findSelectedSchool() {
        for (SchoolInfo info : YesUApp.userSchools) {
            if ((info.getCsHighDegree().equals("3") || info.getCsHighDegree().equals("4")) && !info.isInCollege()
                    && info.getCsControl().equals("1")) {
                if (!info.isDreamSchool()) {
                    currentSchoolId = info.getSchoolId();
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Used once a page load finishes so the spinner row does not stay below the list.
     */
    protected void removeFooter() {
        schoolListView.removeFooterView(footerView);
    }

    protected void addFooter() {
        // Re-adds the footer only when none is attached, so repeated scroll loads do not stack
        // duplicate footers.
        if (schoolListView.getFooterViewsCount() == 0) {
            schoolListView.addFooterView(footerView);
        }
    }

    @SuppressLint("NewApi")
    public void registerKeyboardListener() {
        // Each call replaces the stored listener, and onDestroyView removes only the listener held
        // here.
        keyboardListener = null;
        keyboardListener = new KeyboardLayoutListener();

        try {
            if (rootView != null)
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        } catch (IllegalStateException e) {
            CommonUtils.logError("TAG", "New keyboard open/close exception@" + e.getMessage());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    /**
     * The first page request starts here, before the view exists; the cast means the host activity
     * must be a MissionsFragmentActivity.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        missionStep = ((MissionsFragmentActivity) getActivity()).getCurrentIndex();
        loadSchools();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDoLater:
                CommonUtils.addCalendarEvent(getActivity(),
                        "Choose 1 State University");
                break;
            case R.id.btnContinue:
                // Takes the id of the first adapter row marked saved; if no row is saved,
                // currentSchoolId keeps its last value, which may be -1.
                SchoolInfo sInfo = null;
                for (SchoolInfo info : schoolAdapter.getSchools()) {
                    if (info.isSaved()) {
                        sInfo = info;
                        currentSchoolId = info.getSchoolId();
                        CommonUtils.logError("selectedSchoolId", "" + currentSchoolId);
                        break;
                    }
                }

                // When the stored school differs from the pick, it is removed on the server and
                // from userSchools before the new one is handled.
                if (selectedSchool != null) {
                    if (selectedSchool.getSchoolId() != currentSchoolId) {
                        removeSchool(selectedSchool.getSchoolId());
                        YesUApp.userSchools.remove(selectedSchool);
                    }
                }

                // Three outcomes: the pick is already stored and active, so move on without
                // saving; any other chosen id is saved, added to userSchools, then the next screen
                // opens; -1 shows a toast. E.g. stored 7 and picked 9: 7 is removed,
                // isSelectedSchool(9) is false, and setUserSchool(9) runs.
                if (isSelectedSchool(currentSchoolId)) {
                    ((MissionsFragmentActivity) getActivity()).showFragment(
                            new FragmentDreamSchool(), true,
                            String.valueOf(215114));
                } else if (currentSchoolId != -1) {
                    setUserSchool(currentSchoolId);
                    if (sInfo != null)
                        YesUApp.userSchools.add(sInfo);

                    ((MissionsFragmentActivity) getActivity()).showFragment(
                            new FragmentDreamSchool(), true,
                            String.valueOf(215114));
                } else {
                    Toast.makeText(
                            getActivity(),
                            "Oops! You have to choose a state university "
                                    + "before completing the step.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_your_school, null);
    }

    @Override
    public void onDestroyView() {
        // Detaches the keyboard listener so it no longer runs against this fragment's views once
        // they are destroyed.
        if (rootView != null && keyboardListener != null) {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Fires when the last row, footer included, is visible in a non-empty list; it loads the
        // next page unless a load is running, results have ended or schools is still empty.
        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
            if (!loadingMore && !endReached) {
                if (schools.size() != 0) {
                    loadingMore = true;
                    setFooterVisibility(View.VISIBLE);
                    addFooter();
                    loadSchools();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onStart() {
        // Tells the host which fragment id is showing so its header refresh matches this screen.
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(215113);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
    }
}
