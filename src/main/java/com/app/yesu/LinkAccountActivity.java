/*
 * Links the logged-in account with another user's account from a deep link whose query carries
 * SenderSecret and SenderRoleID. A logged-out user is passed on to the welcome screen with the
 * link data; otherwise the data comes from a "data" extra or, through onNewIntent, from a VIEW
 * intent. handleDeeplinkData rejects an empty or same-role sender and otherwise posts the secret
 * with request code 1. processResponse parses the reply and stores the linked user, and onResponse
 * starts a 35-frame envelope animation. A poll waits for its end frames, then shows the linked
 * name and enables Next, which, like Back, leaves through onBackPressed.
 */
package com.app.yesu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.signup.SignUpPrepareMyMapActivity;
import com.app.yesu.signup.SignUpStudentCodeActivity;
import com.app.yesu.ui.CustomButtonRegular;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for link account screen
 *
 */
public class LinkAccountActivity extends Activity implements View.OnClickListener, ResponseProcessor {

    private static final String TAG = LinkAccountActivity.class.getSimpleName();
    private Button nextButton = null;
    private RelativeLayout linkedAccountLayout;
    private TextView linkedNameText = null;
    private ImageView envelopeClosed = null;
    private ImageView envelopeOpen = null;
    /**
     * Filled from the sender's Name and LastName in parseLinkAccountResponse, and shown once the
     * animation reaches its end frames.
     */
    private String linkedFirstName = "";
    private String linkedLastName = "";
    private RelativeLayout popupLayout = null;
    /**
     * The duration of each envelope frame; the end-of-animation poll uses the same interval.
     */
    private int frameDelayMs = 120;

