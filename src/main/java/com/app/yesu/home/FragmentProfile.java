/*
 * Shows the user's profile (name, email, birth year, state, immigration status, license state, a
 * row of progress dots and the chosen schools) and lets the user change or remove the profile
 * photo and add or remove schools. Attaching the fragment starts a user-details request, and
 * responseHandler parses the reply into fields, the shared YesUApp.userSchools list and
 * preferences before onResponse copies them onto the views found in initControls. A photo change
 * goes from camera or gallery to an S3 upload in uploadImage, then to an update-details request
 * whose reply swaps in the new URL and deletes the old S3 object. Removing a school or the photo
 * runs from onItemAdded, keyed by the code handed to the confirm dialog. Each request carries one
 * of four request codes, which decide how its reply is parsed and how the screen reacts.
 */
package com.app.yesu.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.Utils.ImageCaptureHelper;
import com.app.yesu.YesUApp;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.callbacks.PositionCallback;
import com.app.yesu.model.SchoolInfo;
import com.app.yesu.permission.FragmentPermissionHelper;
import com.app.yesu.permission.PermissionListener;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.missions.FragmentMissions;
import com.app.yesu.missions.federalaid.template.FragmentTemplatePayWall;
import com.app.yesu.missions.gettingstarted.FragmentGettingStarted;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the profile views, as the confirm-dialog target through
 * PositionCallback, and as the receiver of runtime-permission results through PermissionListener.
 */
