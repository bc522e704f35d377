/*
 * Runs the screen where the user picks the college they attend. It loads a paged, searchable list
 * of schools from the server and shows it through a SchoolAdapter. On Continue it removes the
 * previously stored school and saves the new one, then moves to FragmentYourChoicesOfCollege. All
 * three requests share one ResponseProcessor, which tells them apart by the request code passed as
 * the second execute argument. processResponse parses the reply, and onResponse then refreshes the
 * list or dismisses the progress dialog. The shared schools list, pageNumber, isLoading and
 * noMoreSchools coordinate the search action with scroll-triggered paging, while the stored choice
 * is read from and written to YesUApp.userSchools.
 */
package com.app.yesu.missions.gettingstarted.chooseschool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.adapter.SchoolAdapter;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.callbacks.SimpleCallback;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.model.SchoolInfo;
import com.app.yesu.ui.CustomProgressBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*********************************************************************************************************************
 *	
 *	FILE		:	 FragmentSchoolYouAttend.java
 *	
 *	PURPOSE   	:	To support What school do you attend? screen and their UI elements and processing.
 *	
 *	
 **********************************************************************************************************************/
public class FragmentSchoolYouAttend extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {

	private View rootView;

	/**
	 * Request codes are passed to ApiTask and come back on the response, and the response
	 * processor branches on them, so the three values must stay distinct.
	 */
	private int schoolsRequestType = 1;

	private int setSchoolRequestType = 2;

	private int removeSchoolRequestType = 3;


	// Current Fragment Widgets Declaration
	private TextView stepNumberText = null;
	private TextView titleText = null;
	private TextView mainTitleText = null;
	private EditText searchEdit = null;
	private ListView schoolListView = null;

	private Button doLaterButton = null;
	private Button continueButton = null;

	private SchoolAdapter schoolAdapter = null;



	private int screenHeight;
	private KeyboardLayoutListener keyboardListener;
	private CustomProgressBar goalProgressBar;

	/**
	 * Backing list shared with the adapter. parseSchoolsResponse rebuilds it on page 1 and appends
	 * to it on later pages, and onResponse hands it to the adapter again.
	 */
	private ArrayList<SchoolInfo> schools = new ArrayList<SchoolInfo>();

	private ProgressBar footerProgressBar = null;
	private View footerView = null;

	/**
	 * Next page to request. It is reset to 1 for each new search and incremented only after a
	 * successful schools reply has been applied, so a page that failed is requested again on the
	 * next scroll.
	 */
	private int pageNumber = 1;

	/**
	 * Blocks onScroll from starting another page request while one is in flight. It is cleared
	 * when the schools reply arrives, successful or not.
	 */
	private boolean isLoading = false;

	/**
	 * Set when a page comes back empty or with a status other than 1, which stops onScroll from
	 * asking for further pages. It is cleared only when page 1 is parsed.
	 */
	private boolean noMoreSchools = false;

	private LinearLayout descriptionLayout = null;
	private RelativeLayout titleLayout = null;
	private String searchText;
	/**
	 * Id of the school the user has chosen, or -1 for none. findSelectedSchool seeds it from
	 * userSchools, the adapter callback resets it, and Continue sets it from the adapter's saved
	 * entry.
	 */
	private int selectedSchoolId = -1;
	int currentIndex = 0;