    /**
     * Polls until the animation reaches its target frame, then shows the linked name
     *
     * @param frameAnimation the running envelope animation
     */
    private void waitForAnimationEnd(final AnimationDrawable frameAnimation) {
        int frameDuration = frameDelayMs;
        Handler handler = new Handler();
        // Each check runs one frame duration later on a new Handler. With 35 frames of 120 ms,
        // roughly 27 checks pass before the end frames are current.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean reached = false;
                // Matches if the current frame is any of the last eight. With 35 frames that is
                // indices 27 to 34, so the animation has run for at least 27 × 120 = 3240 ms.
                for (int i = frameAnimation.getNumberOfFrames() - 8; i < frameAnimation.getNumberOfFrames(); i++) {
                    if (frameAnimation.getCurrent() == frameAnimation.getFrame(i)) {
                        reached = true;
                    }
                }
                if (!reached) {
                    // Not there yet, so another check is scheduled.
                    waitForAnimationEnd(frameAnimation);
                } else {
                    // Next becomes usable only once the name is about to be shown.
                    setNextEnabled(true);
                    linkedNameText.setVisibility(View.VISIBLE);
                    popupLayout.setVisibility(View.VISIBLE);
                    linkedNameText.setText(linkedFirstName + " " + linkedLastName);
                }
            }
        }, frameDuration);
    }

    private void handleDeeplinkData(String data) {

        HashMap<String, String> nullableStringMap = CommonUtils.parseQueryParams(data);

        // A key missing from the query leaves its value empty.
        String senderSecret ="";
        String senderRoleId ="";

        if (nullableStringMap.containsKey("SenderSecret")) {
            senderSecret = nullableStringMap.get("SenderSecret");
        }
        if (nullableStringMap.containsKey("SenderRoleID")) {
            senderRoleId = nullableStringMap.get("SenderRoleID");
        }

        // An empty SenderRoleID is rejected outright, and Next stays as it was.
        if (CommonUtils.isEmpty(senderRoleId)) {
            CommonUtils.showToast("Sorry , can't link account right now. Try again later.", this);
        }
        else if (!CommonUtils.isEmpty(senderRoleId) && !senderRoleId.equalsIgnoreCase("" + YesUApp.preferenceHelper.getString("role_id"))) {
            requestLinkAccount(senderSecret);
        } else {
            CommonUtils.showToast("Accounts can only be shared between a student and a parent.", this);
            // Re-enabled so the user can still leave through Next.
            setNextEnabled(true);
        }

        return;
    }

    /**
     * When off, Next is disabled, not clickable and faded to 30% alpha; when on, it is fully
     * opaque.
     */
    private void setNextEnabled(boolean enable) {
        this.nextButton.setEnabled(enable);
        this.nextButton.setClickable(enable);
        this.nextButton.setAlpha(enable? 1.0f:0.3f);
    }

    /**
     * Initialize the views on main screen
     */
    private void initViews() {
        this.nextButton = (CustomButtonRegular) findViewById(R.id.btnNext);
        this.nextButton.setOnClickListener(this);
        // Stays disabled until the animation ends, a request fails or a same-role sender is
        // rejected.
        setNextEnabled(false);

        ImageView backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(this);
        this.envelopeClosed = (ImageView) findViewById(R.id.imgEnvelopeClosed);
        this.envelopeOpen = (ImageView) findViewById(R.id.imgEnvelope);

        this.envelopeClosed.setVisibility(View.VISIBLE);
        this.linkedAccountLayout = (RelativeLayout) findViewById(R.id.relLinkedAcc);
        this.popupLayout = (RelativeLayout) findViewById(R.id.relLinkPopup);
        this.linkedNameText = (TextView) findViewById(R.id.txtLinkedName);
        ImageView questionMarkImage = (ImageView) findViewById(R.id.imgQue);
        questionMarkImage.setOnClickListener(this);

        // These views start hidden; showEnvelopeAnimation and waitForAnimationEnd reveal them.
        linkedAccountLayout.setVisibility(View.GONE);
        this.popupLayout.setVisibility(View.GONE);
        this.linkedNameText.setVisibility(View.GONE);


        Intent intent = getIntent();
        String action  =  intent.getAction();
        String data = null;

        // Without a login, the raw link data is handed to WelcomeActivity under "data" and this
        // screen closes.
        if(!YesUApp.preferenceHelper.getBoolean("isLogin")){
             data = intent.getDataString();
            CommonUtils.logError("login","false");
            Intent intent1  = new Intent(LinkAccountActivity.this, WelcomeActivity.class);
            CommonUtils.logError("data",data);

            intent1.putExtra("data",data);
            startActivity(intent1);
            finish();

        }else if(getIntent().hasExtra("data")){
             data = getIntent().getStringExtra("data");
            CommonUtils.logError("data",data);
            CommonUtils.logError("login"," coming from login/sign up basic info screen");
            handleDeeplinkData(data);
        }else {
            CommonUtils.logError("login"," on new intent and already login ");
            // Otherwise the launch intent itself is the deep link. onNewIntent acts on it only if
            // it is a VIEW intent with data.
            onNewIntent(getIntent());
        }
    }

    /**
     * Call api to link the account with the sender
     */
    private void requestLinkAccount(String senderSecret) {
        // ApiTask's own progress display is off; onResponse dismisses this dialog on both paths.
        CommonUtils.showProgressDialog(this);
        ApiTask at = new ApiTask(this);
        at.setResponseProcessor(this);
        at.setShowProgress(false);
        ApiRequests apiRequests = new ApiRequests();
        JSONObject request = apiRequests.getSenderSecretParams(senderSecret);
        at.setRequestBody(request.toString());
        String url = apiRequests.getServiceUrl() + apiRequests.getLinkAccountUrl();
        // Request code 1 is the code that processResponse and onResponse recognise.
        at.execute(url, String.valueOf(1));
    }

    /**
     * Parses the link account response into a response object
     *
     * @param response the raw response
     * @return the response with its status and message set
     */
    private NetworkResponse parseLinkAccountResponse(NetworkResponse response) {
        // A null response, or one with no body, becomes a new failed response with the
        // connection-problem text.
        if (response != null && response.getResultString() != null) {
            try {
                JSONObject jobj = new JSONObject(response.getResultString());
                JSONObject linkAccount = jobj.getJSONObject("LinkAccountResult");
                JSONObject errorObject = linkAccount.getJSONObject("resultStatus");
                // optInt gives 0 for a missing Status, which takes the failure branch with the
                // server's StatusMessage.
                Integer rowInt = errorObject.optInt("Status");
                if (rowInt == 1) {
                    EventTracker.trackLinkAccountSuccess();
                    // getJSONObject throws if getSenderSecretUserResult, getUserResult or
                    // GetLinkedUserResult is missing. Any absent block turns a status-1 reply into
                    // the "Link Account Failed" result, after the success event has already been
                    // tracked.
                    JSONObject senderSecret = linkAccount.getJSONObject("getSenderSecretUserResult");
                    String sEmail = senderSecret.optString("Email");
                    String sDeviceToken = senderSecret.optString("DeviceToken");
                    // Stored in fields for the name shown after the animation.
                    linkedFirstName = senderSecret.optString("Name");
                    linkedLastName = senderSecret.optString("LastName");
                    String sRoleId = senderSecret.optString("RoleID");
                    String sToken = senderSecret.optString("Token");
                    String sUserId = senderSecret.optString("UserID");

                    JSONObject userObject = linkAccount.getJSONObject("getUserResult");
                    String mEmail = userObject.optString("Email");
                    String mName = userObject.optString("Name");
                    String mLastName = userObject.optString("LastName");
                    String mRoleId = userObject.optString("RoleID");
                    String mToken = userObject.optString("Token");
                    String mUserId = userObject.optString("UserID");
                    String isLicencePurchase=userObject.optString("IsLicencePurchased");
                    // An empty or absent licence flag is stored as an empty string.
                    // onBackPressed's comparison with "true" then fails and routes to the
                    // student-code screen.
                    if(CommonUtils.isEmpty(isLicencePurchase)) {
                        YesUApp.preferenceHelper.putString("isLicensePurchase", "");
                    }else{
                        YesUApp.preferenceHelper.putString("isLicensePurchase", isLicencePurchase);
                    }
                    JSONObject linkedUserObject = userObject.getJSONObject("GetLinkedUserResult");
                    String lEmail = linkedUserObject.optString("Email");
                    String lName = linkedUserObject.optString("Name");
                    String lLastName = linkedUserObject.optString("LastName");
                    String lRoleId = linkedUserObject.optString("RoleID");
                    String lUserId = linkedUserObject.optString("UserID");

                    // The linked user's id, role, names and email are kept in preferences under
                    // the linked* keys.
                    YesUApp.preferenceHelper.putString("linkedUserId", lUserId);
                    YesUApp.preferenceHelper.putString("linkedRoleId", lRoleId);
                    YesUApp.preferenceHelper.putString("linkedName", lName);
                    YesUApp.preferenceHelper.putString("linkedLastName", lLastName);
                    YesUApp.preferenceHelper.putString("linkedEmail", lEmail);

                    // Success sets no display message, because onResponse only checks the flag.
                    response.setSuccess(true);
                } else {
                    response.setDispMessage(errorObject.optString("StatusMessage"));
                    response.setSuccess(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                response.setDispMessage("Link Account Failed");
                response.setSuccess(false);
            }
        } else {
            response = new NetworkResponse();
            response.setSuccess(false);
            response.setDispMessage(getResources().getString(R.string.problem_in_connection));
        }
        return response;
    }

    /**
     * This method will show the envelope opening animation
     */
    private void showEnvelopeAnimation() {
        this.linkedAccountLayout.setVisibility(View.VISIBLE);
        this.envelopeClosed.setVisibility(View.GONE);

        // Frames env_1 to env_35 are added in order, each lasting frameDelayMs, so at 120 ms the
        // whole run takes 4200 ms.
        AnimationDrawable frameAnimation = new AnimationDrawable();
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_1), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_2), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_3), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_4), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_5), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_6), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_7), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_8), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_9), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_10), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_11), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_12), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_13), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_14), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_15), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_16), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_17), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_18), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_19), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_20), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_21), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_22), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_23), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_24), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_25), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_26), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_27), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_28), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_29), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_30), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_31), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_32), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_33), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_34), frameDelayMs);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.env_35), frameDelayMs);

        envelopeOpen.setImageDrawable(frameAnimation);
        // One-shot, so the animation stops on env_35 rather than looping, and the end frames stay
        // current for the poll.
        frameAnimation.setOneShot(true);
        frameAnimation.start();
        // Polling begins one frame duration after start and repeats until one of the end frames is
        // current.
        waitForAnimationEnd(frameAnimation);
    }

    @Override
    public NetworkResponse processResponse(NetworkResponse response) {
        // Only a successful code-1 response is parsed, and a failed one passes through unchanged.
        // Any other code becomes null, which onResponse reports as a connection problem.
        if (response.getRequestCode() == 1) {
            if (response.isSuccess()) {
                response = this.parseLinkAccountResponse(response);
            }
        } else {
            response = null;
        }
        return response;
    }

    public void showHelpDialog() {

        // Reuses the dictionary dialog layout: its word line is hidden and fixed title and text
        // are filled in. Tapping outside, Got it or the cancel icon closes the dialog.
        final Dialog dialog = new Dialog(LinkAccountActivity.this);
        // requestFeature has to come before setContentView on the dialog window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // A transparent window background, so only the layout's own shape shows.
        Drawable d = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(d);

        dialog.setContentView(R.layout.dialog_dictionary);
        TextView txtWord = (TextView) dialog.findViewById(R.id.txtWord);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView txtDefinition = (TextView) dialog.findViewById(R.id.txtDefinition);

        txtWord.setVisibility(View.GONE);
        txtTitle.setText("Linking Accounts");
        txtDefinition.setText("Linking accounts allows both the student and the parent or guradian to work on the financial aid process together. This should help speed up the process!");
        Button gotIt= (Button) dialog.findViewById(R.id.btnGotIt);
        gotIt.setBackgroundColor(getResources().getColor(R.color.green));
        gotIt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ImageButton cancel= (ImageButton) dialog.findViewById(R.id.imgCancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        dialog.show();


    }

    @Override
    public void onResponse(NetworkResponse response) {
        if (response != null && response.isSuccess()) {
            if (response.getRequestCode() == 1) {
                CommonUtils.dismissProgressDialog();
                // The envelope animation plays only after a confirmed link.
                showEnvelopeAnimation();
            }

        } else {
            CommonUtils.dismissProgressDialog();
            String msg = response == null ? getResources().getString(R.string.problem_in_connection) : response.getDispMessage();
            CommonUtils.showToast(msg, this);
            // After a failure Next is re-enabled so the user can leave.
            setNextEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // A logged-out user just finishes. A link that came through a "data" extra with "from" set
        // to "SingUpBasicInfo" goes to map preparation when the stored licence flag is "true", or
        // otherwise to the student-code screen tagged "linkAccount". Every other logged-in case
        // opens the home screen.
        Intent intent = getIntent();
        if(!YesUApp.preferenceHelper.getBoolean("isLogin")){
            finish();
        }else if(intent.hasExtra("data")){
            if(intent.hasExtra("from")){
                if(intent.getStringExtra("from").equalsIgnoreCase("SingUpBasicInfo")) {
                    // Ignores case, so "TRUE" also counts as purchased.
                    if(YesUApp.preferenceHelper.getString("isLicensePurchase").equalsIgnoreCase("true")){
                        Intent intent1 =new Intent(LinkAccountActivity.this,SignUpPrepareMyMapActivity.class);
                        startActivity(intent1);
                        finish();

                    }else {
                        Intent intent2 = new Intent(LinkAccountActivity.this, SignUpStudentCodeActivity.class);
                        intent2.putExtra("from","linkAccount");
                        startActivity(intent2);
                        finish();
                    }

                }else{
                    Intent intent2 = new Intent(LinkAccountActivity.this,HomeFragmentActivity.class);
                    startActivity(intent2);
                    finish();
                }
            }else{
                Intent intent2 = new Intent(LinkAccountActivity.this,HomeFragmentActivity.class);
                startActivity(intent2);
                finish();
            }

        }else{
            Intent i  = new Intent( LinkAccountActivity.this, HomeFragmentActivity.class);

            startActivity(i);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Next and Back both call onBackPressed, so they leave through the same routing.
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.btnNext:
                onBackPressed();
                break;
            case R.id.imgQue:
                showHelpDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.logError(TAG, "initControls");
        setContentView(R.layout.activity_link_account);
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {


        String action = intent.getAction();
        String data = intent.getDataString();
        // Only a VIEW intent with a data URI is handled; any other intent is ignored.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            handleDeeplinkData(data);
        }

    }
}