public class FragmentProfile extends Fragment
        implements View.OnClickListener, PositionCallback, PermissionListener {

    private static final String LOG_TAG = FragmentProfile.class.getSimpleName();
    /**
     * Id of the school whose delete icon was tapped last; removeSchool sends it once the confirm
     * dialog answers with code 1.
     */
    int schoolId;
    /**
     * Birth year text kept after a profile load so that updateViews can show it again without
     * recomputing it from the date string.
     */
    public String birthDateText = "";
    /**
     * Overall completion percent computed by calculateProgress and printed as the label of one
     * progress dot; updateProgressIndicators clamps it to 100.
     */
    int progressPercent;
    /**
     * Row position of the school awaiting removal; -1 means none, and parseRemoveSchoolResult
     * resets it to -1 after a successful removal.
     */
    int pendingRemoveIndex = -1;
    /**
     * The four request codes below are distinct, and processResponse and onResponse branch on
     * them; a reply with any other code is turned into null and shown as a connection problem.
     */
    private int loadProfileCode = 1;
    private int removeSchoolCode = 2;
    private int updateProfileCode = 3;
    private int removePhotoCode = 4;
    private ImageView profileImageView = null;
    private LinearLayout progressContainer = null;
    private LinearLayout schoolListContainer = null;
    private RelativeLayout addSchoolButton = null;
    private TextView txtProgress = null;
    private TextView nameView = null, tapToAddView = null, lastNameView = null;
    private TextView emailView = null;
    private TextView yearBornView = null;
    private TextView cityView = null, statusView = null;
    /**
     * Raw date strings from the server in the form MM/dd/yyyy HH:mm:ss; onResponse reduces
     * whichever one applies to a year.
     */
    private String dateOfBirth = "";
    private String linkedDateOfBirth = "";
    private String email = "";
    private String firstName = "";
    private String stateName = "";
    private String profileImageUrl = "";
    private String lastName = "";
    private String immigrationStatusId = "";
    private FragmentPermissionHelper permissionRequester = null;
    /**
     * URL of the image most recently uploaded to S3; it is cleared before every upload, so an
     * empty value after the upload means the upload failed.
     */
    private String uploadedImageUrl = "";
    /**
     * Profile image URL saved before a change or removal, used to restore the picture when an
     * update fails and to delete the old S3 object when it succeeds.
     */
    private String previousImageUrl = "";
    /**
     * Number of progress dots drawn; calculateProgress resets it to 12 and then lowers it by 2 for
     * each stage that does not apply.
     */
    private int progressSteps = 12;
    private String schoolStatusId = "";
    private LinearLayout profilePicContainer = null;
    /**
     * Raw IsLicencePurchased text from the profile reply; it is also stored in preferences under
     * isLicensePurchase, which is what the license view reads.
     */
    private String licensePurchased = "";
    private TextView txtLicencePurchasedTitle;
    private TextView txtLicencePurchased;
    private LinearLayout linLicencePurchase = null;
    /**
     * Shared by every request this fragment sends: processResponse turns the raw reply into a
     * success flag and fills fields, and onResponse updates the screen from those fields.
     */
    private ResponseProcessor responseHandler = new ResponseProcessor() {

        // Only successful replies are parsed further; a failed reply passes through unchanged so
        // that onResponse can show its message.
        @Override
        public NetworkResponse processResponse(NetworkResponse networkResponse) {
            if (networkResponse.getRequestCode() == loadProfileCode) {
                if (networkResponse.isSuccess()) {
                    networkResponse = parseUserDetails(networkResponse);
                }
            } else if (networkResponse.getRequestCode() == updateProfileCode || networkResponse.getRequestCode() == removePhotoCode) {
                if (networkResponse.isSuccess()) {
                    networkResponse = parseUpdateResult(networkResponse);
                }
            } else if (networkResponse.getRequestCode() == removeSchoolCode) {
                if (networkResponse.isSuccess()) {
                    networkResponse = parseRemoveSchoolResult(networkResponse);
                }
            } else {
                // An unknown request code yields null, which onResponse reports with the generic
                // connection-problem text.
                networkResponse = null;
            }

            return networkResponse;
        }

        // Dismisses the progress dialog on every branch that shows one, then updates the views
        // that match the request code of the reply.
        @Override
        public void onResponse(NetworkResponse networkResponse) {
            if (networkResponse != null && networkResponse.isSuccess()) {
                if (networkResponse.getRequestCode() == loadProfileCode) {
                    nameView.setText(firstName + " " + lastName);
                    lastNameView.setText(lastName);
                    emailView.setText("" + email);
                    // The birth year comes from the user's own date when role_id is "1", from the
                    // linked user's date when a linked user id was stored by parseUserDetails, and
                    // otherwise from the user's own date again.
                    if (YesUApp.preferenceHelper.getString("role_id").equalsIgnoreCase("1")) {
                        cityView.setText("" + stateName);
                        if (CommonUtils.isNotEmpty(dateOfBirth)) {
                            // getYear reads the date with the pattern given here; for example a
                            // value of 05/14/2001 00:00:00 would give the year text 2001.
                            String birthYear = CommonUtils.getYear("MM/dd/yyyy HH:mm:ss", dateOfBirth);
                            birthDateText = birthYear;
                            yearBornView.setText(birthDateText);
                        } else {
                            yearBornView.setText("");
                        }
                    } else if (CommonUtils.isNotEmpty(YesUApp.preferenceHelper.getString("linkedUserId"))) {

                        // Same display as the branch above, but the year is taken from the linked
                        // user's date of birth.
                        cityView.setText("" + stateName);
                        if (CommonUtils.isNotEmpty(linkedDateOfBirth)) {
                            String birthYear = CommonUtils.getYear("MM/dd/yyyy HH:mm:ss", linkedDateOfBirth);
                            birthDateText = birthYear;
                            yearBornView.setText(birthDateText);
                        } else {
                            yearBornView.setText("");
                        }
                    } else {

                        cityView.setText("" + stateName);
                        if (CommonUtils.isNotEmpty(dateOfBirth)) {
                            String birthYear = CommonUtils.getYear("MM/dd/yyyy HH:mm:ss", dateOfBirth);
                            birthDateText = birthYear;
                            yearBornView.setText(birthDateText);
                        } else {
                            yearBornView.setText("");
                        }
                    }
                    // Immigration status id "1" and "2" get a word; "3", an empty id and any other
                    // value all show a dash.
                    if (immigrationStatusId.equals("1")) {
                        statusView.setText("Documented");
                    } else if (immigrationStatusId.equals("2")) {
                        statusView.setText("Undocumented");
                    } else if (immigrationStatusId.equals("3")) {
                        statusView.setText("-");
                    } else {
                        statusView.setText("-");
                    }
                    // A school status id of "2" picks the college descriptions for each school
                    // row; "1", "3" or anything else picks the school descriptions.
                    if (schoolStatusId.equals("1") || schoolStatusId.equals("3")) {
                        refreshSchoolList("school");
                    } else if (schoolStatusId.equals("2")) {
                        refreshSchoolList("college");
                    } else {
                        refreshSchoolList("school");
                    }

                    updateLicenseView();
                    // The tap-to-add hint is shown only while there is no profile image URL.
                    if (CommonUtils.isEmpty(profileImageUrl)) {
                        tapToAddView.setVisibility(View.VISIBLE);
                    } else {
                        tapToAddView.setVisibility(View.GONE);
                    }
                    CommonUtils.loadProfileImage(getActivity(), profileImageUrl, profileImageView);
                    CommonUtils.dismissProgressDialog();
                } else if (networkResponse.getRequestCode() == removeSchoolCode) {
                    CommonUtils.dismissProgressDialog();
                    refreshSchoolList("school");
                } else if (networkResponse.getRequestCode() == updateProfileCode) {
                    CommonUtils.dismissProgressDialog();
                    profileImageUrl = uploadedImageUrl;
                    tapToAddView.setVisibility(View.GONE);
                    ((HomeFragmentActivity) getActivity()).showProfileText(profileImageUrl);
                    deleteImage(previousImageUrl);
                    CommonUtils.loadProfileImage(getActivity(), profileImageUrl, profileImageView);
                } else if (networkResponse.getRequestCode() == removePhotoCode) {
                    CommonUtils.dismissProgressDialog();
                    deleteImage(previousImageUrl);
                    profileImageUrl = "";
                    ((HomeFragmentActivity) getActivity()).showProfileText(profileImageUrl);
                    tapToAddView.setVisibility(View.VISIBLE);
                    CommonUtils.loadProfileImage(getActivity(), profileImageUrl, profileImageView);
                }
            } else {
                // On failure of an image update the local preview is replaced by the image that
                // was there before the pick; other failures leave the views as they were.
                CommonUtils.dismissProgressDialog();
                if (networkResponse != null && networkResponse.getRequestCode() == updateProfileCode) {
                    profileImageUrl = previousImageUrl;
                    CommonUtils.loadProfileImage(getActivity(), profileImageUrl, profileImageView);
                }
                // A null reply shows the generic connection-problem text; otherwise the message
                // set by the parser or by the request layer is shown.
                CommonUtils.showMessage(networkResponse == null
                        ? getResources().getString(R.string.problem_in_connection)
                        : networkResponse.getDispMessage(), getActivity());
            }
        }

    };

    /**
     * Fills the profile fields, the linked-user and license preferences and YesUApp.userSchools
     * from a GetUserDetailsResult reply; success needs resultStatus.Status equal to 1.
     */
    private NetworkResponse parseUserDetails(NetworkResponse networkResponse) {
        // A missing reply body yields a fresh failed response with no display message.
        if (networkResponse == null || networkResponse.getResultString() == null) {
            networkResponse = new NetworkResponse();
            networkResponse.setSuccess(false);

            return networkResponse;
        }

        try {
            JSONObject object = new JSONObject(networkResponse.getResultString());

            // getJSONObject and getJSONArray throw when a key is absent, so any missing section in
            // the chain ends in the catch below and the whole reply counts as failed.
            JSONObject resultsObject = object.getJSONObject("GetUserDetailsResult");
            JSONObject statusObject = resultsObject.getJSONObject("resultStatus");

            if (statusObject.optInt("Status") == 1) {
                JSONObject resultObject = resultsObject.getJSONObject("getUserResult");
                dateOfBirth = resultObject.optString("DateOfBirth");
                email = resultObject.optString("Email");
                firstName = resultObject.optString("Name");
                lastName = resultObject.optString("LastName");
                profileImageUrl = resultObject.optString("ProfileImageURL");

                CommonUtils.logError(LOG_TAG, profileImageUrl);
                // The linked user's fields are read from inside getUserResult and saved to
                // preferences rather than to fields, except the date of birth.
                JSONObject resultObjectLinked = resultObject.getJSONObject("GetLinkedUserResult");
                String linkedEmail = resultObjectLinked.optString("Email");
                String linkedName = resultObjectLinked.optString("Name");
                String linkedLastName = resultObjectLinked.optString("LastName");
                linkedDateOfBirth = resultObjectLinked.optString("DateOfBirth");
                String linkedRoleId = resultObjectLinked.optString("RoleID");
                String linkedUserId = resultObjectLinked.optString("UserID");
                // These preferences are read back in onResponse, where a non-empty
                // linkedUserId switches the birth year to the linked user's date.
                YesUApp.preferenceHelper.putString("linkedUserId", linkedUserId);
                YesUApp.preferenceHelper.putString("linkedRoleId", linkedRoleId);
                YesUApp.preferenceHelper.putString("linkedName", linkedName);
                YesUApp.preferenceHelper.putString("linkedLastName", linkedLastName);
                YesUApp.preferenceHelper.putString("linkedEmail", linkedEmail);
                // The license flag is stored as the raw server text, or as an empty string when
                // empty; updateLicenseView compares it with "true" and "false" ignoring case.
                licensePurchased = resultObject.optString("IsLicencePurchased");
                if (!CommonUtils.isEmpty(licensePurchased)) {
                    YesUApp.preferenceHelper.putString("isLicensePurchase", licensePurchased);
                } else {
                    YesUApp.preferenceHelper.putString("isLicensePurchase", "");
                }

                // Immigration and school status ids come from a sibling section of getUserResult,
                // not from inside it.
                JSONObject resultGetUserGettingStartedResult = resultsObject.getJSONObject("getUserGettingStartedResult");
                immigrationStatusId = resultGetUserGettingStartedResult.optString("ImmigrationStatusID");
                schoolStatusId = resultGetUserGettingStartedResult.optString("SchoolStatusID");

                JSONArray getUserSchoolResultArray = resultsObject.getJSONArray("getUserSchoolResult");


                // The shared list is emptied before refilling, so it holds exactly the schools of
                // this reply, with repeats dropped by the contains check below.
                YesUApp.userSchools.clear();
                if (getUserSchoolResultArray != null && getUserSchoolResultArray.length() > 0) {
                    for (int ind = 0; ind < getUserSchoolResultArray.length(); ind++) {
                        JSONObject getUserSchoolResultObject = getUserSchoolResultArray.getJSONObject(ind);

                        JSONObject getSchoolResultObject = getUserSchoolResultObject.getJSONObject("getSchoolResult");

                        SchoolInfo schoolInfo = SchoolInfo.fromJson(getUserSchoolResultObject, getSchoolResultObject);


                        if (!YesUApp.userSchools.contains(schoolInfo)) {

                            YesUApp.userSchools.add(schoolInfo);
                        }
                    }
                }

                // The state name is read last, after the school list has already been replaced, so
                // a reply that lacks getStateResult fails after userSchools was already changed.
                JSONObject resultStateObject = resultObject.getJSONObject("getStateResult");

                stateName = resultStateObject.optString("Name");

                networkResponse.setSuccess(true);
            } else {
                // A non-1 status keeps the server's StatusMessage for onResponse to show.
                networkResponse.setDispMessage(statusObject.optString("StatusMessage"));
                networkResponse.setSuccess(false);
            }

        } catch (JSONException e) {
            // A JSON error leaves the reply marked failed with a fixed message, and any fields
            // already assigned above keep their new values.
            e.printStackTrace();
            networkResponse.setDispMessage("Json Exception");
            networkResponse.setSuccess(false);
        }

        return networkResponse;
    }

    /**
     * Picks the school-row text from preferences: a school in HomeStateID gets one of two messages
     * that hinge on DoesAllowUndocumentedStudents when DoesAllowStateAid is set, or on the same
     * flag otherwise; any other state gets a fixed message.
     */
    public static String getSchoolDescription(SchoolInfo info) {
        // getInt on a missing key returns whatever the preference helper defaults to, and the
        // state comparison uses that value as it is.
        int homeStateId = YesUApp.preferenceHelper.getInt("HomeStateID");
        String description;
        // Both inner branches without DoesAllowUndocumentedStudents give the same text, so for an
        // in-state school the result depends on the state-aid flag only when undocumented students
        // are allowed.
        if (info.getStateId() == homeStateId) {
            if (YesUApp.preferenceHelper.getBoolean("DoesAllowStateAid")) {
                if (YesUApp.preferenceHelper.getBoolean("DoesAllowUndocumentedStudents")) {
                    description = "Great choice! There might be state grants, institutional grants, and in-state tuition available to you at this school. You can also apply to private scholarships. Sounds promising!";
                } else {
                    description = "Great choice! You should check with the school for institution-specific grants. Sounds promising!";
                }
            } else {
                if (YesUApp.preferenceHelper.getBoolean("DoesAllowUndocumentedStudents")) {
                    description = "Great choice! There may be institutional grants available to you at this school. You can also apply to private scholarships. Sounds promising!";
                } else {
                    description = "Great choice! You should check with the school for institution-specific grants. Sounds promising!";
                }
            }
        } else {
            description = "Great choice! You should check with the school for institution-specific grants. Keep going to learn how!";
        }
        return description;
    }

    /**
     * College version of getSchoolDescription, with the same decision tree over HomeStateID,
     * DoesAllowStateAid and DoesAllowUndocumentedStudents but longer texts.
     */
    public static String getCollegeDescription(SchoolInfo info) {
        int homeStateId = YesUApp.preferenceHelper.getInt("HomeStateID");
        String description;

        if (info.getStateId() == homeStateId) {
            if (YesUApp.preferenceHelper.getBoolean("DoesAllowStateAid")) {
                if (YesUApp.preferenceHelper.getBoolean("DoesAllowUndocumentedStudents")) {
                    description = "There might be state grants, institutional grants/scholarships, and in-state tuition available to you at this school. If you are not receiving aid right now, contact your financial aid office to see if funds are still available for this year and learn how to apply for next year!";
                } else {
                    description = "You can apply for scholarships or grants to attend this school. If you are not receiving aid right now, contact your financial aid office to see if funds are still available for this year and learn how to apply for next year!";
                }
            } else {
                if (YesUApp.preferenceHelper.getBoolean("DoesAllowUndocumentedStudents")) {
                    description = "It looks like you can pay in-state tuition at this school. You can also apply to private scholarships or institution-specific grants. If you are not receiving aid right now, contact your financial aid office to see if funds are still available for this year and find out how to apply for next year!";
                } else {
                    description = "You can apply for scholarships or grants to attend this school. If you are not receiving aid right now, contact your financial aid office to see if funds are still available for this year and learn how to apply for next year!";
                }
            }
        } else {
            // The text contains a narrow no-break space before the word for, written as a Unicode
            // escape.
            description = "You can receive aid to attend this school. If you are not receiving aid right now, contact your financial aid office to find out if funds are still available\u202ffor this year and learn how to apply for next year!";
        }
        return description;
    }

    /**
     * Rebuilds the row of dots from scratch: the first progress dots are green, dot number
     * progress is pink and carries the percent label, and the rest are grey.
     */
    private void updateProgressIndicators(int progress, int count, boolean isReverse) {

        progressContainer.removeAllViews();

        for (int i = 0; i < count; i++) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.view_tooltip_profile, null);
            ImageView imgProgress = (ImageView) view.findViewById(R.id.imgProgress);
            TextView txt = (TextView) view.findViewById(R.id.txtProgress);
            txt.setVisibility(View.INVISIBLE);
            // Clamping happens inside the loop, but it only needs to apply once; later iterations
            // see the already-clamped value.
            if (progressPercent >= 100)
                progressPercent = 100;
            txt.setText(+progressPercent + "%");
            // Example: progress 3 with count 12 colours dots 0 and 1 green, dot 2 pink with the
            // label, and dots 3 to 11 grey.
            if (i < progress) {
                imgProgress.setImageDrawable(getResources().getDrawable(R.drawable.bg_circle_indicator_selected));
                imgProgress.setColorFilter(CommonUtils.getColor(getActivity(), R.color.green));
            } else {
                imgProgress.setImageDrawable(getResources().getDrawable(R.drawable.bg_circle_indicator_non_selected));
                imgProgress.setColorFilter(CommonUtils.getColor(getActivity(), R.color.goal_no_progress));
            }
            // The label shows on the last filled dot; since calculateProgress never returns less
            // than 1, some dot is always pink.
            if (i == progress - 1) {
                txt.setVisibility(View.VISIBLE);
                imgProgress.setImageDrawable(getResources().getDrawable(R.drawable.bg_circle_indicator_selected));
                imgProgress.setColorFilter(CommonUtils.getColor(getActivity(), R.color.pink));
            }

            // At 0 percent the first dot carries the label, which is also the dot marked pink
            // because progress is 1.
            if (progressPercent == 0 && i == 0) {
                txt.setVisibility(View.VISIBLE);
            }

            // At 100 percent the last dot also shows the label, even when the filled count is
            // lower after integer rounding.
            if (progressPercent == 100 && i == (count - 1)) {
                txt.setVisibility(View.VISIBLE);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Negative side margins pull neighbouring dots together so the row overlaps.
            params.setMargins(-65, 0, -65, 0);
            progressContainer.addView(view, params);
        }
    }

    /**
     * Rebuilds one row per entry of YesUApp.userSchools; the argument "school" picks school
     * descriptions, and any other value, as onResponse passes "college", picks college
     * descriptions.
     */
    private void refreshSchoolList(String schoolName) {
        if (schoolListContainer != null) {
            // Old rows are removed first so repeated calls do not stack duplicates.
            if (schoolListContainer.getChildCount() > 0) {
                schoolListContainer.removeAllViews();
            }
            if (YesUApp.userSchools != null && YesUApp.userSchools.size() > 0) {
                // Any exception while building a row stops the loop and leaves the rows added so
                // far; for example an empty display name fails at charAt(0).
                try {
                    for (int ind = 0; ind < YesUApp.userSchools.size(); ind++) {
                        View schoolListRow = LayoutInflater.from(getActivity()).inflate(
                                R.layout.list_item_school, null, false);

                        TextView txtFirstLetter = ((TextView) schoolListRow.findViewById(R.id.txtSchoolLabel));

                        TextView txtSchoolName = (TextView) schoolListRow.findViewById(R.id.txtSchool);
                        ImageView imgDelete = (ImageView) schoolListRow.findViewById(R.id.imgDelete);
                        TextView txtYouPay = (TextView) schoolListRow.findViewById(R.id.txtYouPay);
                        TextView txtTotalCost = (TextView) schoolListRow.findViewById(R.id.txtTotalCost);
                        TextView txtDescription = (TextView) schoolListRow.findViewById(R.id.txtDescription);
                        LinearLayout linSchoolFees = (LinearLayout) schoolListRow.findViewById(R.id.linSchoolFees);

                        final SchoolInfo schoolInfo = YesUApp.userSchools.get(ind);
                        txtSchoolName.setText(schoolInfo.getDisplayName());
                        // The badge shows the first character of the display name over the
                        // school's colour.
                        txtFirstLetter.setText("" + schoolInfo.getDisplayName().charAt(0));
                        txtFirstLetter.setBackgroundColor(schoolInfo.getColor());
                        // With the family stage present the row shows fees; without it the row
                        // shows the description text instead.
                        if (FragmentGettingStarted.hasFamilyStage()) {
                            linSchoolFees.setVisibility(View.VISIBLE);
                        } else {
                            txtDescription.setVisibility(View.VISIBLE);
                            if (schoolName.equalsIgnoreCase("school")) {
                                txtDescription.setText(getSchoolDescription(schoolInfo));
                            } else {
                                txtDescription.setText(getCollegeDescription(schoolInfo));
                            }
                        }
                        // Fee and total cost arrive as text and are parsed as doubles before
                        // formatting; empty values show nothing, and text that is not a number
                        // throws into the catch above.
                        if (CommonUtils.isEmpty(schoolInfo.getSchoolFee())) {
                            txtYouPay.setText("");
                        } else {
                            txtYouPay.setText("$" + CommonUtils.formatAmount(Double.parseDouble(schoolInfo.getSchoolFee())));
                        }
                        txtTotalCost.setVisibility(View.VISIBLE);
                        if (CommonUtils.isEmpty(schoolInfo.getTotalCostOfAttendance())) {
                            txtTotalCost.setText("");
                        } else {
                            txtTotalCost.setText("$" + CommonUtils.formatAmount(Double.parseDouble(schoolInfo.getTotalCostOfAttendance())));
                        }
                        // The total cost is always drawn struck through, next to the fee in the
                        // other view.
                        txtTotalCost.setPaintFlags(txtTotalCost.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                        // The row index and school id are captured per row so the confirm answer
                        // in onItemAdded can act on the tapped school.
                        final int position = ind;
                        imgDelete.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // These two fields hold the pending removal between the tap and
                                // the dialog answer; a second tap before answering overwrites
                                // them.
                                pendingRemoveIndex = position;
                                schoolId = schoolInfo.getSchoolId();

                                // The trailing 1 is the code onItemAdded uses to run removeSchool.
                                CommonUtils.showConfirmDialog(getActivity(), FragmentProfile.this,
                                        "Are you sure you want to remove this school?", 1);

                            }

                        });

                        schoolListContainer.addView(schoolListRow);


                    }
                } catch (Exception e) {

                }


            }

        }
    }

    /**
     * Sends the profile image URL to the update-user-details endpoint; used with updateProfileCode
     * for a new photo and with removePhotoCode and an empty URL for removal.
     */
    private void postApiRequest(String newUrl, int reqCode) {

        // The fragment shows its own progress dialog and turns off the task's, so onResponse is
        // where it gets dismissed.
        CommonUtils.showProgressDialog(getActivity());

        ApiTask apiTask = new ApiTask(getActivity());
        apiTask.setResponseProcessor(responseHandler);
        apiTask.setShowProgress(false);

        ApiRequests apiRequests = new ApiRequests();
        apiTask.setRequestBody(apiRequests.getProfileImageParams(newUrl).toString());

        String[] params = new String[2];

        params[0] = apiRequests.getServiceUrl() + apiRequests.getUpdateUserDetailsUrl();
        // The second parameter carries the request code as text; the replies are then dispatched
        // on their request code in responseHandler.
        params[1] = String.valueOf(reqCode);

        apiTask.execute(params);
    }

    /**
     * Needs the fragment view, so it runs from onActivityCreated; it binds the views and click
     * listeners, draws the progress dots and fills the views from the current fields.
     */
    private void initControls() {

        View baseView = getView();
        CommonUtils.logError(LOG_TAG, "initControls called");
        profileImageView = (ImageView) baseView.findViewById(R.id.imgProfilePicture);
        profileImageView.setOnClickListener(this);
        nameView = (TextView) baseView.findViewById(R.id.txtUsername);
        emailView = (TextView) baseView.findViewById(R.id.txtEmailAddress);
        yearBornView = (TextView) baseView.findViewById(R.id.txtYearBorn);
        cityView = (TextView) baseView.findViewById(R.id.txtCurrentCity);
        txtProgress = (TextView) baseView.findViewById(R.id.txtProgress);
        progressContainer = (LinearLayout) baseView.findViewById(R.id.linProgress);
        addSchoolButton = (RelativeLayout) baseView.findViewById(R.id.relAddSchool);
        addSchoolButton.setOnClickListener(this);
        schoolListContainer = (LinearLayout) baseView.findViewById(R.id.linListSchools);
        statusView = (TextView) baseView.findViewById(R.id.txtStatus);
        tapToAddView = (TextView) baseView.findViewById(R.id.txtTapToAdd);
        tapToAddView.setOnClickListener(this);
        profilePicContainer = (LinearLayout) baseView.findViewById(R.id.linProfilePic);
        profilePicContainer.setOnClickListener(this);
        linLicencePurchase = (LinearLayout) baseView.findViewById(R.id.linLicencePurchase);
        linLicencePurchase.setOnClickListener(this);
        lastNameView = (TextView) baseView.findViewById(R.id.txtLastName);
        txtLicencePurchasedTitle = (TextView) baseView.findViewById(R.id.txtLicencePurchasedTitle);
        txtLicencePurchased = (TextView) baseView.findViewById(R.id.txtLicencePurchased);
        // calculateProgress must run before drawing because it also sets progressSteps and
        // progressPercent, which updateProgressIndicators reads.
        int progress = (int) calculateProgress();
        updateProgressIndicators(progress, progressSteps, false);
        updateViews();

    }

    /**
     * Deletes a previous profile image from S3; null, empty and the literal text "null" (any case)
     * are skipped because there is nothing to delete.
     */
    private void deleteImage(String oldUrl) {
        if (oldUrl != null) {
            if (CommonUtils.isEmpty(oldUrl) || oldUrl.equalsIgnoreCase("null")) {
                return;
            }
            CommonUtils.logError(LOG_TAG, "oldUrl  :: " + oldUrl + "==");
            CommonUtils.deleteS3Image(oldUrl);
        }
    }

    // Returns how many progress dots are filled; also updates progressSteps and progressPercent.
    private float calculateProgress() {
        // The total starts at 12 on every call so that repeated calls do not keep subtracting.
        progressSteps = 12;

        int gettingStartedProgress = (int) FragmentGettingStarted.getProgressPercent();
        // Without the family stage, 2 is removed twice and 2 more when state aid is off, giving 8
        // or 6; with it, 2 is removed only when not eligible for aid, giving 12 or 10.
        if (!FragmentGettingStarted.hasFamilyStage()) {
            progressSteps = progressSteps - 2;
            if (!YesUApp.preferenceHelper.getBoolean("DoesAllowStateAid")) {
                progressSteps = progressSteps - 2;
            }
            progressSteps = progressSteps - 2;
        } else {
            if (!FragmentMissions.isEligibleForAid()) {
                progressSteps = progressSteps - 2;
            }
        }

        int progressInfo;
        // Each share is 100 divided by half of progressSteps, rounded: 10 gives 20, 8 gives 25, 6
        // gives 33 and 12 gives 17.
        if (progressSteps == 10) {
            progressInfo = 20;
        } else if (progressSteps == 8) {
            progressInfo = 25;
        } else if (progressSteps == 6) {
            progressInfo = 33;
        } else {
            progressInfo = 17;
        }
        // Getting-started progress counts as one share; for example 50 percent with a share of 17
        // adds 850 / 100 = 8.
        progressPercent = (gettingStartedProgress * progressInfo) / 100;

        if (YesUApp.missions != null && YesUApp.missions.size() > 0) {
            for (int ind = 0; ind < YesUApp.missions.size(); ind++) {
                // The cast applies to the mission progress before multiplying, so for example a
                // mission at 100.0 with share 17 adds 17, and every mission is weighed as one
                // share.
                progressPercent = progressPercent + (int) YesUApp.missions.get(ind).getProgress() * progressInfo / 100;
            }
        }

        // Turns the percent into a dot count with integer division; for example 12 dots at 25
        // percent gives 300 / 100 = 3 filled dots.
        int progress = (progressSteps * progressPercent) / 100;

        // A result of 0 becomes 1, so the first dot is always drawn as filled.
        return progress == 0 ? 1 : progress;
    }

    /**
     * Sends the school id to the remove-school endpoint; on success parseRemoveSchoolResult drops
     * the row at pendingRemoveIndex from the shared list.
     */
    private void removeSchool(int schoolId) {
        CommonUtils.showProgressDialog(getActivity());

        ApiTask apiTask = new ApiTask(getActivity());
        apiTask.setResponseProcessor(responseHandler);
        apiTask.setShowProgress(false);

        ApiRequests apiRequests = new ApiRequests();
        apiTask.setRequestBody(apiRequests.getSchoolParams(schoolId).toString());

        String[] params = new String[2];
        params[0] = apiRequests.getServiceUrl() + apiRequests.getRemoveSchoolUrl();
        params[1] = String.valueOf(removeSchoolCode);

        apiTask.execute(params);
    }

    /**
     * Uploads the picked picture to S3 in the background and, on the main thread afterwards,
     * either posts its URL to the server or restores the previous picture.
     */
    @SuppressWarnings("deprecation")
    private void uploadImage(final String imagePath) {
        new AsyncTask<Void, Void, Void>() {
            public PutObjectRequest por;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Date expiration = new Date();
                    long msec = expiration.getTime();
                    msec += 1000 * 60 * 60; // 1 hour.
                    expiration.setTime(msec);

                    File file = new File(imagePath);
                    String photoName = file.getName();
                    // The file sent is a compressed copy made from the picked path with the
                    // arguments 200 and 200, not the original image.
                    file = CommonUtils.compressImageFile(imagePath, 200, 200);
                    CommonUtils.logError(LOG_TAG + "uploadImageOnAmazonS3  ", imagePath);
                    // The object key is a generated name plus ".jpg", and the public URL below is
                    // built from that same key.
                    String fileName = CommonUtils.generateUserFileKey();

                    AmazonS3Client s3client = CommonUtils.createS3Client();
                    por = new PutObjectRequest(CommonUtils.getBucketName(), fileName + ".jpg", file);
                    ObjectMetadata objectMetadata = new ObjectMetadata();
                    // Asks S3 to store the object with AES-256 server-side encryption.
                    objectMetadata.setHeader("x-amz-server-side-encryption", "AES256");
                    por.setMetadata(objectMetadata);
                    s3client.putObject(por);

                    // Only set after putObject returns, so if anything above throws, the value
                    // stays empty from onPreExecute and onPostExecute treats the upload as failed.
                    uploadedImageUrl = "https://" + CommonUtils.getBucketName() + ".s3.amazonaws.com/" + fileName + ".jpg";
                    if (file != null) {
                        boolean flag = file.delete();
                    }
                    // The compressed copy is deleted before this, and then the whole Temp folder
                    // under the app cache directory is removed.
                    String path = YesUApp.appContext.getCacheDir().toString();
                    File fileTemp = new File(path + "/Temp");
                    // The cache Temp folder is cleared on success and on failure
                    // alike.
                    CommonUtils.deleteRecursively(fileTemp);

                    CommonUtils.logError(LOG_TAG, uploadedImageUrl);

                } catch (Exception e) {
                    // The failure path clears the same Temp folder before logging the exception.
                    String path = YesUApp.appContext.getCacheDir().toString();
                    File fileTemp = new File(path + "/Temp");
                    CommonUtils.deleteRecursively(fileTemp);

                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                CommonUtils.dismissProgressDialog();
                // An empty URL means the upload failed: the user is told, and the preview falls
                // back to the image saved in previousImageUrl.
                if (CommonUtils.isEmpty(uploadedImageUrl)) {
                    CommonUtils.dismissProgressDialog();
                    CommonUtils.showMessage("Sorry, could not upload Photo. Please Try again later.", getActivity());
                    profileImageUrl = previousImageUrl;
                    CommonUtils.loadProfileImage(getActivity(), profileImageUrl, profileImageView);
                } else {
                    // The server update is sent with updateProfileCode, and its reply decides
                    // whether the new URL is kept.
                    postApiRequest(uploadedImageUrl, updateProfileCode);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Clearing the URL here is what lets an exception in doInBackground show up as
                // failure.
                uploadedImageUrl = "";
                CommonUtils.showProgressDialog(getActivity());
            }

        }.execute();
    }

    /**
     * Fills every profile view from the fields already held by the fragment without a request, so
     * a re-created view shows the last loaded data.
     */
    private void updateViews() {
        cityView.setText(stateName);
        nameView.setText(firstName + " " + lastName);
        lastNameView.setText(lastName);
        emailView.setText(email);
        // Uses the year text saved by the last profile load rather than the raw dates.
        yearBornView.setText(birthDateText);
        if (immigrationStatusId.equals("1")) {
            statusView.setText("Documented");
        } else if (immigrationStatusId.equals("2")) {
            statusView.setText("Undocumented");
        } else if (immigrationStatusId.equals("3")) {
            statusView.setText("-");
        } else {
            statusView.setText("-");
        }

        if (CommonUtils.isEmpty(profileImageUrl)) {
            tapToAddView.setVisibility(View.VISIBLE);
        } else {
            tapToAddView.setVisibility(View.GONE);
        }

        CommonUtils.loadProfileImage(getActivity(), profileImageUrl, profileImageView);

        // Always uses the school descriptions, whatever the school status id was in the last load.
        refreshSchoolList("school");
        updateLicenseView();
    }

    /**
     * Shows the license row from the isLicensePurchase preference: "false" shows a green purchase
     * hint, "true" colours the word PAID green in the title, and anything else shows only the
     * title.
     */
    private void updateLicenseView() {
        try {
            // A missing activity or other failure is swallowed by the catch below, leaving the
            // license views as they were.
            if (YesUApp.preferenceHelper.getString("isLicensePurchase").equalsIgnoreCase("false")) {
                String text = "need to purchase";
                Spannable wordToSpan = new SpannableString(text);
                wordToSpan.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.green)), 0, wordToSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtLicencePurchasedTitle.setText("YesU License");
                txtLicencePurchased.setText(wordToSpan);
            } else if (YesUApp.preferenceHelper.getString("isLicensePurchase").equalsIgnoreCase("true")) {
                Spannable wordToSpan = new SpannableString("YesU License PAID");
                // The span starts at the index of PAID inside the same text, so only that word is
                // coloured.
                wordToSpan.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.green)), wordToSpan.toString().indexOf("PAID"), wordToSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtLicencePurchasedTitle.setText(wordToSpan);
                txtLicencePurchased.setText("2017-2018 Guides");
            } else {
                // Covers the empty value stored by parseUserDetails when the server sent no
                // license flag.
                txtLicencePurchasedTitle.setText("YesU License");
                txtLicencePurchased.setText("");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts the profile load with the common request parameters; its reply goes through
     * parseUserDetails and then the loadProfileCode branch of onResponse.
     */
    private void loadUserProfile() {
        CommonUtils.showProgressDialog(getActivity());

        ApiTask apiTask = new ApiTask(getActivity());
        apiTask.setResponseProcessor(responseHandler);
        apiTask.setShowProgress(false);

        ApiRequests apiRequests = new ApiRequests();
        apiTask.setRequestBody(apiRequests.getCommonParams().toString());

        String[] params = new String[2];
        params[0] = apiRequests.getServiceUrl() + apiRequests.getUserDetailsUrl();
        params[1] = String.valueOf(loadProfileCode);

        apiTask.execute(params);
    }

    /**
     * Checks an UpdateUserDetailsResult reply; success needs resultStatus.Status equal to 1, and
     * it is used for both photo change and photo removal.
     */
    private NetworkResponse parseUpdateResult(NetworkResponse networkResponse) {
        // A missing body yields a new failed response with the connection-problem text;
        // getResources needs the fragment to be attached at this point.
        if (networkResponse == null || networkResponse.getResultString() == null) {
            networkResponse = new NetworkResponse();
            networkResponse.setSuccess(false);
            networkResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));

            return networkResponse;
        }

        try {
            JSONObject object = new JSONObject(networkResponse.getResultString());
            JSONObject resultsObject = object.getJSONObject("UpdateUserDetailsResult");
            JSONObject statusObject = resultsObject.getJSONObject("resultStatus");

            if (statusObject.optInt("Status") == 1) {
                networkResponse.setSuccess(true);
            } else {
                networkResponse.setDispMessage(statusObject.optString("StatusMessage"));
                networkResponse.setSuccess(false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSON error, such as a missing UpdateUserDetailsResult, is reported with a fixed
            // failure text.
            networkResponse.setDispMessage("Update account Failed.");
            networkResponse.setSuccess(false);
        }

        return networkResponse;
    }

    /**
     * Checks a RemoveSchoolResult reply and, on success, drops the pending school from the shared
     * list before onResponse rebuilds the rows.
     */
    private NetworkResponse parseRemoveSchoolResult(NetworkResponse networkResponse) {
        if (networkResponse == null || networkResponse.getResultString() == null) {
            networkResponse = new NetworkResponse();
            networkResponse.setSuccess(false);

            return networkResponse;
        }

        try {
            JSONObject object = new JSONObject(networkResponse.getResultString());

            JSONObject resultsObject = object.getJSONObject("RemoveSchoolResult");
            JSONObject statusObject = resultsObject.getJSONObject("resultStatus");

            if (statusObject.optInt("Status") == 1) {
                networkResponse.setSuccess(true);

                // Removes by row position, the index captured when the delete icon was tapped, so
                // the shared list must not be reordered between the tap and this reply.
                YesUApp.userSchools.remove(pendingRemoveIndex);

                pendingRemoveIndex = -1;
            } else {
                networkResponse.setDispMessage(statusObject.optString("StatusMessage"));
                networkResponse.setSuccess(false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            networkResponse.setDispMessage("Json Exception");
            networkResponse.setSuccess(false);
        }

        return networkResponse;
    }

    /**
     * Allows adding schools only when the missions progress equals an exact target: 10 by default,
     * 8 with the family stage when either data-service flag is 1, and 6 without the family stage.
     */
    private boolean canAddSchool() {
        int total = 10;
        if (FragmentGettingStarted.hasFamilyStage()) {
            if (YesUApp.dataService.getViewedEligibleMilitaryVideo() == 1 || YesUApp.dataService.getParentOnActiveDutyOrTransferDone() == 1) {
                total = total - 2;
            }
        } else {
            total = total - 4;
        }
        // The check is an exact match, so any other value, higher or lower, blocks adding.
        return FragmentMissions.computeProgress() == total;
    }

    /**
     * Offers take, choose and cancel, plus remove when a real image URL is set; options are
     * matched by their text rather than by index, so the extra entry does not shift the handling.
     */
    private void showImageOptionsDialog() {

        final CharSequence[] option;
        // The literal text "null" counts as no image, as in deleteImage.
        if (profileImageUrl != null && !CommonUtils.isEmpty(profileImageUrl) && !profileImageUrl.equalsIgnoreCase("null")) {
            option = new CharSequence[4];
            option[0] = getResources().getString(R.string.take_photo);
            option[1] = getResources().getString(R.string.choose_from_gallery);
            option[2] = getResources().getString(R.string.remove_photo);
            option[3] = getResources().getString(R.string.cancel);
        } else {
            option = new CharSequence[3];
            option[0] = getResources().getString(R.string.take_photo);
            option[1] = getResources().getString(R.string.choose_from_gallery);
            option[2] = getResources().getString(R.string.cancel);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.upload_photo));
        builder.setItems(option, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (option[which].equals(getResources().getString(R.string.take_photo))) {
                    // From Android M on, the camera needs runtime permission for storage and
                    // camera; code 110 brings the grant back to onPermissionGranted, while older
                    // versions open the camera directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        List<String> permissionList = new ArrayList<>();
                        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        permissionList.add(Manifest.permission.CAMERA);
                        permissionRequester = new FragmentPermissionHelper(FragmentProfile.this, permissionList, 110);
                        permissionRequester.requestPermissions();
                    } else
                        takePhotoFromCamera();
                } else if (option[which].equals(getResources().getString(R.string.choose_from_gallery))) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        List<String> permissionList = new ArrayList<>();
                        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // Gallery picking asks only for storage permission, with code 111.
                        permissionRequester = new FragmentPermissionHelper(FragmentProfile.this, permissionList, 111);
                        permissionRequester.requestPermissions();
                    } else
                        pickImageFromGallery();
                } else if (option[which].equals(getResources().getString(R.string.remove_photo))) {
                    // The trailing 2 is the code onItemAdded uses to run removeProfilePhoto.
                    CommonUtils.showConfirmDialog(getActivity(), FragmentProfile.this,
                            "Are you sure you want to remove your profile photo?", 2);

                } else if (option[which].equals(getResources().getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Opens the camera; when a path arrives, the current URL is saved as the fallback, the local
     * file is previewed at once and the upload starts.
     */
    private void takePhotoFromCamera() {
        ImageCaptureHelper.startCamera(getActivity(), new ImageCaptureHelper.ImagePathCallback() {
            @Override
            public void onImagePathReceived(String imagePath) {
                CommonUtils.logError(LOG_TAG, "take image path : " + imagePath);
                // Must be saved before profileImageUrl is replaced by the local path, since
                // failure handling and old-image deletion both read it.
                previousImageUrl = profileImageUrl;
                profileImageUrl = imagePath;
                uploadImage(profileImageUrl);
                CommonUtils.loadProfileImage(getActivity(), profileImageUrl, profileImageView);
            }
        });
    }

    /**
     * Remembers the current URL so that a successful removal can delete it from S3, then sends an
     * update with an empty image URL.
     */
    private void removeProfilePhoto() {
        previousImageUrl = profileImageUrl;
        postApiRequest("", removePhotoCode);
    }

    /**
     * Gallery version of takePhotoFromCamera, with the same fallback, preview and upload steps.
     */
    private void pickImageFromGallery() {
        ImageCaptureHelper.pickImageFromGallery(getActivity(), new ImageCaptureHelper.ImagePathCallback() {
            @Override
            public void onImagePathReceived(String imagePath) {
                CommonUtils.logError(LOG_TAG, "select image path : " + imagePath);
                previousImageUrl = profileImageUrl;
                profileImageUrl = imagePath;
                uploadImage(profileImageUrl);
                CommonUtils.loadProfileImage(getActivity(), profileImageUrl, profileImageView);
            }
        });
    }

    /**
     * Receives the confirm-dialog answer; 1 and 2 match the last argument passed to
     * showConfirmDialog in refreshSchoolList and showImageOptionsDialog.
     */
    @Override
    public void onItemAdded(int position) {
        switch (position) {
            case 1:
                removeSchool(schoolId);
                break;
            case 2:
                removeProfilePhoto();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemRemoved(int position) {

    }


    /**
     * Runs the action that was waiting for permission, keyed by the codes used in
     * showImageOptionsDialog.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case 110:
                takePhotoFromCamera();
                break;
            case 111:
                pickImageFromGallery();
                break;
            default:
                break;
        }
    }

    /**
     * A denial only shows a toast for the matching action; nothing else changes.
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
            default:
                break;
        }
    }

    /**
     * The view exists by now, so the views are bound and filled here from whatever fields are
     * already set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up here. onResponse writes to them, so a profile reply must not be
        // handled before this runs.
        initControls();
    }

    /**
     * The profile request starts as soon as the fragment is attached, before the view is created.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        CommonUtils.logError(LOG_TAG, "on attach");
        loadUserProfile();
    }

    /**
     * The picture and the tap-to-add hint both open the photo options; the add-school row and the
     * license row are guarded by the checks below.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgProfilePicture:
                showImageOptionsDialog();
                break;
            case R.id.txtTapToAdd:
                showImageOptionsDialog();
                break;
            case R.id.relAddSchool:
                // Adding schools is blocked with a prompt until canAddSchool's exact progress
                // target is met.
                if (!canAddSchool()) {
                    CommonUtils.showMessage("Complete the Getting Started Mission for more accurate cost estimates!", getActivity());
                } else {
                    // The new screen is handed the shared school list before it is shown.
                    FragmentAddSchools fragment = new FragmentAddSchools();
                    fragment.updateSchools(YesUApp.userSchools);
                    ((HomeFragmentActivity) getActivity()).showFragment(fragment, true, String.valueOf(113));
                }
                break;
            case R.id.linLicencePurchase:
                // The license row opens the pay-wall screen only when the stored flag says
                // "false"; "true" or empty does nothing.
                if (YesUApp.preferenceHelper.getString("isLicensePurchase").equalsIgnoreCase("false")) {
                    ((HomeFragmentActivity) getActivity()).showFragment(new FragmentTemplatePayWall(), true, String.valueOf(1017));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so layout params from the container are not applied to the root
        // view.
        return inflater.inflate(R.layout.fragment_profile, null);
    }

    /**
     * Passes the result to the permission helper made in showImageOptionsDialog; if none was made
     * yet, the result is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequester != null)
            permissionRequester.handleResult(requestCode, permissions, grantResults);
    }

    /**
     * Each time the fragment starts it tells the host activity which screen is current and has it
     * refresh its toolbar.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((HomeFragmentActivity) getActivity()).setCurrentScreen(112);
        ((HomeFragmentActivity) getActivity()).updateToolbar();
    }
}
