package com.renralia.joshige.suite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	final Application app = RuntimeEnvironment.getApplication();

	// プッシュサービスと同じく、マニフェストで解決したサービスにインテントを届ける
	void deliver(Intent intent) {
		intent.setPackage(app.getPackageName()).addCategory(app.getPackageName());
		assertEquals(GCMIntentService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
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
