/*
 * Handles push messages for the GCM base service. Each received message is shown as a centred
 * toast and as a status-bar notification that opens LogoActivity. On successful registration, the
 * registration id is stored on WebviewActivity. The error and unregister callbacks do nothing.
 */
package com.renralia.joshige.suite;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Only the RECEIVE action is handled; any other action is ignored.
		if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			String message = intent.getStringExtra("message");
			//MAKE THE TOAST
			Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			//STATUSBAR NOTIFICATION 
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			//MAKE THE NOTIFICATION
			notificationManager.createNotificationChannel(new NotificationChannel("push", getString(R.string.app_title), NotificationManager.IMPORTANCE_DEFAULT));
			Notification.Builder builder = new Notification.Builder(getApplication(), "push").setSmallIcon(R.drawable.status_icon).setTicker(getString(R.string.ticker)).setWhen(System.currentTimeMillis());
			Intent launchIntent = new Intent(getApplication(), LogoActivity.class);
			// setClassName sets the component explicitly, fixing both the package and the
			// LogoActivity class.
			launchIntent.setClassName("com.renralia.joshige.suite", "com.renralia.joshige.suite.LogoActivity");
			launchIntent.setAction(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// The launch is marked with a "notification" extra set to true.
			launchIntent.putExtra("notification", true);
			// Request code 0 and an identical intent mean every notification shares one
			// PendingIntent.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
			Notification notification = builder.setContentTitle(getString(R.string.app_title)).setContentText(message).setContentIntent(contentIntent).build();
			// The app_title resource id doubles as the notification id, so each new message
			// replaces the previous notification instead of stacking.
			notificationManager.notify(R.string.app_title, notification);
		}
	}

	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// The id is kept in a static field, so it lasts only as long as the process.
		WebviewActivity.registrationId = registrationId;
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}
}
