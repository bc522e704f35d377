/*
 * Shows one page of a multi-page user document on a card and lets the user save, update or view
 * it. Saving a local file goes through uploadFile, which puts the file in the S3 bucket on a
 * background thread and then records the object URL, an expiry one hour ahead and a presigned URL
 * on the page before calling submitDocument. submitDocument posts the page to the add/edit
 * endpoint with request code 1; processResponse parses the reply into the page's IDs and
 * onResponse switches the card to its View state. The host must call setDocuments, setPosition and
 * setListener before the view is bound, and the static OrganizerFragmentActivity.isUploading and
 * FragmentUploadMultiDoc.editMode flags are shared with other screens.
 */
package com.app.yesu.organizer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.Utils.ImageCaptureHelper;
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.fragmentactivity.OrganizerFragmentActivity;
import com.app.yesu.model.Document;
import com.app.yesu.model.UserDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentViewPager extends Fragment implements View.OnClickListener, View.OnLongClickListener, ResponseProcessor {
	
	private final static String TAG = FragmentViewPager.class.getSimpleName();
	
	/**
	 * View references filled in by bindView; they stay null until onActivityCreated runs, so the
	 * click and response handlers need the view to exist.
	 */
	private TextView numberText = null,saveButton = null;
	private ImageView thumbImage = null,multiPageOverlay = null,selectedImage = null,deleteButton = null;
	
	
	/**
	 * Index into the shared documents list of the page this card shows; every method reads
	 * getDocuments().get(position), so it must be in range.
	 */
	private int position = 0;
	/**
	 * Supplies the document type ID sent with the add/edit request and the name passed to
	 * EventTracker.trackUpload.
	 */
	private Document listener = null;
	private CardView cardView = null;
	
	/**
	 * filePath is the page's local path, taken from its url when that url is not already in the
	 * bucket.
	 */
	private void uploadFile(final String filePath){
		new AsyncTask<Void, Void, Void>() {
					
					// Stays null unless putObject returns without throwing, so onPostExecute reads
					// a null url as a failed upload.
					String url = null;
					PutObjectRequest request;

					
					protected void onPreExecute() {
						super.onPreExecute();
						CommonUtils.showProgressDialog(getActivity());
						// Set while the upload runs and cleared in onPostExecute. submitDocument
						// sets it again until onResponse clears it.
						OrganizerFragmentActivity.isUploading=true;
					}
					@Override
					protected Void doInBackground(Void... params) {
						File file=null;
						try{
							Date expiration = new Date();
							long milliSeconds = expiration.getTime();
							milliSeconds += 1000 * 60 * 60; // Add 1 hour.
							expiration.setTime(milliSeconds);
							
							// The generated name has no extension; ".pdf" or ".jpg" is appended
							// below, so a "scan.png" page is stored as name + ".jpg".
							String name=CommonUtils.generateFileName(new File(filePath).getName());
							
							AmazonS3Client s3Client =CommonUtils.createS3Client();
							
							// Anything that is not a PDF is run through compressImageFile with 720
							// by 720, and the file it returns is what gets uploaded.
							if(!ImageCaptureHelper.getFileExtension(filePath).equalsIgnoreCase("pdf")){
								file=CommonUtils.compressImageFile(filePath, 720, 720);
							}
							
							// PDFs are uploaded as the original file, everything else as the
							// compressed copy.
							if(ImageCaptureHelper.getFileExtension(filePath).equalsIgnoreCase("pdf"))
								request= new PutObjectRequest(CommonUtils.getBucketName(), name+".pdf", new File(filePath));
							else
								request= new PutObjectRequest(CommonUtils.getBucketName(),	name+".jpg", file);
							
							/*Setting Metadata */
							ObjectMetadata metadata = new ObjectMetadata();
						    // Asks S3 to encrypt the stored object with AES-256 on the server
						    // side.
						    metadata.setHeader("x-amz-server-side-encryption", "AES256");
						    /* add metadata to the request */
						    request.setMetadata(metadata);
						    // Blocks this background thread until the upload finishes; any
						    // exception skips the url assignment.
						    s3Client.putObject(request);
						    
						    
						    // The URL uses the same bucket host prefix that onClick checks, so a
						    // page saved later with this url is submitted without uploading it
						    // again.
						    if(ImageCaptureHelper.getFileExtension(filePath).equalsIgnoreCase("pdf"))
						    	url = "https://" +CommonUtils.getBucketName()+".s3.amazonaws.com/"+name+".pdf";
							   
						    else{
								url = "https://" +CommonUtils.getBucketName()+".s3.amazonaws.com/"+name+".jpg";
							}
							   // Removes the compressed copy; for a PDF file is null, so the
							   // original is left in place.
							   if(file!=null){
								   file.delete();
							   }
							
							CommonUtils.logError(TAG, url);	
						}catch(Exception e){
							e.printStackTrace();
							// On any failure the compressed copy is still deleted and url stays
							// null.
							if(file!=null){
								file.delete();
							}
						}							
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						OrganizerFragmentActivity.isUploading=false;
						CommonUtils.dismissProgressDialog();
						// Every failure is reported with the same timeout message, whatever the
						// exception was.
						if(CommonUtils.isEmpty(url)){
							
							CommonUtils.dismissProgressDialog();
							CommonUtils.showToast("Sorry, upload failed due to timeout. Try again later.", getActivity());

						}
						else{
							
							// Writes into the list shared with the host, so other views of the
							// same list see the new url.
							getDocuments().get(position).setUrl(url);
							Date expiration = new Date();
							long milliSeconds = expiration.getTime();
							// Expiry is now plus 3,600,000 ms, e.g. 1,000,000 becomes 4,600,000.
							milliSeconds += 1000 * 60 * 60; // Add 1 hour.
							expiration.setTime(milliSeconds);
							getDocuments().get(position).setExpiryTime(milliSeconds);
							if(!CommonUtils.isEmpty(url))
								getDocuments().get(position).setSourceName(CommonUtils.getPresignedUrl(url));
							// Sets isUploading and shows the dialog again until onResponse clears
							// them.
							submitDocument();
						}
						
					}
				}.execute();
	}
	
	/**
	 * Held by reference from setDocuments; changes here are made to the host's list.
	 */
	private ArrayList<UserDocument> documents = null;

	/**
	 * The argument is the new selection state, which is stored in the page's synced flag. When
	 * deselecting, the parent leaves edit mode once no page is selected: with 3 pages all
	 * unselected, unsyncedCount is 3, which equals the size. When selecting, the count stays 0 and
	 * can only match an empty list.
	 */
	private void updateSelection(boolean editMode) {
		getDocuments().get(position).setSynced(editMode);
		deleteButton.setVisibility(editMode ?  View.VISIBLE : View.GONE);
		
		// The multi-page overlay is only toggled for pages already in the View state.
		if(saveButton.getText().toString().equalsIgnoreCase("view")){
			multiPageOverlay.setVisibility(editMode ?  View.VISIBLE : View.GONE);
		}
		// The parent is looked up by the tag "342" and can be null, so both setEditMode calls are
		// guarded.
		FragmentUploadMultiDoc fragmentUploadMultiDoc = (FragmentUploadMultiDoc)
				getActivity().getSupportFragmentManager().findFragmentByTag(String.valueOf(342));
		if(CommonUtils.isNotEmpty(fragmentUploadMultiDoc))
		{
			fragmentUploadMultiDoc.setEditMode(true);
		}
		
		int unsyncedCount = 0;
		if(!editMode)
		{
			
			for(UserDocument document : getDocuments()){
				unsyncedCount = !document.isSynced() ? ++unsyncedCount : unsyncedCount;
			}
			
		}
		
		if(unsyncedCount == getDocuments().size() && CommonUtils.isNotEmpty(fragmentUploadMultiDoc)){
			fragmentUploadMultiDoc.setEditMode(false);
		}
	}
	
	/**
	 * Expects AddEditDocumentResult to hold resultStatus and, when Status is 1,
	 * getUserDocumentResult. The returned ID, PageNumber and DocumentID are copied onto the page.
	 * Once the ID is no longer "0", bindView shows Update or View for it instead of Save.
	 */
	private NetworkResponse parseAddEditResponse(NetworkResponse networkResponse) {
		if(networkResponse != null && networkResponse.getResultString() != null){
			try {
				JSONObject jsonObject = new JSONObject(networkResponse.getResultString()).getJSONObject("AddEditDocumentResult");
				JSONObject status = jsonObject.getJSONObject("resultStatus");
				if(status.optInt("Status") == 1){
					JSONObject json = jsonObject.getJSONObject("getUserDocumentResult");										
					UserDocument document = getDocuments().get(position);
					document.setRecordId(json.optString("ID"));
					document.setPageNumber(json.optString("PageNumber"));
					document.setDocumentId(json.optString("DocumentID"));
					networkResponse.setSuccess(true);
				}else{
					// A non-1 status keeps the server's StatusMessage for onResponse to show in a
					// toast.
					networkResponse.setDispMessage(status.optString("StatusMessage"));
					networkResponse.setSuccess(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON or a missing key becomes a failure with a fixed message.
				networkResponse.setDispMessage("Add/Edit Document Failed");
				networkResponse.setSuccess(false);
			}
		}else{
			// A null response or body is replaced by a new failure response carrying the
			// connection-problem text.
			networkResponse = new NetworkResponse();
			networkResponse.setSuccess(false);
			networkResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
		}
		
		return networkResponse;
		
	}
	
	/**
	 * Must run after onCreateView because it reads getView. The label is Save while the record ID
	 * is "0", Update while the page is flagged, and View otherwise. onClick and updateSelection
	 * compare against this text, so the label also holds the page's state.
	 */
	private void bindView() {
		View view = getView();
		view.setOnLongClickListener(this);
		view.setOnClickListener(this);
		UserDocument document = getDocuments().get(position);

		cardView = (CardView)view.findViewById(R.id.card_view);
		
		thumbImage = (ImageView)view.findViewById(R.id.imgThumb);
		multiPageOverlay = (ImageView)view.findViewById(R.id.imgThumbOverlayMultiPage);
		selectedImage = (ImageView)view.findViewById(R.id.imgDocSelected);
		numberText = (TextView)view.findViewById(R.id.txtNumber);
		deleteButton = (ImageView)view.findViewById(R.id.imgDelete);
		

		saveButton = (TextView) view.findViewById(R.id.txtSave);
		saveButton.setOnClickListener(this);

		CommonUtils.logError(TAG, "id :: "+document.getRecordId()+" :: "+document.getUrl());
		multiPageOverlay.setVisibility(View.VISIBLE);
		numberText.setText(String.valueOf((position+1)));

		// getRecordId must not be null here, or equalsIgnoreCase throws.
		if(document.getRecordId().equalsIgnoreCase("0")){
			CommonUtils.loadAttachmentPreview(document, thumbImage);
			saveButton.setText(R.string.save);
		}else if(document.isFlagged()){
			CommonUtils.loadAttachmentPreview(document, thumbImage);
			saveButton.setText(R.string.update);
		}else{
			multiPageOverlay.setVisibility(View.GONE);
			CommonUtils.loadAttachmentPreview(document, thumbImage);
			saveButton.setText(R.string.view);
	}

	}
	@Override
	public NetworkResponse processResponse(NetworkResponse networkResponse) {
		// request code 1 is the add/edit user document request
		if(networkResponse.getRequestCode() == 1){
			// A failed request is passed on unparsed so onResponse can show its message.
			if(networkResponse.isSuccess()){
				networkResponse = parseAddEditResponse(networkResponse);
			}
		}else{
			// Any other request code becomes null, which onResponse reports as a connection
			// problem.
			networkResponse = null;
		}
		return networkResponse;
	}

	public ArrayList<UserDocument> getDocuments() {
		return documents;
	}
	
	public void setPosition(int position){
		this.position = position;
	}
	
	public void setListener(Document listener){
		this.listener = listener;
	}
	
	public void setDocuments(ArrayList<UserDocument> documents) {
		this.documents = documents;
	}

	/**
	 * Sends the add/edit request with request code 1, which processResponse and onResponse
	 * match on. The task's own progress display is off because this fragment shows its own dialog.
	 */
	public void submitDocument(){
		
		OrganizerFragmentActivity.isUploading=true;
		CommonUtils.showProgressDialog(getActivity());
		
		ApiTask addUpdateDocument = new ApiTask(getActivity());
        addUpdateDocument.setResponseProcessor(this);
        addUpdateDocument.setShowProgress(false);
        
		ApiRequests addUpdateUserDocument = new ApiRequests();
		
		// listener must be set by now, since the request body needs its doc type ID.
		String values = addUpdateUserDocument.getDocumentParams(getDocuments().get(position),listener.getDocTypeId()).toString();
		addUpdateDocument.setRequestBody(values);
		
		String urlString = addUpdateUserDocument.getServiceUrl() + addUpdateUserDocument.getAddEditDocumentUrl();
		// The second parameter is the request code that processResponse and onResponse compare
		// with 1.
		addUpdateDocument.execute(new String[]{urlString,String.valueOf(1)});
	
	
	}
	@Override
	public void onResponse(NetworkResponse networkResponse) {
		// Cleared first so the flag drops on success and failure alike.
		OrganizerFragmentActivity.isUploading=false;
		
		if(networkResponse != null && networkResponse.isSuccess()){
			
			if(networkResponse.getRequestCode() == 1){
				
			CommonUtils.dismissProgressDialog();	
				
			UserDocument document = getDocuments().get(position);
			
			// A flagged page with a non-empty dateSynced is an update, and that value is passed to
			// deleteS3Image. Otherwise the save counts as a new upload for tracking.
			if(document!=null && document.isFlagged() && document.getDateSynced()!=null && !CommonUtils.isEmpty(document.getDateSynced()))
			{
				
				CommonUtils.logError(TAG, "delete temp url "+document.getDateSynced());
				CommonUtils.deleteS3Image(document.getDateSynced());
			}
			else
				EventTracker.trackUpload(listener.getName());
			
				// After a successful save the card shows View, so the next tap opens the
				// full-screen viewer.
				saveButton.setText(R.string.view);
				document.setFlagged(false);
				multiPageOverlay.setVisibility(View.GONE);
				
			}
		}else{
			
			CommonUtils.dismissProgressDialog();
			// A null response gets the connection-problem text; otherwise the message set during
			// parsing is shown.
			CommonUtils.showToast(networkResponse == null
					? getResources().getString(R.string.problem_in_connection)
					: networkResponse.getDispMessage(), getActivity());
			
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// bindView is called here because the view from onCreateView exists by this point.
		bindView();
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.txtSave:
			
		
			TextView txtSaveButton = (TextView) v;
			
			// Compared with the View label, so a saved page opens full screen under tag "344".
			// Hosts other than OrganizerFragmentActivity are cast to MissionsFragmentActivity.
			if(txtSaveButton.getText().toString().equalsIgnoreCase(getString(R.string.view))){
				FragmentFileViewFullScreen fragmentFileViewFullScreen = new FragmentFileViewFullScreen();
				fragmentFileViewFullScreen.setFileItem(documents.get(position));
				
				if(getActivity() instanceof OrganizerFragmentActivity){
					((OrganizerFragmentActivity)getActivity()).replaceFragmentAndUpdate(fragmentFileViewFullScreen, true, String.valueOf(344));
				}else{
					((MissionsFragmentActivity)getActivity()).showFragment(fragmentFileViewFullScreen, true, String.valueOf(344));
				}
				
			}else if(getDocuments().get(position).getUrl() != null && getDocuments().get(position).getUrl().startsWith("https://" +CommonUtils.getBucketName()+".s3.amazonaws.com/")){
				// A page already uploaded to the bucket only needs its record saved.
				submitDocument();
			}else{

				// Any url outside the bucket is treated as a local file path and uploaded first.
				uploadFile(getDocuments().get(position).getUrl());
			}
			
			break;

		case R.id.card_view:

			// Taps only toggle selection while the shared edit mode is on; a selected page flips
			// to unselected and back.
			if(FragmentUploadMultiDoc.editMode){
				if(!getDocuments().get(position).isSynced()){
					updateSelection(true);
				}else{
					updateSelection(false);
				}
			}
			
			break;

		default:
			break;
		}

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the pager attaches the returned view.
		return inflater.inflate(R.layout.fragment_view_pager, null);
	}
	@Override
	public boolean onLongClick(View v) {
		// A long press turns on the static edit mode for every page and shows this card's delete
		// button and overlay. Returning false leaves the long click unconsumed.
		if(!FragmentUploadMultiDoc.editMode){
			FragmentUploadMultiDoc.editMode = true;
				deleteButton.setVisibility(View.VISIBLE);
				multiPageOverlay.setVisibility(View.VISIBLE);
		}
		return false;
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		CommonUtils.logError(TAG, "onStop");
		// Resetting the static flag means the next time these pages are shown they start outside
		// edit mode.
		FragmentUploadMultiDoc.editMode = false;
		super.onStop();
	}
}
