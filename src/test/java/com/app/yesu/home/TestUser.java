/*
 * Creates a fresh account on the service at YesUApp.serviceUrl and signs it in through
 * LoginActivity's own views. signIn registers the user, sets the home state and birth date with
 * PrepareMyMap, and optionally stores getting-started answers. Only then does it log in, so home
 * sees the finished record. auth and call use the static id and token, so direct calls always act
 * for whichever user signed in last.
 */
package com.app.yesu.home;

import android.widget.EditText;

import com.app.yesu.Device;
import com.app.yesu.LoginActivity;
import com.app.yesu.R;
import com.app.yesu.YesUApp;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** A new user of the backend stand-in, signed in through LoginActivity as the app does. */
public final class TestUser {

    /**
     * These are static and shared by every test in the run; each signIn overwrites them.
     */
    public static String id, token;

    /** Registers a student living in the given state, answers getting-started questions, signs in. */
    public static void signIn(int homeStateId, JSONObject gettingStarted) throws Exception {
        Device.pointAtBackend();
        // nanoTime makes each registered e-mail distinct, so repeated sign-ins in one run never
        // reuse an account.
        String email = "u" + System.nanoTime() + "@example.com";
        JSONObject user = call("RegisterUser", new JSONObject().put("Name", "Ann").put("LastName", "Lee")
                .put("Email", email).put("Password", "secret12").put("RoleID", "1")).getJSONObject("getUserResult");
        id = user.getString("UserID");
        token = user.getString("Token");
        call("PrepareMyMap", auth().put("HomeStateID", homeStateId).put("DateOfBirth", "3/4/2001"));
        // JSONObject.put changes the caller's object, so the passed answers are left holding
        // UserID and UserToken.
        if (gettingStarted != null) call("UpdateGettingStarted", gettingStarted.put("UserID", id).put("UserToken", token));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edtTextPassword)).setText("secret12");
        login.findViewById(R.id.btnSignIn).performClick();
        Device.settle();
        // Read back from preferences after login, so later direct calls use the values the app
        // itself stored.
        id = YesUApp.preferenceHelper.getString("userId");
        token = YesUApp.preferenceHelper.getString("userToken");
    }

    /** Getting started answered in full by an undocumented student (no family stage) in college, not transferring. */
    public static JSONObject completeWithoutFamilyStage() throws Exception {
        return new JSONObject().put("HasUserViewedGSVideo1", true).put("HowConfidentAboutFinancialAID", "3")
                .put("HoursSpentOnApplyingToFinacialAID", "2").put("ImmigrationStatusID", "2")
                .put("DoHaveSocialMediaAccount", "false").put("SchoolStatusID", "2").put("IsTransferring", "false");
    }

    public static JSONObject auth() throws Exception {
        return new JSONObject().put("UserID", id).put("UserToken", token);
    }

    /** Calls a service method of the stand-in directly and returns its result object. */
    public static JSONObject call(String method, JSONObject body) throws Exception {
        // Posts JSON to serviceUrl + "/" + method. The reply wraps its payload under the method
        // name plus "Result", for example GetUserDetails gives GetUserDetailsResult.
        HttpURLConnection c = (HttpURLConnection) new URL(YesUApp.serviceUrl + "/" + method).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes the whole body one token. An empty body makes next() throw, and
        // an HTTP error status makes getInputStream throw.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next()).getJSONObject(method + "Result");
        }
    }
}
