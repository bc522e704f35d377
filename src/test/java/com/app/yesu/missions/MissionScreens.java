package com.app.yesu.missions;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.yesu.Device;
import com.app.yesu.R;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test support: opens the app's screens as the program does and taps their views. */
public final class MissionScreens {

    private MissionScreens() {
    }

    /** Home loads the signed-in user's details (missions, getting-started answers, video URLs). */
    public static HomeFragmentActivity openHome() throws Exception {
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        Device.settle();
        return home;
    }

    /** The missions tab, as Home's continue card opens it (step 0: the plain tab). */
    public static MissionsFragmentActivity openMissions(int fromHomeStep) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MissionsFragmentActivity.class);
        if (fromHomeStep != 0) intent.putExtra("fromHomeStep", fromHomeStep);
        MissionsFragmentActivity activity = Robolectric.buildActivity(MissionsFragmentActivity.class, intent).setup().get();
        Device.settle();
        return activity;
    }

    public static Fragment top(MissionsFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    public static void tap(MissionsFragmentActivity activity, int id) throws Exception {
        top(activity).getView().findViewById(id).performClick();
        Device.idle();
    }

    public static String text(MissionsFragmentActivity activity, int id) {
        return ((TextView) top(activity).getView().findViewById(id)).getText().toString();
    }

    /** Row n of the list as its adapter draws it (the missions list counts its header as row 0). */
    public static View row(MissionsFragmentActivity activity, int listId, int n) {
        ListView list = (ListView) top(activity).getView().findViewById(listId);
        return list.getAdapter().getView(n + list.getHeaderViewsCount(), null, list);
    }
}
