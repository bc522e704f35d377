package com.app.yesu.api;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.app.yesu.Device;
import com.app.yesu.LoginActivity;
import com.app.yesu.R;
import com.app.yesu.YesUApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/** Test support: a new user of the backend stand-in, signed in through the app's LoginActivity. */
public final class Session {

    private Session() {
    }

    /** Registers a user with a unique e-mail through the app's own request builder; returns the e-mail. */
    public static String register(String password) {
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        ApiRequests requests = new ApiRequests();
        NetworkResponse response = new NetworkResponse();
        response.setUrl(requests.getServiceUrl() + requests.getRegisterUrl());
        response.setRequest(requests.getRegisterParams("Ann", "Lee", email, password, "(555) 123-4567", "1", "device").toString());
        new NetworkRequest(response).execute(1, RuntimeEnvironment.getApplication());
        if (!response.getResultString().contains("\"Status\":1")) throw new AssertionError(response.getResultString());
        return email;
    }

    /** Types the e-mail and password into LoginActivity and taps Sign In; the activity after the answer. */
    public static LoginActivity login(String email, String password) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.edtTextPassword)).setText(password);
        activity.findViewById(R.id.btnSignIn).performClick();
        Device.settle();
        return activity;
    }

    /** A new user, signed in: the preferences hold its userId and userToken. */
    public static String signIn() throws InterruptedException {
        String email = register("secret123");
        login(email, "secret123");
        if (YesUApp.preferenceHelper.getString("userToken").isEmpty()) throw new AssertionError("not signed in");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return email;
    }
}
