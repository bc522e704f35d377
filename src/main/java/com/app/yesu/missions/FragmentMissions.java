/*
 * Builds the missions list screen from the app-wide YesUApp.missions list and offers static
 * helpers that other screens can call on that same list. findMission and getVisibleMissions work
 * on shallow copies, so filtering never removes anything from the shared list.
 * addGettingStartedMission and reorderMissions do change the shared list in place. setupListView
 * puts the computed progress on the first shared mission before it builds the filtered copy for
 * the adapter, so the adapter shows that progress through the shared Mission object.
 */
package com.app.yesu.missions;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.yesu.R;
import com.app.yesu.YesUApp;
import com.app.yesu.adapter.MissionAdapter;
import com.app.yesu.model.Mission;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.gettingstarted.FragmentGettingStarted;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentMissions extends Fragment implements AdapterView.OnItemClickListener
{

    private int selectedIndex = 1;

    private ListView goalList = null;

    private MissionAdapter adapter = null;

    // Returns the last matching mission; id 5 matches any mission id between 3 and 56 (exclusive)
    public static Mission findMission(int missionId)
    {
        // Works on a copy of YesUApp.missions. Later matches overwrite earlier ones, so the last
        // match wins, and null comes back when nothing matches.
        ArrayList<Mission> data = new ArrayList<Mission>(YesUApp.missions);
        Mission mission = null;
        for (Mission missions : data)
        {
            // Because the range check runs over the whole list, a request for id 5 returns the
            // last mission whose id is from 4 to 55, even if no mission has id 5. With ids 4 and
            // 10 in that order, it returns 10.
            if (missionId == 5)
            {
                if (missions.getMissionId() > Integer.parseInt("3")
                        && missions.getMissionId() < Integer.parseInt("56"))
                {
                    mission = missions;
                }
            }
            else
            {
                if (missions.getMissionId() == missionId)
                {
                    mission = missions;
                }
            }
        }
        return mission;
    }

    // Returns the missions to show in the list, leaving out the ones that do not apply
    public static ArrayList<Mission> getVisibleMissions()
    {
        // Shallow copy: removals here leave YesUApp.missions intact, but the Mission objects
        // are shared with it.
        ArrayList<Mission> data = new ArrayList<Mission>(YesUApp.missions);
        if (!FragmentGettingStarted.hasFamilyStage())
        {
            // Lists of four or fewer entries come back unfiltered. When findMission finds nothing,
            // remove(null) removes nothing unless the list holds a null entry.
            if (data.size() > 4)
            {

                data.remove(findMission(Integer.parseInt("1")));
                if (!YesUApp.preferenceHelper.getBoolean("DoesAllowStateAid"))
                {
                    // Id 5 goes through the range match in findMission, so this removes whichever
                    // mission from 4 to 55 comes last.
                    data.remove(findMission(Integer.parseInt("5")));
                }
                data.remove(findMission(Integer.parseInt("56")));
            }
        }
        else
        {
            // With the family stage present, only mission 56 can be dropped, and only once the
            // list has more than three entries.
            if (data.size() > 3)
            {
                if (!isEligibleForAid())
                {
                    data.remove(findMission(Integer.parseInt("56")));
                }
            }
        }
        return data;
    }

    public static boolean isEligibleForAid()
    {
        boolean isEligible = true;
        // The values 2 and 1 are the only ones that block aid. Any other value, including an unset
        // default, counts as eligible.
        if (YesUApp.dataService.getEligibleForMilitaryEducation() == 2 || YesUApp.dataService.getViewedNotEligibleMilitaryVideo() == 1)
        {
            isEligible = false;
        }
        return isEligible;
    }

    public static void addGettingStartedMission()
    {
        // Appends to the end of the shared list with no duplicate check, so each call adds another
        // id 0 entry.
        Mission gettingStartedMission = new Mission();
        gettingStartedMission.setName("Getting Started");
        gettingStartedMission.setDescription("Welcome! Let\u2019s get you set up to secure \nfinancial aid.");
        gettingStartedMission.setMissionId(Integer.parseInt("0"));
        YesUApp.missions.add(gettingStartedMission);
    }

    // Reorders the pending missions once enough of them are loaded
    public static void reorderMissions()
    {
        if (YesUApp.missions != null && YesUApp.missions.size() >= 5)
        {
            // With exactly five entries [a,b,c,d,e], the two swaps give [a,b,e,c,d].
            Collections.swap(YesUApp.missions, 2, 4); // swap 3rd & 5th element
            Collections.swap(YesUApp.missions, 3, 4);
            if (YesUApp.missions != null && YesUApp.missions.size() > 5)
            {
                // With six or more, [a,b,e,c,d,f] continues to [a,b,f,c,d,e], then [a,b,f,e,d,c],
                // then [a,a',...]: the final order is [a,f,b,e,c,d]. Index 0 and entries past
                // index 5 never move, and a second call shuffles the list again.
                Collections.swap(YesUApp.missions, 2, 5);
                Collections.swap(YesUApp.missions, 3, 5);
                Collections.swap(YesUApp.missions, 4, 5);
                Collections.swap(YesUApp.missions, 1, 2);

            }
        }
    }

    public static int computeProgress()
    {

        // Each stage with status 3 adds 2, and status 2 adds nothing. Without the family stage the
        // maximum is 6 (basic, personal, school). With it the maximum is 10.
        int progress = 0;
        if (FragmentGettingStarted.getBasicInfoStatus() == 3)
        {
            progress += 2;
        }
        else if (FragmentGettingStarted.getBasicInfoStatus() == 2)
        {
        }
        if (FragmentGettingStarted.getPersonalInfoStatus() == 3)
        {
            progress += 2;
        }
        else if (FragmentGettingStarted.getPersonalInfoStatus() == 2)
        {
        }
        if (FragmentGettingStarted.hasFamilyStage())
        {
            if (com.app.yesu.missions.gettingstarted.familyinfo.FragmentOverviewFamilyInfo.getProgressState() == 3)
            {
                progress += 2;
            }
            else if (com.app.yesu.missions.gettingstarted.familyinfo.FragmentOverviewFamilyInfo.getProgressState() == 2)
            {
            }
            if (FragmentGettingStarted.getFinancialStatus() == 3)
            {
                progress += 2;
            }
            else if (FragmentGettingStarted.getFinancialStatus() == 2)
            {
            }
            // School only counts toward progress when neither military flag equals 1.
            if (YesUApp.dataService.getViewedEligibleMilitaryVideo() != 1 && YesUApp.dataService.getParentOnActiveDutyOrTransferDone() != 1)
            {
                if (FragmentGettingStarted.getSchoolStatus() == 3)
                {
                    progress += 2;
                }
            }
        }
        else
        {
            if (FragmentGettingStarted.getSchoolStatus() == 3)
            {
                progress += 2;
            }
            else if (FragmentGettingStarted.getSchoolStatus() == 2)
            {
            }
        }

        return progress;
    }

    private void setupListView()
    {
        goalList = (ListView) getView().findViewById(R.id.listGoal);
        ViewGroup headerView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.header_list_mission, goalList, false);
        // The header is added before setAdapter and passed isSelectable=false, so it takes list
        // position 0 but cannot be selected.
        goalList.addHeaderView(headerView, null, false);
        goalList.setOnItemClickListener(this);

        if (YesUApp.missions != null && YesUApp.missions.size() > 0)
        {
            // Index 0 of the shared list receives the progress. Since getVisibleMissions copies
            // references, the adapter sees this value.
            YesUApp.missions.get(0).setProgress(computeProgress());
        }
        ArrayList<Mission> data = getVisibleMissions();
        adapter = new MissionAdapter(getActivity(), data);
        goalList.setAdapter(adapter);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because setupListView needs getView(), which is
        // only non-null after onCreateView returns.
        setupListView();

    }

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_missions, null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int selectedIndex, long id)
    {
    }

    @Override
    public void onStart()
    {
        // The casts need the host activity to be a MissionsFragmentActivity, or they throw
        // ClassCastException.
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(21);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
    }
}
