/*
 * Lets the user pick an auto-lock period of 5, 10 or 30 minutes or 1 hour. initViews runs from
 * onActivityCreated: it binds the options, hides the keyboard and restores the stored choice,
 * falling back to 5 minutes. Tapping an option highlights only that row and updates a pending
 * millisecond string and label pair. Done stores both values, tracks the label as an event and
 * pops the fragment; Later pops without saving. The host activity must be
 * OrganizerFragmentActivity, since it is cast to that type.
 */
package com.app.yesu.organizer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.YesUApp;
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.fragmentactivity.OrganizerFragmentActivity;

public class FragmentAutoLockTimer extends Fragment implements android.view.View.OnClickListener {

	private static final String TAG = FragmentAutoLockTimer.class.getSimpleName();
	private TextView txtAutoLock5mins = null;
	private TextView txtAutoLock10mins = null;
	private TextView txtAutoLock30mins = null;
	private TextView txtAutoLock1hr = null;
	private Button btnLater = null;
	private Button btnDone = null;
	/**
	 * Kept in step with autoLockPeriodText and stored as a decimal string of milliseconds.
	 * initViews always sets both, so they are non-empty once the view exists.
	 */
	private String autoLockPeriodMillis = "";
	private String autoLockPeriodText = "";

	private void initViews() {
		// getView() is non-null here only because onCreateView has already returned the layout.
		View view = getView();

		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

		txtAutoLock5mins = (TextView) view.findViewById(R.id.txtAutoLock5mins);
		txtAutoLock5mins.setOnClickListener(this);
		txtAutoLock10mins = (TextView) view.findViewById(R.id.txtAutoLock10mins);
		txtAutoLock10mins.setOnClickListener(this);
		txtAutoLock30mins = (TextView) view.findViewById(R.id.txtAutoLock30mins);
		txtAutoLock30mins.setOnClickListener(this);
		txtAutoLock1hr = (TextView) view.findViewById(R.id.txtAutoLock1hr);
		txtAutoLock1hr.setOnClickListener(this);

		btnLater = (Button) view.findViewById(R.id.btnLater);
		btnLater.setOnClickListener(this);
		btnDone = (Button) view.findViewById(R.id.btnDone);
		btnDone.setOnClickListener(this);

		clearSelection();

		// The match ignores case and uses only the stored label, not the stored milliseconds. Any
		// other value selects the 5-minute default below.
		if (YesUApp.preferenceHelper.getString("autoLockTimePeriodText").equalsIgnoreCase("5 MINUTES")) {
			// 5 × 60 × 1000 = 300000 ms; the other options follow the same sum, for example 1 hour
			// = 3600000.
			autoLockPeriodMillis = "300000";
			autoLockPeriodText = "5 MINUTES";
			txtAutoLock5mins.setSelected(true);
		} else if (YesUApp.preferenceHelper.getString("autoLockTimePeriodText").equalsIgnoreCase("10 MINUTES")) {
			autoLockPeriodMillis = "600000";
			autoLockPeriodText = "10 MINUTES";
			txtAutoLock10mins.setSelected(true);
		} else if (YesUApp.preferenceHelper.getString("autoLockTimePeriodText").equalsIgnoreCase("30 MINUTES")) {
			autoLockPeriodMillis = "1800000";
			autoLockPeriodText = "30 MINUTES";
			txtAutoLock30mins.setSelected(true);
		} else if (YesUApp.preferenceHelper.getString("autoLockTimePeriodText").equalsIgnoreCase("1 HOUR")) {
			autoLockPeriodMillis = "3600000";
			autoLockPeriodText = "1 HOUR";
			txtAutoLock1hr.setSelected(true);
		} else {
			autoLockPeriodMillis = "300000";
			autoLockPeriodText = "5 MINUTES";
			txtAutoLock5mins.setSelected(true);
		}

	}

	/**
	 * Called before every new selection so that only one option shows as selected.
	 */
	private void clearSelection() {
		txtAutoLock5mins.setSelected(false);
		txtAutoLock10mins.setSelected(false);
		txtAutoLock30mins.setSelected(false);
		txtAutoLock1hr.setSelected(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.txtAutoLock5mins:
			clearSelection();
			txtAutoLock5mins.setSelected(true);
			autoLockPeriodMillis = "300000";
			autoLockPeriodText = "5 MINUTES";
			break;
		case R.id.txtAutoLock10mins:
			clearSelection();
			txtAutoLock10mins.setSelected(true);
			autoLockPeriodMillis = "600000";
			autoLockPeriodText = "10 MINUTES";
			break;
		case R.id.txtAutoLock30mins:
			clearSelection();
			txtAutoLock30mins.setSelected(true);
			autoLockPeriodMillis = "1800000";
			autoLockPeriodText = "30 MINUTES";
			break;
		case R.id.txtAutoLock1hr:
			clearSelection();
			txtAutoLock1hr.setSelected(true);
			autoLockPeriodMillis = "3600000";
			autoLockPeriodText = "1 HOUR";
			break;
		case R.id.btnLater:
			((OrganizerFragmentActivity) getActivity()).popFragment();
			break;
		case R.id.btnDone:
			// After initViews this is always true, so Done always saves; the check only matters if
			// the fields are still empty.
			if (autoLockPeriodMillis.length() > 0) {
				YesUApp.preferenceHelper.putString("autoLockTimePeriod", autoLockPeriodMillis);
				YesUApp.preferenceHelper.putString("autoLockTimePeriodText", autoLockPeriodText);
				// The tracked event name is the label, for example "30 MINUTES".
				EventTracker.trackEvent(autoLockPeriodText);
				((OrganizerFragmentActivity) getActivity()).popFragment();
			}
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_auto_lock_timer, null);
	}

	@Override
	public void onStart() {
		// Runs on every start, including a return to this screen, so the host's current screen
		// marker and layout match this fragment.
		super.onStart();
		((OrganizerFragmentActivity) getActivity()).setCurrentScreen(33);
		((OrganizerFragmentActivity) getActivity()).updateLayout();
	}

}
