/*
 * Shows one mission step with a searchable, paged, multi-select list of schools, then saves the
 * chosen schools and moves to the next step. onAttach starts the first school fetch;
 * onActivityCreated binds the views, adapter, search box, keyboard listener and mission text. Each
 * fetch goes through ApiTask into responseCallback: processResponse parses rows into the shared
 * schools list, and onResponse pushes them to the adapter and advances page. Scrolling to the
 * bottom requests the next page. Continue rebuilds YesUApp.userSchools from the saved rows,
 * submits their ids and then advances, possibly after a confirm dialog.
 */
package com.app.yesu.missions.federalaid.template;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.adapter.SchoolAdapter;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.callbacks.PositionCallback;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.federalaid.submit.AnswerSubmitter;
import com.app.yesu.missions.federalaid.answers.AnswerCallback;
import com.app.yesu.missions.federalaid.answers.AnswerLoader;
import com.app.yesu.model.SchoolInfo;
import com.app.yesu.model.TaskAnswers;
import com.app.yesu.model.TaskStep;
import com.app.yesu.ui.CustomProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTemplateSchoolSelect extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener
{
	/**
	 * Tags school-search requests so responseCallback can tell them apart; submitSelection uses
	 * 100 instead, so its reply is never parsed here.
	 */
	private int requestCode = 1;
	private TextView numberText = null;
	private TextView titleText = null;
	WebView descriptionView = null;
	private EditText searchEdit = null;
	private ListView collegeList = null;
	private Button doLaterButton = null;
	private Button continueButton = null;
	private SchoolAdapter schoolAdapter = null;
	private String searchText;
	private ArrayList<SchoolInfo> schools = new ArrayList<SchoolInfo>();
	private ProgressBar footerProgress = null;
	private View footerView = null;
	/**
	 * Next page to request: reset to 1 by a new search and incremented after each successful
	 * search response.
	 */
	private int page = 1;
	/**
	 * loading and noMoreData together stop onScroll from starting overlapping requests or paging
	 * past the last result.
	 */
	private boolean loading = false;
	private boolean noMoreData = false;
	private LinearLayout descriptionLayout = null;
	private RelativeLayout titleLayout = null;
	TaskStep mission;
	ArrayList<TaskStep> missions;
	private Handler handler = new Handler();
	private CustomProgressBar goalProgress;
	/**
	 * Host activity's current index, shown in numberText on resume; the local count in onClick
	 * shadows it.
	 */
	int count = 0;

	public void setMission(TaskStep mission)
	{
		this.mission = mission;
	}

	public void setMissions(ArrayList<TaskStep> missions)
	{
		this.missions = missions;
	}

	private void setFooterVisibility(int visibility)
	{
		footerProgress.setVisibility(visibility);
	}

	protected void removeFooter()
	{
		collegeList.removeFooterView(footerView);
	}

	/**
	 * onScroll can fire many times per load, so the count check keeps a second copy of the footer
	 * from being added.
	 */
	protected void addFooter()
	{
		if (collegeList.getFooterViewsCount() == 0)
			collegeList.addFooterView(footerView);
	}

	/**
	 * Sends the ids with no response processor and request code 100, so nothing here waits on or
	 * reads the reply. ids is comma-separated, e.g. "12,57", or empty when nothing is saved.
	 */
	private void submitSelection(String ids)
	{
		ApiTask task = new ApiTask(getActivity());
		task.setResponseProcessor((ResponseProcessor) null);
		task.setShowProgress(false);
		ApiRequests requests = new ApiRequests();
		task.setRequestBody(requests.getSetSchoolParams(ids, true, true).toString());
		task.execute(new String[]
		{ requests.getServiceUrl() + requests.getSetMultipleUserSchoolUrl(), String.valueOf(100) });
	}

	/**
	 * Needs getView() to be non-null, which is why it runs from onActivityCreated rather than
	 * onAttach.
	 */
	private void initViews()
	{
		numberText = (TextView) getView().findViewById(R.id.txtNumber);
		titleText = (TextView) getView().findViewById(R.id.txtTitle);
		descriptionView = (WebView) getView().findViewById(R.id.txtMainTitle);
		searchEdit = (EditText) getView().findViewById(R.id.edtSearch);
		collegeList = (ListView) getView().findViewById(R.id.listCollage);
		doLaterButton = (Button) getView().findViewById(R.id.btnDoLater);
		doLaterButton.setOnClickListener(this);
		continueButton = (Button) getView().findViewById(R.id.btnContinue);
		continueButton.setOnClickListener(this);
		titleLayout = (RelativeLayout) getView().findViewById(R.id.relTitle);
		descriptionLayout = (LinearLayout) getView().findViewById(R.id.linDescription);

		collegeList = (ListView) getView().findViewById(R.id.listCollage);
		footerView = getActivity().getLayoutInflater().inflate(R.layout.progress_bar_footer, null);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.progressBar);
		collegeList.setOnScrollListener(this);
		// The footer is added before setAdapter, the order older ListView versions require for
		// footers to show.
		collegeList.addFooterView(footerView);
		schoolAdapter = new SchoolAdapter(getActivity(), schools);
		schoolAdapter.setMultiSelect(true);
		schoolAdapter.setShowExtras(true);
		// schools may already hold rows parsed from the fetch started in onAttach, so they show as
		// soon as the adapter is set.
		if (schools != null)
		{
			schoolAdapter.setSchools(schools);
		}
		collegeList.setAdapter(schoolAdapter);

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// A search restarts at page 1 so the parser clears the old rows. Setting loading
				// blocks onScroll from firing another request meanwhile.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					searchText = searchEdit.getText().toString().trim();
					CommonUtils.hideKeyboard(getActivity(), v);
					CommonUtils.showProgressDialog(getActivity());
					page = 1;
					loading = true;
					fetchSchools();
					return true;
				}
				return false;
			}
		});

		rootView = getView().findViewById(R.id.relRoot);
		screenHeight = CommonUtils.getDisplayMetrics(getActivity()).heightPixels;
		setupKeyboardListener();
		goalProgress = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
		// The mission title is set as plain text; its body is HTML rendered in the WebView with
		// JavaScript enabled.
		bindMission();
	}

	/**
	 * Bind mission.
	 */
	private void bindMission()
	{
		if (mission != null)
		{
			if (missions != null)
			{
				int index = missions.indexOf(mission);

				((MissionsFragmentActivity) getActivity()).updateProgressBar(mission, goalProgress);
			}

			titleText.setText(mission.getTitleText());
			descriptionView.getSettings().setJavaScriptEnabled(true);
			descriptionView.loadDataWithBaseURL("", mission.getBodyText(), "text/html", "UTF-8", "");
			descriptionView.setBackgroundColor(getResources().getColor(R.color.green));
		}

	}

	/**
	 * Lets the host activity redraw this step's goal progress after views exist; it assumes the
	 * host is a MissionsFragmentActivity.
	 */
	public void refreshProgress()
	{
		((MissionsFragmentActivity) getActivity()).updateProgressBar(mission, goalProgress);
	}

	/**
	 * Posts the current page and searchText; the -1 and false arguments are passed as given.
	 */
	private void fetchSchools()
	{
		ApiTask task = new ApiTask(getActivity());
		task.setResponseProcessor(responseCallback);
		task.setShowProgress(false);
		ApiRequests requests = new ApiRequests();
		task.setRequestBody(requests.getSearchSchoolParams(page, searchText, -1, false).toString());
		task.execute(new String[]
		{ requests.getServiceUrl() + requests.getAllSchoolsUrl(), String.valueOf(requestCode) });
	}

	/**
	 * Parses the Schools response.
	 *
	 * @param response
	 *            the response
	 * @return the Schools result
	 */
	private NetworkResponse parseSchoolsResponse(NetworkResponse response)
	{
		if (response == null || response.getResultString() == null)
		{
			response = new NetworkResponse();
			response.setSuccess(false);
			return response;
		}
		JSONObject result;
		try
		{
			result = new JSONObject(response.getResultString());
			result = result.getJSONObject("GetAllSchoolsResult");
			JSONObject resultStatus = result.getJSONObject("resultStatus");
			if (resultStatus.optInt("Status") == 1)
			{
				JSONArray jsonArray = result.getJSONArray("getSchoolResult");
				if (page == 1)
				{
					schools.clear();
					if (YesUApp.userSchools != null && YesUApp.userSchools.size() > 0)
						try
						{
							for (int i = 0; i < YesUApp.userSchools.size(); i++)
							{
								SchoolInfo info = YesUApp.userSchools.get(i);
								info.setSaved(true);
								schools.add(info);
							}
						}
						catch (Exception e)
						{
						}
					noMoreData = false;
				}

				// An empty page, or a status other than 1, sets noMoreData so scrolling stops
				// requesting.
				if (jsonArray == null || jsonArray.length() <= 0)
				{
					noMoreData = true;
				}
				else
				{
					for (int i = 0; i < jsonArray.length(); i++)
					{
						SchoolInfo school = SchoolInfo.fromJson(jsonArray.getJSONObject(i));
						boolean isPresent = false;
						for (int index = 0; index < YesUApp.userSchools.size(); index++)
						{
							SchoolInfo info = YesUApp.userSchools.get(index);

							if (info.getSchoolId() == school.getSchoolId())
								isPresent = true;
						}
						if (!isPresent)
						{
							schools.add(school);

						}
					}
				}
			}
			else
			{
				noMoreData = true;
			}
			response.setSuccess(true);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// A malformed body becomes a failed response carrying a display message, which
			// onResponse shows.
			response.setDispMessage("Json Exception");
			response.setSuccess(false);
			return response;
		}

		return response;
	}

	/**
	 * processResponse parses only responses with this fragment's request code and turns all others
	 * into null. onResponse then applies the result to the UI.
	 */
	private ResponseProcessor responseCallback = new ResponseProcessor()
	{
		@Override
		public NetworkResponse processResponse(NetworkResponse response)
		{
			if (response.getRequestCode() == requestCode)
			{
				if (response.isSuccess())
				{
					response = parseSchoolsResponse(response);
				}
			}
			else
			{
				response = null;
			}
			return response;
		}

		@Override
		public void onResponse(NetworkResponse response)
		{
			// Success refreshes the adapter, clears loading, hides the footer and advances page,
			// so the next scroll asks for the following page.
			if (response != null && response.isSuccess())
			{
				if (response.getRequestCode() == requestCode)
				{
					if (schools != null && schoolAdapter != null)
					{
						schoolAdapter.setSchools(schools);
						schoolAdapter.notifyDataSetChanged();
						loading = false;
						setFooterVisibility(View.GONE);
						removeFooter();
						page++;
					}
					CommonUtils.dismissProgressDialog();
				}
			}
			else
			{
				// On failure or null, loading is cleared so a later scroll can retry. The footer
				// is hidden only if views exist, since the first fetch may finish before
				// initViews.
				loading = false;
				if (footerProgress != null)
					setFooterVisibility(View.GONE);
				CommonUtils.dismissProgressDialog();
				CommonUtils.showErrorOrLogout(response == null ? null : response.getDispMessage(), getActivity());
			}
		}
	};

	/**
	 * Uses the step's position in missions. Example: three steps, current index 1, nextPos 2 ≤ 2,
	 * so the next step launches. At index 2, nextPos 3 > 2, so the final branch submits and
	 * dispatches. A step missing from the list gives nextPos 0.
	 */
	public void goToNextMission()
	{
		if (mission != null && missions != null)
		{
			int nextPos = missions.indexOf(mission) + 1;
			AnswerSubmitter submitter = new AnswerSubmitter(getActivity());
			ApiRequests requests = new ApiRequests();
			if (missions.size() - 1 >= nextPos)
			{
				String webParams = requests.getSubmitTaskAnswerParams(mission.getNotes(), mission.getTaskId(),
						mission.getTaskStepId(), "True", false, mission.getNextTaskStepId(),
						new HashMap<String, String>());

				// An intermediate step is submitted only when it has no user step or its first
				// answer text is null, so an answered step is not resubmitted.
				if (mission.getUserTaskSteps() == null || mission.getUserTaskSteps().size() == 0)
				{
					submitter.submitAnswer(webParams, null);
				}
				else if (mission.getUserTaskSteps().get(0).getAnswerText() == null)
				{
					submitter.submitAnswer(webParams, null);
				}

				// Heading and notes are carried forward so the next template shows the same
				// context.
				missions.get(nextPos).setHeading(mission.getHeading());
				missions.get(nextPos).setNotes(mission.getNotes());
				AnswerLoader.launchTemplate(getActivity(), missions.get(nextPos), missions);
			}
			else
			{
				String webParams = requests.getSubmitTaskAnswerParams(mission.getNotes(), mission.getTaskId(),
						mission.getTaskStepId(), "True", true, mission.getNextTaskStepId(),
						new HashMap<String, String>());
				// The last step submits with the true flag and waits for the loaded answers before
				// dispatching them.
				submitter.submitAnswer(webParams, new AnswerCallback()
				{
					@Override
					public void onLoaded(TaskAnswers taskAnswers)
					{
						taskAnswers.setStepDescription(mission.getHeading());
						taskAnswers.setStepTitle(mission.getNotes());
						AnswerLoader.dispatchTask(getActivity(), 0.0, taskAnswers);
					}
				});
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	/**
	 * The first fetch starts here, before any view exists, and the cast assumes the host is a
	 * MissionsFragmentActivity.
	 */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		count = ((MissionsFragmentActivity) getActivity()).getCurrentIndex();
		CommonUtils.showProgressDialog(getActivity());
		fetchSchools();
	}

	@Override
	public void onClick(View v)
	{
		// Continue collects every adapter row marked saved. Ids are joined without a leading
		// comma, e.g. "3,8", and YesUApp.userSchools is replaced by the saved rows.
		String selectedSchoolIds = "";
		switch (v.getId())
		{
			case R.id.btnContinue:
				YesUApp.userSchools.clear();
				YesUApp.userSchools = new ArrayList<SchoolInfo>();
				int count = 0;
				for (int i = 0; i < schoolAdapter.getSchools().size(); i++)
				{
					if (schoolAdapter.getSchools().get(i).isSaved())
					{
						count = count + 1;
						selectedSchoolIds = selectedSchoolIds.length() == 0 ? selectedSchoolIds
								+ schoolAdapter.getSchools().get(i).getSchoolId()
								: selectedSchoolIds + ","
										+ schoolAdapter.getSchools().get(i).getSchoolId();
						YesUApp.userSchools.add(schoolAdapter.getSchools().get(i));
					}
				}
				submitSelection(selectedSchoolIds);
				// Whatever the warning check decides, the selection has already been sent. Only a
				// "true" flag (any case) with zero saved rows shows the confirm dialog, whose
				// onItemAdded proceeds.
				if (!CommonUtils.isEmpty(mission.getShowWarningOnNoAnswer()))
				{
					if (mission.getShowWarningOnNoAnswer().equalsIgnoreCase("true"))
					{
						if (count > 0)
						{
							goToNextMission();
						}
						else
						{
							CommonUtils.showCallbackConfirmDialog(getActivity(), new PositionCallback()
							{

								@Override
								public void onItemRemoved(int position)
								{
								}

								@Override
								public void onItemAdded(int position)
								{
									goToNextMission();
								}
							}, mission.getWarningOnNoAnswer(), 100);
						}
					}
					else
					{
						goToNextMission();
					}

				}
				else
				{
					goToNextMission();
				}
				break;
			case R.id.btnDoLater:
				// Do Later adds a calendar event named after the mission title instead of
				// advancing.
				String fileName = mission.getTitleText();
				CommonUtils.addCalendarEvent(getActivity(), fileName);
				break;
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.template_fragment_school_you_attend, null);
	}

	@Override
	public void onResume()
	{

		super.onResume();
		// Shows the stored index as text; the empty-string prefix turns the int into a String.
		numberText.setText("" + count);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Bottom reached when first + visible equals total, e.g. 10 + 8 = 18. An empty list never
		// pages, so the initial state cannot trigger a load.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0 && !loading && !noMoreData
				&& schools.size() != 0)
		{
			loading = true;
			setFooterVisibility(View.VISIBLE);
			addFooter();
			fetchSchools();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

	}

	@Override
	public void onStart()
	{
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(1023);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}

	@Override
	public void onDestroyView()
	{
		// Removes the layout listener so it no longer runs against a destroyed view tree.
		if (rootView != null && keyboardListener != null)
			rootView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
		keyboardListener = null;
		super.onDestroyView();
	}

	// Keyboard Hide And Show
	private View rootView;
	private KeyboardLayoutListener keyboardListener;
	private int screenHeight;

	/**
	 * The try block catches the IllegalStateException that a ViewTreeObserver which is no longer
	 * alive throws when a listener is added.
	 */
	@SuppressLint("NewApi")
	public void setupKeyboardListener()
	{
		keyboardListener = null;
		keyboardListener = new KeyboardLayoutListener();
		try
		{
			if (rootView != null)
				rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
		}
		catch (IllegalStateException ex)
		{
			CommonUtils.logError("TAG", "New keyboard open/close exception@" + ex.getMessage());
		}
	}

	/**
	 * Keyboard height is the root view height minus the visible frame bottom. Example: root 2000
	 * and bottom 1200 give 800 > 400 (20%), treated as open, so title and description hide to
	 * leave room for the list. A bottom of 1900 gives 100, treated as closed.
	 */
	private class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
	{

		@Override
		public void onGlobalLayout()
		{
			if (rootView != null)
			{
				Rect r = new Rect();
				rootView.getWindowVisibleDisplayFrame(r);
				int rootViewHeight = rootView.getRootView().getHeight();
				int keypadHeight = rootViewHeight - r.bottom;
				CommonUtils.logError("TAG", "keypadHeight = " + keypadHeight + "==" + rootViewHeight);
				if (keypadHeight <= rootViewHeight * 0.2)
				{
					CommonUtils.logError("Tag", "keyboard is closed");
					titleLayout.setVisibility(View.VISIBLE);
					descriptionLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					CommonUtils.logError("Tag", "keyboard is opened");
					titleLayout.setVisibility(View.GONE);
					descriptionLayout.setVisibility(View.GONE);
				}
			}
		}
	}
}
