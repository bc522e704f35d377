/*
 * Builds the help screen: a list of help entries and an invite banner for account linking, plus a
 * phone-call permission request. The list comes from buildHelpItems, which refills one shared
 * ArrayList with fixed entries and one entry per school in YesUApp.userSchools. It is built once
 * in initViews and again on each onResume. Tapping the invite image sends a request with code 11.
 * processResponse parses it through parseShareLink, which stores secretUrl, and onResponse then
 * opens the share flow with code 21. When a result comes back, onActivityResult sends a second
 * request, code 12, whose response is discarded.
 */
package com.app.yesu.help;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.adapter.HelpAdapter;
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.HelpFragmentActivity;
import com.app.yesu.model.Attachment;
import com.app.yesu.model.SchoolInfo;
import com.app.yesu.permission.FragmentPermissionHelper;
import com.app.yesu.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentGetHelp extends Fragment implements View.OnClickListener, ResponseProcessor, PermissionListener {

	private RecyclerView helpList = null;
	/**
	 * Shared backing list. buildHelpItems clears and refills this same object, and every
	 * HelpAdapter created here receives it.
	 */
	private ArrayList<Attachment> helpItems = new ArrayList<Attachment>();
	private HelpAdapter helpAdapter = null;
	private static final String TAG = FragmentGetHelp.class.getSimpleName();
	/**
	 * Filled from SecretURL by parseShareLink and read by onResponse when it opens the share flow.
	 */
	private String secretUrl = "";
	private TextView inviteTitle = null;
	private TextView inviteDesc = null;
	private ImageView inviteImage = null;
	private RelativeLayout inviteBanner = null;
	/**
	 * Created only on Marshmallow or above, so it stays null on older devices.
	 */
	private FragmentPermissionHelper permissionRequest = null;

	private void initViews() {
		View rootView = getView();
		helpList = (RecyclerView) rootView.findViewById(R.id.listGetHelp);
		helpList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		helpAdapter = new HelpAdapter(getActivity(), buildHelpItems());
		helpList.setAdapter(helpAdapter);
		helpList.setNestedScrollingEnabled(false);
		helpList.scrollToPosition(0);
		inviteBanner = (RelativeLayout) rootView.findViewById(R.id.relHelpInviteBanner);
		inviteTitle = (TextView) rootView.findViewById(R.id.txtInviteTitle);
		inviteDesc = (TextView) rootView.findViewById(R.id.txtInviteDesc);
		inviteImage = (ImageView) rootView.findViewById(R.id.imgInvite);
		inviteImage.setOnClickListener(this);

		CommonUtils.logError(TAG + "linked use id", YesUApp.preferenceHelper.getString("linkedUserId"));

		// If a linked user id is stored, the banner is hidden. Otherwise it is shown, with text
		// chosen by role_id.
		if (CommonUtils.isNotEmpty(YesUApp.preferenceHelper.getString("linkedUserId"))) {
			inviteBanner.setVisibility(View.GONE);
		} else {
			inviteBanner.setVisibility(View.VISIBLE);
			// role_id "1" gets the parent-or-advisor invite text; any other value gets the
			// applying-student text.
			if (YesUApp.preferenceHelper.getString("role_id").equalsIgnoreCase("1")) {
				inviteTitle.setText(R.string.invite_parent_or_advisor);
				inviteDesc.setText(R.string.help_invite_parent_description);
			} else {
				inviteTitle.setText(R.string.invite_applying_student);
				inviteDesc.setText(R.string.help_invite_student_description);
			}
		}

		// Runs every time the views are initialised, so the permission prompt can appear each time
		// the fragment's view is created.
		requestCallPermission();
	}

	/** requesting call phone permission
	 * 
	 */
	private void requestCallPermission() {
		if (CommonUtils.isMarshmallowOrAbove()) {
			List<String> permissionList = new ArrayList<>();
			permissionList.add(Manifest.permission.CALL_PHONE);
			// Request code 1 is the code onPermissionDenied checks to show the call-phone toast.
			permissionRequest = new FragmentPermissionHelper(this, permissionList, 1);
			permissionRequest.requestPermissions();
		}
	}

	private NetworkResponse parseShareLink(NetworkResponse response) {

		// The JSON path is GetUserShareAccountURLResult then resultStatus, and on success
		// getUserResult.SecretURL.
		if ((response != null) && (response.getResultString() != null)) {
			try {
				JSONObject object = new JSONObject(response.getResultString());
				JSONObject resultObject = object.getJSONObject("GetUserShareAccountURLResult");
				JSONObject resultStatus = resultObject.getJSONObject("resultStatus");
				// optInt returns 0 when Status is absent, so a missing status counts as a failure
				// and StatusMessage becomes the display message.
				if (resultStatus.optInt("Status") == 1) {
					resultObject = resultObject.getJSONObject("getUserResult");
					secretUrl = resultObject.optString("SecretURL");
					response.setSuccess(true);
				} else {
					response.setDispMessage(resultStatus.optString("StatusMessage"));
					response.setSuccess(false);
				}
			} catch (JSONException exception) {
				exception.printStackTrace();
				response.setDispMessage("Share Account Link Failed");
				response.setSuccess(false);
			}
		} else {
			// A null response or body is replaced with a new failed response that carries the
			// connection-problem text.
			response = new NetworkResponse();
			response.setSuccess(false);
			response.setDispMessage(getResources().getString(R.string.problem_in_connection));
		}
		return response;
	}

	private ArrayList<Attachment> buildHelpItems() {

		// Clearing first stops the entries from doubling when onResume rebuilds the list.
		helpItems.clear();

		// Fields used per item: title and subtitle as text, summary holds a phone number or an
		// empty string, url holds the action label, level holds a drawable resource id, and
		// sequence a number. The fixed items use sequence 7, 4, 3, 6, 5 and 8.
		Attachment item = new Attachment();

		// Federal

		item.setTitle("Federal Help Line");
		item.setSubtitle("Call the U.S. Department of Education for specific problems regarding your online FAFSA or FSA ID.");
		item.setSummary("+1800-433-3243");
		item.setUrl("Call Now");

		item.setLevel(R.drawable.ic_federal_aid);
		item.setSequence(7);

		helpItems.add(item);

		// FAQs

		item = new Attachment();

		item.setSummary("");
		item.setTitle("FAQs");
		item.setSubtitle("Browse our Knowledge Base to help troubleshoot or to learn more about specific financial aid topics covered in the YesU app.");
		item.setLevel(R.drawable.ic_help_question);
		item.setUrl("Browse");
		item.setSequence(4);
		helpItems.add(item);

		// Dictionary

		item = new Attachment();

		item.setSummary("");
		item.setTitle("Dictionary");
		item.setLevel(R.drawable.ic_dictionary);
		item.setSubtitle("Check out the dictionary for definitions of financial aid lingo.");
		item.setUrl("Lookup");

		item.setSequence(3);
		helpItems.add(item);

		// Foster Care

		item = new Attachment();

		item.setSummary("");
		item.setTitle("Foster Care");

		item.setLevel(R.drawable.ic_help_question);

		item.setSubtitle("Click \"Get Help\" to learn specific steps needed to secure financial assistance for students served by the foster care system.");

		item.setUrl("Get Help");

		item.setSequence(6);
		helpItems.add(item);

		// Schools

		for (SchoolInfo info : YesUApp.userSchools) {

			// One item per school, placed after Foster Care and before Ask. Each uses level -1
			// instead of a drawable id, and sequence 1. For example, with two schools the list
			// holds 8 items.
			item = new Attachment();

			item.setTitle(info.getDisplayName());

			item.setSubtitle("Call " + info.getDisplayName() + " with your financial aid questions. As long as they are listed on your FAFSA they work for you!");

			// An empty phone number, or the text "null" in any case (for example "NULL"), is shown
			// as "-".
			if (info.getPhoneNumber().isEmpty() || info.getPhoneNumber().equalsIgnoreCase("null")) {
				item.setSummary("-");
			} else {
				item.setSummary(info.getPhoneNumber());
			}
			item.setUrl("Call Now");

			item.setLevel(-1);

			item.setSequence(1);
			helpItems.add(item);
		}

		// Ask

		item = new Attachment();

		item.setSummary("");
		item.setTitle("Ask YesU a Question");
		item.setSubtitle("Still stumped? Submit a question directly to the YesU team, and we'll get back to you within 48 hours.");
		item.setLevel(R.drawable.ic_help_yesu);
		item.setUrl("Ask");
		item.setSequence(5);
		helpItems.add(item);

		// Rate

		item = new Attachment();

		item.setSummary("");
		item.setTitle("Rate YesU");
		item.setSubtitle("If you found the information in YesU to be helpful so far, could you please take a moment to rate the app?");
		item.setLevel(R.drawable.ic_help_yesu);
		item.setUrl("Rate");
		item.setSequence(8);
		helpItems.add(item);

		return helpItems;

	}

	/** fetching share account url link
	 * 
	 */
	private void fetchShareAccountUrl() {
		// The dialog is opened here rather than by ApiTask (setShowProgress(false)), and
		// onResponse closes it on both success and failure.
		CommonUtils.showProgressDialog(getActivity());
		ApiTask async = new ApiTask(getActivity());
		async.setResponseProcessor(FragmentGetHelp.this);
		async.setShowProgress(false);
		ApiRequests reqs = new ApiRequests();
		// The request body is built from the same application-details parameters used by
		// fetchLinkedUser.
		async.setRequestBody(reqs.getApplicationDetailsParams().toString());
		// Request code 11 routes the response through parseShareLink in processResponse and to the
		// share dialog in onResponse.
		async.execute(reqs.getServiceUrl() + reqs.getUserShareAccountUrl(), String.valueOf(11));
	}

	/** Sends the set-account-share-date request; called from onActivityResult, the response is ignored
	 * 
	 */
	private void fetchLinkedUser() {
		ApiTask async = new ApiTask(getActivity());
		async.setResponseProcessor(new ResponseProcessor() {
			@Override
			public NetworkResponse processResponse(NetworkResponse response) {
				// Returning null and doing nothing in onResponse means the code-12 reply is never
				// examined.
				return null;
			}

			@Override
			public void onResponse(NetworkResponse response) {

			}
		});
		async.setShowProgress(false);
		ApiRequests reqs = new ApiRequests();
		async.setRequestBody(reqs.getApplicationDetailsParams().toString());
		async.execute(reqs.getServiceUrl() + reqs.getSetAccountShareDateUrl(), String.valueOf(12));
	}

	@Override
	public NetworkResponse processResponse(NetworkResponse response) {
		// Only code 11 is processed here. A failed code-11 response is returned unchanged so
		// onResponse can show its message, and any other code becomes null.
		if (response.getRequestCode() == 11) {
			if (response.isSuccess()) {
				response = parseShareLink(response);
			}
		} else {
			response = null;
		}
		return response;
	}

	@Override
	public void onPermissionGranted(int permissionCode) {
		// A granted permission needs no follow-up, so every code falls to default.
		switch (permissionCode) {
		default:
			break;
		}

	}

	@Override
	public void onResponse(NetworkResponse response) {
		// On a successful code-11 response, the dialog opened in fetchShareAccountUrl is closed
		// and the share flow starts with request code 21 and the parsed secretUrl. A successful
		// response with any other code does nothing.
		if ((response != null) && response.isSuccess()) {
			if (response.getRequestCode() == 11) {
				CommonUtils.dismissProgressDialog();
				CommonUtils.shareAccount(getActivity(), 21, secretUrl);
			}
		} else {
			// Null or failed responses close the dialog and pass the display message, or null, to
			// showErrorOrLogout.
			CommonUtils.dismissProgressDialog();
			CommonUtils.showErrorOrLogout(response == null ? null : response.getDispMessage(), getActivity());
		}
	}

	@Override
	public void onPermissionDenied(int permissionCode) {
		switch (permissionCode) {
		case 1:
			CommonUtils.showToast(getActivity().getString(R.string.permission_denied_call_phone), (Context) getActivity());
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Every result, whatever its requestCode or resultCode, records the link event and sends
		// the code-12 request.
		super.onActivityResult(requestCode, resultCode, data);
		EventTracker.trackLinkAccountSent();
		CommonUtils.logError(TAG, "onActivityResult");
		CommonUtils.logError(TAG, "requestCode :: " + requestCode + " :: resultCode :: " + resultCode + " :: data :: " + data);
		fetchLinkedUser();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgInvite:
			fetchShareAccountUrl();
			break;

		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_get_help, null);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// The helper exists only on Marshmallow or above; without it the result is just passed to
		// the superclass.
		if (permissionRequest != null) {
			permissionRequest.handleResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		// onResume runs after onActivityCreated, so when the fragment is first shown the list is
		// built twice.
		super.onResume();
		// Rebuilt on every resume so the school entries follow the current YesUApp.userSchools.
		// The banner is only ever hidden here, never shown again.
		helpAdapter = new HelpAdapter(getActivity(), buildHelpItems());
		helpList.setAdapter(helpAdapter);
		if (CommonUtils.isNotEmpty(YesUApp.preferenceHelper.getString("linkedUserId"))) {
			inviteBanner.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		// Tells the HelpFragmentActivity that screen 51 is current, then refreshes its toolbar.
		super.onStart();
		((HelpFragmentActivity) getActivity()).setCurrentScreen(51);
		((HelpFragmentActivity) getActivity()).updateToolbar();
	}

}
