/*
 * onAttach requests the first page before any view exists. bindViews later wires up the list, the
 * footer spinner, the search box and the keyboard listener. Both kinds of request share one
 * ResponseProcessor: processResponse parses by request code, and onResponse then updates the
 * screen. The paging state in pageNumber, loadingMore, reachedEnd and searchText is shared by the
 * scroll handler, the search action and the response handler. A successful save adds the school to
 * the app-wide list and asks the host HomeFragmentActivity to navigate back.
 */
package com.app.yesu.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.model.SchoolInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through school search results and hides schools already in YesUApp.userSchools. The add
 * button submits the first school the adapter marks as saved.
 */
public class FragmentAddSchools extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	private View rootView;
	private TextView titleView;
	private TextView descriptionView;
	private int screenHeight;
	private KeyboardVisibilityListener keyboardListener;

	/**
	 * Each request sends its code, and the response carries it back, so a search can be told apart
	 * from a save. The two codes must differ.
	 */
	private int searchRequestCode = 1;
	private int addSchoolRequestCode = 2;
	private EditText searchBox = null;
	private ListView schoolList = null;
	private Button addButton = null;
	private SchoolAdapter schoolAdapter = null;
	private ArrayList<SchoolInfo> schools = new ArrayList<SchoolInfo>();
	private ProgressBar progressBar = null;
	private View footerView = null;
	/**
	 * The next page to request. A new search resets it to 1, and each successful search response
	 * increments it.
	 */
	private int pageNumber = 1;
	/**
	 * loadingMore blocks further scroll-triggered loads while a request is in flight. reachedEnd
	 * stops paging once a page comes back empty or with a Status other than 1.
	 */
	private boolean loadingMore     = false;
	private boolean reachedEnd      = false;
	private String  searchText      = "";

	/**
	 * Returns the app-wide list itself, so adding to it changes YesUApp.userSchools.
	 */
	public ArrayList<SchoolInfo> getSelectedSchools() {
		return YesUApp.userSchools;
	}

	public void updateSchools(ArrayList<SchoolInfo> updatedSchools) {
	}

	private ResponseProcessor responseListener = new ResponseProcessor() {

		private NetworkResponse parseSchools(NetworkResponse response) {

			if (response != null && response.getResultString() != null) {

				try {
					JSONObject responseObj = new JSONObject(response.getResultString());

					JSONObject jObject = responseObj
							.getJSONObject("GetAllSchoolsResult");
					boolean isSuccess = jObject.getJSONObject("resultStatus")
							.optInt("Status") == 1 ? true : false;
					if (isSuccess) {
						JSONArray jArray = jObject.getJSONArray("getSchoolResult");

						// Page 1 means the first load or a new search. Earlier results are dropped
						// and paging is allowed to resume.
						if (pageNumber == 1) {
							schools.clear();
							reachedEnd = false;
						}

						// An empty page ends paging. Example: if page 3 returns no rows,
						// reachedEnd becomes true and onScroll no longer requests page 4.
						if (jArray != null && jArray.length() > 0) {

							for (int i = 0; i < jArray.length(); i++) {

								JSONObject jsonObj = jArray.getJSONObject(i);
								SchoolInfo schoolInfo = SchoolInfo.fromJson(jsonObj);
								int schoolId = jsonObj.optInt("SchoolID");
								boolean isSchoolAlreadySelected = false;

								// Schools whose SchoolID is already in userSchools are
								// skipped. Duplicates across pages are skipped as far as
								// SchoolInfo equality detects them.
								if (YesUApp.userSchools != null && YesUApp.userSchools.size() > 0) {
									for (int j = 0; j < YesUApp.userSchools.size(); j++) {
										// The loop keeps scanning after a match; the flag only
										// needs to end up true.
										if (schoolId == YesUApp.userSchools.get(j).getSchoolId())
											isSchoolAlreadySelected = true;
									}
									if (!isSchoolAlreadySelected && !schools.contains(schoolInfo)) {
										schools.add(schoolInfo);
									}
								}
								else if (!schools.contains(schoolInfo)) {
									schools.add(schoolInfo);
								}
							}
						} else {
							reachedEnd = true;
						}
					} else
						reachedEnd = true;

					// Success is set even when Status is not 1. onResponse therefore still
					// advances pageNumber and clears the footer.
					response.setSuccess(true);

				} catch (JSONException exp) {
					exp.printStackTrace();
					response.setDispMessage("Json Exception");
					response.setSuccess(false);
				}
			} else {
				// With no body to parse, a fresh response marked as failed replaces the given one.
				response = new NetworkResponse();
				response.setSuccess(false);
			}

			return response;
		}

		private NetworkResponse parseSetSchoolResponse(NetworkResponse response) {

			if (response != null && response.getResultString() != null) {

				try {
					JSONObject responseObj = new JSONObject(response.getResultString());
					JSONObject jObject = responseObj.getJSONObject("SetUserSchoolResult");
					JSONObject resultStatusObj = jObject.getJSONObject("resultStatus");
					boolean isSuccess = resultStatusObj.optInt("Status") == 1 ? true : false;

					if (isSuccess) {
						// Only the first saved school is added to userSchools, and only after
						// the server reports Status 1. This matches the school onClick submits.
						for (SchoolInfo school : schoolAdapter.getSchools()) {
							if (school.isSaved()) {
								getSelectedSchools().add(school);
								break;
							}
						}
						response.setSuccess(true);
					} else {
						// The server's StatusMessage becomes the text that the failure branch of
						// onResponse shows.
						response.setDispMessage(resultStatusObj.optString("StatusMessage"));
						response.setSuccess(false);
					}

				} catch (JSONException exp) {
					exp.printStackTrace();
					response.setDispMessage("Json Exception");
					response.setSuccess(false);
				}
			} else {
				response = new NetworkResponse();
				response.setSuccess(false);
			}

			return response;

		}

		@Override
		public NetworkResponse processResponse(NetworkResponse response) {

			// Only responses the task already marked successful are parsed. Failed responses with
			// a known code are returned unchanged, and an unknown code yields null.
			if (response.getRequestCode() == searchRequestCode) {
				if (response.isSuccess())
					return parseSchools(response);
			} else if (response.getRequestCode() == addSchoolRequestCode) {
				if (response.isSuccess())
					return parseSetSchoolResponse(response);
			} else {
				return null;
			}
			return response;
		}

		@Override
		public void onResponse(NetworkResponse response) {

			if (response != null && response.isSuccess()) {
				if (response.getRequestCode() == searchRequestCode) {
					if (schools != null) {

						if (schoolAdapter != null) {

							schoolAdapter.setSchools(schools);
							schoolAdapter.notifyDataSetChanged();

							loadingMore = false;
							setFooterVisibility(View.GONE);
							removeLoadingFooter();
							pageNumber ++;
							CommonUtils.dismissProgressDialog();
							// Fetches the next page at once when filtering left nothing to show.
							// Example: if every school on page 1 is already in userSchools,
							// schools stays empty, pageNumber is now 2, and page 2 is requested.
							// This repeats until a page adds a school or reachedEnd is set. It is
							// skipped while a search term is active.
							if (schools.size() == 0 && searchText.trim().length() == 0 && !reachedEnd) {
								CommonUtils.showProgressDialog(getActivity());
								loadSchools();
							}
						} else {
							CommonUtils.dismissProgressDialog();
						}
					} else {
						CommonUtils.dismissProgressDialog();
					}
				} else {
					// After a successful save, the screen closes itself through the host activity.
					if(response.getRequestCode() == addSchoolRequestCode) {
						CommonUtils.dismissProgressDialog();
						((HomeFragmentActivity) getActivity()).navigateBack();
					}
				}
			} else {
				CommonUtils. dismissProgressDialog();
				loadingMore = false;
				// progressBar is bound only in bindViews, so a failure that arrives before the
				// view exists skips the footer.
				if (progressBar != null)
					setFooterVisibility(View.GONE);
				// A null response passes a null message.
				CommonUtils.showErrorOrLogout(response == null ? null : response.getDispMessage(), getActivity());
			}
		}

	};


	/**
	 * Assumes bindViews has run, since progressBar is null before that.
	 */
	private void setFooterVisibility(int visibilty) {
		progressBar.setVisibility(visibilty);
	}

	/**
	 * The dialog shown here is dismissed in onResponse. The task's own progress is turned off so
	 * only one indicator appears.
	 */
	private void submitSchool(int schoolId) {

		CommonUtils.showProgressDialog(getActivity());

		ApiTask task = new ApiTask(getActivity());
		task.setResponseProcessor(responseListener);
		task.setShowProgress(false);

		ApiRequests apiRequests = new ApiRequests();
		JSONObject params = apiRequests.getSelectSchoolParams(schoolId, false);
		task.setRequestBody(params.toString());
		String urlString = apiRequests.getServiceUrl() + apiRequests.getSetUserSchoolUrl();
		task.execute(new String[] { urlString, String.valueOf(addSchoolRequestCode) });
	}

	/**
	 * Requests page pageNumber for the current searchText. The result goes through parseSchools
	 * and then onResponse, which advances pageNumber. Callers show any progress dialog themselves,
	 * because the task's own indicator is off.
	 */
	private void loadSchools() {

		ApiTask task = new ApiTask(getActivity());
		task.setResponseProcessor(responseListener);
		task.setShowProgress(false);

		ApiRequests apiRequests = new ApiRequests();
		JSONObject params = apiRequests.getSearchSchoolParams(pageNumber, searchText, -1, false);
		task.setRequestBody(params.toString());

		String urlString = apiRequests.getServiceUrl() + apiRequests.getAllSchoolsUrl();
		task.execute(new String[] { urlString, String.valueOf(searchRequestCode) });
	}

	private void bindViews() {

		searchBox = (EditText) getView().findViewById(R.id.edtSearch);
		addButton = (Button) getView().findViewById(R.id.btnAdd);
		addButton.setOnClickListener(this);
		rootView = getView().findViewById(R.id.relRoot);
		screenHeight = CommonUtils.getDisplayMetrics(getActivity()).heightPixels;

		// Must come after the rootView lookup, because setupKeyboardListener does nothing while
		// rootView is null.
		setupKeyboardListener();

		titleView = (TextView) getView().findViewById(R.id.txtMainTitle);
		descriptionView = (TextView) getView().findViewById(R.id.txtDescription);

		schoolList = (ListView) getView().findViewById(R.id.listSchool);

		// The footer is inflated once and reused; addLoadingFooter and removeLoadingFooter move
		// this same view in and out of the list.
		footerView = getActivity().getLayoutInflater()
				.inflate(R.layout.progress_bar_footer, null);

		progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);

		schoolList.setOnItemClickListener(this);
		schoolList.setOnScrollListener(this);

		// The footer is added before setAdapter, the order that older ListView versions require
		// for footers.
		schoolList.addFooterView(footerView);
		schoolAdapter = new SchoolAdapter(getActivity(), schools);
		schoolList.setAdapter(schoolAdapter);

		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});


		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Only the search key starts a query. Other editor actions return false, so
				// default handling continues.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					// A new search starts again from page 1, and parseSchools clears the old
					// results when that page arrives. loadingMore is set so scrolling cannot fire
					// a parallel page request before this one returns.
					searchText = searchBox.getText().toString().trim();
					CommonUtils.hideKeyboard(getActivity(), v);
					CommonUtils.showProgressDialog(getActivity());
					pageNumber = 1;
					loadingMore = true;
					loadSchools();
					return true;
				}

				return false;
			}
		});
	}

	protected void removeLoadingFooter() {
		schoolList.removeFooterView(footerView);
	}

	protected void addLoadingFooter() {
		// Guards against adding the footer twice. The list has no other footer, so a count of zero
		// means it was removed.
		if (schoolList.getFooterViewsCount() == 0) {
			schoolList.addFooterView(footerView);
		}
	}

	@SuppressLint("NewApi")
	public void setupKeyboardListener() {

		keyboardListener =  null;

		keyboardListener = new KeyboardVisibilityListener();

		// ViewTreeObserver throws IllegalStateException once it is no longer alive. That case is
		// logged, and the listener is not attached.
		try {
			if(rootView != null)
				rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
		} catch (IllegalStateException e) {
			CommonUtils.logError("TAG", "New keyboard open/close exception@"+e.getMessage());
		}
	}

	private class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

		@Override
		public void onGlobalLayout() {

			if(rootView != null) {
				Rect r = new Rect();
				rootView.getWindowVisibleDisplayFrame(r);

				// This local hides the field and measures the root view, so keypadHeight is the
				// part of the window below the visible frame.
				int screenHeight = rootView.getRootView().getHeight();
				// r.bottom is the position above soft keypad or device button.
				// if keypad is shown, the r.bottom is smaller than that before.
				int keypadHeight = screenHeight - r.bottom;
				CommonUtils.logError("TAG", "keypadHeight = " + keypadHeight + "=="+screenHeight);

				// Example: a 2000 px root with r.bottom at 1500 gives 500, which is above 400
				// (20%), so the title and description hide. A small gap left by the system bars
				// stays under the threshold.
				if (keypadHeight > screenHeight * 0.20) {
					// keyboard is opened
					CommonUtils.logError("Tag", "keyboard is opened");

					titleView.setVisibility(View.GONE);
					descriptionView.setVisibility(View.GONE);

				}
				else {
					// keyboard is closed
					CommonUtils.logError("Tag", "keyboard is closed");

					titleView.setVisibility(View.VISIBLE);
					descriptionView.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// progressBar is already set only when this instance had a view before. A visible spinner
		// with no schools is then hidden before bindViews binds the new views.
		if(schools.size() == 0 && progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
			setFooterVisibility(View.GONE);
			removeLoadingFooter();
		}

		bindViews();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The first page is requested at attach time, before any view exists; the null-adapter
		// branch in onResponse handles a reply that comes back early.
		CommonUtils.showProgressDialog(getActivity());
		loadSchools();
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

			case R.id.btnAdd:

				// -1 means that no school in the adapter is saved.
				int selectedSchoolId = -1;
				for (SchoolInfo school : schoolAdapter.getSchools()) {
					if(school.isSaved()) {
						selectedSchoolId = school.getSchoolId();
						CommonUtils.logError("selectedSchoolId", "" + selectedSchoolId);
						break;
					}
				}
				if (selectedSchoolId != -1) {
					submitSchool(selectedSchoolId);

				} else {
					Toast.makeText(getActivity(), "Please select school", Toast.LENGTH_SHORT).show();
				}

				break;

		}
	}

	@Override
	public View onCreateView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
		return arg0.inflate(R.layout.fragment_add_school, null);

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	                     int visibleItemCount, int totalItemCount) {

		// The bottom is reached when the last visible position equals the total count, which
		// includes the footer. Example: first 10, visible 6 and total 16 give 16 == 16, so page
		// pageNumber is requested.
		int lastItem = firstVisibleItem + visibleItemCount;
		if (lastItem == totalItemCount && totalItemCount != 0) {
			// The size check keeps scrolling from paging an empty list; the auto-fetch in
			// onResponse handles that case instead.
			if (!loadingMore && !reachedEnd && schools.size() != 0){
				loadingMore = true;
				setFooterVisibility(View.VISIBLE);
				addLoadingFooter();
				loadSchools();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroyView() {
		// Removes the listener so it stops firing on this view tree once the view is gone;
		// setupKeyboardListener attaches a new one for the next view.
		if (rootView != null && keyboardListener != null)
			rootView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
		super.onDestroyView();
	}

	/**
	 * Needs a HomeFragmentActivity host, because the casts below throw ClassCastException
	 * otherwise.
	 */
	@Override
	public void onStart() {
		super.onStart();

		((HomeFragmentActivity) getActivity()).setCurrentScreen(113);
		((HomeFragmentActivity) getActivity()).updateToolbar();
	}
}
