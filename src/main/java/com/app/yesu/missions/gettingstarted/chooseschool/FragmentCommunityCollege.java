/*
 * Lets the user pick one community college from a server-paged, searchable list and records the
 * choice on the server. The first page is requested on attach, onScroll() asks for the next page
 * when the end of the list is visible, and a keyboard search restarts from page 1 with a new
 * query. All three requests (load, save, remove) share responseHandler, which tells them apart by
 * request code: processResponse() parses and merges pages into schools, and onResponse() refreshes
 * the adapter and advances pageNumber. Continue compares the adapter's saved row with the school
 * already stored in YesUApp.userSchools, removes or saves as needed, and moves on to
 * FragmentStateUniversity. A global layout listener hides the header while the keyboard is open;
 * it is registered in initViews() and removed in onDestroyView().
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

/**
 * Step where the user picks one community college from a paged, searchable list. A school already
 * in userSchools is pinned first and marked saved.
 */
public class FragmentCommunityCollege extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener
{
	private TextView			titleView		= null;
	private TextView			subtitleView	= null;
	private TextView			mainTitleView	= null;
	private TextView			descriptionView	= null;

	private EditText			searchEdit		= null;
	private ListView			schoolListView	= null;
	private Button				doLaterButton	= null;

	private Button				continueButton	= null;
	private SchoolAdapter		schoolAdapter	= null;
	private ArrayList<SchoolInfo>	schools			= new ArrayList<SchoolInfo>();
	private ProgressBar			footerProgressBar	= null;
	private View				footerView		= null;

	/**
	 * These three codes let the single responseHandler route each reply to its parser and to its
	 * branch in onResponse().
	 */
	private int					loadAllRequestCode		= 1;
	private int					saveRequestCode		= 2;
	private int					removeRequestCode	= 3;

	/**
	 * Next page to request. A search resets it to 1, and each successful load increments it. A
	 * page-1 reply clears and rebuilds the list.
	 */
	private int					pageNumber		= 1;

	/**
	 * loading stops onScroll() from firing a second request while one is in flight. reachedEnd
	 * stops paging after an empty page or a non-1 status, until a page-1 reply resets it.
	 */
	private boolean				loading			= false;
	private boolean				reachedEnd		= false;

	private View				rootView;

	private LinearLayout		descriptionLayout	= null;
	private RelativeLayout		titleLayout			= null;

	/**
	 * Treats a large gap between the root view's height and the bottom of the visible frame as the
	 * soft keyboard. For example, a root of 2000 px with a visible bottom of 1200 gives 800 > 400,
	 * so the title and description hide. A bottom of 1900 gives 100, so they show.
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

				int heightDiff = rootView.getRootView().getHeight() - r.bottom;
				CommonUtils.logError("TAG", "keypadHeight = " + heightDiff + "==" + rootView.getRootView().getHeight());
				if (heightDiff > rootView.getRootView().getHeight() * (.2))
				{ // if more than 20% of the
					// root view, its probably a
					// keyboard...
					CommonUtils.logError("Tag", "keyboard is opened");
					titleLayout.setVisibility(View.GONE);
					descriptionLayout.setVisibility(View.GONE);

				}
				else
				{
					CommonUtils.logError("Tag", "keyboard is closed");
					titleLayout.setVisibility(View.VISIBLE);
					descriptionLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private KeyboardLayoutListener	keyboardListener;
	private int						screenHeight;

	private void setProgress(final int progress)
	{
		new Handler().post(new Runnable()
		{
			public void run()
			{
				progressBar.animateProgress(progress);
			}
		});
	}

	/**
	 * Toggles only the spinner inside the footer row. Adding and removing the row itself is
	 * handled by addFooter() and removeFooter().
	 */
	private void setFooterVisibility(int visibility)
	{
		footerProgressBar.setVisibility(visibility);
	}

	/**
	 * The reply is checked by parseSetUserSchoolResponse(). On success, onResponse() only
	 * dismisses the progress dialog; userSchools is updated by the caller, not here.
	 */
	private void saveUserSchool(int schoolId)
	{
		ApiTask task = new ApiTask(getActivity());
		task.setResponseProcessor(responseHandler);
		task.setShowProgress(false);
		ApiRequests url = new ApiRequests();
		task.setRequestBody(url.getSelectSchoolParams(schoolId, false).toString());
		task.execute(url.getServiceUrl() + url.getSetUserSchoolUrl(), String.valueOf(saveRequestCode));
	}

