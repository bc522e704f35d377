/*
 * Lets the user attach, replace, view or delete the single page of a document, uploading the
 * chosen image or PDF to an S3 bucket and then saving or deleting its record through the server
 * API. A page comes from the camera, the gallery or a file picker, behind a runtime permission
 * request on Marshmallow and above, and addPage stages it as the first entry of the document's
 * page list. Saving runs uploadFile on a background task when the page is not yet in the bucket,
 * then saveDocument; deleting a saved page runs deletePageRequest. Both API calls are parsed in
 * processResponse and finished in onResponse, which updates the page, removes replaced or deleted
 * S3 objects and resets the screen. The document must be supplied through setDocument before the
 * views are built, the currentPage field carries the page between these steps, and the save
 * button's label decides whether a tap views or saves.
 */
package com.app.yesu.organizer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.app.yesu.R;
import com.app.yesu.analytics.EventTracker;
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
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.Utils.ImageCaptureHelper;
import com.app.yesu.Utils.ImageCaptureHelper.ImagePathCallback;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks, confirm-dialog answers, API responses and permission results for one screen. The
 * confirm dialogs come back through onItemAdded and onItemRemoved with the action codes 203 and
 * 202 given to showConfirmDialog. API calls come back through processResponse and onResponse with
 * request codes 1 (add/edit) and 2 (delete).
 */
public class FragmentUploadSingleDoc extends Fragment implements View.OnClickListener,PositionCallback,ResponseProcessor,PermissionListener{

