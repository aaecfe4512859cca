package com.renralia.joshige.suite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	final Application app = RuntimeEnvironment.getApplication();

	// プッシュサービスと同じくブロードキャストし、マニフェストの受信側が起動したサービスで処理する
	void deliver(Intent intent) {
		app.sendBroadcast(intent.setPackage(app.getPackageName()).addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
	}

	@Test
	public void messageShowsToastAndNotificationOpeningLogo() {
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "イベント開始"));
		assertEquals("イベント開始", ShadowToast.getTextOfLatestToast());
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(R.string.app_title);
		assertEquals(R.drawable.status_icon, notification.getSmallIcon().getResId());
		assertEquals(app.getString(R.string.ticker), notification.tickerText);
		assertEquals(app.getString(R.string.app_title), notification.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals("イベント開始", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(LogoActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(launch.getBooleanExtra("notification", false));
	}

	@Test
	public void registrationKeepsId() {
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "APA91-reg"));
		assertEquals("APA91-reg", WebviewActivity.registrationId);
	}
}
