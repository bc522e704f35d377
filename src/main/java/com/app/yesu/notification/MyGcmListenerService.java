/*
 * Turns incoming push messages into tappable system notifications that open WelcomeActivity.
 * onMessageReceived parses the bundle's "aps" string as JSON and reads alert.data.SourceTable.
 * That value picks one of four builders, and each receives the alert body as its text. Each
 * builder makes a PendingIntent to WelcomeActivity with its own extras and request code, then
 * posts the notification through NotificationManager. Any exception raised while parsing or
 * posting is caught and printed, so a bad message shows nothing.
 */
package com.app.yesu.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.app.yesu.R;
import com.app.yesu.WelcomeActivity;
import com.app.yesu.model.Task;
import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONObject;

/**
 * Receives push notifications.
 */
public class MyGcmListenerService extends GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle data) {

		// If the bundle has no "aps" string, or it is not valid JSON, the constructor below throws
		// and the catch at the end swallows it.
		String message = data.getString("aps");
		try {
			JSONObject jsMessage = new JSONObject(message);

			if (jsMessage.has("alert")) {
				JSONObject alert = jsMessage.optJSONObject("alert");
				// optJSONObject returns null when "alert" or "data" is missing or not an object,
				// so the next optString call throws and the message is dropped by the catch.
				JSONObject jsData = alert.optJSONObject("data");

				// optString yields "" for a missing SourceTable, and any value not listed in these
				// branches falls through all of them, so no notification is posted.
				if (jsData.optString("SourceTable").equals("signupafter3")
						|| jsData.optString("SourceTable").equals("signupafter7")
						|| jsData.optString("SourceTable").equals("signupafter30")) {
					showSignupNotification(alert.optString("body"));

				} else if (jsData.optString("SourceTable").equals("linkaccountafter7")) {
					// The second argument becomes the "type" extra for WelcomeActivity, so
					// linkaccountafter7 opens with type 2 and linkaccountsuccess with type 5.
					showLinkNotification(alert.optString("body"), 2);

				} else if (jsData.optString("SourceTable").equals("linkaccountsuccess")) {
					showLinkNotification(alert.optString("body"), 5);

				} else if (jsData.optString("SourceTable").equals("gsincompleteafter10_task1")
						|| jsData.optString("SourceTable").equals("gsincompleteafter30_task1")) {
					// The number passed here is the task index put in the "task" extra, so for
					// example gsincompleteafter30_task3 sends 3.
					showReminderNotification(alert.optString("body"), 1);

				} else if (jsData.optString("SourceTable").equals("gsincompleteafter10_task2")
						|| jsData.optString("SourceTable").equals("gsincompleteafter30_task2")) {
					showReminderNotification(alert.optString("body"), 2);

				} else if (jsData.optString("SourceTable").equals("gsincompleteafter10_task3")
						|| jsData.optString("SourceTable").equals("gsincompleteafter30_task3")) {
					showReminderNotification(alert.optString("body"), 3);

				} else if (jsData.optString("SourceTable").equals("gsincompleteafter10_task4")
						|| jsData.optString("SourceTable").equals("gsincompleteafter30_task4")) {
					showReminderNotification(alert.optString("body"), 4);

				} else if (jsData.optString("SourceTable").equals("gsincompleteafter10_task5")
						|| jsData.optString("SourceTable").equals("gsincompleteafter30_task5")) {
					showReminderNotification(alert.optString("body"), 5);

				} else if (jsData.optString("SourceTable").equals("federalaidafter7_task2")
						|| jsData.optString("SourceTable").equals("federalaidafter30_task2")
						|| jsData.optString("SourceTable").equals("federalaidafter10_task3")
						|| jsData.optString("SourceTable").equals("federalaidafter30_task3")
						|| jsData.optString("SourceTable").equals("federalaidafter10_task4")
						|| jsData.optString("SourceTable").equals("federalaidafter30_task4")
						|| jsData.optString("SourceTable").equals("federalaidafter10_task5")
						|| jsData.optString("SourceTable").equals("federalaidafter30_task5")
						|| jsData.optString("SourceTable").equals("federalaidafter10_task6")
						|| jsData.optString("SourceTable").equals("federalaidafter30_task6")
						|| jsData.optString("SourceTable").equals("federalaidafter10_task7")
						|| jsData.optString("SourceTable").equals("federalaidafter30_task7")
						|| jsData.optString("SourceTable").equals("federalaidafter10_task8")
						|| jsData.optString("SourceTable").equals("federalaidafter30_task8")
						|| jsData.optString("SourceTable").equals("stateaidafter7_task1")
						|| jsData.optString("SourceTable").equals("stateaidafter30_task3")
						|| jsData.optString("SourceTable").equals("stateaidafter30_task1")
						|| jsData.optString("SourceTable").equals("stateaidafter7_task2")
						|| jsData.optString("SourceTable").equals("stateaidafter30_task2")
						|| jsData.optString("SourceTable").equals("stateaidafter7_task3")
						|| jsData.optString("SourceTable").equals("stateaidafter7_task4")
						|| jsData.optString("SourceTable").equals("stateaidafter30_task4")
						|| jsData.optString("SourceTable").equals("stateaidafter7_task5")
						|| jsData.optString("SourceTable").equals("stateaidafter30_task5")
						|| jsData.optString("SourceTable").equals("stateaidafter10_task6")
						|| jsData.optString("SourceTable").equals("stateaidafter30_task6")) {
					// The task comes from the nested "task" object, and its id from the separate
					// "TaskID" string in data; 6 is passed as the "task" extra for every federal
					// and state aid source.
					Task task = Task.fromJson(jsData.optJSONObject("task"));
					task.setTaskId(jsData.optString("TaskID"));
					showTaskNotification(alert.optString("body"), 6, task);

				}

			}

		} catch (Exception e) {
			// Printing is the only handling, so a failure leaves no trace for the user.
			e.printStackTrace();
		}

	}

	/**
	 * Opens WelcomeActivity with no extras.
	 */
	private void showSignupNotification(String message) {
		Intent intent = new Intent(this, WelcomeActivity.class);
		// CLEAR_TOP removes any activities stacked above an existing WelcomeActivity instead of
		// adding another on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Each builder uses its own request code (1 to 4), so the kinds do not share a
		// PendingIntent. Within one kind, FLAG_UPDATE_CURRENT replaces the extras of the existing
		// PendingIntent, so older notifications of that kind launch with the newest extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1 /* Request code */, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle("YesU").setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setAutoCancel(true)
				.setSound(defaultSoundUri).setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The id changes only every 100 seconds, so notifications posted inside the same window
		// replace each other. For example, 1,234,500,000 ms and 1,234,599,999 ms both give id
		// 12345.
		notificationManager.notify((int) (System.currentTimeMillis() / 100000L) /* ID of notification */,
				notificationBuilder.build());

	}

	/**
	 * The "type" extra is 3 and the "task" extra is the index 1 to 5 chosen by onMessageReceived.
	 */
	private void showReminderNotification(String message, int taskId) {
		Intent intent = new Intent(this, WelcomeActivity.class);
		intent.putExtra("type", 3);
		intent.putExtra("task", taskId);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 3 /* Request code */, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle("YesU").setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setAutoCancel(true)
				.setSound(defaultSoundUri).setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify((int) (System.currentTimeMillis() / 100000L) /* ID of notification */,
				notificationBuilder.build());

	}

	/**
	 * The "type" extra is 4 and the parsed Task goes in "ClsTask", so Task must be storable in an
	 * Intent extra for putExtra to accept it.
	 */
	private void showTaskNotification(String message, int taskId, Task task) {
		Intent intent = new Intent(this, WelcomeActivity.class);
		intent.putExtra("type", 4);
		intent.putExtra("ClsTask", task);
		intent.putExtra("task", taskId);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 4 /* Request code */, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle("YesU").setContentText(message)
				.setAutoCancel(true).setSound(defaultSoundUri)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify((int) (System.currentTimeMillis() / 100000L) /* ID of notification */,
				notificationBuilder.build());

	}

	/**
	 * The taskId parameter is sent as the "type" extra, not as "task", so WelcomeActivity sees 2
	 * or 5 there.
	 */
	private void showLinkNotification(String message, int taskId) {
		Intent callIntent = new Intent(this, WelcomeActivity.class);
		callIntent.putExtra("type", taskId);
		callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent callPendingIntent = PendingIntent.getActivity(this, 2 /* Request code */, callIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle("YesU").setContentText(message)
				.setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setSound(defaultSoundUri).setContentIntent(callPendingIntent);

		NotificationManager notificationManagerCall = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManagerCall.notify((int) (System.currentTimeMillis() / 100000L) /* ID of notification */,
				notificationBuilder.build());
	}

}
