/*
 * Loads the documents from the server each time the fragment resumes, sorts them into one list per
 * category and hands each list to a child page fragment. A horizontal tab strip and a ViewPager
 * show the same five pages in the same order. The click and page-change listeners keep the
 * highlighted tab, the pager page and the strip's scroll position in step. processResponse parses
 * a reply into the shared lists, and onResponse then pushes those lists into page fragments that
 * are created once and reused. setupViews runs from onActivityCreated, so the pager, strip and
 * listeners exist before loadDocuments runs in onResume.
 */
package com.app.yesu.organizer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.adapter.TabAdapter;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.OrganizerFragmentActivity;
import com.app.yesu.model.CategoryMapping;
import com.app.yesu.model.CounterState;
import com.app.yesu.model.Document;
import com.app.yesu.organizer.tabdocsfragments.FragmentAllDocs;
import com.app.yesu.organizer.tabdocsfragments.FragmentFederalDocs;
import com.app.yesu.organizer.tabdocsfragments.FragmentMiletryDocs;
import com.app.yesu.organizer.tabdocsfragments.FragmentPrivateDocs;
import com.app.yesu.organizer.tabdocsfragments.FragmentSchoolDocs;
import com.app.yesu.organizer.tabdocsfragments.FragmentStateDocs;
import com.app.yesu.ui.HorizontalListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Docs Tab Fragment
 */
