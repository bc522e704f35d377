/*
 * Offers to share the signed-in account through a per-user share URL fetched when the screen
 * opens. initViews picks the prompt text from the stored role_id and calls fetchAccountStatus,
 * which posts application details with request code requestId. processResponse runs matching
 * successful replies through parseSecretUrlResponse, which keeps SecretURL in secretUrl for the
 * share button. After the share flow returns, onActivityResult fires a second request, shows the
 * invitation-sent screen and records an analytics event. A "type" extra on the launching intent
 * changes where Skip and the post-share screen lead.
 */
package com.app.yesu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.signup.SignUpPrepareMyMapActivity;
import com.app.yesu.ui.CustomButtonRegular;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAccountActivity extends Activity implements View.OnClickListener, ResponseProcessor {
    private static final String tag = ShareAccountActivity.class.getSimpleName();
    private ImageView backImage = null;
    private Button shareButton = null;
    private Button skipButton = null;
    private TextView shareAccountText = null;
    /**
     * Stays empty until a successful fetch. The share button checks for a non-empty value first,
     * so a tap before the reply arrives only shows a message.
     */
    private String secretUrl = "";
    /**
     * Code for the share-URL fetch; requestSecretUrl uses 2, so only this fetch is parsed by
     * processResponse.
     */
    private int requestId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_this_account);
        initViews();
    }

    private void initViews() {
        shareButton = (CustomButtonRegular) findViewById(R.id.btnShareAccount);
        shareButton.setOnClickListener(this);

        skipButton = (CustomButtonRegular) findViewById(R.id.btnSkip);
        skipButton.setOnClickListener(this);

        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(this);

        shareAccountText = (TextView) findViewById(R.id.txtShareAccount);

        // A stored role_id of "1", compared ignoring case, gets the parent-or-advisor wording;
        // every other role gets the student wording.
        if (YesUApp.preferenceHelper.getString("role_id").equalsIgnoreCase("1")) {
            shareAccountText.setText("You can share this account with one parent or trusted advisor so they can help you through the financial aid process. Would you like to invite someone now?");
        } else {
            shareAccountText.setText("You can share this account with your student so they can help you through the financial aid process. Would you like to invite someone now?");
        }

        // Starting the fetch from initViews means it runs once per onCreate, including when the
        // activity is recreated.
        fetchAccountStatus();
    }

    private void requestSecretUrl() {
        // Sends application details to the set-account-share-date endpoint with request code 2.
        // Its inline processor returns null and its onResponse is empty, so nothing is read from
        // the reply.
        ApiTask mGetLoginTask = new ApiTask(this);
        mGetLoginTask.setResponseProcessor(new ResponseProcessor() {
            @Override
            public void onResponse(NetworkResponse networkResponse) {

            }

            @Override
            public NetworkResponse processResponse(NetworkResponse networkResponse) {
                return null;
            }
        });
        mGetLoginTask.setShowProgress(false);
        ApiRequests requestBuilder = new ApiRequests();
        JSONObject jsonObject = requestBuilder.getApplicationDetailsParams();
        mGetLoginTask.setRequestBody(jsonObject.toString());
        String urlPortion = requestBuilder.getSetAccountShareDateUrl();
        mGetLoginTask.execute(requestBuilder.getServiceUrl() + urlPortion, String.valueOf(2));
    }

    private NetworkResponse parseSecretUrlResponse(NetworkResponse response) {
        // A missing reply or body becomes a failed response with the connection-problem text, so
        // onResponse always has a message to show.
        if (response == null || response.getResultString() == null) {
            response = new NetworkResponse();
            response.setSuccess(false);
            response.setDispMessage(getResources().getString(R.string.problem_in_connection));
        } else {
            try {
                JSONObject jsonMainObject = new JSONObject(response.getResultString());
                // A missing GetUserShareAccountURLResult, resultStatus or getUserResult throws and
                // is reported as "Share Account Link Failed"; a missing SecretURL instead leaves
                // secretUrl empty, because optString returns "".
                JSONObject jsonLoginResult = jsonMainObject.getJSONObject("GetUserShareAccountURLResult");
                JSONObject jsonResultStatus = jsonLoginResult.getJSONObject("resultStatus");
                if (jsonResultStatus.optInt("Status") == 1) {
                    JSONObject jsonGetUserResult = jsonLoginResult.getJSONObject("getUserResult");
                    secretUrl = jsonGetUserResult.optString("SecretURL");
                    response.setSuccess(true);
                } else {
                    String dispMessage = jsonResultStatus.optString("StatusMessage");
                    response.setDispMessage(dispMessage);
                    response.setSuccess(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                response.setDispMessage("Share Account Link Failed");
                response.setSuccess(false);
            }
        }

        return response;
    }

    private void fetchAccountStatus() {
        CommonUtils.showProgressDialog(this);

        ApiTask mGetLoginTask = new ApiTask(this);
        mGetLoginTask.setResponseProcessor(this);
        mGetLoginTask.setShowProgress(false);
        ApiRequests requestBuilder = new ApiRequests();
        JSONObject jsonObject = requestBuilder.getApplicationDetailsParams();
        mGetLoginTask.setRequestBody(jsonObject.toString());
        String urlPortion = requestBuilder.getUserShareAccountUrl();
        mGetLoginTask.execute(requestBuilder.getServiceUrl() + urlPortion, String.valueOf(requestId));
    }

    @Override
    public NetworkResponse processResponse(NetworkResponse networkResponse) {
        // Other request codes become null; onResponse then dismisses the dialog without showing
        // any message.
        if (networkResponse.getRequestCode() == requestId) {
            if (networkResponse.isSuccess()) {
                networkResponse = parseSecretUrlResponse(networkResponse);
            }
        } else {
            networkResponse = null;
        }

        return networkResponse;
    }

    @Override
    public void onResponse(NetworkResponse networkResponse) {
        if (networkResponse == null || !networkResponse.isSuccess()) {
            CommonUtils.dismissProgressDialog();
            if (networkResponse != null) CommonUtils.showMessage(networkResponse.getDispMessage(), this);
        } else {
            // The dialog is dismissed here only for the share-URL fetch, which is the request that
            // showed it.
            if (networkResponse.getRequestCode() == requestId) {
                CommonUtils.dismissProgressDialog();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;

            case R.id.btnShareAccount:
                if (CommonUtils.isNotEmpty(secretUrl)) {
                    // 1001 is passed on as the request code for the share flow; onActivityResult
                    // below does not check it.
                    CommonUtils.shareAccount(this, 1001, secretUrl);
                } else {
                    CommonUtils.showMessage("Sorry ,cant share account right now.", this);
                }
                break;

            case R.id.btnSkip:
                // With a "type" extra, which WelcomeActivity sets to "notification", Skip goes
                // home; otherwise sign-up continues at the map preparation step. This activity is
                // not finished, so Back returns here.
                if (getIntent().hasExtra("type")) {
                    Intent i = new Intent(ShareAccountActivity.this, HomeFragmentActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(ShareAccountActivity.this, SignUpPrepareMyMapActivity.class);
                    startActivity(i);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonUtils.logError(tag, "onActivityResult");
        CommonUtils.logError(tag, "requestCode :: " + requestCode + " :: resultCode :: " + resultCode + " :: data :: " + data);
        requestSecretUrl();

        // In the "type" case the extra is forwarded as "notification" and this screen finishes;
        // otherwise it stays on the back stack under the confirmation screen.
        if (getIntent().hasExtra("type")) {
            Intent i = new Intent(ShareAccountActivity.this, InvitationSentActivity.class);
            i.putExtra("type", "notification");
            startActivity(i);
            finish();
        } else {
            Intent i = new Intent(ShareAccountActivity.this, InvitationSentActivity.class);
            startActivity(i);
        }
        EventTracker.trackLinkAccountSent();
    }
}
