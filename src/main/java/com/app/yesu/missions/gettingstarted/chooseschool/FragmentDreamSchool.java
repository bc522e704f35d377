/*
 * Lets the user search a server-side school list page by page, mark one school as their dream
 * school, and move on to the next mission screen. onAttach requests page 1 right away, and
 * onActivityCreated then builds the list, adapter, search box and keyboard watcher. Every server
 * call goes through responseListener. Its parse methods fill the shared schools list and
 * endReached, and onResponse hands the list to the adapter and advances pageNumber. Scrolling to
 * the bottom fetches the next page, and a search action restarts at page 1. Continue compares the
 * adapter's saved school with the earlier choice in YesUApp.userSchools, then removes or sets
 * schools on the server and mirrors that change in userSchools.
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

public class FragmentDreamSchool extends Fragment implements
		View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Request codes let the single shared responseListener tell the three calls apart. Each is
	 * passed as a string to execute and read back through getRequestCode.
	 */
	private int getSchoolsRequest = 1;
	private int setSchoolRequest =  2;
	private int removeSchoolRequest =  3;
	
	private TextView headerTextView = null;
	private TextView titleTextView = null;
	private TextView mainTitleTextView = null;
	private TextView descriptionTextView = null;
	private EditText searchEditText = null;
	private ListView schoolListView = null;
	private Button doLaterButton = null;
	private Button continueButton = null;
	
	private SchoolAdapter schoolAdapter = null;
	/**
	 * The same list instance is given to the adapter and refilled by parseSchoolsResponse. Loading
	 * page 1 clears it, and later pages append to it.
	 */
	private ArrayList<SchoolInfo> schools = new ArrayList<SchoolInfo>();
	
	private ProgressBar footerProgressBar = null;
	private View footerView = null;

	/**
	 * This is the next page to request. It is reset to 1 on attach and on each search, and it is
	 * incremented only after a successful list response.
	 */
	private int pageNumber = 1;
	/**
	 * This flag blocks onScroll from starting a second page request while one is in flight. It is
	 * cleared when a response arrives, on success or failure.
	 */
	private boolean loadingMore = false;
	/**
	 * This is set when a page comes back empty or with a non-1 status, which stops onScroll
	 * paging. A page-1 parse clears it again.
	 */
	private boolean endReached = false;

	private View rootView ;
	private int screenHeight ;
	private LinearLayout descriptionLayout = null;
	private RelativeLayout titleLayout = null;
	private KeyboardLayoutListener keyboardListener ;
	private int currentSchoolId = -1;
	private String searchText = "";
	/**
	 * This holds the dream school already stored in userSchools, found in initViews. Page 1 pins
	 * it at the top of the list, and Continue compares the new choice against it.
	 */
	SchoolInfo selectedSchool;
	
	/** Animations Related */
	private CustomProgressBar goalProgressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_choose_your_school, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		missionStep = ((MissionsFragmentActivity)getActivity()).getCurrentIndex();
		// Loading starts before any view exists, so onResponse must cope with a null adapter. The
		// schools list filled meanwhile is picked up when initViews builds the adapter.
		CommonUtils.showProgressDialog(getActivity());
		pageNumber = 1;
		loadSchools();
	}
	
	@Override
	public void onStart() {
		// After the base call, the activity first receives this screen's id and is then asked to
		// update its header, in that order.
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(215114);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroyView() {
		// The listener is removed only while the observer is alive, because a dead
		// ViewTreeObserver throws IllegalStateException. Nulling rootView also makes a late
		// onGlobalLayout call do nothing.
		if (rootView != null && keyboardListener != null
				&& rootView.getViewTreeObserver().isAlive()) {
			rootView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
		}
		keyboardListener = null;
		rootView = null;
		super.onDestroyView();
	}

	private void initViews(){
		TextView txtNumber = (TextView)getView().findViewById(R.id.txtNumber);
		// The step number shown depends only on whether getSchoolStatus() returns 1.
		if(YesUApp.dataService.getSchoolStatus() == 1)
		txtNumber.setText("7");
		else
		txtNumber.setText("6");
		
		// findSelectedSchool also sets selectedSchoolId as a side effect when it finds a match.
		selectedSchool = findSelectedSchool();
		txtNumber = (TextView)getView().findViewById(R.id.txtNumber);
		titleTextView = (TextView)getView().findViewById(R.id.txtTitle);
		titleTextView.setText("Dream School");
		mainTitleTextView = (TextView)getView().findViewById(R.id.txtMainTitle);
		mainTitleTextView.setText("Choose 1 Dream School");
		descriptionTextView = (TextView)getView().findViewById(R.id.txtDescription);
		descriptionTextView.setText("Change your selection any time via your profile screen to see the differing costs of attendance at other dream schools.");
		searchEditText = (EditText)getView().findViewById(R.id.edtSearch);
		doLaterButton = (Button)getView().findViewById(R.id.btnDoLater);
		doLaterButton.setOnClickListener(this);
		continueButton = (Button)getView().findViewById(R.id.btnContinue);
		continueButton.setOnClickListener(this);
		
		titleLayout = (RelativeLayout)getView().findViewById(R.id.relTitle);
		descriptionLayout = (LinearLayout)getView().findViewById(R.id.linDescription);
		schoolListView = (ListView)getView().findViewById(R.id.listCollage);
		// The footer is added before setAdapter, which older ListView versions require for
		// footers.
		footerView= getActivity().getLayoutInflater().inflate(R.layout.progress_bar_footer, null);
		footerProgressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
		schoolListView.setOnScrollListener(this);
		schoolListView.addFooterView(footerView);
		
		schoolAdapter = new SchoolAdapter(getActivity(), schools);
		schoolListView.setAdapter(schoolAdapter);
		searchEditText.addTextChangedListener(new TextWatcher() {
			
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
		
		// A search runs only from the keyboard's editor action. Setting loadingMore here keeps
		// onScroll from starting a competing request, and returning true consumes the action.
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				searchText = searchEditText.getText().toString().trim();
				CommonUtils.hideKeyboard(getActivity(), v);
				CommonUtils.showProgressDialog(getActivity());
				pageNumber = 1;
				loadingMore = true;
				loadSchools();
				return true;
			}
		});
		
		rootView=getView().findViewById(R.id.relRoot);
		screenHeight=CommonUtils.getDisplayMetrics(getActivity()).heightPixels;
		registerKeyboardListener();
		
		goalProgressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
		
		// The call is posted to this thread's Handler, so the animation starts on a later
		// main-thread turn rather than during onActivityCreated.
		animateGoalProgress(72);
		// When the adapter fires this callback, selectedSchoolId is reset to -1. Continue then
		// relies only on an entry the adapter marks saved, and shows the toast if there is none.
		schoolAdapter.setListener(new SimpleCallback(){
			
			@Override
			public void onTriggered() {
				selectedSchoolId = -1;
			}
		});
	}

	/**
	 * True only when userSchools holds this id as a dream-school, not-in-college entry whose
	 * degree is "3" or "4", the same test findSelectedSchool uses.
	 */
	private boolean isSelectedSchool(int id){
		boolean isSelected = false;
		for(SchoolInfo schoolInfo:YesUApp.userSchools){
			if(schoolInfo.getCsHighDegree().equals("3")||schoolInfo.getCsHighDegree().equals("4"))
				if(schoolInfo.getSchoolId() == id && schoolInfo.isDreamSchool() && !schoolInfo.isInCollege()){
					isSelected = true;
					break;
				}
		}
		return isSelected;
	}
	
	private void animateGoalProgress(final int progress) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				goalProgressBar.animateProgress(progress);
			}
		});
	}
	
	/**
	 * The request uses pageNumber and searchText as they are at call time. Callers show the
	 * progress dialog themselves, because the task's own progress is turned off.
	 */
	private void loadSchools(){
		ApiTask loadSchoolsTask = new ApiTask(getActivity());
		loadSchoolsTask.setResponseProcessor(responseListener);
		loadSchoolsTask.setShowProgress(false);
		ApiRequests apiRequests = new ApiRequests();
		loadSchoolsTask.setRequestBody(apiRequests.getSearchSchoolParams(pageNumber,searchText,2,true).toString());
		loadSchoolsTask.execute(apiRequests.getServiceUrl() + apiRequests.getAllSchoolsUrl(),""+getSchoolsRequest);
	}
	
	/**
	 * Unlike removeSchool, this call shows the progress dialog itself, and its response dismisses
	 * it.
	 */
	private void setUserSchool(int schoolID){
		CommonUtils.showProgressDialog(getActivity());
		ApiTask setUserSchoolTask = new ApiTask(getActivity());
		setUserSchoolTask.setResponseProcessor(responseListener);
		setUserSchoolTask.setShowProgress(false);
		ApiRequests apiRequests = new ApiRequests();
		setUserSchoolTask.setRequestBody(apiRequests.getSelectDreamSchoolParams(schoolID, false).toString());
		setUserSchoolTask.execute(apiRequests.getServiceUrl() + apiRequests.getSetUserSchoolUrl(),""+setSchoolRequest);
	}
	
	/**
	 * This call opens no dialog, but its response still dismisses any dialog that is showing.
	 */
	private void removeSchool(int schoolID){
		ApiTask setUserSchoolTask = new ApiTask(getActivity());
		setUserSchoolTask.setResponseProcessor(responseListener);
		setUserSchoolTask.setShowProgress(false);
		ApiRequests apiRequests = new ApiRequests();
		setUserSchoolTask.setRequestBody(apiRequests.getSchoolParams(schoolID).toString());
		setUserSchoolTask.execute(apiRequests.getServiceUrl() + apiRequests.getRemoveSchoolUrl(),""+removeSchoolRequest);
	}
	
	/**
	 * processResponse parses the body and decides success, and onResponse then updates the
	 * UI. An unknown request code yields null.
	 */
	private ResponseProcessor responseListener = new ResponseProcessor() {

		@Override
		public NetworkResponse processResponse(NetworkResponse response) {
			// Only successful responses are parsed. A parser can still turn one into a failure
			// when its JSON or status check fails.
			if(response.getRequestCode() == getSchoolsRequest){
				if(response.isSuccess()){
					response = parseSchoolsResponse(response);
				}
			} else if (response.getRequestCode() == setSchoolRequest) {
				if(response.isSuccess()){
					response = parseSetUserSchoolResponse(response);
				}
			} else if (response.getRequestCode() == removeSchoolRequest) {
				if(response.isSuccess()){
					response = parseRemoveSchoolResponse(response);
				}
			} else {
				response = null;
			}
			return response;
		}

		@Override
		public void onResponse(NetworkResponse response) {
			if (response != null && response.isSuccess()) {
				
				// The success path for a list page refreshes the adapter and frees paging. Set and
				// remove responses only close the dialog.
				if(response.getRequestCode() == getSchoolsRequest){
					// The adapter is created only in initViews, so this guard covers a page-1
					// response that arrives before the views exist.
					if(schools != null && schoolAdapter != null){
						schoolAdapter.setSchools(schools);
						schoolAdapter.notifyDataSetChanged();
						loadingMore = false;
						setFooterVisibility(View.GONE);
						// The footer is removed after every page. addFooter puts it back only when
						// onScroll starts the next request.
						removeFooter();
						// Page 1 has just loaded, so this makes the next onScroll request page 2.
						pageNumber++;
					}
					CommonUtils.dismissProgressDialog();
				} else if(response.getRequestCode() == setSchoolRequest){
					CommonUtils.dismissProgressDialog();
				} else if(response.getRequestCode() == removeSchoolRequest){
					CommonUtils.dismissProgressDialog();
				}
			} else {
				// Clearing loadingMore lets a later scroll retry the same page. A null response
				// passes a null message to showErrorOrLogout.
				loadingMore = false;
				if (footerProgressBar != null)
					setFooterVisibility(View.GONE);
				CommonUtils.dismissProgressDialog();
				CommonUtils.showErrorOrLogout(response == null ? null : response.getDispMessage(), getActivity());
			}
		}
	};

	/**
	 * This returns the first userSchools entry that passes the same test as isSelectedSchool, and
	 * records its id. When nothing matches it returns null and leaves selectedSchoolId unchanged.
	 */
	private SchoolInfo findSelectedSchool() {
		for (SchoolInfo schoolInfo : YesUApp.userSchools) {

			if ((schoolInfo.getCsHighDegree().equals("3") || schoolInfo
					.getCsHighDegree().equals("4"))
					&& schoolInfo.isDreamSchool() && !schoolInfo.isInCollege()) {
				selectedSchoolId = schoolInfo.getSchoolId();
				return schoolInfo;
			}
		}
		return null;
	}
	
	private void setFooterVisibility(int visiblity) {
		footerProgressBar.setVisibility(visiblity);
	}

	protected void removeFooter() {
		schoolListView.removeFooterView(footerView);
	}
	
	/**
	 * Checking the footer count keeps the footer from being added twice when onScroll fires
	 * repeatedly.
	 */
	protected void addFooter() {
		if (schoolListView.getFooterViewsCount() == 0) {
			schoolListView.addFooterView(footerView);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// The bottom is reached when first plus visible equals total, and the total counts the
		// footer. For example, with first 10, visible 6 and total 16, a load starts. A total of 0,
		// or an empty schools list before page 1 arrives, never triggers paging.
		if((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount != 0){
			if(!loadingMore && !endReached && schools.size() != 0){
			loadingMore = true;
			
				setFooterVisibility(View.VISIBLE);
				addFooter();
				loadSchools();
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * A value of -1 means no school is chosen.
	 */
	int selectedSchoolId = -1;
	int missionStep = 0;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// The first adapter entry marked saved becomes the choice. If no entry is saved, the
		// earlier selectedSchoolId is kept.
		case R.id.btnContinue:
			SchoolInfo tempObj = null;
			
			for (SchoolInfo object : schoolAdapter.getSchools()) {
				if(object.isSaved()){
					tempObj = object;
					selectedSchoolId = object.getSchoolId();
					CommonUtils.logError("selectedSchoolId", selectedSchoolId+"");
					break;
				} 
			}
			
			// A different previous choice is removed on the server and from userSchools
			// before the new one is set.
			if(selectedSchool != null && selectedSchool.getSchoolId() != selectedSchoolId){
				removeSchool(selectedSchool.getSchoolId());
				YesUApp.userSchools.remove(selectedSchool);
			}
			// If the chosen id is already a dream school in userSchools, nothing is sent and
			// the screen just moves on.
			if(isSelectedSchool(selectedSchoolId)){
				((MissionsFragmentActivity)getActivity()).showFragment(new FragmentYourChoicesOfSchool(),true, String.valueOf(215115));
			} else if(selectedSchoolId != -1) {
				// The screen moves on right after sending the request, without waiting for the
				// response. userSchools is updated locally right away.
				setUserSchool(selectedSchoolId);
				if(tempObj != null){
					tempObj.setDreamSchool(true);
					YesUApp.userSchools.add(tempObj);
				}
				((MissionsFragmentActivity)getActivity()).showFragment(new FragmentYourChoicesOfSchool(),true, String.valueOf(215115));
			} else {
				Toast.makeText(getActivity(),"Oops! You have to choose a  dream school before completing the step.",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnDoLater:
			// The Do Later button only adds a calendar reminder and stays on this screen.
			CommonUtils.addCalendarEvent(getActivity(), "choose 1 Dream School");
			break;

		default:
			break;
		}
	}
	
	@SuppressLint("NewApi")
	public void registerKeyboardListener() {
		keyboardListener=null;
		keyboardListener=new KeyboardLayoutListener();
		
		try {
			if (rootView!=null) {
				rootView.getViewTreeObserver()
						.addOnGlobalLayoutListener(keyboardListener);
			}
		} catch (IllegalStateException e) {
			CommonUtils
					.logError("TAG", "New keyboard open/close exception@"+ e.getMessage());
		}

	}
	
	/**
	 * This treats the keyboard as open when the gap between the root view's height and the visible
	 * frame's bottom exceeds 20% of that height. For example, a root of 2000 with bottom 1200
	 * gives 800, which is over 400, so the title and description are hidden. With bottom 1900 the
	 * gap is 100, so both are shown.
	 */
	private class KeyboardLayoutListener implements
	ViewTreeObserver.OnGlobalLayoutListener {

		@Override
		public void onGlobalLayout() {
			if (rootView != null) {
				Rect r = new Rect();
				rootView.getWindowVisibleDisplayFrame(r);

				int rootHeight = rootView.getRootView().getHeight();
				int heightDiff = rootHeight
						- (r.bottom);
				CommonUtils.logError("TAG","keypadHeight = " + heightDiff
						+ "==" + rootHeight);

				if (heightDiff > rootHeight * 0.20) {
					CommonUtils.logError("Tag", "keyboard is opened");
					titleLayout.setVisibility(View.GONE);
					descriptionLayout.setVisibility(View.GONE);
				} else {
					CommonUtils.logError("Tag", "keyboard is closed");
					titleLayout.setVisibility(View.VISIBLE);
					descriptionLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	/**
	 * This expects GetAllSchoolsResult.resultStatus.Status, and only a Status of 1 reads
	 * getSchoolResult. Any other status still counts as success but sets endReached. A missing key
	 * throws JSONException, which turns the response into a failure with "Json Exception".
	 */
	private NetworkResponse parseSchoolsResponse(NetworkResponse response){
		
		if (null != response && null != response.getResultString()) {
			try {
				
				JSONObject rootResponseObj = new JSONObject(
						response.getResultString());
				JSONObject jObj = rootResponseObj
						.getJSONObject("GetAllSchoolsResult");
				
				JSONObject requestStatus = jObj.getJSONObject("resultStatus");
				int statusCode = requestStatus.optInt("Status");
				
				if(statusCode == 1){
					JSONArray schoolsArray = jObj.getJSONArray("getSchoolResult");
					
					// pageNumber still holds the requested page here, because onResponse
					// increments it only after parsing. On page 1 the earlier choice is re-added
					// as the first entry and marked saved.
					if(pageNumber == 1){
						schools.clear();
						if(selectedSchool != null){
							selectedSchool.setSaved(true);
							schools.add(selectedSchool);
						}
						endReached = false;
					}
					
					if(schoolsArray != null && schoolsArray.length() > 0){
						for(int i=0;i<schoolsArray.length();i++){
							SchoolInfo schoolInfo = SchoolInfo.fromJson(schoolsArray.getJSONObject(i));
							if(selectedSchool != null && selectedSchool.getSchoolId() == schoolInfo.getSchoolId()){
								schoolInfo.setSaved(true);
								currentSchoolId = selectedSchool.getSchoolId();
							}
							// With a prior choice, entries sharing its id are skipped because the
							// choice is already pinned, and the others are added only if
							// schools.contains, using SchoolInfo's equals, finds no match. Without
							// a prior choice, every entry is appended unchecked.
							if(selectedSchool != null){
								if(selectedSchool.getSchoolId() != schoolInfo.getSchoolId()){
									if(!schools.contains(schoolInfo)){
										schools.add(schoolInfo);
									}
								}
							} else{
								schools.add(schoolInfo);
							}
						}
					} else {
						endReached = true;
					}
				} else {
					endReached = true;
				}
				
				response.setSuccess(true);
				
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
	 * A Status of 1 under SetUserSchoolResult means success. Otherwise StatusMessage becomes the
	 * message shown to the user.
	 */
	private NetworkResponse parseSetUserSchoolResponse(NetworkResponse response){
		if (null != response && null != response.getResultString()) {
			try {
				JSONObject originResponse = new JSONObject(response.getResultString());

				JSONObject jObj = originResponse.getJSONObject("SetUserSchoolResult");
				JSONObject resultStatus = jObj.getJSONObject("resultStatus");

				if(resultStatus.optInt("Status") == 1){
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
	 * This mirrors parseSetUserSchoolResponse but reads RemoveSchoolResult. Any status other than
	 * 1 surfaces StatusMessage.
	 */
	private NetworkResponse parseRemoveSchoolResponse(NetworkResponse response){
		if (null != response && null != response.getResultString()) {
			try {
				JSONObject originResponse = new JSONObject(response.getResultString());

				JSONObject jObj = originResponse.getJSONObject("RemoveSchoolResult");
				JSONObject resultStatus = jObj.getJSONObject("resultStatus");

				if(resultStatus.optInt("Status") == 1){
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

}