    private static final String TAG = FragmentUploadSingleDoc.class.getSimpleName();
    private final int MODE_NEW = 1;
    private final int MODE_EDIT = 2;
    private TextView saveButton = null;
    LinkEnabledTextView titleText = null;
    private LinearLayout uploadedPagesLayout = null;
    private ImageView deleteButton = null;
    private ImageView thumbImage = null;
    private ImageView thumbOverlay = null;
    private ImageView addImage = null;
    private ImageView editButton = null;
    /**
     * Supplied by setDocument. Only its first page, index 0, is ever shown, replaced, saved or
     * deleted here.
     */
    private Document document = null;
    /**
     * The page that the current upload, save or delete acts on. It is set in onClick, addPage,
     * deletePageRequest and onItemAdded, and read by onPostExecute, parseAddEditResponse and
     * onResponse, so it must point at the page being sent before each request starts.
     */
    private UserDocument currentPage = null;
    /**
     * Local path of the last accepted pick, used to load the camera or gallery thumbnail.
     */
    private String filePath = "";
    /**
     * Kept in a field so onRequestPermissionsResult can forward the system's answer to the helper
     * that asked; each new request replaces it.
     */
    FragmentPermissionHelper permissionHelper;


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, after onCreateView, because initViews reads them through
        // getView.
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upload_single_doc, null);
    }


    /**
     * Uploads the local file at url to the bucket on a background thread, then stores the
     * resulting URL on currentPage and calls saveDocument. Any failure leaves fileUrl null, and
     * onPostExecute reports it as a timeout without saving.
     */
    private void uploadFile(final String url) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            // Set only after putObject returns without an exception, so a null or empty value is
            // the failure signal read in onPostExecute.
            public String fileUrl;
            public PutObjectRequest putRequest;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                CommonUtils.showProgressDialog(getActivity());
                // This static flag is shared with the activity. It is cleared in onPostExecute,
                // then set again by saveDocument and deletePageRequest until onResponse runs.
                OrganizerFragmentActivity.isUploading = true;
            }

            @Override
            protected Void doInBackground(Void... arg0) {

                try {
                    Date date = new Date();
                    long endTime = date.getTime() + 3600000;
                    date.setTime(endTime);
                    // The object key comes from the local file's name, with ".pdf" or ".jpg"
                    // appended below according to the local extension.
                    String fileName = CommonUtils.generateFileName(new File(url).getName());


                    AmazonS3Client s3client = CommonUtils.createS3Client();

                    File uploadfile = null;
                    // Only non-PDF files are compressed, with 720 and 720 as the limits, into a
                    // temporary file. A PDF is sent from its original path and uploadfile stays
                    // null.
                    if (!ImageCaptureHelper.getFileExtension(url).equalsIgnoreCase("pdf")) {
                        uploadfile = CommonUtils.compressImageFile(url, 720, 720);
                    }


                    try {
                        if (ImageCaptureHelper.getFileExtension(url).equalsIgnoreCase("pdf"))
                            putRequest = new PutObjectRequest(CommonUtils.getBucketName(), fileName + ".pdf", new File(url));
                        else
                            putRequest = new PutObjectRequest(CommonUtils.getBucketName(), fileName + ".jpg", uploadfile);


                        ObjectMetadata omd = new ObjectMetadata();
                        // Asks S3 to encrypt the stored object server-side with AES-256.
                        omd.setHeader("x-amz-server-side-encryption", "AES256");
                        putRequest.setMetadata(omd);
                        s3client.putObject(putRequest);

                        // The URL uses the bucket-host form, which is the same prefix onClick
                        // checks to decide that a page is already uploaded and needs no second
                        // upload.
                        if (ImageCaptureHelper.getFileExtension(url).equalsIgnoreCase("pdf"))
                            fileUrl = "https://" + CommonUtils.getBucketName() + ".s3.amazonaws.com/" + fileName + ".pdf";
                        else
                            fileUrl = "https://" + CommonUtils.getBucketName() + ".s3.amazonaws.com/" + fileName + ".jpg";

                        // Removes the temporary compressed file once it has been sent. PDFs have
                        // none, so the original file is never deleted.
                        if (uploadfile != null) {
                            uploadfile.delete();
                        }
                        CommonUtils.logError(TAG, fileUrl);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // The temporary file is also removed when the upload throws, and fileUrl
                        // stays unset so the failure shows as a toast.
                        if (uploadfile != null) {
                            uploadfile.delete();
                        }
                    }


                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                CommonUtils.dismissProgressDialog();
                OrganizerFragmentActivity.isUploading = false;

                // On failure currentPage and the button are left unchanged, so the user can tap
                // save again and retry the upload.
                if (CommonUtils.isEmpty(fileUrl)) {

                    CommonUtils.showToast("Sorry, upload failed due to timeout. Try again later.", getActivity());

                } else {

                    // Replacing the local path with the bucket URL means a later save tap matches
                    // the bucket prefix in onClick and only resends the record.
                    currentPage.setUrl(fileUrl);

                    Date date = new Date();
                    // 3600000 ms is one hour, so the expiry is stored an hour from now along with
                    // a presigned URL kept in sourceName.
                    long endTime = date.getTime() + 3600000;
                    date.setTime(endTime);
                    currentPage.setExpiryTime(endTime);
                    if (!CommonUtils.isEmpty(fileUrl)) {
                        currentPage.setSourceName(CommonUtils.getPresignedUrl(fileUrl));
                    }
                    // Chains straight into the API call, which shows its own progress dialog and
                    // raises isUploading again until onResponse.
                    saveDocument();
                }

            }

        };
        task.execute();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgAdd:
                showAddPageDialog();
                break;
            case R.id.imgEdit:
                showAddPageDialog();
                break;
            case R.id.imgDelete:
                // A "yes" answer comes back as onItemAdded(203), which drops an unsaved page
                // locally or sends a delete request for a saved one.
                CommonUtils.showConfirmDialog((Context) getActivity(), (Fragment) this, getString(R.string.delete_single_page_message), 203);
                break;
            case R.id.txtSave:
                // The label is the mode switch: initViews and onResponse set it to "view" once the
                // page is saved, while addPage and the delete paths change it to "update" or
                // "save".
                if (saveButton.getText().toString().equalsIgnoreCase(getString(R.string.view))) {
                    FragmentFileViewFullScreen fragment = new FragmentFileViewFullScreen();
                    // The viewer always opens the first page. The host activity type decides which
                    // navigation call shows it, with the same tag "344" used by both.
                    fragment.setFileItem(document.getUserDocuments().get(0));

                    if(getActivity() instanceof OrganizerFragmentActivity){
                        ((OrganizerFragmentActivity) getActivity()).replaceFragmentAndUpdate(fragment, true, String.valueOf(344));

                    }
                    else{
                        ((MissionsFragmentActivity) getActivity()).showFragment(fragment, true, String.valueOf(344));
                    }

                } else {
                    if (document.getUserDocuments() == null || document.getUserDocuments().size() <= 0) {
                        currentPage = document.getUserDocuments().get(0);
                    } else {
                        // Uploads, saves and deletes always work on the first page, so currentPage
                        // is taken from index 0.
                        currentPage = document.getUserDocuments().get(0);
                        currentPage.setUrl(currentPage.getUrl());
                    }
                    // A page already uploaded to the bucket only needs its record saved.
                    if (currentPage.getUrl() != null && currentPage.getUrl().startsWith("https://" + CommonUtils.getBucketName() + ".s3.amazonaws.com/")) {
                        saveDocument();
                    } else {
                        // A URL without the bucket prefix is treated as a local path and uploaded
                        // first; saveDocument then runs from onPostExecute.
                        uploadFile(currentPage.getUrl());
                    }
                }
            default:
                break;
        }
    }

    /*Method is use for to add doc*/
    private void addPage(String url, boolean isFromFile) {

        // A null path from a picker or the camera shows an error toast and leaves the page and the
        // screen unchanged.
        if (url == null) {
            CommonUtils.showToast("Sorry, Problem in adding page.", getActivity());
        } else {
            String fileExt = ImageCaptureHelper.getFileExtension(url);
            // Accepts jpg, jpeg, png and pdf in any letter case, and also a path with no
            // extension. Anything else is refused with a toast.
            if (CommonUtils.isEmpty(fileExt) || fileExt.equalsIgnoreCase("jpg") || fileExt.equalsIgnoreCase("png") || fileExt.equalsIgnoreCase("jpeg") || fileExt.equalsIgnoreCase("pdf")) {
                saveButton.setEnabled(true);
                saveButton.setAlpha(1f);
                filePath = url;
                uploadedPagesLayout.setVisibility(View.VISIBLE);
                addImage.setVisibility(View.GONE);
                thumbImage.setVisibility(View.VISIBLE);
                thumbOverlay.setVisibility(View.VISIBLE);
                // The branch is chosen by the first page's record id. A positive id such as "57"
                // means the page is saved on the server and is being replaced, "0" means a staged
                // page not yet saved, and an empty list means a brand-new page.
                if (document.getUserDocuments() != null && document.getUserDocuments().size() > 0 && Integer.parseInt(document.getUserDocuments().get(0).getRecordId()) > 0) {
                    //edit or if is uploaded doc then update
                    // For a page already saved on the server, dateSynced keeps the URL it had
                    // before the first replacement, and the flag marks it as changed. onItemRemoved
                    // restores the URL from dateSynced on discard, and onResponse deletes the
                    // S3 object at dateSynced once the new one is saved.
                    if (!document.getUserDocuments().get(0).isFlagged()) {
                        document.getUserDocuments().get(0).setDateSynced(document.getUserDocuments().get(0).getUrl());
                    }
                    document.getUserDocuments().get(0).setFlagged(true);
                    document.getUserDocuments().get(0).setUrl(url);
                    saveButton.setText(R.string.update);

                } else if (document.getUserDocuments() != null && document.getUserDocuments().size() > 0 && Integer.parseInt(document.getUserDocuments().get(0).getRecordId()) == 0) {
                    //if is not uploaded doc
                    document.getUserDocuments().get(0).setDateSynced(document.getUserDocuments().get(0).getUrl());
                    // A staged page gets its previous local path in dateSynced but is not flagged,
                    // so onResponse will not try to delete anything for it from S3.
                    document.getUserDocuments().get(0).setUrl(url);

                } else {
                    //if new
                    currentPage = new UserDocument();
                    // A new page is inserted at index 0 with page number "1" and record id "0".
                    // The "0" id makes finishOrConfirm ask before leaving and marks the page as
                    // local-only on delete.
                    currentPage.setUrl(url);
                    currentPage.setPageNumber("1");
                    currentPage.setRecordId("0");
                    currentPage.setDocumentId(String.valueOf(document.getId()));
                    document.getUserDocuments().add(0, currentPage);
                }
                // Camera and gallery picks load the local file with Glide, center-cropped. File
                // picks use the shared attachment preview, which can show PDFs.
                if (isFromFile) {
                    //camera or gallery image: show the local file
                    File photoFile = new File(filePath);
                    thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(getActivity()).load(photoFile).into(thumbImage);

                } else {
                    //selected file: show its preview
                    CommonUtils.loadAttachmentPreview(document.getUserDocuments().get(0), thumbImage);
                }

            } else {
                //file type not supported
                CommonUtils.showToast("Sorry ,You can not upload this type of file.", getActivity());
            }
        }
    }

    /**
     * Parses the delete reply at DeleteUserDocumentResult.resultStatus. Status 1 is success;
     * otherwise the server's StatusMessage becomes the display message. A null response or body
     * becomes a failed connection response, and missing objects become a generic failure.
     */
    private NetworkResponse parseDeleteResponse(NetworkResponse response) {
        if (response == null || response.getResultString() == null) {
            response = new NetworkResponse();
            response.setSuccess(false);
            response.setDispMessage(getResources().getString(R.string.problem_in_connection));

        } else {
            try {
                JSONObject json = new JSONObject(response.getResultString());
                json = json.getJSONObject("DeleteUserDocumentResult");
                json = json.getJSONObject("resultStatus");
                // optInt returns 0 for a missing Status, so an absent field counts as failure.
                if (json.optInt("Status") == 1) {
                    response.setSuccess(true);

                } else {
                    response.setDispMessage(json.optString("StatusMessage"));
                    response.setSuccess(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                response.setDispMessage("Delete Document Failed");
                response.setSuccess(false);
            }
        }
        return response;
    }


    /**
     * Binds the views and sets the starting state from the document, so setDocument must already
     * have been called.
     */
    private void initViews() {
        //initialize view
        View view = getView();
        titleText = (LinkEnabledTextView) view.findViewById(R.id.txtTitle);
        titleText.setMovementMethod(new ScrollingMovementMethod());

        // The description, when present, is shown through the required-label helper.
        if (!CommonUtils.isEmpty(document.getDescription())) {
            String str = document.getDescription();
            CommonUtils.setRequiredLabel(titleText, str);
        }

        saveButton = (TextView) view.findViewById(R.id.txtSave);
        saveButton.setOnClickListener(this);

        uploadedPagesLayout = (LinearLayout) view.findViewById(R.id.relUploadedPages);

        deleteButton = (ImageView) view.findViewById(R.id.imgDelete);
        deleteButton.setOnClickListener(this);
        editButton = (ImageView) view.findViewById(R.id.imgEdit);
        editButton.setOnClickListener(this);

        thumbImage = (ImageView) view.findViewById(R.id.imgThumb);
        thumbImage.setVisibility(View.GONE);
        thumbOverlay = (ImageView) view.findViewById(R.id.imgThumbOverlay);
        thumbOverlay.setVisibility(View.GONE);

        addImage = (ImageView) view.findViewById(R.id.imgAdd);
        addImage.setOnClickListener(this);
        uploadedPagesLayout.setVisibility(View.GONE);

        // An existing page starts in view mode with its preview and the save button enabled. With
        // no page, only the add button shows and save is disabled at 0.3 alpha until addPage
        // enables it.
        if (document != null && document.getUserDocuments() != null && document.getUserDocuments().size() > 0) {
            addImage.setVisibility(View.GONE);
            uploadedPagesLayout.setVisibility(View.VISIBLE);
            thumbOverlay.setVisibility(View.GONE);
            thumbImage.setVisibility(View.VISIBLE);
            saveButton.setText(R.string.view);
            saveButton.setEnabled(true);
            saveButton.setAlpha(1f);

            // An exception from the preview load is caught so the rest of the setup still runs.
            try {
                CommonUtils.loadAttachmentPreview(document.getUserDocuments().get(0), thumbImage);
            } catch (Exception ex) {
            }
        } else {
            saveButton.setEnabled(false);
            saveButton.setAlpha(0.3f);
        }
    }

    /**
     * Parses the add/edit reply at AddEditDocumentResult.resultStatus. On Status 1 it copies
     * getUserDocumentResult.ID into currentPage's record id, so a new page with id "0" becomes,
     * for example, "57". From then on finishOrConfirm no longer asks about it, and addPage treats
     * it as a saved page.
     */
    private NetworkResponse parseAddEditResponse(NetworkResponse response) {
        if (response == null || response.getResultString() == null) {
            response = new NetworkResponse();
            response.setSuccess(false);
            response.setDispMessage(getResources().getString(R.string.problem_in_connection));
        } else {
            try {
                JSONObject respJSON = new JSONObject(response.getResultString());
                JSONObject addEditJSON = respJSON.getJSONObject("AddEditDocumentResult");
                JSONObject resultStatsJSON = addEditJSON.getJSONObject("resultStatus");
                if (resultStatsJSON.optInt("Status") == 1) {
                    JSONObject docJSON = addEditJSON.getJSONObject("getUserDocumentResult");
                    currentPage.setRecordId(docJSON.optString("ID"));
                    response.setSuccess(true);
                } else {
                    response.setDispMessage(resultStatsJSON.optString("StatusMessage"));
                    response.setSuccess(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                response.setDispMessage("Add/Edit Document Failed");
                response.setSuccess(false);
            }
        }
        return response;
    }

    /*Method is use show doc option*/
    private void showAddPageDialog() {

        // The tapped option is matched by comparing its text with the same string resources, so
        // these labels must stay distinct.
        final CharSequence[] options = {getResources().getString(R.string.take_photo), getResources().getString(R.string.choose_from_gallery), getResources().getString(R.string.select_file), getResources().getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.add_photo));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (options[item].equals(getResources().getString(R.string.take_photo))) {
                    // Each source has its own request code (110 camera, 111 gallery, 112 file),
                    // and onPermissionGranted maps the same codes back to the action. The camera
                    // also needs storage access, so it asks for both permissions.
                    if (CommonUtils.isMarshmallowOrAbove()) {
                        List<String> permissionList = new ArrayList<>();
                        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        permissionList.add(Manifest.permission.CAMERA);

                        permissionHelper = new FragmentPermissionHelper(FragmentUploadSingleDoc.this, permissionList, 110);
                        permissionHelper.requestPermissions();
                    } else {
                        takePhoto();
                    }

                } else if (options[item].equals(getResources().getString(R.string.choose_from_gallery))) {
                    if (CommonUtils.isMarshmallowOrAbove()) {
                        List<String> permissionList = new ArrayList<>();
                        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        permissionHelper = new FragmentPermissionHelper(FragmentUploadSingleDoc.this, permissionList, 111);
                        permissionHelper.requestPermissions();
                    } else {
                        pickFromGallery();
                    }
                } else if (options[item].equals(getResources().getString(R.string.select_file))) {
                    if (CommonUtils.isMarshmallowOrAbove()) {
                        List<String> permissionList = new ArrayList<>();
                        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        permissionHelper = new FragmentPermissionHelper(FragmentUploadSingleDoc.this, permissionList, 112);
                        permissionHelper.requestPermissions();
                    } else {
                        pickFileFromStorage();
                    }
                } else if (options[item].equals(getResources().getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /*method is use select doc from storage*/
    private void pickFileFromStorage() {
        // File picks pass false so addPage uses the attachment preview, which handles PDFs, rather
        // than loading the path as an image.
        ImageCaptureHelper.openFilePicker(getActivity(), new ImagePathCallback() {
            @Override
            public void onImagePathReceived(String imagePath) {
                addPage(imagePath, false);
            }
        });
    }

    /*method is use for to take photo form camera*/
    private void takePhoto() {
        // Camera results are passed as local image files, so addPage loads the thumbnail straight
        // from the path.
        ImageCaptureHelper.startCamera(getActivity(), new ImagePathCallback() {
            @Override
            public void onImagePathReceived(String imagePath) {
                addPage(imagePath, true);
            }
        });
    }

    /*method is use for to pic doc form gallery*/
    private void pickFromGallery() {
        // Gallery picks are also shown from the local path, like camera photos.
        ImageCaptureHelper.pickImageFromGallery(getActivity(), new ImagePathCallback() {
            @Override
            public void onImagePathReceived(String imagePath) {
                addPage(imagePath, true);
            }
        });
    }


    /*Method is use for to add doc api request*/
    private void saveDocument() {

        // Sends currentPage as an add/edit request with request code 1. currentPage must already
        // hold its bucket URL, or a URL that onClick found already in the bucket.
        ApiTask lTask = new ApiTask(getActivity());
        CommonUtils.showProgressDialog(getActivity());
        lTask.setResponseProcessor(this);
        // The ApiTask's own progress display is off because the dialog is shown here and dismissed
        // in onResponse.
        lTask.setShowProgress(false);
        ApiRequests apiRequest = new ApiRequests();
        // The body is built from the page and the document's type id. The returned record id is
        // applied to currentPage in parseAddEditResponse.
        lTask.setRequestBody(apiRequest.getDocumentParams(currentPage, document.getDocTypeId()).toString());
        lTask.execute(apiRequest.getServiceUrl() + apiRequest.getAddEditDocumentUrl(), String.valueOf(1));
        OrganizerFragmentActivity.isUploading = true;
    }

    /*Method is use for to delete doc api request*/
    private void deletePageRequest() {
        // Deletes the first page's server record using its record id, with request code 2. The S3
        // file is only removed in onResponse after the server confirms.
        currentPage = document.getUserDocuments().get(0);
        CommonUtils.showProgressDialog(getActivity());
        ApiTask lTask = new ApiTask(getActivity());
        lTask.setResponseProcessor(this);
        lTask.setShowProgress(false);
        ApiRequests apiRequest = new ApiRequests();
        lTask.setRequestBody(apiRequest.getUserDocumentParams(String.valueOf(currentPage.getRecordId())).toString());
        lTask.execute(apiRequest.getServiceUrl() + apiRequest.getDeleteUserDocumentUrl(), String.valueOf(2));
        OrganizerFragmentActivity.isUploading = true;
    }


    /**
     * Parses by request code, only when the transport already reports success. An unknown code
     * returns null, which onResponse reports as a connection problem.
     */
    @Override
    public NetworkResponse processResponse(NetworkResponse response) {
        if (response.getRequestCode() == 1) {
            if (response.isSuccess()) {
                response = parseAddEditResponse(response);
            }
        } else if (response.getRequestCode() == 2) {
            if (response.isSuccess()) {
                response = parseDeleteResponse(response);
            }
        } else {
            response = null;
        }

        return response;
    }

    /**
     * Updates the host's screen id, header and title for whichever of the two host activity types
     * holds this fragment. The title is left as it was when the document has no name.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(getActivity() instanceof OrganizerFragmentActivity){
            ((OrganizerFragmentActivity) getActivity()).setCurrentScreen(341);
            ((OrganizerFragmentActivity) getActivity()).updateLayout();
            if (!CommonUtils.isEmpty(document.getName())) {
                ((OrganizerFragmentActivity) getActivity()).setTitle(document.getName());
            }
        }
        else{
            ((MissionsFragmentActivity) getActivity()).setFragmentId(341);
            ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
            if (!CommonUtils.isEmpty(document.getName())) {
                ((MissionsFragmentActivity) getActivity()).setTitle(document.getName());
            }

        }

    }


    /*Method Is use for when back press in upload page*/
    public void finishOrConfirm() {
        // Asks before leaving when any page is unsaved (record id "0") or replaced but not yet
        // saved (flagged). For example, a saved page with id "57" that is not flagged leaves at
        // once, and so does an empty page list.
        boolean showAlert = false;
        for (UserDocument page : document.getUserDocuments()) {
            if (!page.getRecordId().equalsIgnoreCase("0") && !page.isFlagged()) {
                //ignore will no change
            } else {
                showAlert = true;
            }

        }
        if (showAlert) {
            CommonUtils.showConfirmDialog((Context) getActivity(), (Fragment) this, getString(R.string.save_single_page_message), 202);
        } else {
            if(getActivity() instanceof OrganizerFragmentActivity){
                ((OrganizerFragmentActivity) getActivity()).popFragment();
            }else{
                ((MissionsFragmentActivity) getActivity()).goBack();
            }
        }

    }

    /**
     * On 203 a page that was never saved is removed locally and the screen returns to its empty
     * state. A saved page goes to the server, and its local removal waits for onResponse.
     */
    @Override
    public void onItemAdded(int action) {
        if (action == 203) {
            // yes delete
            currentPage = document.getUserDocuments().get(0);
            if (currentPage.getRecordId().equalsIgnoreCase("0")) {
                document.getUserDocuments().remove(currentPage);
                uploadedPagesLayout.setVisibility(View.GONE);
                saveButton.setText(R.string.save);
                saveButton.setEnabled(false);
                saveButton.setAlpha(0.3f);
                thumbImage.setVisibility(View.GONE);
                thumbOverlay.setVisibility(View.GONE);
                addImage.setVisibility(View.VISIBLE);
            } else {
                deletePageRequest();
            }

        }
    }

    /**
     * On 202 the pending changes are discarded before leaving: unsaved pages are removed and
     * flagged pages get back the URL kept in dateSynced.
     */
    @Override
    public void onItemRemoved(int action) {
        if (action == 202) {
            //yes save
            for (Iterator<UserDocument> iterator = document.getUserDocuments().iterator(); iterator.hasNext(); ) {
                // The iterator's own remove is used because removing from the list inside a
                // for-each loop would throw ConcurrentModificationException.
                if (iterator.next().getRecordId().equalsIgnoreCase("0")) {
                    iterator.remove();
                }
            }
            for (UserDocument image : document.getUserDocuments()) {
                if (image.isFlagged()) {
                    image.setFlagged(false);
                    image.setUrl(image.getDateSynced());
                }
            }
            if(getActivity() instanceof OrganizerFragmentActivity){
                ((OrganizerFragmentActivity) getActivity()).popFragment();
            }else{
                ((MissionsFragmentActivity) getActivity()).goBack();
            }


        }
    }

    /**
     * Clears the upload flag and dismisses the progress dialog on every outcome. On success it
     * applies the result of the request by code: 1 finishes a save and 2 finishes a delete.
     */
    @Override
    public void onResponse(NetworkResponse result) {
        OrganizerFragmentActivity.isUploading = false;
        final NetworkResponse response = result;
        if (response == null || !response.isSuccess()) {
            CommonUtils.dismissProgressDialog();
            CommonUtils.showToast(response == null
                    ? getResources().getString(R.string.problem_in_connection)
                    : response.getDispMessage(), getActivity());
        } else if (response.getRequestCode() == 1) {

            /* on add update request call complete*/

            CommonUtils.dismissProgressDialog();
            thumbOverlay.setVisibility(View.GONE);
            // A flagged page with a kept URL was a replacement, so the old S3 object at that URL
            // is deleted now that the new one is saved. Any other save counts as a new upload for
            // analytics.
            if (currentPage != null && currentPage.isFlagged() && currentPage.getDateSynced() != null && !CommonUtils.isEmpty(currentPage.getDateSynced())) {
                //if is update delete previous
                CommonUtils.logError(TAG, "delete temp url " + currentPage.getDateSynced());
                CommonUtils.deleteS3Image(currentPage.getDateSynced());
            } else {
                //New
                EventTracker.trackUpload(document.getName());
            }
            // Clearing the flag means a later replacement records the current bucket URL as the
            // one to remove.
            currentPage.setFlagged(false);
            saveButton.setText(R.string.view);


        } else if (response.getRequestCode() == 2) {

            /* on delete request call complete*/

            CommonUtils.dismissProgressDialog();
            CommonUtils.logError(TAG, "delete on task complete :: " + currentPage.getRecordId() + " :: isUpdate :: " + currentPage.isFlagged());
            // A page with record id "0" has no server record and nothing to delete from S3.
            if (currentPage.getRecordId().equalsIgnoreCase("0")) {

            } else {
                if (currentPage.isFlagged()) {
                    //page was being updated: delete the file kept from before the update
                    CommonUtils.logError(TAG, "calling delete from s3 getTempUrl :: " + currentPage.isFlagged() + " :: " + currentPage.getDateSynced());
                    // The page being replaced still has its old S3 object at dateSynced, and that
                    // object is the one removed.
                    CommonUtils.deleteS3Image(currentPage.getDateSynced());
                } else {
                    //delete previously uploaded document
                    CommonUtils.logError(TAG, "calling delete from s3 :: " + currentPage.getRecordId() + " :: " + currentPage.getUrl());
                    CommonUtils.deleteS3Image(currentPage.getUrl());
                }
            }
            // After the page is removed, the screen is reset to its empty state with save
            // disabled, the same state onItemAdded sets for an unsaved page.
            document.getUserDocuments().remove(currentPage);

            uploadedPagesLayout.setVisibility(View.GONE);
            saveButton.setText(R.string.save);
            saveButton.setEnabled(false);
            saveButton.setAlpha(0.3f);
            thumbImage.setVisibility(View.GONE);
            thumbOverlay.setVisibility(View.GONE);
            addImage.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Must be called before the fragment is shown, since initViews, onStart and every action read
     * the document.
     */
    public void setDocument(Document document) {
        this.document = document;
    }

    /**
     * Forwards the system result to the helper that made the last request. The helper is null when
     * no request was made here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.handleResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs the source that was chosen in the dialog once its permission request code is granted.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case 110:
                takePhoto();
                break;
            case 111:
                pickFromGallery();
                break;
            case 112:
                pickFileFromStorage();
                break;
        }
    }

    /**
     * Shows a denial message specific to the source, and nothing else happens.
     */
    @Override
    public void onPermissionDenied(int requestCode) {
        switch (requestCode) {
            case 110:
                CommonUtils.showToast(getActivity().getString(R.string.permission_denied_camera), (Context) getActivity());
                break;
            case 111:
                CommonUtils.showToast(getActivity().getString(R.string.permission_denied_gallery), (Context) getActivity());
                break;
            case 112:
                CommonUtils.showToast(getActivity().getString(R.string.permission_denied_select_file), (Context) getActivity());
                break;
        }
    }
}
