/*
 * Hosts the Get Help tab and keeps the number of the visible screen in currentScreen, set from the
 * numeric fragment tag by replaceFragment or by setCurrentScreen. updateToolbar shows or hides the
 * header parts for that number, so it must run after every change of screen;
 * replaceFragmentAndUpdate does both steps in that order. Back from the root needs two presses
 * within one second to leave the app. Share results that arrive here are passed on to the Get Help
 * fragment.
 */
package com.app.yesu.fragmentactivity;

import android.content.Intent;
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
import com.app.yesu.help.FragmentDictionary;
import com.app.yesu.help.FragmentFAQTab;
import com.app.yesu.help.FragmentGetHelp;
import com.app.yesu.ui.FooterView;

/**
 * Get Help tab host. Root FragmentGetHelp (51); the header's search button opens the dictionary
 * (52), whose rows open a term (53), and on the dictionary it shows or hides the search bar; the
 * header's FAQs button opens the FAQ tabs (54).
 */
public class HelpFragmentActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = HelpFragmentActivity.class.getSimpleName();

	/**
	 * Request code of CommonUtils.shareAccount, started from FragmentGetHelp's invite banner.
	 */
	private static final int SHARE_ACCOUNT_REQUEST = 21;

	private int currentScreen = 0;
	private ImageView menuButton = null;
	private ImageView backButton = null;
	private ImageView searchButton = null;
	private TextView faqText = null;
	private TextView titleText = null;
	private FooterView footerView = null;

	private void initViews() {

		backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(this);

		menuButton = (ImageView) findViewById(R.id.imgMenu);
		menuButton.setOnClickListener(this);

		searchButton = (ImageView) findViewById(R.id.imgSearch);
		searchButton.setOnClickListener(this);

		faqText = (TextView) findViewById(R.id.txtFaqs);
		faqText.setOnClickListener(this);

		footerView = (FooterView) findViewById(R.id.bottomBar);
		footerView.init(this, 5);

		titleText = (TextView) findViewById(R.id.txtTitle);
	}

	private void hideKeyboardIfNeeded() {

		// Only screens 51, 53 and 54 make the status bar transparent; the dictionary (52) and any
		// other number leave it as it is.
		switch (currentScreen) {
		case 51:
		case 53:
		case 54:
		{
			CommonUtils.makeStatusBarTransparent(this);
			break;
		}
		}
	}

	@Override
	public void onBackPressed() {

		if (currentScreen == 51) {
			handleExit();
		} else {
			super.onBackPressed();
		}
	}

	private boolean exitPressedOnce = false;

	/**
	 * The first press shows a toast and sets exitPressedOnce for 1000 ms; a second press inside
	 * that window sends the task back and finishes every activity of this affinity.
	 */
	private void handleExit() {

		if (exitPressedOnce) {
			moveTaskToBack(true);
			finishAffinity();
		} else {
			exitPressedOnce = true;
			CommonUtils.showToast(getString(R.string.press_again_to_exit), this);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					exitPressedOnce = false;
				}
			}, 1000);
		}
	}

	/**
	 * Every screen first gets the defaults: back hidden, footer and menu shown, search and FAQs
	 * hidden. Each case then overrides only what differs.
	 */
	public void updateToolbar() {

		hideKeyboardIfNeeded();

		backButton.setVisibility(View.GONE);
		footerView.setVisibility(View.VISIBLE);
		menuButton.setVisibility(View.VISIBLE);
		searchButton.setVisibility(View.GONE);
		faqText.setVisibility(View.GONE);

		switch (currentScreen) {

		case 51:
			titleText.setText("Get Help");
			searchButton.setVisibility(View.VISIBLE);
			faqText.setVisibility(View.VISIBLE);
			break;

		case 52:
			backButton.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.VISIBLE);
			titleText.setText("Dictionary");
			break;

		case 53:
			backButton.setVisibility(View.VISIBLE);
			titleText.setText("Dictionary");
			break;

		case 54:
			backButton.setVisibility(View.VISIBLE);
			titleText.setText("FAQs");
			break;
		}
	}

	public void setCurrentScreen(int currentScreen) {
		this.currentScreen = currentScreen;
	}

	public void replaceFragmentAndUpdate(Fragment fragment, boolean addToBackStack, String tag) {

		// Order matters: replaceFragment sets currentScreen, which updateToolbar then reads.
		replaceFragment(fragment, addToBackStack, tag);
		updateToolbar();
	}

	/**
	 * Changes the fragment and currentScreen without touching the toolbar, so callers must call
	 * updateToolbar themselves. The tag must be a number string, or Integer.valueOf throws.
	 */
	public void replaceFragment(Fragment fragment, boolean addToBackStack, String tag) {

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.frame_container, fragment, tag);
		if (addToBackStack) {
			fragmentTransaction.addToBackStack(null);
		}
		fragmentTransaction.commit();
		currentScreen = Integer.valueOf(tag);
	}

	public void navigateBack() {
		// Popping changes neither currentScreen nor the toolbar; both change only through
		// setCurrentScreen and updateToolbar.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		}
	}

	public void setTitle(String title) {
		// Lasts only until the next updateToolbar, which sets the title again for the current
		// screen.
		titleText.setText(title);
	}

	public void setFooterRecreate(boolean flag) {
		if (footerView != null) {
			footerView.setNeedToRecreateActivity(flag);
		}
	}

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
			// If no fragment is found under tag 52, the tap does nothing.
			if (currentScreen == 52) {
				FragmentDictionary fragment = (FragmentDictionary) getSupportFragmentManager()
						.findFragmentByTag(String.valueOf(52));
				if (fragment != null) fragment.toggleSearchBar();
			} else {
				// From any other screen, a new dictionary goes on the back stack, so back returns
				// to the screen where the tap happened.
				replaceFragmentAndUpdate(new FragmentDictionary(), true, String.valueOf(52));
			}
			break;

		case R.id.txtFaqs:
			replaceFragmentAndUpdate(new FragmentFAQTab(), true, String.valueOf(54));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setWindowAnimations(0);		//To Disable Fragment Loading Animation

		setContentView(R.layout.activity_help_fragment);
		initViews();

		// The root is not added to the back stack, so back from it reaches onBackPressed with
		// currentScreen 51 and the exit check.
		replaceFragmentAndUpdate(new FragmentGetHelp(), false, String.valueOf(51));

		setFooterRecreate(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// The invite share is started from this activity, so its result is handed to the Get
		// Help screen, which records the share.
		if (requestCode == SHARE_ACCOUNT_REQUEST) {
			FragmentGetHelp fragment = (FragmentGetHelp) getSupportFragmentManager()
					.findFragmentByTag(String.valueOf(51));
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
