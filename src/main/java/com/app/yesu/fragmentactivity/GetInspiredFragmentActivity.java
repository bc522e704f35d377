/*
 * Hosts the Get Inspired tab. onCreate builds the header and footer, then shows
 * FragmentGetInspired in frame_container under tag 41, which becomes currentScreen. Every screen
 * gets the same toolbar: back hidden, footer shown and a fixed title. Back from screen 41 needs
 * two presses within one second to leave the app; from anywhere else it uses the normal back
 * handling.
 */
package com.app.yesu.fragmentactivity;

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
import com.app.yesu.getinspired.FragmentGetInspired;
import com.app.yesu.ui.FooterView;

/**
 * Get Inspired tab host: FragmentGetInspired (41).
 */
public class GetInspiredFragmentActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = GetInspiredFragmentActivity.class.getSimpleName();

	private int currentScreen = 0;
	private ImageView backButton = null;
	private TextView titleText = null;
	private FooterView footerView = null;

	private void initViews() {

		backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(this);

		footerView = (FooterView) findViewById(R.id.bottomBar);
		footerView.init(this, 4);

		titleText = (TextView) findViewById(R.id.txtTitle);
	}

	@Override
	public void onBackPressed() {

		if (currentScreen == 41) {
			handleExit();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Set by the first back press at the root and cleared by a delayed runnable one second later.
	 */
	private boolean exitPressedOnce = false;

	private void handleExit() {

		if (exitPressedOnce) {
			// A second press inside the window sends the task to the background and finishes every
			// activity of this affinity.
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

	public void updateToolbar() {

		CommonUtils.makeStatusBarTransparent(this);

		backButton.setVisibility(View.GONE);
		footerView.setVisibility(View.VISIBLE);

		titleText.setText("Get Inspired");
	}

	public void setCurrentScreen(int currentScreen) {
		this.currentScreen = currentScreen;
	}

	public void replaceFragmentAndUpdate(Fragment fragment, boolean addToBackStack, String tag) {

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.frame_container, fragment, tag);
		if (addToBackStack) {
			fragmentTransaction.addToBackStack(null);
		}
		fragmentTransaction.commit();
		// The tag must be a number string, because Integer.valueOf throws on anything else; it
		// becomes currentScreen before the toolbar is updated.
		currentScreen = Integer.valueOf(tag);
		updateToolbar();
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
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setWindowAnimations(0);		//To Disable Fragment Loading Animation

		setContentView(R.layout.activity_get_inspired_fragment);
		// The views must exist before the first replaceFragmentAndUpdate, because its
		// updateToolbar uses them.
		initViews();

		replaceFragmentAndUpdate(new FragmentGetInspired(), false, String.valueOf(41));

		setFooterRecreate(false);
	}
}
