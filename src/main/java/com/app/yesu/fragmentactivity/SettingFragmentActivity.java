/*
 * Settings activity that shows one of two settings fragments, chosen by an intent extra, under a
 * top bar whose title depends on the screen code. onCreate inflates the layout, wires the bar in
 * initViews, then places the edit-account (62) or notifications (63) fragment. Each fragment's
 * numeric tag becomes currentScreen, and updateLayout turns that code into the bar state.
 */
package com.app.yesu.fragmentactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.setting.FragmentEditAccountInfo;
import com.app.yesu.setting.FragmentNotification;
import com.app.yesu.ui.FooterView;

public class SettingFragmentActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = SettingFragmentActivity.class.getSimpleName();

	private int currentScreen = 0;
	private ImageView menuButton = null;
	private ImageView backButton = null;
	private ImageView searchButton = null;
	private TextView titleText = null;
	private FooterView footerView = null;
	private RelativeLayout topBar	;
	
	private boolean needsRecreate = false;
	
	private void initViews() {

		topBar = (RelativeLayout) findViewById(R.id.topBar)	;
		topBar.setVisibility(View.VISIBLE);
		
		backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(this);

		// The transparent status bar is applied here for every screen; hideKeyboardIfNeeded
		// applies it again only for code 51.
		CommonUtils.makeStatusBarTransparent(this);

		menuButton = (ImageView) findViewById(R.id.imgMenu);
		menuButton.setOnClickListener(this);

		searchButton = (ImageView) findViewById(R.id.imgSearch);
		searchButton.setOnClickListener(this);

		footerView = (FooterView) findViewById(R.id.bottomBar);
		// The footer is set up, but every updateLayout call hides it.
		footerView.init(this, 5)	;
		
		titleText = (TextView) findViewById(R.id.txtTitle);
		titleText.setText("Settings")	;
		
	}

	
	private void hideKeyboardIfNeeded() {

		// Only code 51 matches here, so the 62 and 63 screens placed by onCreate leave the window
		// unchanged.
		switch (currentScreen) {
		case 51:	{
			CommonUtils.makeStatusBarTransparent(this);
			break ;
		}
		}
	}
	
	public  void updateLayout()
	{
		hideKeyboardIfNeeded();
		
		// Every screen shows only the back button; the cases below set just the title.
		backButton.setVisibility(View.VISIBLE);
		footerView.setVisibility(View.GONE)	;
		menuButton.setVisibility(View.GONE)	;
		searchButton.setVisibility(View.GONE);
		
		switch (currentScreen) {
		case 62:	{
			topBar.setVisibility(View.VISIBLE);
			titleText.setText("Edit Account Info") ;
			break ;
		}
		
		case 63	:
		{
			topBar.setVisibility(View.VISIBLE);
			titleText.setText("Notifications") ;
			break ;
		}
		
		}
	}
	
	
	public void setCurrentScreen(int currentScreen) {
		this.currentScreen = currentScreen;
	}


	public void replaceFragmentAndUpdate(Fragment fragment, boolean addToBackStack, String tag) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.frame_container, fragment, tag);
		if (addToBackStack) {
			fragmentTransaction.addToBackStack(null);
		}
		fragmentTransaction.commit();
		// The tag must be numeric, or Integer.valueOf throws after the commit.
		currentScreen = Integer.valueOf(tag);	
		updateLayout();
	}


	public void setFooterRecreate(boolean flag) {
		if (footerView != null) {
			footerView.setNeedToRecreateActivity( flag)	;
		}
	}
	
	
	
	public void popFragment() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		}
	}
	
	/**
	 * Unlike replaceFragmentAndUpdate, this does not refresh the bar or the title.
	 */
	public void replaceFragment(Fragment fragment, boolean addToBackStack, String tag)	{

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.frame_container, fragment, tag);
		if (addToBackStack) {
			fragmentTransaction.addToBackStack(null);
		}
		fragmentTransaction.commit();
		currentScreen = Integer.valueOf(tag);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.imgBack:
			// The initial fragment is not added to the back stack, so back finishes the activity
			// unless later fragments were stacked.
			onBackPressed();
			break;

		case R.id.imgMenu:
			CommonUtils.openSettingMenu(v, this);
			break;
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setWindowAnimations(0);		//To Disable Fragment Loading Animation
		
		setContentView(R.layout.fragment_activity_setting);
		initViews();
		
		Intent intent = getIntent();
		if (intent != null) {
			// An int extra of 62 opens edit account, while 63, any other value or a missing extra
			// opens notifications. An extra that is present but not an int makes getIntExtra
			// return its default 62, which also opens edit account.
			if (intent.hasExtra("openSettingOptions") && intent.getIntExtra("openSettingOptions", 62)==62) {
				replaceFragmentAndUpdate(new FragmentEditAccountInfo(), false, String.valueOf(62));
			} else {
				replaceFragmentAndUpdate(new FragmentNotification(), false, String.valueOf(63));
			}
		} else {
			// Without an intent the activity closes before any fragment is placed.
			finish();
		}
		
		// This runs after initViews, so the footer exists and the flag reaches it.
		setFooterRecreate(false)	;
	}
}