public class FragmentDocsTab extends Fragment implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener,
        ResponseProcessor {

    private static final String TAG = FragmentDocsTab.class.getSimpleName();

    /**
     * Every document from the last successful reply, in server order. The category lists below are
     * filled from it, so a document with several category mappings appears in several of them.
     */
    ArrayList<Document> documents = new ArrayList<>();
    /**
     * One list per category id "1" to "6". They are cleared and refilled only when a reply reports
     * Status 1, so a failed reload leaves the previous contents in place.
     */
    ArrayList<Document> allDocuments = new ArrayList<>();
    ArrayList<Document> federalDocuments = new ArrayList<>();
    ArrayList<Document> stateDocuments = new ArrayList<>();
    ArrayList<Document> schoolDocuments = new ArrayList<>();
    ArrayList<Document> privateDocuments = new ArrayList<>();
    ArrayList<Document> miletryDocuments = new ArrayList<>();

    private HorizontalListView docListView;
    private Context context = null;
    private TabAdapter tabAdapter;
    private ViewPager viewPager;

    /**
     * Page fragments are created on first request by the get...Fragment methods and then kept
     * here, so the pager and onResponse work with the same instances.
     */
    private FragmentAllDocs allDocsFragment = null;
    private FragmentFederalDocs federalDocsFragment = null;
    private FragmentSchoolDocs schoolDocsFragment = null;
    private FragmentStateDocs stateDocsFragment = null;
    private FragmentPrivateDocs privateDocsFragment = null;
    private FragmentMiletryDocs miletryDocsFragment = null;

    private int pendingPosition = 0;
    /**
     * Index of the tab last passed to scrollToTab. It is set at once, before the queued scroll has
     * run.
     */
    private int currentPage = 0;

    /**
     * Setup the views
     */
    private void setupViews() {
        ((OrganizerFragmentActivity) getActivity()).startAutoLockTimer();
        View view = getView();
        // Keeps the soft keyboard hidden and stops the window from resizing or panning for it,
        // then closes any keyboard still open from the previous screen.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // The pager is given the child fragment manager because its pages are nested inside this
        // fragment.
        DocsPagerAdapter pagerAdapter = new DocsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The tab strip holds the same five entries in the same order as DocsPagerAdapter, so a
        // tab index and a page index name the same category.
        tabAdapter = new TabAdapter(getActivity(), buildTabItems());
        docListView = (HorizontalListView) view.findViewById(R.id.docListView);
        docListView.setAdapter(tabAdapter);
        docListView.setOnItemClickListener(this);
        viewPager.addOnPageChangeListener(this);
        // Measuring must follow setAdapter, since fitListViewHeight reads the adapter's items;
        // with no adapter it changes nothing.
        fitListViewHeight(docListView);
        // Highlights the first tab to match the pager, which starts on page 0.
        tabAdapter.clearSelection();
        tabAdapter.getTab(0).setActive(true);
        tabAdapter.notifyDataSetChanged();
    }

    /**
     * Get all docs fragment
     *
     * @return all docs fragment
     */
    private FragmentAllDocs getAllDocsFragment() {
        // Created on the first call only; every later call returns the same instance, and the
        // other page getters below work the same way.
        if (allDocsFragment == null) {
            allDocsFragment = new FragmentAllDocs();
        }
        return allDocsFragment;
    }

    /**
     * Parse documents
     *
     * @param response Network response
     */
    private NetworkResponse parseDocuments(NetworkResponse response) {
        // A missing reply or body is replaced by a failed response carrying the connection-problem
        // text, which onResponse then shows as a toast.
        if (response == null || response.getResultString() == null) {
            // unknown response
            response = new NetworkResponse();
            response.setSuccess(false);
            response.setDispMessage(getResources().getString(R.string.problem_in_connection));
        } else {
            try {
                // Expects an object GetDocumentsResult holding resultStatus and, on success, a
                // Documents array. Any missing key throws JSONException and ends in the catch
                // below.
                JSONObject resultDocuments = new JSONObject(response.getResultString())
                        .getJSONObject("GetDocumentsResult");
                JSONObject resultStatus = resultDocuments.getJSONObject("resultStatus");
                // optInt gives 0 when Status is absent, so only an explicit 1 counts as success;
                // otherwise the server's StatusMessage becomes the displayed message.
                if (resultStatus.optInt("Status") == 1) {
                    // All seven lists are cleared before refilling, so a reload does not append
                    // second copies of documents already listed.
                    documents.clear();
                    allDocuments.clear();
                    federalDocuments.clear();
                    stateDocuments.clear();
                    schoolDocuments.clear();
                    privateDocuments.clear();
                    miletryDocuments.clear();
                    JSONArray jsonArray = resultDocuments.getJSONArray("Documents");
                    for (int index = 0; index < jsonArray.length(); index++) {
                        Document document = Document.fromJson(jsonArray.getJSONObject(index));
                        documents.add(document);
                    }

                    // Each category mapping routes the document into the matching list. Ids
                    // outside "1" to "6" are ignored, and two mappings with the same id add the
                    // document twice. Example: mappings "2" and "4" put one document into
                    // federalDocuments and schoolDocuments.
                    for (Document document : documents) {
                        for (CategoryMapping mapping : document.getCategoryMappings()) {

                            switch (mapping.getDocCategoryId()) {
                                case "1": // All
                                    allDocuments.add(document);
                                    break;
                                case "2": // Federal
                                    federalDocuments.add(document);
                                    break;
                                case "3": // State
                                    stateDocuments.add(document);
                                    break;
                                case "4": // School
                                    schoolDocuments.add(document);
                                    break;
                                case "5": // Private
                                    privateDocuments.add(document);
                                    break;
                                case "6": // Miletry
                                    miletryDocuments.add(document);
                                    break;
                            }
                        }
                    }

                    CommonUtils.logError(TAG, "allDocuments category :: " + allDocuments.size());
                    CommonUtils.logError(TAG, "federalDocuments category :: "
                            + federalDocuments.size());
                    CommonUtils.logError(TAG, "state category :: " + stateDocuments.size());
                    CommonUtils.logError(TAG, "schoolDocuments category :: " + schoolDocuments.size());
                    CommonUtils.logError(TAG, "privateDocuments category :: " + privateDocuments.size());
                    CommonUtils.logError(TAG, "miletryDocuments category :: " + miletryDocuments.size());

                    response.setSuccess(true);
                } else {
                    response.setDispMessage(resultStatus.optString("StatusMessage"));
                    response.setSuccess(false);
                }
            } catch (JSONException e) {
                // A parse error after the lists were cleared can leave them partly filled, while
                // the response is still marked failed.
                e.printStackTrace();
                response.setDispMessage("Get Documents Failed");
                response.setSuccess(false);
            }
        }
        return response;
    }

    /**
     * Get federal docs fragment
     *
     * @return federal docs fragment
     */
    private FragmentFederalDocs getFederalDocsFragment() {
        if (federalDocsFragment == null) {
            federalDocsFragment = new FragmentFederalDocs();
        }
        return federalDocsFragment;
    }

    /**
     * Scroll to specific position
     *
     * @param position position
     */
    private void scrollToTab(final int position) {
        // The scroll is queued on the UI thread. Positions above 2 scroll the strip to that
        // child's left edge, positions below 2 scroll back to the first child's left edge, and
        // position 2 leaves it where it is. Example: tab 3 scrolls to child 3's left edge; tab 2
        // does not scroll.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final View view = docListView.getChildAt(position);
                // getChildAt gives null when there is no child at that index, and then nothing
                // scrolls.
                if (view != null && position > 2) {
                    final int dx = view.getLeft();
                    docListView.scrollToX(dx);
                } else if (view != null && position < 2) {
                    final View firstView = docListView.getChildAt(0);
                    if (firstView != null) {
                        final int dx = firstView.getLeft();
                        docListView.scrollToX(dx);
                    }
                }
            }
        });
        currentPage = position;
    }

    /**
     * Get School docs fragment
     *
     * @return school docs fragment
     */
    private FragmentSchoolDocs getSchoolDocsFragment() {
        if (schoolDocsFragment == null) {
            schoolDocsFragment = new FragmentSchoolDocs();
        }
        return schoolDocsFragment;
    }

    /**
     * Get state docs fragment
     *
     * @return state docs fragment
     */
    private FragmentStateDocs getStateDocsFragment() {
        if (stateDocsFragment == null) {
            stateDocsFragment = new FragmentStateDocs();
        }
        return stateDocsFragment;
    }

    /**
     * Get private docs fragment
     *
     * @return private docs fragment
     */
    private FragmentPrivateDocs getPrivateDocsFragment() {
        if (privateDocsFragment == null) {
            privateDocsFragment = new FragmentPrivateDocs();
        }
        return privateDocsFragment;
    }

    /**
     * Get miletry docs fragment
     *
     * @return miletry docs fragment
     */
    private FragmentMiletryDocs getMiletryDocsFragment() {
        if (miletryDocsFragment == null) {
            miletryDocsFragment = new FragmentMiletryDocs();
        }
        return miletryDocsFragment;
    }

    /**
     * Build tab items
     *
     * @return tab item list
     */
    private ArrayList<CounterState> buildTabItems() {
        // Each CounterState entry carries the tab label string resource through setCount and two
        // color resources through setTotal and setLimit. The order here must match
        // DocsPagerAdapter.getItem and pageTitles.
        ArrayList<CounterState> items = new ArrayList<>();

        CounterState federalTab = new CounterState();
        federalTab.setCount(R.string.federal);
        federalTab.setTotal(R.color.tab_orange);
        federalTab.setLimit(R.color.orange);
        items.add(federalTab);

        CounterState miletryTab = new CounterState();
        miletryTab.setCount(R.string.miletry);
        miletryTab.setTotal(R.color.tab_blue);
        miletryTab.setLimit(R.color.blue);
        items.add(miletryTab);

        CounterState stateTab = new CounterState();
        stateTab.setCount(R.string.state);
        stateTab.setTotal(R.color.tab_pink);
        stateTab.setLimit(R.color.pink);
        items.add(stateTab);

        CounterState schoolTab = new CounterState();
        schoolTab.setCount(R.string.school);
        schoolTab.setTotal(R.color.tab_yellow);
        schoolTab.setLimit(R.color.yellow);
        items.add(schoolTab);

        CounterState privateTab = new CounterState();
        privateTab.setCount(R.string.private_);
        privateTab.setTotal(R.color.tab_blue);
        privateTab.setLimit(R.color.blue);
        items.add(privateTab);

        return items;
    }

    /**
     * Request the documents from the server
     */
    private void loadDocuments() {
        // The shared progress dialog is shown here and the task's own progress is turned off, so a
        // single dialog stays up until onResponse dismisses it.
        CommonUtils.showProgressDialog(getActivity());
        ApiTask task = new ApiTask(getActivity());
        task.setResponseProcessor(this);
        task.setShowProgress(false);
        ApiRequests requests = new ApiRequests();
        // The body comes from ApiRequests.getDocumentsParams, and the URL is the service base
        // followed by the documents path.
        task.setRequestBody(requests.getDocumentsParams().toString());
        // The second argument, 1, is the same number that the case 1 branches in processResponse
        // and onResponse switch on.
        task.execute(new String[]{requests.getServiceUrl() + requests.getDocumentsUrl(),
                String.valueOf(1)});
    }

    @Override
    public NetworkResponse processResponse(NetworkResponse networkResponse) {
        // Any request code other than 1 yields null, which onResponse reports as a connection
        // problem. A code-1 reply already marked failed is passed through unparsed with its own
        // message.
        switch (networkResponse.getRequestCode()) {
            default:
                networkResponse = null;
                break;

            case 1:
                if (networkResponse.isSuccess()) {
                    networkResponse = parseDocuments(networkResponse);
                }
                break;

        }

        return networkResponse;
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void fitListViewHeight(HorizontalListView listView) {
        // Measures each adapter item with an unspecified size. Because each pass overwrites
        // totalHeight, the list ends up as tall as the last item measured. An empty adapter gives
        // a height of 0, and a null adapter leaves the layout as it is.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight = listItem.getMeasuredHeight();
            }

            android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    @Override
    public void onPageSelected(int position) {

        // Runs for swipes and for setCurrentItem. It clears the tab highlight, marks the tab at
        // this index active, redraws the strip and scrolls it to the new page.
        docListView.setSelection(position);
        tabAdapter.clearSelection();
        tabAdapter.getTab(position).setActive(true);
        tabAdapter.notifyDataSetChanged();
        scrollToTab(position);
    }

    @Override
    public void onResponse(NetworkResponse networkResponse) {

        // On failure the dialog is dismissed and a toast shows the connection-problem text for a
        // null response, or else the response's own message.
        if (networkResponse == null || !networkResponse.isSuccess()) {
            CommonUtils.dismissProgressDialog();
            CommonUtils.showToast(networkResponse == null
                    ? getResources().getString(R.string.problem_in_connection)
                    : networkResponse.getDispMessage(), getActivity());
        } else {
            switch (networkResponse.getRequestCode()) {
                case 1:
                    CommonUtils.dismissProgressDialog();
                    // Each page fragment receives its category list. A getter creates any fragment
                    // the pager has not yet asked for, so its data is in place when that page is
                    // built.
                    try {
                        getAllDocsFragment().setDocuments(allDocuments);
                        getFederalDocsFragment().setDocuments(federalDocuments);
                        getStateDocsFragment().setDocuments(stateDocuments);
                        getSchoolDocsFragment().setDocuments(schoolDocuments);
                        getPrivateDocsFragment().setDocuments(privateDocuments);
                        getMiletryDocsFragment().setDocuments(miletryDocuments);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are set up here rather than in onCreateView because setupViews needs both
        // getActivity() and getView().
        setupViews();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Kept for onStart, which casts it to OrganizerFragmentActivity; any other host activity
        // would throw ClassCastException there.
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root view.
        return (ViewGroup) inflater.inflate(R.layout.fragment_docs_tab, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        docListView.setSelection(position);
        tabAdapter.clearSelection();
        tabAdapter.getTab(position).setActive(true);
        // setCurrentItem also fires onPageSelected when the page actually changes, which repeats
        // the highlight and scroll steps; tapping the current tab runs them only here.
        viewPager.setCurrentItem(position);
        tabAdapter.notifyDataSetChanged();
        scrollToTab(position);
    }

    @Override
    public void onResume() {
        CommonUtils.logError(TAG, "onResume");
        super.onResume();
        // Documents are requested again on every resume, so returning to this screen reloads all
        // category lists.
        loadDocuments();
    }

    @Override
    public void onStart() {
        // Tells the host activity that screen code 34 is showing, then has it refresh its layout.
        super.onStart();
        ((OrganizerFragmentActivity) context).setCurrentScreen(34);
        ((OrganizerFragmentActivity) context).updateLayout();
    }

    /**
     * Five pages in the same order as buildTabItems. getItem hands out the cached fragments from
     * the get...Fragment methods instead of new ones.
     */
    public class DocsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Titles are read with getString when the adapter is built, which needs the fragment
         * attached; setupViews builds it during onActivityCreated.
         */
        private final String[] pageTitles = {getString(R.string.federal), getString(R.string.miletry),
                getString(R.string.state), getString(R.string.school), getString(R.string.private_)};

        public DocsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position outside 0 to 4 falls through to the federal page.
            switch (position) {
                case 0:
                default:
                    return getFederalDocsFragment();

                case 1:
                    return getMiletryDocsFragment();

                case 2:
                    return getStateDocsFragment();

                case 3:
                    return getSchoolDocsFragment();

                case 4:
                    return getPrivateDocsFragment();

            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0 to 4 throws ArrayIndexOutOfBoundsException.
            return pageTitles[position];
        }
    }
}
