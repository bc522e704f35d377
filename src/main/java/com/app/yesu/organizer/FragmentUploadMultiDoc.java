/*
 * Shows one document's pages in a ViewPager and lets the user add pages, replace a selected page
 * or delete selected pages. setDocumentInfo must run before onActivityCreated, because initViews
 * reads documentData and binds the pager to the list from documentData.getUserDocuments(); later
 * adds and removals change that list. Adding goes onClick, then showAddPageDialog, then a
 * permission request, then onPermissionGranted, then an ImageCaptureHelper callback, then addPage.
 * Deleting goes through confirm dialog 202 and onItemAdded, then either removes pages locally or
 * calls requestDelete, whose ApiTask result passes through processResponse and onResponse. On a
 * page, isSynced marks it as selected, record id "0" means it has no server record, and isFlagged
 * marks a pending replacement.
 */
package com.app.yesu.organizer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.Utils.ImageCaptureHelper;
import com.app.yesu.adapter.SectionPagerAdapter;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.callbacks.PositionCallback;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.fragmentactivity.OrganizerFragmentActivity;
import com.app.yesu.model.Document;
import com.app.yesu.model.UserDocument;
import com.app.yesu.permission.FragmentPermissionHelper;
import com.app.yesu.permission.PermissionListener;
import com.app.yesu.ui.LinkEnabledTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentUploadMultiDoc extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PositionCallback, ResponseProcessor, PermissionListener {
	/**
	 * Static, so it is shared by every instance of this fragment; only setEditMode writes it.
	 */
	public static boolean editMode;

	private static final String TAG = FragmentUploadMultiDoc.class
			.getSimpleName();
	/**
	 * Must stay equal to case 2 in processResponse and onResponse.
	 */
	final private int requestCode = 2;
	/**
	 * The three buttons are bound in initViews; setButtonsEnabled and setEditMode show a disabled
	 * button at alpha 0.3 and an enabled one at 1.0.
	 */
	private ImageView addPageButton = null;
	private ImageView deleteButton = null;
	private ImageView editButton = null;
	private ViewPager pager = null;
	/**
	 * Must be set through setDocumentInfo before the view is created: initViews calls
	 * getDescription on it before its own null check, so a null value throws there.
	 */
	private Document documentData = null;
	/**
	 * Starts empty, then initViews replaces it with the list that documentData.getUserDocuments()
	 * returns, so addPage appends to the document's own page list.
	 */
	private ArrayList<UserDocument> pages = new ArrayList<UserDocument>();
	private SectionPagerAdapter pagerAdapter = null;
	/**
	 * Holds the most recently created helper; onRequestPermissionsResult forwards results only to
	 * it.
	 */
	FragmentPermissionHelper permissionRequest;

	// click Mode :0 append pages , 1: replace the item

	private int clickMode = 0;
	/**
	 * Shown instead of the pager when there are no pages, and clickable as a second way to start
	 * adding a page.
	 */
	private LinearLayout emptyView = null;

	/**
	 * Gets a file path from a capture or picker callback and either appends it as a new page
	 * (clickMode 0) or puts it on the selected pages (clickMode 1).
	 */
	private void addPage(String url) {


		// A null path means the capture or pick gave no file, so nothing changes.
		if (url == null) {
			CommonUtils.showMessage("Sorry, Problem in adding page.", getActivity());
		} else {
			String fileExtension = ImageCaptureHelper.getFileExtension(url);
			// Only jpg, jpeg, png and pdf are accepted, in any letter case; when getFileExtension
			// returns an empty value the type check is skipped and the path is accepted.
			if (!(CommonUtils.isEmpty(fileExtension))) {
				if (!fileExtension.equalsIgnoreCase("jpg") && !fileExtension.equalsIgnoreCase("png") && !fileExtension.equalsIgnoreCase("jpeg") && !fileExtension.equalsIgnoreCase("pdf")) {
					CommonUtils.showMessage("Sorry ,You can not upload this type of file.", getActivity());
					return;
				}
			}

			if (clickMode == 0) {

				pager.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);

				// A new page gets record id "0", which collectSelectedIds, confirmExit and
				// onItemRemoved treat as "not yet on the server".
				UserDocument file = new UserDocument();
				file.setPageNumber("1");
				file.setRecordId("0");
				file.setDocumentId(documentData.getId());
				file.setUrl(url);
				pages.add(file);

				pagerAdapter.setFiles(pages);
				pagerAdapter.notifyDataSetChanged();
				// Moves to the page just added; with three existing pages the new one sits at
				// index 3.
				pager.setCurrentItem(pagerAdapter.getFiles().size() - 1);

			} else {

				for (int i = 0; i < pages.size(); i++) {

					UserDocument page = pages.get(i);

					// Replacement applies to every selected page, which is why setEditMode enables
					// the edit button only when exactly one page is selected.
					if (page.isSynced()) {
						// The first replacement stores the server URL in dateSynced; later
						// replacements skip this so the original is kept for onItemRemoved to
						// restore and onResponse to delete.
						if (!page.isFlagged()) {
							page.setDateSynced(page.getUrl());
						}
						page.setUrl(url);
						page.setFlagged(true);
						page.setSynced(false);
						// Leaves selection mode: delete and edit are disabled and add is enabled
						// again.
						setEditMode(false);

					}
				}

				pagerAdapter.setFiles(pages);
				// The adapter is set again, not just notified, so that the pager rebuilds its
				// pages with the new URLs.
				pager.setAdapter(pagerAdapter);

			}

		}
	}

	/**
	 * Re-binds the pager after pages are removed. The empty check reads documentData's list: an
	 * empty list shows emptyView and disables delete and edit.
	 */
	private void updatePages(ArrayList<UserDocument> pages) {
		pagerAdapter.setFiles(pages);
		pager.setAdapter(pagerAdapter);

		if (documentData.getUserDocuments() != null
				&& documentData.getUserDocuments().size() == 0) {
			// no records found

			emptyView.setVisibility(View.VISIBLE);
			pager.setVisibility(View.GONE);
			setButtonsEnabled(false);

		} else {

			emptyView.setVisibility(View.GONE);
			pagerAdapter.setFiles(this.pages);
			pagerAdapter.notifyDataSetChanged();
			pager.setVisibility(View.VISIBLE);
		}

		// Always ends selection mode, which also enables the add button again.
		setEditMode(false);

	}

	/**
	 * Runs from onActivityCreated, after onCreateView has inflated the layout, so getView()
	 * returns the inflated view here.
	 */
	private void initViews() {
		View view = getView();

		LinkEnabledTextView txtTitle = (LinkEnabledTextView) view
				.findViewById(R.id.txtTitle);

		emptyView = (LinearLayout) view
				.findViewById(R.id.linNoDocsUploaded);

		final String data = documentData.getDescription();

		txtTitle.setMovementMethod(new ScrollingMovementMethod());
		CommonUtils.setRequiredLabel(txtTitle, data);

		addPageButton = (ImageView) view.findViewById(R.id.imgAddPage);
		addPageButton.setOnClickListener(this);
		deleteButton = (ImageView) view.findViewById(R.id.imgDelete);
		deleteButton.setOnClickListener(this);
		editButton = (ImageView) view.findViewById(R.id.imgEdit);
		editButton.setOnClickListener(this);

		emptyView.setOnClickListener(this);

		pager = (ViewPager) view.findViewById(R.id.viewPager);
		pager.setPageMargin(getResources().getDimensionPixelOffset(
				R.dimen.viewpager_margin));

		pagerAdapter = new SectionPagerAdapter(getChildFragmentManager(), this,
				getActivity(), documentData, documentData.getUserDocuments());

		// Delete and edit start disabled and stay so until setEditMode(true) is called.
		setButtonsEnabled(false);

		pager.setAdapter(pagerAdapter);

		if (documentData != null) {
			pages = documentData.getUserDocuments();

			// With zero pages only the empty view is shown; a null list takes the else branch and
			// shows the pager.
			if (pages != null && pages.size() == 0) {
				// no records found

				emptyView.setVisibility(View.VISIBLE);
				pager.setVisibility(View.GONE);

			} else {

				emptyView.setVisibility(View.GONE);
				pagerAdapter.setFiles(pages);
				pagerAdapter.notifyDataSetChanged();
				pager.setVisibility(View.VISIBLE);
			}
		}

	}

	private void requestDelete(String ids) {
		CommonUtils.showProgressDialog(getActivity());
		ApiTask task = new ApiTask(getActivity());
		task.setResponseProcessor(this);
		// The task's own progress display is turned off because the dialog is shown above. It is
		// dismissed in onResponse on both success and failure.
		task.setShowProgress(false);
		ApiRequests requests = new ApiRequests();
		String body = requests.getUserDocumentParams(ids).toString();
		task.setRequestBody(body);

		// Set to true while the delete request runs. onResponse always sets it back to
		// false.
		OrganizerFragmentActivity.isUploading = true;
		// The second argument carries requestCode 2, which processResponse and onResponse
		// match with case 2.
		task.execute(new String[]{requests.getServiceUrl() + requests.getDeleteUserDocumentUrl(),
				String.valueOf(requestCode)});
	}

	/**
	 * Enables or disables delete and edit together; the add button is left as it is.
	 */
	private void setButtonsEnabled(boolean enabled) {


		if (enabled) {
			deleteButton.setEnabled(true);
			deleteButton.setAlpha(1.00f);

			editButton.setAlpha(1.00f);
			editButton.setEnabled(true);

		} else {
			deleteButton.setEnabled(false);
			deleteButton.setAlpha(0.3f);

			editButton.setAlpha(0.3f);
			editButton.setEnabled(false);
		}

	}

	/**
	 * Expects a body shaped like {"DeleteUserDocumentResult":{"resultStatus":{"Status":1}}}.
	 * Status 1 means success. Any other value fails with StatusMessage, and so does a missing
	 * Status, because optInt then returns 0.
	 */
	private NetworkResponse parseDeleteResponse(NetworkResponse response) {

		if (response != null && response.getResultString() != null) {
			try {
				JSONObject json = new JSONObject(response.getResultString());

				json = json.getJSONObject("DeleteUserDocumentResult");

				json = json.getJSONObject("resultStatus");

				if (json.optInt("Status") == 1) {
					response.setSuccess(true);

				} else {
					response.setDispMessage(json.optString("StatusMessage"));
					response.setSuccess(false);
				}
			} catch (JSONException e) {
				// A missing object or a body that is not JSON ends up here and is reported with a
				// fixed failure message.
				e.printStackTrace();
				response.setDispMessage("Delete Document Failed");
				response.setSuccess(false);
			}
		} else {
			// With no response or no body, a new failed response carrying the connection-problem
			// message is returned instead.
			response = new NetworkResponse();
			response.setSuccess(false);
			response.setDispMessage(getResources().getString(
					R.string.problem_in_connection));
		}

		return response;

	}

	private void showAddPageDialog() {


		// The tapped option is found by comparing its label text. Codes 110, 111 and 112 must
		// match the cases in onPermissionGranted and onPermissionDenied.
		final CharSequence[] items = {
				getResources().getString(R.string.take_photo),
				getResources().getString(R.string.choose_from_gallery),
				getResources().getString(R.string.select_file),
				getResources().getString(R.string.cancel)
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.add_photo));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals(getResources().getString(R.string.take_photo))) {
					// Below API 23 permissions are granted at install time, so the source opens
					// directly; the camera needs the camera and storage permissions, the other
					// sources only storage.
					if (Build.VERSION.SDK_INT >= 23) {
						List<String> requiredPermissions = new ArrayList<>();
						requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						requiredPermissions.add(Manifest.permission.CAMERA);
						permissionRequest = new FragmentPermissionHelper(FragmentUploadMultiDoc.this, requiredPermissions, 110);
						permissionRequest.requestPermissions();
					} else {
						openCamera();
					}
				} else if (items[item].equals(getResources().getString(R.string.choose_from_gallery))) {
					if (Build.VERSION.SDK_INT >= 23) {
						List<String> requiredPermissions = new ArrayList<>();
						requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						permissionRequest = new FragmentPermissionHelper(FragmentUploadMultiDoc.this, requiredPermissions, 111);
						permissionRequest.requestPermissions();
					} else {
						openGallery();
					}
				} else if (items[item].equals(getResources().getString(R.string.select_file))) {
					if (CommonUtils.isMarshmallowOrAbove()) {
						List<String> requiredPermissions = new ArrayList<>();
						requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						permissionRequest = new FragmentPermissionHelper(FragmentUploadMultiDoc.this, requiredPermissions, 112);
						permissionRequest.requestPermissions();
					} else {
						openFilePicker();
					}
				} else if (items[item].equals(getResources().getString(R.string.cancel))) {
					dialog.dismiss();
				}
			}
		});
		builder.show();

	}

	private void openCamera() {

		ImageCaptureHelper.startCamera(getActivity(), new ImageCaptureHelper.ImagePathCallback() {
			@Override
			public void onImagePathReceived(String imagePath) {
				addPage(imagePath);
			}
		});

	}

	private void openGallery() {

		ImageCaptureHelper.pickImageFromGallery(getActivity(), new ImageCaptureHelper.ImagePathCallback() {
			@Override
			public void onImagePathReceived(String imagePath) {
				addPage(imagePath);
			}
		});

	}

	private void openFilePicker() {

		ImageCaptureHelper.openFilePicker(getActivity(), new ImageCaptureHelper.ImagePathCallback() {
			@Override
			public void onImagePathReceived(String imagePath) {
				addPage(imagePath);
			}
		});

	}

	// Comma-separated record ids of the selected pages that already have a server record

	private String collectSelectedIds() {

		// For selected pages with record ids "12", "0" and "15" the result is "12,15"; an empty
		// result means no selected page exists on the server.
		StringBuffer docIds = new StringBuffer();

		for (int j = 0; j < documentData.getUserDocuments().size(); j++) {

			UserDocument doc = documentData.getUserDocuments().get(j);

			if (doc.isSynced() && !doc.getRecordId().equalsIgnoreCase("0")) {
				if (CommonUtils.isNotEmpty(docIds)) {
					docIds.append(",").append(doc.getRecordId());
				} else {
					docIds.append(doc.getRecordId());
				}
			}
		}

		return docIds.toString();

	}

	@Override
	public NetworkResponse processResponse(NetworkResponse response) {

		// Only request code 2 is parsed, and only when the transport call succeeded; any other
		// code gives null.
		switch (response.getRequestCode()) {

		case 2:
			if (response.isSuccess()) {
				response = parseDeleteResponse(response);

			}
			break;
		default:
			response = null;
			break;
		}

		return response;
	}

	/**
	 * Asks to save when any page is new (record id "0") or has a pending replacement; otherwise
	 * leaves straight away through the host activity.
	 */
	public void confirmExit() {
		boolean needsToSave = false;

		for (UserDocument page : documentData.getUserDocuments()) {
			if (page.getRecordId().equalsIgnoreCase("0")) {
				needsToSave = true;
			} else {
				if (page.isFlagged()) {
					needsToSave = true;
				}
			}
		}

		if (needsToSave) {
			// Dialog code 201 is handled in onItemAdded, which does nothing, and in onItemRemoved,
			// which discards the changes and leaves.
			CommonUtils.showConfirmDialog((Context) getActivity(), (Fragment) this,
					getString(R.string.save_multi_page_message),
					201);
		} else {
			// Any host that is not an OrganizerFragmentActivity is cast to
			// MissionsFragmentActivity.
			if (getActivity() instanceof OrganizerFragmentActivity) {
				((OrganizerFragmentActivity) getActivity()).popFragment();
			} else {
				((MissionsFragmentActivity) getActivity()).goBack();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void onAttach(Context arg0) {
		super.onAttach(arg0);
	}

	@Override
	public void onClick(View view) {
		// Add and the empty view append pages (clickMode 0); edit replaces the selected pages
		// (clickMode 1); delete first asks for confirmation with code 202.
		switch (view.getId()) {
		case R.id.imgAddPage:
		case R.id.linNoDocsUploaded:
			clickMode = 0;
			showAddPageDialog();
			break;

		case R.id.imgEdit:
			clickMode = 1;
			showAddPageDialog();
			break;
		case R.id.imgDelete:
			CommonUtils.showConfirmDialog((Context) getActivity(), (Fragment) this,
					getString(R.string.delete_single_page_message),
					202);
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_upload_multi_doc, null);
	}

	@Override
	public void onItemAdded(int requestCode) {

		if (requestCode == 201) {
			// Do nothing

		} else if (requestCode == 202) {
			// Handling Delete Functionality

			String selectedIds = collectSelectedIds();

			// No selected page has a server record, so the selected pages are removed from the
			// list directly and no request is sent.
			if (CommonUtils.isEmpty(selectedIds)) {

				// All Ids present locally

				Iterator<UserDocument> itr = documentData.getUserDocuments()
						.iterator();
				// Removing through the iterator keeps the loop from throwing
				// ConcurrentModificationException.
				while (itr.hasNext()) {
					UserDocument page = itr.next();
					if (page.isSynced()) {
						itr.remove();
					}
				}
				updatePages(documentData.getUserDocuments());

			} else {

				// call API to delete
				requestDelete(selectedIds);
			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onItemRemoved(int requestCode) {

		// Removes every page with record id "0", puts each flagged page back on the URL stored in
		// dateSynced, clears that stored value, then leaves the screen.
		if (requestCode == 201) {
			// Discard unsaved pages and pending replacements, then leave

			Iterator<UserDocument> itr = documentData.getUserDocuments()
					.iterator();
			while (itr.hasNext()) {
				if (itr.next().getRecordId().equalsIgnoreCase("0")) {
					itr.remove();
				}
			}

			for (UserDocument page : documentData.getUserDocuments()) {
				if (page.isFlagged()) {
					page.setFlagged(false);
					page.setUrl(page.getDateSynced());
					page.setDateSynced("");
				}
			}

			if (getActivity() instanceof OrganizerFragmentActivity) {
				((OrganizerFragmentActivity) getActivity()).popFragment();
			} else {
				((MissionsFragmentActivity) getActivity()).goBack();
			}
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// handleResult gets the result only if a helper was created; that helper was built with
		// this fragment as its listener, and onPermissionGranted and onPermissionDenied act on
		// codes 110 to 112.
		if (permissionRequest != null) {
			permissionRequest.handleResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Both hosts get screen id 342; the title is replaced only when the document has a
		// non-empty name.
		if (getActivity() instanceof OrganizerFragmentActivity) {

			((OrganizerFragmentActivity) getActivity()).setCurrentScreen(
					342);

			((OrganizerFragmentActivity) getActivity()).updateLayout();

			if (!CommonUtils.isEmpty(documentData.getName())) {
				((OrganizerFragmentActivity) getActivity())
						.setTitle(documentData.getName());
			}

		} else {

			((MissionsFragmentActivity) getActivity())
					.setFragmentId(342);
			((MissionsFragmentActivity) getActivity())
					.updateHeaderForFragment();

			if (!CommonUtils.isEmpty(documentData.getName())) {
				((MissionsFragmentActivity) getActivity())
						.setTitle(documentData.getName());
			}

		}

	}

	public void setDocumentInfo(Document documentData) {
		this.documentData = documentData;
	}

	/**
	 * Switches between selection mode, where delete is on and add is off, and normal mode, where
	 * the opposite holds.
	 */
	public void setEditMode(boolean mode) {

		FragmentUploadMultiDoc.editMode = mode;

		if (mode) {
			deleteButton.setAlpha(1.00f);
			deleteButton.setEnabled(true);

			addPageButton.setAlpha(0.3f);
			addPageButton.setEnabled(false);

			int markedPages = 0;

			// check selected pages...

			for (UserDocument page : this.documentData.getUserDocuments()) {
				if (page.isSynced()) {
					markedPages++;
				}
			}

			// Edit is allowed only for exactly one selected page; with two selected, the edit
			// button stays dimmed.
			if (markedPages == 1) {
				// enable the edit button
				editButton.setAlpha(1.00f);
				editButton.setEnabled(true);

			} else {
				editButton.setAlpha(0.3f);
				editButton.setEnabled(false);
			}

		} else {
			setButtonsEnabled(false);

			addPageButton.setAlpha(1.00f);
			addPageButton.setEnabled(true);
		}
	}

	@Override
	public void onPermissionGranted(int requestCode) {
		switch (requestCode) {

			case 110:
				openCamera();
				break;

			case 111:
				openGallery();
				break;

			case 112:
				openFilePicker();
				break;


		}


	}

	@Override
	public void onResponse(NetworkResponse response) {

		// Cleared before the result is checked, so a failed delete also ends the uploading state
		// set in requestDelete.
		OrganizerFragmentActivity.isUploading = false;

		if (response != null && response.isSuccess()) {

			switch (response.getRequestCode()) {

			case 2:
				CommonUtils.dismissProgressDialog();
				// For each selected page with a server record, the stored file is deleted; a
				// flagged page's url holds the unsaved replacement, so its original URL in
				// dateSynced is deleted instead.
				for (UserDocument page : documentData.getUserDocuments()) {
					if (page.isSynced()
							&& !page.getRecordId().equalsIgnoreCase("0")) {
						if (page.isFlagged()) {
							CommonUtils.deleteS3Image(page.getDateSynced());

						} else {

							CommonUtils.deleteS3Image(page.getUrl());

						}
					}
				}
				Iterator<UserDocument> itr = documentData.getUserDocuments()
						.iterator();
				// Every selected page is removed, including local ones that were not in the
				// request.
				while (itr.hasNext()) {
					UserDocument page = itr.next();
					if (page.isSynced()) {
						itr.remove();
					}
				}
				updatePages(documentData.getUserDocuments());

				break;
			}
		} else {
			// A null response shows the connection message; otherwise the message from parsing or
			// from the task is shown.
			CommonUtils.dismissProgressDialog();
			CommonUtils.showMessage(response == null
					? getResources().getString(R.string.problem_in_connection)
					: response.getDispMessage(), getActivity());
		}
	}


	@Override
	public void onPermissionDenied(int requestCode) {

		// Each source's denial shows its own message, and nothing is opened.
		switch (requestCode) {

			case 110:
				CommonUtils.showMessage(getActivity().getString(R.string.permission_denied_camera), (Context) getActivity());
				break;

			case 111:
				CommonUtils.showMessage(getActivity().getString(R.string.permission_denied_gallery), (Context) getActivity());
				break;

			case 112:
				CommonUtils.showMessage(getActivity().getString(R.string.permission_denied_select_file), (Context) getActivity());
				break;
		}

	}


}
