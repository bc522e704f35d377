/*
 * Restarts registration whenever the instance ID token is refreshed, by starting
 * RegistrationIntentService to fetch and store a new token.
 */
package com.app.yesu.notification;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

	@Override
	public void onTokenRefresh() {
		Intent intent = new Intent(this, RegistrationIntentService.class);
		startService(intent);
	}

}
