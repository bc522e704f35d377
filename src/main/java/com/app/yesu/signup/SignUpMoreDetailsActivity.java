/*
 * Collects a date of birth, a home state and an optional profile photo during sign-up, then sends
 * them to the prepare-map endpoint. On creation it requests the state list, and the parsed
 * response fills the states list that the city dialog shows. Both network calls run through
 * ApiTask with this activity as the response processor: processResponse parses each reply by its
 * request code, then onResponse updates the screen. Continue submits at once when no photo was
 * chosen; otherwise it first uploads the compressed photo to S3 in an AsyncTask and submits with
 * the resulting URL. A successful submit stores the returned user data in preferences and moves on
 * to the student-code screen.
 */
package com.app.yesu.signup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.Utils.ImageCaptureHelper;
import com.app.yesu.YesUApp;
import com.app.yesu.adapter.CityAdapter;
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.model.StateAidProgram;
import com.app.yesu.permission.ActivityPermissionHelper;
import com.app.yesu.permission.PermissionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, date-field watcher, network response processor and
 * permission listener, so callbacks from all of these arrive in the methods below.
 */
public class SignUpMoreDetailsActivity extends Activity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemSelectedListener, ResponseProcessor, PermissionListener {

    private static final String TAG = SignUpMoreDetailsActivity.class.getSimpleName();
    private ImageView backButton = null;
    private ImageView menuIcon = null;
    private TextView titleText = null;
    private TextView errorText = null;
    private TextView addPictureText = null;
    private EditText dateOfBirthField = null;
    private EditText cityField = null;
    private CityAdapter stateAdapter = null;
    private Button prepareMapButton = null;
    /**
     * DatePicker months are zero-based, so 1 is added, and the field gets M/D/YYYY text: year
     * 2000, month 0, day 5 gives "1/5/2000". showDatePicker parses this exact format back, so the
     * two must change together.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            dateOfBirthField.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
            Log.e("date->", view.getDayOfMonth() + "/" + view.getMonth() + "/" + view.getYear());
            updateContinueButton();
        }
    };
    /**
     * Filled by parseStatesResponse and handed to stateAdapter at startup; the city dialog reads
     * names from it by position.
     */
    private ArrayList<StateAidProgram> states = new ArrayList<>();
    /**
     * The two command ids route responses in processResponse and onResponse, so they must differ.
     */
    private int stateCommandId = 1;
    private int prepareMyMapCommandId = 2;
    private ImageView profileImage = null;
    private ActivityPermissionHelper permissionRequest = null;
    /**
     * An empty value means no photo was chosen, and the continue click uses this to choose between
     * uploading and submitting directly. The camera and gallery callbacks overwrite it, so only
     * the last image picked is uploaded.
     */
    private String photoPath = "";
    /**
     * Stays -1 until a state is picked, and is sent as-is in the update parameters. After a
     * successful submit it is replaced by the server's HomeStateID.
     */
    private int homeStateId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_more_details);
        initViews();
    }

    /**
     * Shows a progress dialog, then on a background thread compresses the image, uploads it to the
     * S3 bucket under a generated key with a .jpg suffix and records the public URL in imageUrl.
     * onPostExecute runs after doInBackground returns and submits the form with that URL, or with
     * an empty one if none was recorded.
     */
    private void uploadImage(final String imagePath) {
        new AsyncTask<Void, Void, Void>() {
            public PutObjectRequest putRequest;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                CommonUtils.showProgressDialog(SignUpMoreDetailsActivity.this);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {

                    File compressedFile = CommonUtils.compressImageFile(imagePath, 200, 200);
                    new File(imagePath).getName();
                    CommonUtils.logError(TAG + "uploadImageOnAmazonS3  ", imagePath);

                    String fileKey = CommonUtils.generateUserFileKey();
                    AmazonS3Client amazonS3Client = CommonUtils.createS3Client();
                    putRequest = new PutObjectRequest(CommonUtils.getBucketName(),
                            fileKey + ".jpg", compressedFile);
                    ObjectMetadata metadata_ = new ObjectMetadata();
                    // Asks S3 to encrypt the stored object server-side with AES256.
                    metadata_.setHeader("x-amz-server-side-encryption", "AES256");
                    putRequest.setMetadata(metadata_);
                    amazonS3Client.putObject(putRequest);
                    // Builds the bucket's public object URL from the same key used in the put
                    // request, so the stored link points at the uploaded file.
                    imageUrl = "https://" + CommonUtils.getBucketName() + ".s3.amazonaws.com/" + fileKey + ".jpg";
                    if (compressedFile != null)
                        compressedFile.delete();
                    // The cache Temp folder is cleared on success, on failure,
                    // and on the no-photo path in onClick.
                    String cache = getCacheDir().toString();
                    File dir = new File(cache + "/Temp");
                    CommonUtils.deleteRecursively(dir);
                    CommonUtils.logError(TAG, imageUrl);
                } catch (Exception ex) {
                    String cache = getCacheDir().toString();
                    File dir = new File(cache + "/Temp");
                    CommonUtils.deleteRecursively(dir);
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                CommonUtils.dismissProgressDialog();
                // A null or empty URL means the upload produced nothing, and the form is submitted
                // with an empty image URL instead of being blocked.
                if (CommonUtils.isEmpty(imageUrl)) {
                    CommonUtils.dismissProgressDialog();
                    submitPrepareMyMap("");
                } else {
                    submitPrepareMyMap(imageUrl);
                }
            }

        }.execute();
    }

    /**
     * Written on the upload thread and read in onPostExecute; parsePrepareMyMapResponse also
     * passes it to the residence event.
     */
    String imageUrl;

    private void showError(boolean show, String message) {
        if (show) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(message);
        } else {
            errorText.setVisibility(View.GONE);
        }
    }

    /**
     * Wires every view before fetchStates starts the network call whose reply refreshes
     * stateAdapter. The updateContinueButton call here dims the button at start, because both
     * fields are still empty.
     */
    private void initViews() {
        CommonUtils.makeStatusBarTransparent(this);
        errorText = (TextView) findViewById(R.id.txtError);
        addPictureText = (TextView) findViewById(R.id.txtTapToAddpicture);
        addPictureText.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.txtTitle);
        menuIcon = (ImageView) findViewById(R.id.imgMenu);
        menuIcon.setVisibility(View.GONE);
        dateOfBirthField = (EditText) findViewById(R.id.edtTxtDateOfBirth);
        dateOfBirthField.addTextChangedListener(this);
        dateOfBirthField.setOnClickListener(this);
        cityField = (EditText) findViewById(R.id.edtTxtCity);
        cityField.setOnClickListener(this);
        prepareMapButton = (Button) findViewById(R.id.btnPrepareMyMap);
        prepareMapButton.setOnClickListener(this);
        stateAdapter = new CityAdapter(this, states);

        titleText.setText(R.string.signUp);
        updateContinueButton();
        fetchStates();
        profileImage = (ImageView) findViewById(R.id.imgProfile);
        profileImage.setOnClickListener(this);
    }

    /**
     * Shows its own progress dialog and turns off ApiTask's progress. It sends the trimmed
     * M/D/YYYY date, homeStateId and the given image URL, which may be empty.
     * prepareMyMapCommandId goes with the request so processResponse and onResponse can tell this
     * reply apart from the states reply.
     */
    private void submitPrepareMyMap(String imageUrl) {
        CommonUtils.showProgressDialog(this);
        ApiTask task = new ApiTask(this);
        task.setResponseProcessor(this);
        task.setShowProgress(false);
        ApiRequests requests = new ApiRequests();
        String params = requests.getUpdateProfileParams(imageUrl, dateOfBirthField.getText().toString().trim(), homeStateId).toString();
        task.setRequestBody(params);
        task.execute(requests.getServiceUrl() + requests.getPrepareMapUrl(),
                String.valueOf(prepareMyMapCommandId));
    }

    /**
     * Success requires PrepareMyMapResult.resultStatus.Status to equal 1. The user fields are then
     * read from getUserResult and saved to preferences, and the sign-up events are tracked. A
     * non-1 status carries the server's StatusMessage for display. A missing required object
     * throws JSONException and yields "Sign Up Failed". A null response or body yields a fresh
     * failed NetworkResponse with no message.
     */
    private NetworkResponse parsePrepareMyMapResponse(
            NetworkResponse tokenResponse) {
        NetworkResponse response = null;
        String dateOfBirth = "";
        String email = "";
        String name = "";
        String roleId = "";
        String lastName = "";
        String phoneNumber = "";
        String token = "";
        String userId = "";
        if (tokenResponse != null && tokenResponse.getResultString() != null) {
            response = tokenResponse;
            try {
                JSONObject jsonObject = new JSONObject(
                        response.getResultString());
                JSONObject mainResult = jsonObject
                        .getJSONObject("PrepareMyMapResult");
                JSONObject resultStatus = mainResult
                        .getJSONObject("resultStatus");
                int status = resultStatus.optInt("Status");
                if (status == 1) {
                    JSONObject resultObject = mainResult
                            .getJSONObject("getUserResult");
                    dateOfBirth = resultObject.optString("DateOfBirth");
                    email = resultObject.optString("Email");
                    // optInt returns 0 when HomeStateID is absent, so a reply without it
                    // overwrites the picked state with 0.
                    homeStateId = resultObject.optInt("HomeStateID");
                    name = resultObject.optString("Name");
                    lastName = resultObject.optString("LastName");
                    phoneNumber = resultObject.optString("PhoneNumnber");
                    roleId = resultObject.optString("RoleID");
                    token = resultObject.optString("Token");
                    userId = resultObject.optString("UserID");
                    String isLicensePurchase = resultObject.optString("IsLicencePurchased");
                    // optString returns "" for a missing key, so an absent flag is stored as an
                    // empty string rather than left untouched.
                    if (CommonUtils.isEmpty(isLicensePurchase)) {
                        YesUApp.preferenceHelper.putString("isLicensePurchase", "");
                    } else {
                        YesUApp.preferenceHelper.putString("isLicensePurchase", isLicensePurchase);
                    }

                    YesUApp.preferenceHelper.putString("userId",
                            userId);
                    YesUApp.preferenceHelper.putString("userToken",
                            token);
                    YesUApp.preferenceHelper.putString("email",
                            email);
                    // The phone number is passed through CommonUtils.formatPhoneNumber before it
                    // is stored, so the preference holds the formatted form.
                    YesUApp.preferenceHelper.putString("phoneNumber",
                            CommonUtils.formatPhoneNumber(phoneNumber));
                    YesUApp.preferenceHelper.putString("Name",
                            name);
                    YesUApp.preferenceHelper.putString("LastName",
                            lastName);
                    YesUApp.preferenceHelper.putString("role_id",
                            roleId);
                    YesUApp.preferenceHelper.putString("date_of_birth", dateOfBirth);
                    YesUApp.preferenceHelper.putInt("HomeStateID", homeStateId);
                    EventTracker.trackSignUp(roleId);
                    EventTracker.trackStateResidence(cityField.getText().toString(), imageUrl);
                    response.setSuccess(true);
                } else {
                    String statusMessage = resultStatus.optString("StatusMessage");
                    response.setDispMessage(statusMessage);
                    response.setSuccess(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                response.setDispMessage("Sign Up Failed");
                response.setSuccess(false);
            }
        } else {
            response = new NetworkResponse();
            response.setSuccess(false);
        }
        return response;
    }

    /**
     * Lists three options: take photo, gallery and cancel. From Android M on, runtime permissions
     * are requested first: code 110 asks for storage and camera, code 111 only for storage.
     * onPermissionGranted then opens the matching picker. Below M, the picker opens at once.
     */
    private void showPhotoOptions() {
        final CharSequence[] options = {getResources().getString(R.string.take_photo),
                getResources().getString(R.string.choose_from_gallery), getResources().getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.upload_photo));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selected) {
                // The choice is matched by comparing the label text of the tapped item, not its
                // index, so the labels here must match the options array.
                if (options[selected].equals(getResources().getString(R.string.take_photo))) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        List<String> permissionList = new ArrayList<>();
                        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        permissionList.add(Manifest.permission.CAMERA);

                        permissionRequest = new ActivityPermissionHelper(SignUpMoreDetailsActivity.this, permissionList, 110);
                        permissionRequest.requestPermissions();
                    } else {
                        openCamera();
                    }
                } else if (options[selected].equals(getResources().getString(R.string.choose_from_gallery))) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        List<String> permissionList = new ArrayList<>();
                        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        permissionRequest = new ActivityPermissionHelper(SignUpMoreDetailsActivity.this, permissionList, 111);
                        permissionRequest.requestPermissions();
                    } else {
                        openGallery();
                    }
                } else if (options[selected].equals(getResources().getString(R.string.remove_photo))) {
                    CommonUtils.showConfirmDialog(SignUpMoreDetailsActivity.this, (Fragment) null, "Are you sure you want to remove your profile photo?", 2);
                } else if (options[selected].equals(getResources().getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }

        });
        builder.show();
    }

    /**
     * Status 1 means success. The states list is replaced only when getStateResults holds at least
     * one entry, so an empty array still reports success but keeps the previous list. A missing
     * array or object throws JSONException and gives "Get All State Failed".
     */
    private NetworkResponse parseStatesResponse(
            NetworkResponse tokenResponse) {
        NetworkResponse response = null;
        if (tokenResponse != null && tokenResponse.getResultString() != null) {
            response = tokenResponse;
            try {
                JSONObject jsonObject = new JSONObject(
                        response.getResultString());
                JSONObject mainResult = jsonObject
                        .getJSONObject("GetAllStatesResult");
                JSONObject resultStatus = mainResult
                        .getJSONObject("resultStatus");
                int status = resultStatus.optInt("Status");
                if (status == 1) {
                    JSONArray statesList = mainResult
                            .getJSONArray("getStateResults");
                    if (statesList != null && statesList.length() > 0) {
                        // Clearing first means a repeated fetch replaces the entries instead of
                        // appending duplicates.
                        states.clear();
                        for (int i = 0; i < statesList.length(); i++) {
                            StateAidProgram state = StateAidProgram.fromJson(statesList.getJSONObject(i));
                            states.add(state);
                        }
                    }
                    response.setSuccess(true);
                } else {
                    String statusMessage = resultStatus.optString("StatusMessage");
                    response.setDispMessage(statusMessage);
                    response.setSuccess(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                response.setDispMessage("Get All State Failed");
                response.setSuccess(false);
            }
        } else {
            response = new NetworkResponse();
            response.setSuccess(false);
        }
        return response;
    }

    /**
     * The callback stores the captured path and previews it in the profile image.
     */
    private void openCamera() {
        ImageCaptureHelper.startCamera(this, new ImageCaptureHelper.ImagePathCallback() {

            @Override
            public void onImagePathReceived(String imagePath) {
                photoPath = imagePath;
                CommonUtils.loadProfileImage(SignUpMoreDetailsActivity.this, photoPath, profileImage);
            }

        });
    }

    private void openGallery() {
        ImageCaptureHelper.pickImageFromGallery(this, new ImageCaptureHelper.ImagePathCallback() {

            @Override
            public void onImagePathReceived(String imagePath) {
                photoPath = imagePath;
                CommonUtils.loadProfileImage(SignUpMoreDetailsActivity.this, photoPath, profileImage);
            }

        });
    }

    /**
     * Builds a new title-less dialog with a ListView over stateAdapter each time it opens. Tapping
     * a row clears the error, fills the city field with the state name, records its id, re-checks
     * the form and closes the dialog.
     */
    private void showCityDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView listView = new ListView(this);
        dialog.addContentView(listView, new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        listView.setAdapter(stateAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                showError(false, "");
                cityField.setText(states.get(position).getName());
                homeStateId = stateAdapter.getCity(position).getStateId();
                updateContinueButton();
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    /**
     * An invalid form dims the button to 30% opacity and disables it; a valid one restores full
     * opacity and enables it.
     */
    private void updateContinueButton() {
        if (isFormValid()) {
            prepareMapButton.setAlpha(1.0f);
            prepareMapButton.setEnabled(true);
        } else {
            prepareMapButton.setAlpha(0.3f);
            prepareMapButton.setEnabled(false);
        }
    }

    /**
     * Hides the error message as a side effect. The form is valid only when the date is filled and
     * the city is filled and is not the "Select City" placeholder; the photo is optional.
     */
    private boolean isFormValid() {
        showError(false, "");
        if (CommonUtils.isEmpty(dateOfBirthField.getText().toString())
                || CommonUtils
                .isEmpty(cityField.getText().toString())
                || cityField.getText().toString().trim().equals("Select City")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * With an empty field it starts at January 1, eighteen years before the current year.
     * Otherwise it parses the field's M/D/YYYY text: "1/5/2000" gives month 0, day 5, year 2000.
     */
    private void showDatePicker() {
        int year = 0, month = 0, date = 0;
        showError(false, "");
        Calendar currentCalendar = Calendar.getInstance();
        year = currentCalendar.get(Calendar.YEAR) - 18;
        if (dateOfBirthField.getText().toString().length() == 0) {
            month = 0;
            date = 1;
        } else {
            String date_of_birth = dateOfBirthField.getText().toString();
            String[] split = date_of_birth.split("/");
            month = Integer.parseInt(split[0]) - 1;
            date = Integer.parseInt(split[1]);
            year = Integer.parseInt(split[2]);
        }

        DatePickerDialog datePicker = new DatePickerDialog(
                SignUpMoreDetailsActivity.this, dateSetListener, year,
                month, date);

        DatePicker picker = datePicker.getDatePicker();

        // Caps the picker at the current moment, so no future birth date can be chosen.
        picker.setMaxDate(currentCalendar.getTimeInMillis());
        datePicker.show();
    }

    /**
     * Sends an empty body with stateCommandId. The progress dialog shown here is dismissed in
     * onResponse on both the success and the failure path.
     */
    private void fetchStates() {
        CommonUtils.showProgressDialog(this);
        ApiTask collectionTask = new ApiTask(this);
        collectionTask.setResponseProcessor(this);
        collectionTask.setShowProgress(false);
        ApiRequests apiRequests = new ApiRequests();
        collectionTask.setRequestBody("");
        collectionTask.execute(
                apiRequests.getServiceUrl() + apiRequests.getAllStatesUrl(),
                String.valueOf(stateCommandId));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.imgProfile:
            // Both the profile image and the "tap to add picture" label open the same photo menu.
            case R.id.txtTapToAddpicture:
                showPhotoOptions();
                break;
            case R.id.edtTxtDateOfBirth:
                showDatePicker();
                break;
            case R.id.edtTxtCity:
                showCityDialog();
                break;
            case R.id.btnPrepareMyMap:
                // With a photo, the upload runs first and the submit follows in its onPostExecute.
                // Without one, the Temp cache folder is cleared and the form is submitted at once
                // with an empty image URL.
                if (!CommonUtils.isEmpty(photoPath)) {
                    uploadImage(photoPath);
                } else {
                    String cache = getCacheDir().toString();
                    File dir = new File(cache + "/Temp");
                    CommonUtils.deleteRecursively(dir);
                    submitPrepareMyMap("");
                }
                break;
        }
    }

    /**
     * Runs on every edit of the date field; dateSetListener also calls updateContinueButton after
     * setting the text, so the button reflects the final value.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        updateContinueButton();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Takes the state id from the adapter entry at position i, as the city dialog does, and
     * re-checks the form.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        homeStateId = stateAdapter.getCity(i).getStateId();
        updateContinueButton();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Routes the reply by request code and parses it only when the request itself succeeded; a
     * failed reply passes through unchanged. An unknown code returns null, which onResponse shows
     * as a connection problem.
     */
    @Override
    public NetworkResponse processResponse(NetworkResponse response) {
        NetworkResponse result = response;
        if (response.getRequestCode() == stateCommandId) {
            if (response.isSuccess()) {
                result = parseStatesResponse(response);
            }
        } else if (response.getRequestCode() == prepareMyMapCommandId) {
            if (response.isSuccess()) {
                result = parsePrepareMyMapResponse(response);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Clears any old error first. A successful states reply refreshes the adapter. A successful
     * prepare-map reply sets three first-run and login flags, then opens
     * SignUpStudentCodeActivity. A null reply shows problem_in_connection; any other failure shows
     * the reply's display message.
     */
    @Override
    public void onResponse(NetworkResponse response) {
        showError(false, "");
        if (response != null && response.isSuccess()) {

            if (response.getRequestCode() == stateCommandId) {
                CommonUtils.dismissProgressDialog();
                stateAdapter.notifyDataSetChanged();
            } else if (response.getRequestCode() == prepareMyMapCommandId) {
                CommonUtils.dismissProgressDialog();
                YesUApp.preferenceHelper.putBoolean("isFirstTimeHome", true);
                YesUApp.preferenceHelper.putBoolean("isLogin", true);
                YesUApp.preferenceHelper.putBoolean("isFirstTimeOrganizer", true);
                Intent intent = new Intent(SignUpMoreDetailsActivity.this,
                        SignUpStudentCodeActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so back from the next screen
                // does not return to the submitted form.
                finish();
            }

        } else {
            CommonUtils.dismissProgressDialog();
            showError(true, response == null
                    ? getResources().getString(R.string.problem_in_connection)
                    : response.getDispMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are dropped, and only request codes 1001 and 1002 are
        // forwarded to ImageCaptureHelper.
        if (resultCode == RESULT_OK) {
            if ((requestCode == 1001) || (requestCode == 1002)) {
                ImageCaptureHelper.onActivityResult(this, requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissionRequest stays null until a photo option has asked for permissions, so results
        // before that are ignored here.
        if (permissionRequest != null) {
            permissionRequest.handleResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        // Codes 110 and 111 are the camera and gallery requests made in showPhotoOptions; each
        // denial shows its own toast.
        switch (requestCode) {
            case 110:
                CommonUtils.showToast(getString(R.string.permission_denied_camera), this);
                break;
            case 111:
                CommonUtils.showToast(getString(R.string.permission_denied_gallery), this);
                break;
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Opens the picker that matches the granted request code.
        switch (requestCode) {
            case 110:
                openCamera();
                break;
            case 111:
                openGallery();
                break;
        }
    }

}