	/**
	 * The school stored as in college when the views were built, or null. It is pinned at the top
	 * of page 1 and compared with the new choice on Continue.
	 */
	SchoolInfo currentSchool;
	/**
	 * Response processor for schools related requests
	 */
	private ResponseProcessor responseListener = new ResponseProcessor() {

		@Override
		public NetworkResponse processResponse(NetworkResponse response) {
			// Each branch parses only replies the transport already marked successful. An unknown
			// request code yields null, which onResponse treats as a failure.
			NetworkResponse result = response;
			if(response.getRequestCode() == schoolsRequestType) { 
				if(response.isSuccess())
					result = parseSchoolsResponse(response);
			} else if(response.getRequestCode() == setSchoolRequestType) {
				if(response.isSuccess())
					result = parseSetSchoolResponse(response);
			} else if(response.getRequestCode() == removeSchoolRequestType) {
				if(response.isSuccess())
					result = parseRemoveSchoolResponse(response);
			} else {
				result = null;
			}
			return result;
		}

		@Override
		public void onResponse(NetworkResponse result) {
			if(result != null && result.isSuccess()){
				if(result.getRequestCode() == schoolsRequestType) {

					if(schools != null && schoolAdapter != null) {
						schoolAdapter.setSchools(schools);
						schoolAdapter.notifyDataSetChanged();
						isLoading = false;
						setFooterVisibility(View.GONE);
						// The footer is detached after every successful page and is re-added by
						// ensureFooterView when onScroll requests the next one.
						removeFooterView();
						// Advanced only here, so page N+1 is requested only after page N has been
						// merged into the list.
						pageNumber++;
					}
					CommonUtils.dismissProgressDialog();
				} else if(result.getRequestCode() == setSchoolRequestType) {
					CommonUtils.dismissProgressDialog();

				} else if(result.getRequestCode() == removeSchoolRequestType) {
					CommonUtils.dismissProgressDialog();
				}
			} else {
				// Any failure, including a null result, clears isLoading so that scrolling can
				// retry. The display message, or null, is passed to showErrorOrLogout.
				isLoading = false;
				if(footerProgressBar != null)
					setFooterVisibility(View.GONE);
				CommonUtils.dismissProgressDialog();
				CommonUtils.showErrorOrLogout(result == null ? null : result.getDispMessage(), getActivity());
			}
		}

		/**
		 * Parses the schools response
		 * @param response
		 * @return
		 */
		private NetworkResponse parseSchoolsResponse(NetworkResponse response) {
			// Runs in processResponse, before onResponse, and changes the shared schools list
			// directly. The adapter is refreshed later, in onResponse.
			if(response != null && response.getResultString() != null) {
				try {

					JSONObject getSchoolsResult = new JSONObject(response.getResultString()).
							getJSONObject("GetAllSchoolsResult");
					JSONObject resultStatus = getSchoolsResult.getJSONObject("resultStatus");
					// A status other than 1 is treated as the end of the list rather than as an
					// error, and the response is still reported as successful.
					if(resultStatus.optInt("Status") == 1) {


						JSONArray schoolsArray = getSchoolsResult.getJSONArray("getSchoolResult");

						/**
						 * Clears the previously loaded schools.
						 */
						if(pageNumber == 1) {
							schools.clear();
							/*
							 * After clearing the list, adds the currently selected school at the top
							 */
							if(currentSchool != null)  {
								currentSchool.setSaved(true);
								schools.add(currentSchool);
							}
							// A new first page means a new search, so paging may continue again.
							noMoreSchools = false;
						}

						if(schoolsArray != null && schoolsArray.length() > 0) {

							for(int i = 0; i < schoolsArray.length(); i++) {
								SchoolInfo school = SchoolInfo.fromJson(schoolsArray.getJSONObject(i));

								/*
								 *Marks the saved school if it is present in the loaded list.
								 *It is already at the first position, so it is not added again to avoid duplication.
								 */
								if(currentSchool != null && currentSchool.getSchoolId() == school.getSchoolId()) {
									school.setSaved(true);
								}

								// Example: with current school id 7 pinned first, a page holding
								// ids 5, 7 and 9 adds only 5 and 9, and it skips any entry equal
								// by SchoolInfo.equals to one already listed. Without a current
								// school, every entry is appended in order.
								if(currentSchool != null)  {
									if(currentSchool.getSchoolId() != school.getSchoolId()) {
										if(!schools.contains(school)) {
											schools.add(school);
										}
									}
								}
								else  {
									schools.add(school);
								}

							}
						} else {
							noMoreSchools = true;
						}
					} else {
						noMoreSchools = true;
					}

					// Reached for both the loaded and the exhausted case, so onResponse refreshes
					// the adapter and advances pageNumber either way.
					response.setSuccess(true);

				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON or a missing key turns the reply into a failure that carries
					// this display message.
					response.setDispMessage("Json Exception");
					response.setSuccess(false);
				}
			} else {
				// With no body, a fresh response marked failed is returned, so onResponse takes
				// its error path.
				response = new NetworkResponse();
				response.setSuccess(false);
			}
			return response;
		}

		/**
		 * Parses the set school response
		 * @param response
		 * @return
		 */
		private NetworkResponse parseSetSchoolResponse(NetworkResponse response) {
			if(response != null && response.getResultString() != null) {
				try {
					JSONObject setSchoolResult = new JSONObject(response.getResultString()).
							getJSONObject("SetUserSchoolResult");
					JSONObject resultStatus = setSchoolResult.getJSONObject("resultStatus");
					// Status 1 means success. Otherwise the server's StatusMessage becomes the
					// display message that onResponse shows.
					if(resultStatus.optInt("Status") == 1) {
						response.setSuccess(true);
					} else {
						response.setDispMessage(resultStatus.optString("StatusMessage"));
						response.setSuccess(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					response.setDispMessage("Json Exception");
					response.setSuccess(false);
				}
			} else {
				response = new NetworkResponse();
				response.setSuccess(false);
			}
			return response;
		}


		/**
		 * Parses the remove school response
		 * @param response
		 * @return
		 */
		private NetworkResponse parseRemoveSchoolResponse(NetworkResponse response) {
			// Same shape as the set-school parser, but it reads the RemoveSchoolResult key.
			if(response != null && response.getResultString() != null) {
				try {
					JSONObject removeSchoolResult = new JSONObject(response.getResultString()).
							getJSONObject("RemoveSchoolResult");
					JSONObject resultStatus = removeSchoolResult.getJSONObject("resultStatus");
					if(resultStatus.optInt("Status") == 1) {
						response.setSuccess(true);
					} else {
						response.setDispMessage(resultStatus.optString("StatusMessage"));
						response.setSuccess(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					response.setDispMessage("Json Exception");
					response.setSuccess(false);
				}
			} else {
				response = new NetworkResponse();
				response.setSuccess(false);
			}
			return response;
		}
	};

	/**
	 * Animates the goal progress bar
	 * @param progress
	 */
	private void animateProgressBar(final int progress) {
		// Posting defers the animation to a later turn of the message queue, after initViews has
		// assigned goalProgressBar and returned.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				goalProgressBar.animateProgress(progress);
			}
		});
	}

	/**
	 * Sets the footer visibility
	 * @param visibility
	 */
	private void setFooterVisibility(int visibility) {
		footerProgressBar.setVisibility(visibility);
	}

	/**
	 * Prepares set user school json and makes save new school request 
	 * @param schoolId
	 */
	private void saveSelectedSchool(int schoolId) {
		// The shared dialog is shown here because the task's own progress is turned off.
		// onResponse dismisses it for the set-school code on success or failure.
		CommonUtils.showProgressDialog(getActivity());
		ApiTask task = new ApiTask(getActivity());
		task.setResponseProcessor(responseListener);
		task.setShowProgress(false);
		ApiRequests apiRequest = new ApiRequests();
		task.setRequestBody(apiRequest.getSelectSchoolParams(schoolId, true).toString());
		task.execute(new String[]{apiRequest.getServiceUrl() + apiRequest.getSetUserSchoolUrl(), 
				String.valueOf(setSchoolRequestType)});
	}

	/**
	 * Initializes views and performs view related actions
	 */
	private void initViews() {
		// Every lookup goes through getView(), so this must run after onCreateView. It is called
		// from onActivityCreated.
		stepNumberText = (TextView) getView().findViewById(R.id.txtNumber);

		// Called first so that selectedSchoolId and currentSchool reflect userSchools before the
		// list is bound.
		currentSchool = findSelectedSchool();
		TextView number = (TextView) getView().findViewById(R.id.txtNumber);
		number.setText("2");
		titleText = (TextView) getView().findViewById(R.id.txtTitle);
		titleText.setText("In College");
		mainTitleText = (TextView) getView().findViewById(R.id.txtMainTitle);
		mainTitleText.setText("What school do you attend?");
		searchEdit = (EditText) getView().findViewById(R.id.edtSearch);
		schoolListView = (ListView) getView().findViewById(R.id.listCollage);
		doLaterButton = (Button) getView().findViewById(R.id.btnDoLater);
		doLaterButton.setOnClickListener(this);
		continueButton = (Button) getView().findViewById(R.id.btnContinue);
		continueButton.setOnClickListener(this);

		titleLayout = (RelativeLayout) getView().findViewById(R.id.relTitle);


		descriptionLayout = (LinearLayout) getView().findViewById(R.id.linDescription);


		schoolListView = (ListView) getView().findViewById(R.id.listCollage);
		footerView = getActivity().getLayoutInflater().inflate(R.layout.progress_bar_footer, null);
		footerProgressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);

		schoolListView.setOnScrollListener(this);
		// The footer is added before setAdapter, which older ListView versions require.
		schoolListView.addFooterView(footerView);

		// The adapter is given the same list that the response parser fills.
		schoolAdapter = new SchoolAdapter(getActivity(), schools);
		schoolListView.setAdapter(schoolAdapter);

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean flag = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchText = searchEdit.getText().toString().trim();
					CommonUtils.hideKeyboard(getActivity(), v);
					CommonUtils.showProgressDialog(getActivity());

					// A search restarts paging from page 1, so the parser clears the list and pins
					// the current school again. isLoading keeps onScroll from firing a second
					// request meanwhile.
					pageNumber = 1;
					isLoading = true;
					loadSchools();
					flag = true;
				}
				// Only the search action is consumed, and other editor actions fall through to
				// default handling.
				return flag;
			}
		});

		rootView = getView().findViewById(R.id.relRoot);
		screenHeight = CommonUtils.getDisplayMetrics(getActivity()).heightPixels;
		setupKeyboardListener();


		goalProgressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);

		animateProgressBar(20);

		// When the adapter fires this callback, the chosen id is cleared, and Continue then reads
		// it again from whichever entry is marked saved.
		schoolAdapter.setListener(new SimpleCallback() {

			@Override
			public void onTriggered() {
				selectedSchoolId = -1;
			}
		});
	}

	/**
	 * Makes remove school request
	 * @param schoolId
	 */
	private void removeSchool(int schoolId) {
		// No dialog is shown for this request. Its successful reply only dismisses the dialog that
		// saveSelectedSchool may have opened.
		ApiTask task = new ApiTask(getActivity());
		task.setResponseProcessor(responseListener);
		task.setShowProgress(false);
		ApiRequests apiRequests = new ApiRequests();
		task.setRequestBody(apiRequests.getSchoolParams(schoolId).toString());
		task.execute(new String[]{apiRequests.getServiceUrl() + apiRequests.getRemoveSchoolUrl(), 
				String.valueOf(removeSchoolRequestType)});
	}





	/**
	 * Gets all schools using search schools API or search schools API for a given search text
	 */
	private void loadSchools() {
		// Uses pageNumber and searchText as they stand, so callers set them first. searchText
		// stays null until the first search.
		ApiTask task = new ApiTask(getActivity());
		task.setResponseProcessor(responseListener);
		task.setShowProgress(false);
		ApiRequests apiRequests = new ApiRequests();
		task.setRequestBody(apiRequests.getSearchSchoolParams(pageNumber, searchText, -1, false).toString());
		task.execute(new String[]{apiRequests.getServiceUrl() + apiRequests.getAllSchoolsUrl(), 
				String.valueOf(schoolsRequestType)});
	}

	/**
	 * True only when userSchools holds an entry with this id that is also flagged as in college.
	 * Continue uses it to skip saving a school that is already stored.
	 */
	private boolean isSchoolSelectedById(int schoolId) {
		boolean flag = false;
		for(SchoolInfo info : YesUApp.userSchools) {
			if(info.getSchoolId() == schoolId) {
				if(info.isInCollege()) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}



	/**
	 * Scans all of userSchools and keeps the last entry flagged as in college, also copying its id
	 * into selectedSchoolId. When none is flagged, it returns null and leaves the id unchanged.
	 */
	private SchoolInfo findSelectedSchool() {
		SchoolInfo info = null;
		for(SchoolInfo schoolInfo : YesUApp.userSchools) {
			if(schoolInfo.isInCollege()) {
				info = schoolInfo;
				selectedSchoolId = schoolInfo.getSchoolId();
			}
		}
		return info;
	}







	/**
	 * Removes the footer view from list view footer.
	 */

	protected void removeFooterView() {
		schoolListView.removeFooterView(footerView);
	}

	/**
	 * Ensures if the footer is removed from list view then adds it.
	 */
	protected void ensureFooterView() {
		// Adds the footer only when none is attached, so repeated scroll loads never stack
		// footers.
		if (schoolListView.getFooterViewsCount() == 0)
			schoolListView.addFooterView(footerView);
	}

	/**
	 * Sets up the keyboard listener to handle the keyboard show/hide actions
	 */
	@SuppressLint("NewApi")
	public void setupKeyboardListener() {
		// A fresh listener is created on each call. It is registered only when rootView has been
		// found, and onDestroyView removes it.
		keyboardListener = null;
		keyboardListener = new KeyboardLayoutListener();
		try {
			if (rootView != null) {
				ViewTreeObserver vto = rootView.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(keyboardListener);
			}
		} catch (IllegalStateException ex) {
			CommonUtils.logError("TAG","New keyboard open/close exception@"+ex.getMessage());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_school_you_attend, null);
	}

	@Override
	public void onDestroyView() {
		// Unregisters the layout listener so that it does not outlive the views it touches.
		if (rootView != null && keyboardListener != null)
			rootView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(21512);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();

	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		// The first load starts here, before the views exist. The progress dialog is dismissed in
		// onResponse.
		currentIndex = ((MissionsFragmentActivity) getActivity()).getCurrentIndex();
		CommonUtils.showProgressDialog(getActivity());
		/*
		 * Loads all schools for first time
		 */
		loadSchools();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnDoLater:
			CommonUtils.addCalendarEvent(getActivity(), "What school do you attend?");
			break;
		case R.id.btnContinue:
			SchoolInfo selectedInfo = null;
			// The first entry marked saved in the adapter wins. If none is saved, selectedSchoolId
			// keeps its previous value.
			for(SchoolInfo info : schoolAdapter.getSchools()) {
				if(info.isSaved()) {
					selectedInfo = info;
					selectedSchoolId = info.getSchoolId();
					CommonUtils.logError("selectedSchoolId", ""+selectedSchoolId);
					break;
				}
			}
			// When the chosen school differs from the stored one, the old school is removed on the
			// server and from userSchools before the new one is saved.
			if(currentSchool != null && selectedSchoolId != -1 && currentSchool.getSchoolId() != selectedSchoolId) {
				removeSchool(currentSchool.getSchoolId());
				YesUApp.userSchools.remove(currentSchool);
			}
			// Example: with current school 7 and saved entry 9, school 7 is removed, and 9 is not
			// yet in userSchools, so it is saved, flagged and added before the next screen opens.
			// Choosing 7 again sends no request and just navigates.
			if(!isSchoolSelectedById(selectedSchoolId)) {
				if(selectedSchoolId != -1) {
					saveSelectedSchool(selectedSchoolId);
					
					if(selectedInfo != null) {
						// userSchools is updated immediately, without waiting for the save
						// response.
						selectedInfo.setInCollege(true);
						YesUApp.userSchools.add(selectedInfo);
					}
					((MissionsFragmentActivity) getActivity()).showFragment(new FragmentYourChoicesOfCollege(),
							true,
							String.valueOf(215117));
				} else {
					// Reached only when no school is chosen, either before the first selection or
					// after the adapter callback cleared it.
					Toast.makeText(getActivity(), "Oops! You have to choose a school do you attend before completing the step.",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				((MissionsFragmentActivity) getActivity()).showFragment(new FragmentYourChoicesOfCollege(),
						true,
						String.valueOf(215117));
			}
			break;
		}
	}

	/**
	 * Treats the keyboard as open when the gap below the visible window frame exceeds 20% of the
	 * root view height. For example, on a 2000 px root a 700 px gap is more than 400, so the title
	 * and description are hidden.
	 */
	private class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		@Override
		public void onGlobalLayout() {
			if (rootView != null) {
				Rect rect = new Rect();
				rootView.getWindowVisibleDisplayFrame(rect);
				int rootBottom=rootView.getRootView().getHeight();
				int keypadHeight = rootBottom-rect.bottom;
				CommonUtils.logError("TAG", "keypadHeight = " + keypadHeight+"=="+rootBottom);

				if (keypadHeight > rootBottom*0.2) {
					CommonUtils.logError("Tag", "keyboard is opened");
					titleLayout.setVisibility(View.GONE);
					descriptionLayout.setVisibility(View.GONE);
				} else{
					CommonUtils.logError("Tag", "keyboard is closed");
					titleLayout.setVisibility(View.VISIBLE);
					descriptionLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}


	/**
	 * On scroll listener call back method on list view.
	 * Loads the schools in incremental way
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row, which counts the footer, is visible. It needs an idle loader,
		// more pages available and a non-empty list, so the first page must come from onAttach or
		// a search.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount
				&& totalItemCount != 0 && !isLoading && !noMoreSchools && 
				schools.size() != 0) {
			isLoading = true;
			setFooterVisibility(View.VISIBLE);
			ensureFooterView();
			loadSchools();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