	/**
	 * Parsed by parseRemoveSchoolResponse(). As with saving, a success only dismisses the progress
	 * dialog.
	 */
	private void removeSchool(int schoolId)
	{
		ApiTask task = new ApiTask(getActivity());
		task.setResponseProcessor(responseHandler);
		task.setShowProgress(false);
		ApiRequests url = new ApiRequests();
		task.setRequestBody(url.getSchoolParams(schoolId).toString());
		task.execute(url.getServiceUrl() + url.getRemoveSchoolUrl(), String.valueOf(removeRequestCode));
	}

	/**
	 * The step number shows 5 when getSchoolStatus() is 1 and 4 otherwise. selectedSchool is
	 * resolved here, and parseAllSchoolsResponse() reads it to pin the stored school, so pinning
	 * applies to pages parsed after this assignment.
	 */
	private void initViews()
	{
		TextView numberView = (TextView) getView().findViewById(R.id.txtNumber);
		if (YesUApp.dataService.getSchoolStatus() == 1)
			numberView.setText("5");
		else
			numberView.setText("4");
		selectedSchool = findSelectedSchool();

		TextView numberView1 = (TextView) getView().findViewById(R.id.txtNumber);
		titleView = (TextView) getView().findViewById(R.id.txtTitle);
		titleView.setText("Community College");

		mainTitleView = (TextView) getView().findViewById(R.id.txtMainTitle);
		mainTitleView.setText("Choose 1 Community College");

		descriptionView = (TextView) getView().findViewById(R.id.txtDescription);
		descriptionView.setText("Change your selection any time via your profile screen to see the differing costs of attendance at other community colleges.");

		searchEdit = (EditText) getView().findViewById(R.id.edtSearch);
		doLaterButton = (Button) getView().findViewById(R.id.btnDoLater);
		doLaterButton.setOnClickListener(this);
		continueButton = (Button) getView().findViewById(R.id.btnContinue);
		continueButton.setOnClickListener(this);

		titleLayout = (RelativeLayout) getView().findViewById(R.id.relTitle);
		descriptionLayout = (LinearLayout) getView().findViewById(R.id.linDescription);
		schoolListView = (ListView) getView().findViewById(R.id.listCollage);

		// to add pagination row
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// One footer view is inflated and reused. It is added before setAdapter(), which older
		// Android versions require for a ListView footer.
		footerView = inflater.inflate(R.layout.progress_bar_footer, null);

		footerProgressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
		schoolListView.setOnScrollListener(this);
		schoolListView.addFooterView(footerView);

		schoolAdapter = new SchoolAdapter(getActivity(), schools);
		schoolListView.setAdapter(schoolAdapter);

		searchEdit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		// On the keyboard's search action, the trimmed query replaces searchQuery, paging restarts
		// at 1, and loading is set first so onScroll() cannot start a competing request. An empty
		// query is sent as is.
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					searchQuery = searchEdit.getText().toString().trim();
					CommonUtils.hideKeyboard(getActivity(), v);
					CommonUtils.showProgressDialog(getActivity());
					pageNumber = 1;
					loading = true;
					loadSchools();
					handled = true;
				}
				return handled;
			}
		});

		// rootView must be assigned before registerKeyboardListener(), which attaches nothing
		// while it is null.
		rootView = getView().findViewById(R.id.relRoot);

		screenHeight = CommonUtils.getDisplayMetrics(getActivity()).heightPixels;
		registerKeyboardListener();

		progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);

		setProgress(48);

		// Continue sets selectedSchoolId only when it finds a saved row. Resetting it to -1 here
		// means that, with no saved row, Continue sees -1 and shows the "choose a college" toast
		// instead of reusing an old id.
		schoolAdapter.setListener(new SimpleCallback()
		{

			@Override
			public void onTriggered()
			{
				selectedSchoolId = -1;
			}
		});
	}

	private CustomProgressBar	progressBar;

	/**
	 * Sends the current pageNumber and searchQuery, so scroll paging continues whichever search
	 * was last submitted.
	 */
	private void loadSchools()
	{
		ApiTask task = new ApiTask(getActivity());
		task.setResponseProcessor(responseHandler);
		task.setShowProgress(false);
		ApiRequests url = new ApiRequests();
		task.setRequestBody(url.getSearchSchoolParams(pageNumber, searchQuery, 1, false).toString());
		task.execute(url.getServiceUrl() + url.getAllSchoolsUrl(), String.valueOf(loadAllRequestCode));

	}

	/**
	 * True when userSchools holds a school with this id whose CsHighDegree is "1" or "2" and
	 * which is not in college. Continue uses it to skip saving a school already recorded.
	 */
	private boolean isSchoolSelected(int schoolId)
	{

		for (SchoolInfo school : YesUApp.userSchools)
		{
			if (school.getCsHighDegree().equals("1") || school.getCsHighDegree().equals("2"))
			{
				if (school.getSchoolId() == schoolId)
				{
					if (!school.isInCollege())
						return true;

				}
			}
		}
		return false;
	}

	SchoolInfo	selectedSchool	= null;

	// the last matching community college wins
	private SchoolInfo findSelectedSchool()
	{
		SchoolInfo found = null;
		for (SchoolInfo school : YesUApp.userSchools)
		{
			if (school.getCsHighDegree().equals("1") || school.getCsHighDegree().equals("2"))
			{
				if (school.isInCollege())
					continue;
				// As a side effect, selectedSchoolId is also set to the last match. For example,
				// userSchools holding colleges with ids 10 then 20, neither in college, yields
				// selectedSchool 20 and selectedSchoolId 20.
				selectedSchoolId = school.getSchoolId();
				found = school;
			}
		}
		return found;
	}

	private ResponseProcessor	responseHandler	= new ResponseProcessor()
												{
													@Override
													public NetworkResponse processResponse(NetworkResponse networkResponse)
													{
														// Only a transport success is parsed; a parsed reply
														// can still come back as a failure. Codes other than
														// the three known ones become null.
														if (networkResponse.getRequestCode() == loadAllRequestCode)
														{
															if (networkResponse.isSuccess())
															{
																networkResponse = parseAllSchoolsResponse(networkResponse);
															}
														}
														else if (networkResponse.getRequestCode() == saveRequestCode)
														{
															if (networkResponse.isSuccess())
															{
																networkResponse = parseSetUserSchoolResponse(networkResponse);
															}
														}
														else if (networkResponse.getRequestCode() == removeRequestCode)
														{
															if (networkResponse.isSuccess())
															{
																networkResponse = parseRemoveSchoolResponse(networkResponse);
															}
														}
														else
															networkResponse = null;
														return networkResponse;
													}

													@Override
													public void onResponse(NetworkResponse networkResponse)
													{
														if (networkResponse != null && networkResponse.isSuccess())
														{
															// The schools list was already filled in processResponse();
															// this only refreshes the adapter, clears loading,
															// hides the footer and advances the page.
															if (networkResponse.getRequestCode() == loadAllRequestCode)
															{
																if (schools != null && schoolAdapter != null)
																{
																	schoolAdapter.setSchools(schools);
																	schoolAdapter.notifyDataSetChanged();
																	loading = false;
																	setFooterVisibility(View.GONE);
																	removeFooter();
																	pageNumber++;
																}
																CommonUtils.dismissProgressDialog();
															}
															else if (networkResponse.getRequestCode() == saveRequestCode)
															{
																CommonUtils.dismissProgressDialog();
															}
															else if (networkResponse.getRequestCode() == removeRequestCode)
															{
																CommonUtils.dismissProgressDialog();

															}
														}
														else
														{
															// Clearing loading lets the next scroll retry. The
															// spinner is hidden, but the footer row stays
															// attached.
															loading = false;
															if (footerProgressBar != null)
																setFooterVisibility(View.GONE);
															CommonUtils.dismissProgressDialog();
															if (networkResponse != null) CommonUtils.showToast(networkResponse.getDispMessage(), FragmentCommunityCollege.this.getActivity());
														}

													}
												};

	/**
	 * Expects RemoveSchoolResult.resultStatus. Status 1 means success; anything else fails with
	 * StatusMessage, and a missing object fails as "Json Exception".
	 */
	private NetworkResponse parseRemoveSchoolResponse(NetworkResponse response)
	{
		if (response != null && response.getResultString() != null)
		{
			JSONObject obj;
			try
			{
				obj = new JSONObject(response.getResultString());
				JSONObject wrapperObj = obj.getJSONObject("RemoveSchoolResult");
				JSONObject statusObj = wrapperObj.getJSONObject("resultStatus");
				if (statusObj.optInt("Status") == 1)
				{
					response.setSuccess(true);
				}
				else
				{
					response.setDispMessage(statusObj.optString("StatusMessage"));
					response.setSuccess(false);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				response.setDispMessage("Json Exception");
				response.setSuccess(false);
			}
		}
		else
		{
			response = new NetworkResponse();
			response.setSuccess(false);
		}

		return response;
	}

	/**
	 * Same rules as the remove parser, read under SetUserSchoolResult.
	 */
	private NetworkResponse parseSetUserSchoolResponse(NetworkResponse response)
	{
		if (response != null && response.getResultString() != null)
		{
			JSONObject obj;
			try
			{
				obj = new JSONObject(response.getResultString());
				JSONObject wrapperObj = obj.getJSONObject("SetUserSchoolResult");
				JSONObject statusObj = wrapperObj.getJSONObject("resultStatus");
				if (statusObj.optInt("Status") == 1)
				{
					response.setSuccess(true);

				}
				else
				{
					response.setDispMessage(statusObj.optString("StatusMessage"));
					response.setSuccess(false);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				response.setDispMessage("Json Exception");
				response.setSuccess(false);
			}
		}
		else
		{
			response = new NetworkResponse();
			response.setSuccess(false);
		}

		return response;
	}

	/**
	 * -1 means no school is chosen; Continue shows a toast instead of saving in that case.
	 */
	int	selectedSchoolId	= -1;

	/**
	 * Page 1 clears the list and puts selectedSchool first, marked saved. Later rows skip the
	 * pinned id and any school already present as judged by SchoolInfo.equals. For example, pinned
	 * id 7 and a page of 3, 7, 9 give [7 saved, 3, 9]. A non-1 status or an empty page sets
	 * reachedEnd but still reports success, so onResponse() refreshes and increments the page. A
	 * missing getSchoolResult array throws and fails.
	 */
	private NetworkResponse parseAllSchoolsResponse(NetworkResponse networkResponse)
	{

		if (networkResponse != null && networkResponse.getResultString() != null)
		{
			JSONObject obj;
			try
			{
				obj = new JSONObject(networkResponse.getResultString());
				JSONObject wrapperObj = obj.getJSONObject("GetAllSchoolsResult");
				JSONObject statusObj = wrapperObj.getJSONObject("resultStatus");
				if (statusObj.optInt("Status") == 1)
				{
					JSONArray schoolsArray = wrapperObj.getJSONArray("getSchoolResult");
					if (pageNumber == 1)
					{
						schools.clear();
						if (selectedSchool != null)
						{
							selectedSchool.setSaved(true);
							schools.add(selectedSchool);
						}
						reachedEnd = false;
					}

					if (schoolsArray != null && schoolsArray.length() > 0)
					{
						for (int i = 0; i < schoolsArray.length(); i++)
						{
							SchoolInfo school = SchoolInfo.fromJson(schoolsArray.getJSONObject(i));
							if (selectedSchool != null && selectedSchool.getSchoolId() == school.getSchoolId())
								school.setSaved(true);

							if (selectedSchool != null)
							{
								if (selectedSchool.getSchoolId() != school.getSchoolId() && !schools.contains(school))
									schools.add(school);
							}
							else
								schools.add(school);
						}
					}
					else
					{
						reachedEnd = true;
					}
				}
				else
				{
					reachedEnd = true;
				}
				networkResponse.setSuccess(true);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				networkResponse.setDispMessage("Json Exception");
				networkResponse.setSuccess(false);
			}
		}
		else
		{
			networkResponse = new NetworkResponse();
			networkResponse.setSuccess(false);
		}

		return networkResponse;
	}

	/**
	 * Called after every successful load. addFooter() re-adds the row only when none is attached,
	 * so each new scroll load shows the spinner again.
	 */
	protected void removeFooter()
	{
		schoolListView.removeFooterView(footerView);
	}

	protected void addFooter()
	{
		if (schoolListView.getFooterViewsCount() == 0)
		{
			schoolListView.addFooterView(footerView);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		missionStep = ((MissionsFragmentActivity) getActivity()).getCurrentIndex();
		CommonUtils.showProgressDialog(getActivity());
		// The first page is requested on attach, before the views exist. onResponse refreshes
		// the adapter only when it is non-null.
		loadSchools();
	}

	@Override
	public void onClick(View v)
	{
		// All click events from main xml are handled here

		switch (v.getId())
		{
			case R.id.btnDoLater:

				// Only adds a calendar reminder; the user stays on this step.
				CommonUtils.addCalendarEvent(getActivity(), "Choose 1 Community College");
				break;

			// The first saved school in the adapter becomes the choice. A changed choice removes
			// the previous school on the server and from userSchools, then saves the new one
			// unless it is already recorded.
			case R.id.btnContinue:
				SchoolInfo savedSchool = null;
				for (SchoolInfo school : schoolAdapter.getSchools())
				{
					if (school.isSaved())
					{
						selectedSchoolId = school.getSchoolId();
						CommonUtils.logError("selectedSchoolId", selectedSchoolId + "");
						savedSchool = school;
						break;
					}
				}

				// The previously stored school is removed on the server and locally whenever its
				// id differs from selectedSchoolId, including when selectedSchoolId is -1 because
				// no row is saved.
				if (selectedSchool != null && selectedSchool.getSchoolId() != selectedSchoolId)
				{
					removeSchool(selectedSchool.getSchoolId());
					YesUApp.userSchools.remove(selectedSchool);
				}

				// For example, if the pinned school with id 7 is still the saved row,
				// isSchoolSelected(7) is true and the user moves on without any request.
				if (!isSchoolSelected(selectedSchoolId))
				{
					if (selectedSchoolId != -1)
					{
						// The save is fired without waiting. userSchools is updated and navigation
						// happens immediately, so a later failure only shows a toast.
						saveUserSchool(selectedSchoolId);
						if (savedSchool != null)
							YesUApp.userSchools.add(savedSchool);

						((MissionsFragmentActivity) getActivity()).showFragment(new FragmentStateUniversity(), true, String.valueOf(215113));
					}
					else
					{
						Toast.makeText(getActivity(), "Oops! You have to choose a community college before completing the step.", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					((MissionsFragmentActivity) getActivity()).showFragment(new FragmentStateUniversity(), true, String.valueOf(215113));
				}
				break;

			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_choose_your_school, null);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// totalItemCount includes the footer row. For example, 20 schools plus the footer give 21
		// items; with first visible 12 and 9 visible, 12 + 9 = 21 triggers the next page.
		// schools.size() != 0 blocks paging before the first page arrives.
		if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount != 0)
			if (loading == false && reachedEnd == false && schools.size() != 0)
			{
				loading = true;
				setFooterVisibility(View.VISIBLE);
				addFooter();
				loadSchools();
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
		((MissionsFragmentActivity) getActivity()).setFragmentId(215112);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}

	/**
	 * Detaches the keyboard listener so it stops toggling views of a destroyed hierarchy. An
	 * IllegalStateException from a dead ViewTreeObserver is logged and does not stop
	 * super.onDestroyView().
	 */
	@Override
	public void onDestroyView()
	{
		try
		{
			if (rootView != null && keyboardListener != null)
			{
				rootView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
			}
		}
		catch (IllegalStateException e)
		{
			CommonUtils.logError("TAG", "Keyboard listener removal exception@" + e.getMessage());
		}
		super.onDestroyView();
	}

	/**
	 * Each call replaces keyboardListener with a new instance. onDestroyView() can only detach the
	 * most recent one.
	 */
	@SuppressLint("NewApi")
	public void registerKeyboardListener()
	{
		keyboardListener = null;
		keyboardListener = new KeyboardLayoutListener();
		try
		{
			if (rootView != null)
			{
				rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
			}
		}
		catch (IllegalStateException e)
		{
			CommonUtils.logError("TAG", "New keyboard open/close exception@" + e.getMessage());
		}
	}

	/**
	 * searchQuery starts empty, so the page requested in onAttach() and scroll pages before any
	 * search use an empty query.
	 */
	int				missionStep	= 0;
	private String	searchQuery	= "";
}
