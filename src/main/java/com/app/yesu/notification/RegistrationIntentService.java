/*
 * Fetches a GCM registration token on the IntentService worker thread, stores it under
 * "deviceToken", subscribes it to every entry in TOPICS and records the outcome in
 * "sentTokenToServer". Whatever happens, it then sends the local broadcast "registrationComplete"
 * so waiting screens can read that flag.
 */
package com.app.yesu.notification;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

	/**
	 * Each name is subscribed as "/topics/<name>", so this subscribes to "/topics/global".
	 */
	private static final String[] TOPICS = { "global" };

	public RegistrationIntentService() {
		super("RegIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {

			InstanceID instanceID = InstanceID.getInstance(this);
			String token = instanceID.getToken(getString(R.string.google_app_id), "GCM", null);
			CommonUtils.logError("RegIntentService", "GCM Registration Token received");

			saveToken(token);
			subscribeTopics(token);

			// Reached only if getting, saving and subscribing all succeed. A subscribe failure
			// leaves the new token saved but sets the flag to false.
			YesUApp.preferenceHelper.putBoolean("sentTokenToServer", true);
		} catch (Exception e) {
			CommonUtils.logError("RegIntentService", "Failed to complete token refresh " + e);
			YesUApp.preferenceHelper.putBoolean("sentTokenToServer", false);
		}

		// Sent on success and on failure alike, so receivers must check "sentTokenToServer" rather
		// than assume success.
		Intent registrationComplete = new Intent("registrationComplete");
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}

	private void saveToken(String token) {

		YesUApp.preferenceHelper.putString("deviceToken", token);
	}

	private void subscribeTopics(String token) throws IOException {
		GcmPubSub pubSub = GcmPubSub.getInstance(this);
		for (String topic : TOPICS) {
			pubSub.subscribe(token, "/topics/" + topic, null);
		}
	}
}
