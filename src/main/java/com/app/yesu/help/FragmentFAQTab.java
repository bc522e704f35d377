/*
 * Hosts a four-page FAQ screen made of a TabLayout and a ViewPager whose pages are the federal,
 * state, school and private FAQ fragments. After the view exists, onActivityCreated builds the
 * tabs and then the pager. Each FAQ fragment is created lazily and cached by its getter, so the
 * adapter and the tab listener share one instance per position. Swipes update the selected tab
 * through TabLayoutOnPageChangeListener, and tab taps move the pager through onTabSelected.
 * onStart reports screen 54 to the HelpFragmentActivity held in context.
 */
package com.app.yesu.help;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.fragmentactivity.HelpFragmentActivity;
import com.app.yesu.help.tabfaqsfragments.FragmentFaqFederal;
import com.app.yesu.help.tabfaqsfragments.FragmentFaqPrivate;
import com.app.yesu.help.tabfaqsfragments.FragmentFaqSchool;
import com.app.yesu.help.tabfaqsfragments.FragmentFaqState;

public class FragmentFAQTab extends Fragment {

    private static final String TAG = FragmentFAQTab.class.getSimpleName();

    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;
    /**
     * Saved in onAttach and cast to HelpFragmentActivity in onStart, so the host activity must be
     * of that type.
     */
    private Context context = null;
    /**
     * These four cached page fragments start null and are filled on first request by their
     * getters.
     */
    private FragmentFaqFederal federalFragment = null;
    private FragmentFaqPrivate privateFragment = null;
    private FragmentFaqSchool schoolFragment = null;
    private FragmentFaqState stateFragment = null;
    /**
     * Start page for the pager. Nothing here changes it, so the pager always opens on position 0.
     */
    private int selectedTab = 0;

    /**
     * initialize all controls
     */
    private void initControls() {

        CommonUtils.logError(TAG, "initControls");

        View rootView = getView();
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

        // The tab order federal, state, school, private must match positions 0 to 3 in
        // FaqPagerAdapter.getItem and in onTabSelected, or tabs would show the wrong page.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.federal));

        tabLayout.addTab(tabLayout.newTab().setText(R.string.state));

        tabLayout.addTab(tabLayout.newTab().setText(R.string.school));

        tabLayout.addTab(tabLayout.newTab().setText(R.string.private_));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        tabLayout.setTabTextColors(ContextCompat.getColorStateList(getActivity(), R.drawable.selector_tab_text));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.indicator));

        initViewPager();
    }

    /**
     * init View Pager to handle all tabs fragments
     */
    private void initViewPager() {

        // With four pages, any page is at most three positions from the current one, so a limit of
        // 4 keeps every page alive while swiping.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new FaqPagerAdapter());
        // This links pager to tabs: a swipe selects the matching tab. The listener below links
        // tabs to pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setCurrentItem(selectedTab);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                viewPager.setCurrentItem(tab.getPosition());
                // The switch reads the pager's position after it was set from the tab, and calls
                // that position's getter, which creates and caches the fragment if it is still
                // null.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        getFederalFragment();
                        break;
                    case 1:
                        getStateFragment();
                        break;
                    case 2:
                        getSchoolFragment();
                        break;
                    case 3:
                        getPrivateFragment();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * get {@link FragmentFaqFederal} instance
     *
     * @return {@link FragmentFaqFederal}
     */
    private FragmentFaqFederal getFederalFragment() {
        // Lazy creation: the first call builds the fragment and later calls return the same
        // object. The three getters below follow the same pattern.
        if (federalFragment == null) {
            federalFragment = new FragmentFaqFederal();
        }
        return federalFragment;
    }

    /**
     * get {@link FragmentFaqPrivate} instance
     *
     * @return {@link FragmentFaqPrivate}
     */
    private FragmentFaqPrivate getPrivateFragment() {
        if (privateFragment == null) {
            privateFragment = new FragmentFaqPrivate();
        }
        return privateFragment;
    }

    /**
     * get {@link FragmentFaqSchool} instance
     *
     * @return {@link FragmentFaqSchool}
     */
    private FragmentFaqSchool getSchoolFragment() {
        if (schoolFragment == null) {
            schoolFragment = new FragmentFaqSchool();
        }
        return schoolFragment;
    }

    /**
     * get {@link FragmentFaqState} instance
     *
     * @return {@link FragmentFaqState}
     */
    private FragmentFaqState getStateFragment() {
        if (stateFragment == null) {
            stateFragment = new FragmentFaqState();
        }
        return stateFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        CommonUtils.logError(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Runs here and not in onCreateView because initControls reads views through getView(),
        // which is only available after onCreateView returns.
        initControls();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_faqs_tab, null);
        CommonUtils.logError(TAG, "onCreateView");
        return viewGroup;
    }

    @Override
    public void onStart() {
        CommonUtils.logError(TAG, "onStart");
        super.onStart();
        ((HelpFragmentActivity) context).setCurrentScreen(54);
        ((HelpFragmentActivity) context).updateToolbar();
    }

    /**
     * Uses the child fragment manager because the pages are nested inside this fragment rather
     * than added to the activity.
     */
    private class FaqPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must equal the four tabs added in initControls; getCount reports it to the pager.
         */
        final int pageCount = 4;

        public FaqPagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 3 map in tab order. Any other position falls back to the federal
            // fragment, though with getCount at 4 the pager only asks for 0 to 3.
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = getFederalFragment();
                    break;
                case 1:
                    fragment = getStateFragment();
                    break;
                case 2:
                    fragment = getSchoolFragment();
                    break;
                case 3:
                    fragment = getPrivateFragment();
                    break;
                default:
                    fragment = getFederalFragment();
            }
            return fragment;
        }
    }
}
