/*
 * Hosts the Home tab and keeps the number of the visible screen in currentScreen, taken from the
 * numeric fragment tag in showFragment or set by setCurrentScreen; updateToolbar reads it to shape
 * the header. refreshDeadlineCount sends a background request, counts matching deadlines on the
 * worker thread into deadlineCount and shows the badge on the main thread. onCreate shows the
 * initials header and FragmentHome, then, for a push carrying a type extra, opens the missions tab
 * at the given step. Activity results for image capture and for the paywall screen are passed on
 * to the code that handles them.
 */
package com.app.yesu.fragmentactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.Utils.ImageCaptureHelper;
import com.app.yesu.YesUApp;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.home.FragmentDeadlines;
import com.app.yesu.home.FragmentHome;
import com.app.yesu.home.FragmentProfile;
import com.app.yesu.missions.federalaid.template.FragmentTemplatePayWall;
import com.app.yesu.missions.gettingstarted.FragmentGettingStarted;
import com.app.yesu.model.Deadline;
import com.app.yesu.model.Task;
import com.app.yesu.ui.FooterView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home tab host. Root FragmentHome (11), with its first-run overlay (10), deadlines (111, from the
 * header deadline badge), profile (112, from the header picture) and add schools (113, from the
 * profile). The header shows the profile picture, or the user's initials without one, and the
 * number of deadlines.
 */
