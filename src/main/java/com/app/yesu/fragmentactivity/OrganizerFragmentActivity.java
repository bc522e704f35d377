/*
 * Hosts the organizer screens in one frame container and tracks which one is shown by an integer
 * screen code that is parsed from each fragment's tag. On every resume it picks the starting
 * fragment from stored preferences and from two static flags: the first-time overlay (31), the
 * docs tab (34) when the auto-lock session is running, or otherwise the password screen (32). The
 * replace methods commit the fragment and store its code; only replaceFragmentAndUpdate also
 * reshapes the back button, menu and footer through updateLayout. Back presses are routed by the
 * same code, either to the visible fragment found by that tag or to a double-press exit.
 */
package com.app.yesu.fragmentactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.ImageCaptureHelper;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.organizer.FragmentDocsTab;
import com.app.yesu.organizer.FragmentEnterDataDocNew;
import com.app.yesu.organizer.FragmentOrganizerEnterPassword;
import com.app.yesu.organizer.FragmentOrganizerOverlay;
import com.app.yesu.organizer.FragmentUploadMultiDoc;
import com.app.yesu.organizer.FragmentUploadSingleDoc;
import com.app.yesu.ui.FooterView;

public class OrganizerFragmentActivity extends FragmentActivity implements
		View.OnClickListener {


	private static final String TAG = OrganizerFragmentActivity.class
			.getSimpleName();
	
	
	/**
	 * Replaced on each startAutoLockTimer call; when it finishes it clears the "isAutoLockStarted"
	 * preference.
	 */
	public  static  CountDownTimer autoLockTimer;
	/**
	 * Set by every onActivityResult and cleared again in onResume's middle branch, so a return
	 * from another activity does not replace the current screen.
	 */
	public static boolean fromSelectFile = false;
	/**
	 * Stays 0 until the first fragment is placed; after that it holds Integer.valueOf(tag), so
	 * tags must be numeric strings.
	 */
	private int currentScreen = 0;
	private ImageView menuButton = null;
	private ImageView backButton = null;
	private TextView titleText = null;
	private FooterView footerView = null;
	/**
	 * Cleared when request 888 returns; while it is true, onResume keeps whatever fragment is
	 * shown.
	 */
	public static boolean isUploading = false ;

	private void initViews() {

		backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(this);

		menuButton = (ImageView) findViewById(R.id.imgMenu);
		menuButton.setOnClickListener(this);

		footerView = (FooterView) findViewById(R.id.bottomBar);
		footerView.init(this, 3);

		titleText = (TextView) findViewById(R.id.txtTitle);
	}

	private void hideKeyboardIfNeeded() {

		// Codes 31, 32, 34 and 341 to 344 apply the transparent status bar; 33 and any other code
		// leave the window unchanged.
		switch (currentScreen) {
			
		case 31:
		case 32:
		case 34:
		case 341:
		case 342:
		case 343:
		case 344:
		{

			CommonUtils.makeStatusBarTransparent(this);
			break;
		}

		}
	}


	@Override
	public void onBackPressed() {

			
			// The overlay and the docs tab are top-level screens, so back goes through the
			// double-press exit.
			if(currentScreen ==  31 || currentScreen ==  34) {
				
				handleExit();

				
			} else if(currentScreen ==  32) {

				// REORDER_TO_FRONT brings an existing home activity forward instead of creating
				// another; this activity is not finished.
				Intent intent = new Intent(OrganizerFragmentActivity.this, HomeFragmentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
			
			else if(currentScreen ==  342)  {
				
				// The lookup works because the replace methods use the screen code as the tag; if
				// no fragment is found, the back press does nothing.
				FragmentUploadMultiDoc fragOrganizerUploadMultiDoc = (FragmentUploadMultiDoc) getSupportFragmentManager().findFragmentByTag(String.valueOf(342));
				
				
				if(fragOrganizerUploadMultiDoc!=null)  fragOrganizerUploadMultiDoc.confirmExit();
				
			}
			
			else if(currentScreen ==  341)  {
				

				FragmentUploadSingleDoc fragOrganizerUploadSingleDoc = (FragmentUploadSingleDoc) getSupportFragmentManager().findFragmentByTag(String.valueOf(341));
				
				if(fragOrganizerUploadSingleDoc!=null)  fragOrganizerUploadSingleDoc.finishOrConfirm();

			}
			else if(currentScreen ==  343)  {
				
				FragmentEnterDataDocNew fragOrganizerEnterDataDocNew = (FragmentEnterDataDocNew) getSupportFragmentManager().findFragmentByTag(String.valueOf(343));
				
				if(fragOrganizerEnterDataDocNew!=null)  fragOrganizerEnterDataDocNew.handleBackPressed();
			}
			else {
		// Codes 33, 344 and 0 fall through to the default back handling.
		super.onBackPressed();
			}
	}
	
	
	private boolean	exitPressedOnce = false	;
	
	/**
	 * The first press shows a toast and arms the flag for 1000 ms; a second press inside that
	 * window exits. A press at 0 s and another at 0.6 s exits, but a second press at 1.2 s only
	 * shows the toast again.
	 */
	private void handleExit()	{

		if (exitPressedOnce) {
			
			moveTaskToBack(true);
			finishAffinity()		;
		}	else	{

			exitPressedOnce = true;
			CommonUtils.showToast(getString(R.string.press_again_to_exit),this)	;
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					exitPressedOnce = false;
				}
			}, 1000);
		}
		
	}

	public void updateLayout() {

		hideKeyboardIfNeeded();


		// Each call first resets everything to the defaults and then lets the switch override
		// them; codes 31 and 34 keep the defaults.
		backButton.setVisibility(View.GONE);
		footerView.setVisibility(View.VISIBLE);
		menuButton.setVisibility(View.VISIBLE);


		// This overwrites any title set earlier through setTitle.
		titleText.setText(R.string.organizer);

		switch (currentScreen) {

			case 32:
				footerView.setVisibility(View.GONE);
			break;

			case 33:

				footerView.setVisibility(View.GONE);

				backButton.setVisibility(View.VISIBLE);
				break;

			case 341:
			case 342:
			case 343:
				backButton.setVisibility(View.VISIBLE);

				break;

			case 344:
				backButton.setVisibility(View.VISIBLE);
				footerView.setVisibility(View.GONE);
				break;

		}
		
	}

	public void setCurrentScreen(int currentScreen) {
		this.currentScreen = currentScreen;
	}

	public void replaceFragmentAndUpdate(Fragment fragment,
			boolean addToBackStack, String tag) {

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.frame_container, fragment, tag);
		if (addToBackStack) {
			fragmentTransaction.addToBackStack(null);
		}
		fragmentTransaction.commit();
		// This runs after commit, so a non-numeric tag throws NumberFormatException once the
		// transaction is already scheduled.
		currentScreen = Integer.valueOf(tag);
		updateLayout();
	}

	/**
	 * Does not call updateLayout, so the bars keep their previous state until the caller updates
	 * them.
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

	/**
	 * Does nothing on an empty back stack and never changes currentScreen, so the fragment it
	 * returns to must set the code itself.
	 */
	public void popFragment() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		}
	}

	public void setTitle(String title) {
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
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setWindowAnimations(0);		//To Disable Fragment Loading Animation

		setContentView(R.layout.fragment_activity_organizer);
		initViews();
		// This must follow initViews, because the footer is null until then and the call would be
		// skipped.
		setFooterRecreate(false);
	}

	public void startAutoLockTimer() {

		// The preference must hold epoch milliseconds as a decimal string, otherwise parseLong
		// throws. For example, an end time of now plus 300000 gives a five-minute timer that ticks
		// each second.
		String time = YesUApp.preferenceHelper.getString("autoLockEndTime");
		long timeLeft = Long.parseLong(time) - System.currentTimeMillis();
		CommonUtils.logError(TAG, "timeLeft :: " + timeLeft/100);
		
		autoLockTimer = new CountDownTimer(timeLeft, 1000) {
	

			public void onTick(long millisUntilFinished) {
			      long millis = millisUntilFinished;
			      int seconds = (int) (millis / 1000) % 60 ;
			      int minutes = (int) ((millis / (1000*60)) % 60);
			      int hours   = (int) ((millis / (1000*60*60)) % 24);
			}

			public void onFinish() {

				YesUApp.preferenceHelper.putBoolean("isAutoLockStarted", false);

			}

			
		}.start();

		
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// It is set before any request-code check, so cancelled results count as well.
		fromSelectFile = true;

		super.onActivityResult(requestCode, resultCode, data);
		// Requests 1001 to 1003 are forwarded to ImageCaptureHelper only on RESULT_OK.
		if (requestCode == 1001 || requestCode == 1002 || requestCode == 1003) {
			if (resultCode == Activity.RESULT_OK) {
				ImageCaptureHelper.onActivityResult(this, requestCode,resultCode, data);
			}
		}

		if (requestCode == 888) {
			isUploading = false;
		}
	}

	@Override
	protected void onResume() {

		super.onResume();


		CommonUtils.logError(TAG, " IS_FIRST_TIME_ORGANIZER : " + YesUApp.preferenceHelper.getBoolean("isFirstTimeOrganizer"));
		CommonUtils.logError(TAG, " IS_AUTO_LOCK_STARTED : " + YesUApp.preferenceHelper.getBoolean("isAutoLockStarted"));
		CommonUtils.logError(TAG, " fromSeletFile : " + fromSelectFile);
		CommonUtils.logError(TAG, " isUploading : " + isUploading);


		// The first-time flag takes precedence over the lock state and both static flags.
		if (YesUApp.preferenceHelper.getBoolean("isFirstTimeOrganizer")) {
			CommonUtils.logError(TAG, "first if" );
			//first time launch, show overlay
			replaceFragmentAndUpdate(new FragmentOrganizerOverlay(), false, String.valueOf(31));
		} else if (YesUApp.preferenceHelper.getBoolean("isAutoLockStarted") || fromSelectFile || isUploading) {

			CommonUtils.logError(TAG, "first else if" );
				
			if (fromSelectFile == false && isUploading == false) {
				CommonUtils.logError(TAG, "first else if - if" );

				// The docs tab is placed only when nothing is shown yet, so returning from the
				// background keeps the current screen.
				if (currentScreen == 0) {
					CommonUtils.logError(TAG, "first else if - if if" );
					replaceFragmentAndUpdate(new FragmentDocsTab(), false,	String.valueOf(34));
				}

			}
			
			fromSelectFile = false;

		} 
		
		else {

			CommonUtils.logError(TAG, "else " );

			// With the lock off and no pending return, the password screen replaces the current
			// fragment on every resume.
			replaceFragmentAndUpdate(new FragmentOrganizerEnterPassword(), false,
					String.valueOf(32));
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		 
	}
}
