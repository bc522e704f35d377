/*
 * Shows the full-screen welcome choices and sends users to sign-up or login, forwarding an
 * optional "data" extra to either path. On creation it also reports the device's Android id to the
 * download-history endpoint without reading the reply. When launched with an int "type" extra
 * while the stored isLogin flag is set, it jumps straight to the share-account or home screen and
 * finishes, passing task details along for types 3 and 4.
 */
package com.app.yesu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.model.Task;
import com.app.yesu.signup.SignUpBasicInfoActivity;
import com.app.yesu.signup.SignUpSelectRoleActivity;

import org.json.JSONObject;

public class WelcomeActivity extends Activity implements View.OnClickListener {
    private static final String tag = WelcomeActivity.class.getSimpleName();

    private void loadWelcomeContent() {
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
        JSONObject jsonObject = requestBuilder.getDeviceParams(CommonUtils.getAndroidId(this));
        mGetLoginTask.setRequestBody(jsonObject.toString());
        String urlPortion = requestBuilder.getAddToDownloadHistoryUrl();
        // Uses request code 2 with a processor that returns null and an empty onResponse, so
        // nothing in the reply is used.
        mGetLoginTask.execute(requestBuilder.getServiceUrl() + urlPortion, String.valueOf(2));
    }

    public void initViews() {
        TextView getStartedText = (TextView) findViewById(R.id.txtGetStarted);
        getStartedText.setOnClickListener(this);

        TextView returningUserText = (TextView) findViewById(R.id.txtReturningUser);
        returningUserText.setOnClickListener(this);

        loadWelcomeContent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtGetStarted:
                // With a "data" extra, Get started skips role selection and opens basic-info
                // sign-up with the same data; without it, sign-up starts at role selection.
                if (getIntent() != null && getIntent().hasExtra("data")) {
                    Intent intent = new Intent(WelcomeActivity.this, SignUpBasicInfoActivity.class);
                    intent.putExtra("data", getIntent().getStringExtra("data"));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(WelcomeActivity.this, SignUpSelectRoleActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.txtReturningUser:
                Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                // The same extra reaches LoginActivity, which uses it to open account linking
                // after sign-in.
                if (getIntent() != null && getIntent().hasExtra("data")) {
                    intent.putExtra("data", getIntent().getStringExtra("data"));
                }
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        super.onCreate(savedInstanceState);
        initViews();

        //If session timer expire
        if (getIntent().hasExtra("isUnothorised")) {
            // Only the presence of the extra is checked, not its value.
            CommonUtils.showMessage("Login session expired.", this);
        }

        // Every branch below also needs isLogin. If the user is not logged in, or type is not 2,
        // 3, 4 or 5, no redirect happens and the welcome screen stays. getInt returns 0 when the
        // value is missing or not an int.
        if (getIntent().hasExtra("type")) {
            if (getIntent().getExtras().getInt("type") == 2 &&
                    YesUApp.preferenceHelper.getBoolean("isLogin")) {
                // Type 2 opens sharing with type "notification", which makes that screen's Skip
                // lead home and makes it finish itself after an invitation is sent.
                Intent intent = new Intent(this, ShareAccountActivity.class);
                intent.putExtra("type", "notification");
                startActivity(intent);
                finish();
            }
            if (getIntent().getExtras().getInt("type") == 5 &&
                    YesUApp.preferenceHelper.getBoolean("isLogin")) {
                Intent intent1 = new Intent(this, HomeFragmentActivity.class);
                startActivity(intent1);
                finish();
            }
            if (getIntent().getExtras().getInt("type") == 3 &&
                    YesUApp.preferenceHelper.getBoolean("isLogin")) {
                Intent intent1 = new Intent(this, HomeFragmentActivity.class);
                // Type 3 forwards the int task and the type itself to the home screen.
                intent1.putExtra("task", getIntent().getExtras().getInt("task"));
                intent1.putExtra("type", getIntent().getExtras().getInt("type"));
                startActivity(intent1);
                finish();
            }
            if (getIntent().getExtras().getInt("type") == 4 &&
                    YesUApp.preferenceHelper.getBoolean("isLogin")) {
                Intent intent1 = new Intent(this, HomeFragmentActivity.class);
                intent1.putExtra("task", getIntent().getExtras().getInt("task"));
                intent1.putExtra("type", getIntent().getExtras().getInt("type"));
                // Type 4 also forwards a serialized Task under ClsTask.
                intent1.putExtra("ClsTask", (Task) getIntent().getSerializableExtra("ClsTask"));
                startActivity(intent1);
                finish();
            }
        }
    }
}