public class HomeFragmentActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = HomeFragmentActivity.class.getSimpleName();

	/**
	 * Screen number of the visible fragment. updateToolbar knows 10, 11, 111, 112, 113 and 1017;
	 * any other number gets only the defaults.
	 */
	private int currentScreen = 0;
	private ImageView menuButton = null;
	private ImageView backButton = null;
	private ImageView profileImage = null;
	private TextView profileText = null;
	private TextView titleText = null;
	private TextView deadlineCountText = null;
	private RelativeLayout profileLayout = null;
	private RelativeLayout deadlineLayout = null;
	private FooterView footerView = null;

	/**
	 * Request code of the deadline count; the count is kept by processResponse and shown by onResponse.
	 */
	private int deadlinesRequestCode = 1;
	/**
	 * Written by processResponse on the ApiTask worker thread and read afterwards by onResponse on
	 * the main thread.
	 */
	private int deadlineCount = 0;

	private void initViews() {

		backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(this);

		menuButton = (ImageView) findViewById(R.id.imgMenu);
		menuButton.setOnClickListener(this);

		profileLayout = (RelativeLayout) findViewById(R.id.relProfile);
		profileLayout.setOnClickListener(this);
		profileImage = (ImageView) findViewById(R.id.imgProfile);
		profileText = (TextView) findViewById(R.id.txtProfileInitials);

		deadlineLayout = (RelativeLayout) findViewById(R.id.relDeadline);
		deadlineLayout.setOnClickListener(this);
		deadlineCountText = (TextView) findViewById(R.id.txtDeadlineCount);

		footerView = (FooterView) findViewById(R.id.bottomBar);
		footerView.init(this, 1);

		titleText = (TextView) findViewById(R.id.txtTitle);
	}

	/**
	 * Screens 10, 11, 111 and 112 make the status bar transparent; 113, 1017 and any other number
	 * leave it unchanged.
	 */
	private void hideKeyboardIfNeeded() {

		switch (currentScreen) {
		case 10:
		case 11:
		case 111:
		case 112:
		{
			CommonUtils.makeStatusBarTransparent(this);
			break;
		}
		}
	}

	@Override
	public void onBackPressed() {

		// The first-run overlay and the home screen are both roots, so back from either goes
		// through the double-press exit.
		if (currentScreen == 10 || currentScreen == 11) {
			handleExit();
		} else {
			super.onBackPressed();
		}
	}

	private boolean exitPressedOnce = false;

	/**
	 * One press within 1000 ms of another leaves the app by moving the task back and finishing
	 * every activity of this affinity; a lone press only shows the toast, and its flag clears
	 * after the delay.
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
	 * Every screen first gets the defaults: back hidden, footer, menu and title "Home" shown, the
	 * profile picture and deadline badge hidden. Each case then overrides only what differs.
	 */
	public void updateToolbar() {

		hideKeyboardIfNeeded();

		backButton.setVisibility(View.GONE);
		footerView.setVisibility(View.VISIBLE);
		menuButton.setVisibility(View.VISIBLE);
		profileLayout.setVisibility(View.GONE);
		deadlineLayout.setVisibility(View.GONE);

		titleText.setText("Home");

		switch (currentScreen) {

		case 10:
			// The first-run overlay hides both the footer and the menu, on top of the defaults.
			footerView.setVisibility(View.GONE);
			menuButton.setVisibility(View.GONE);
			break;

		case 11:
			profileLayout.setVisibility(View.VISIBLE);
			deadlineLayout.setVisibility(View.VISIBLE);
			break;

		case 111:
			backButton.setVisibility(View.VISIBLE);
			titleText.setText("Deadlines");
			break;

		case 112:
			backButton.setVisibility(View.VISIBLE);
			titleText.setText("Profile");
			break;

		case 113:
			backButton.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.GONE);
			titleText.setText("Add Schools");
			break;

		// 1017 is the paywall screen, the same tag onActivityResult looks up to pass results on.
		case 1017:
			backButton.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.GONE);
			titleText.setText("YesU License");
			break;
		}
	}

	public void setCurrentScreen(int currentScreen) {
		this.currentScreen = currentScreen;
	}

	public void showFragment(Fragment fragment, boolean addToBackStack, String tag) {

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.frame_container, fragment, tag);
		if (addToBackStack) {
			fragmentTransaction.addToBackStack(null);
		}
		fragmentTransaction.commit();
		// The tag must parse as an integer, or Integer.valueOf throws; it is stored before
		// updateToolbar reads it.
		currentScreen = Integer.valueOf(tag);
		updateToolbar();
	}

	public void navigateBack() {
		// Popping leaves currentScreen and the toolbar unchanged; they change only through
		// setCurrentScreen and updateToolbar.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * Header picture. An empty url means no photo, so the user's initials are shown instead.
	 */
	public void showProfileText(String imageUrl) {

		// onCreate calls this with an empty string, so the header starts with the initials until a
		// picture URL is passed.
		if (CommonUtils.isEmpty(imageUrl)) {
			profileImage.setVisibility(View.GONE);
			profileText.setVisibility(View.VISIBLE);
			profileText.setText(getInitials());
		} else {
			profileText.setVisibility(View.GONE);
			profileImage.setVisibility(View.VISIBLE);
			CommonUtils.loadProfileImage(this, imageUrl, profileImage);
		}
	}

	/**
	 * Joins the first letter of the stored Name and of LastName, each trimmed and skipped when
	 * empty, then upper-cases the result. ' ann ' and 'lee' give 'AL', a missing last name gives
	 * 'A', and both missing give an empty string.
	 */
	private String getInitials() {
		String initials = "";
		String name = YesUApp.preferenceHelper.getString("Name").trim();
		String lastName = YesUApp.preferenceHelper.getString("LastName").trim();
		if (name.length() > 0) {
			initials += name.substring(0, 1);
		}
		if (lastName.length() > 0) {
			initials += lastName.substring(0, 1);
		}
		return initials.toUpperCase();
	}

	/**
	 * Header deadline badge. Counts the home state's deadlines with the same filter as
	 * FragmentDeadlines: without a family stage only type "1", and only when DoesAllowStateAid is
	 * set. The badge is hidden when there are none.
	 */
	public void refreshDeadlineCount() {

		ApiTask task = new ApiTask(this);
		task.setResponseProcessor(new ResponseProcessor() {

			@Override
			public NetworkResponse processResponse(NetworkResponse response) {
				// Only the deadline request, with a success flag and a body, is parsed; anything
				// else falls through to null.
				if (response.getRequestCode() == deadlinesRequestCode && response.isSuccess()
						&& response.getResultString() != null) {
					try {
						JSONObject result = new JSONObject(response.getResultString()).getJSONObject("GetStateDeadlinesResult");
						// Counts only when the result status is 1; any other status, or a JSON
						// error, ends in null.
						if (result.getJSONObject("resultStatus").optInt("Status") == 1) {
							JSONArray deadlines = result.getJSONArray("stateDeadlineResult");
							int count = 0;
							for (int i = 0; i < deadlines.length(); i++) {
								Deadline deadline = Deadline.fromJson(deadlines.getJSONObject(i));
								// With a family stage, every deadline counts. Without one, only
								// type '1' counts, and only if DoesAllowStateAid is true. For
								// types '1', '2', '1' and no stage, that gives 2 with the flag set
								// and 0 without it.
								if (FragmentGettingStarted.hasFamilyStage()
										|| (YesUApp.preferenceHelper.getBoolean("DoesAllowStateAid") && deadline.getType().equalsIgnoreCase("1"))) {
									count++;
								}
							}
							deadlineCount = count;
							return response;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Null tells onResponse to leave the badge as it was.
				return null;
			}

			@Override
			public void onResponse(NetworkResponse response) {
				if (response != null) {
					deadlineCountText.setText(String.valueOf(deadlineCount));
					// A count of zero hides the badge.
					deadlineCountText.setVisibility(deadlineCount > 0 ? View.VISIBLE : View.GONE);
				}
			}
		});
		// Runs silently, without the progress dialog.
		task.setShowProgress(false);

		ApiRequests apiRequests = new ApiRequests();
		task.setRequestBody(apiRequests.getHomeStateParams().toString());
		// The request code is sent as a string; ApiTask parses it back and sets it on the response
		// that processResponse checks against deadlinesRequestCode.
		task.execute(apiRequests.getServiceUrl() + apiRequests.getStateDeadlinesUrl(), String.valueOf(deadlinesRequestCode));
	}

	/**
	 * Opens the missions tab at a getting-started step (1-5), or, for step 6, at the given task.
	 */
	public void openTask(int step, Task task) {
		// The step always goes as fromHomeStep; ClsTask is added only for a non-null task.
		Intent intent = new Intent(HomeFragmentActivity.this, MissionsFragmentActivity.class);
		intent.putExtra("fromHomeStep", step);
		if (task != null) {
			intent.putExtra("ClsTask", task);
		}
		startActivity(intent);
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

		case R.id.relProfile:
			showFragment(new FragmentProfile(), true, String.valueOf(112));
			break;

		case R.id.relDeadline:
			showFragment(new FragmentDeadlines(), true, String.valueOf(111));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setWindowAnimations(0);		//To Disable Fragment Loading Animation

		setContentView(R.layout.activity_home_fragment);
		initViews();
		showProfileText("");

		// The root is not on the back stack, so back there reaches the double-press exit.
		showFragment(new FragmentHome(), false, String.valueOf(11));

		// A push opened through WelcomeActivity: type 3 carries a getting-started step as "task",
		// type 4 carries step 6 and the task itself as "ClsTask".
		Intent intent = getIntent();
		// A null savedInstanceState means a fresh start, so a recreated activity does not open the
		// missions tab a second time.
		if (savedInstanceState == null && intent != null && intent.hasExtra("type")) {
			int type = intent.getIntExtra("type", 0);
			if (type == 3) {
				openTask(intent.getIntExtra("task", 0), null);
			} else if (type == 4) {
				openTask(intent.getIntExtra("task", 0), (Task) intent.getSerializableExtra("ClsTask"));
			}
		}

		setFooterRecreate(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Results for the three capture codes go to ImageCaptureHelper only when the user did not
		// cancel.
		if (requestCode == 1001 || requestCode == 1002 || requestCode == 1003) {
			if (resultCode == Activity.RESULT_OK) {
				ImageCaptureHelper.onActivityResult(this, requestCode, resultCode, data);
			}
		}

		// While the paywall is the current screen, it receives every activity result.
		if (currentScreen == 1017) {
			FragmentTemplatePayWall fragment = (FragmentTemplatePayWall) getSupportFragmentManager()
					.findFragmentByTag(String.valueOf(1017));
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
