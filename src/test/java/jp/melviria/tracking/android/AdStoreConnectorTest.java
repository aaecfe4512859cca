package jp.melviria.tracking.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.renralia.joshige.suite.R;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.entity.AdStoreOrderDetail;
import jp.melviria.tracking.android.flash.FlashConnector;
import jp.melviria.tracking.android.permission.DialogType;
import jp.melviria.tracking.android.permission.PermissionProxy;
import jp.melviria.tracking.android.unity.UnityConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdStoreConnectorTest {
	Application context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		StandInServer.start(Uri.parse(context.getString(R.string.devel_url)).getPort());
		StandInServer.received.clear();
		// Robolectric の端末時計は 1970 年から始まる。SDK は 2010 年より後だけ送るので今の時刻にする
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	@After
	public void tearDown() {
		StandInServer.settings.remove("tracking_browser_status");
	}

	/** 計測サーバのスタンドインに path が届くのを待つ (届かなければ null) */
	static StandInServer.Received await(String path) throws InterruptedException {
		for (int i = 0; i < 50 && StandInServer.last(path) == null; i++) {
			Thread.sleep(100);
		}
		return StandInServer.last(path);
	}

	static int count(String path) {
		int count = 0;
		for (StandInServer.Received received : StandInServer.received.toArray(new StandInServer.Received[0])) {
			count += received.path.equals(path) ? 1 : 0;
		}
		return count;
	}

	/** アプリの &lt;application&gt; メタデータ */
	Bundle metaData() {
		return shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
	}

	AlertDialog click(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void trackOnLaunchOpensBrowserWhenServerSaysActive() throws Exception {
		StandInServer.settings.put("tracking_browser_status", "active");
		AdStoreConnector.track(context);
		StandInServer.Received track = await("/app/track");
		assertEquals("1001", track.params.get("accessCode"));
		assertEquals("start", track.params.get("eventType"));
		assertEquals("uuid", track.params.get("udidType"));
		assertEquals(1, count("/app/status"));
		Intent browser = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith("https://a1.tracking.example/app/virgin?xa="));
	}

	@Test
	public void event() throws Exception {
		AdStoreConnector.event(context, "gglsuitejoshi1");
		StandInServer.Received event = await("/app/event");
		assertEquals("gglsuitejoshi1", event.params.get("eventCode"));
		assertEquals("custom", event.params.get("eventType"));
	}

	@Test
	public void order() throws Exception {
		AdStoreOrderDetail detail = new AdStoreOrderDetail();
		detail.add("jewel", "ジュエル", 120.0, 4);
		// 明細のある注文詳細は、インテントや保存状態に載せるときのように直列化できる
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(detail);
		AdStoreConnector.order(context, "order1", 480, "m1", detail);
		StandInServer.Received order = await("/app/order");
		assertEquals("itemOrder", order.params.get("eventType"));
		assertEquals("480", order.params.get("total"));
		assertEquals("{jewel,ジュエル,120.0,4,480.0}", order.params.get("od"));
		assertEquals("m1", order.params.get("memberId"));
	}

	@Test
	public void course() throws Exception {
		AdStoreConnector.addCourse(context, "course1", "m1");
		StandInServer.Received course = await("/app/course");
		assertEquals("courseAdd", course.params.get("eventType"));
		assertEquals("course1", course.params.get("eventCode"));
	}

	@Test
	public void browserUrlIsCountedAndRedirected() throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(AdStoreConnector.getBrowserUrl(context)).openConnection();
		con.setInstanceFollowRedirects(false);
		assertEquals(302, con.getResponseCode());
		assertEquals("http://a1.tracking.example", con.getHeaderField("Location"));
		assertEquals("1001", StandInServer.last("/app/virgin").params.get("a"));
	}

	@Test
	public void installReferrerWithMarkIsSentAndKeptForTrack() throws Exception {
		// リファラのない通知は何も送らずに受け流す
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.getPackageName())
				.putExtra("referrer", "utm_source%3Dad%23mk01%23"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("mk01", await("/app/referrer").params.get("mk"));
		AdStoreConnector.track(context);
		assertEquals("referrer=utm_source%3Dad", await("/app/track").params.get("publisherKey"));
	}

	@Test
	public void lineRewardReferrerSendsNonClickInstall() throws Exception {
		String line = "LINE_0123456789abcdefghijABCDEFGHIJkl_1441263329493_none";
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.getPackageName())
				.putExtra("referrer", line));
		shadowOf(Looper.getMainLooper()).idle();
		StandInServer.Received nci = await("/app/nci");
		assertEquals(line, nci.params.get("publisherKey"));
		assertEquals("clickKey", nci.params.get("cvKeyType"));
		assertEquals("none", nci.params.get("cvKeyValue"));
		assertNull(StandInServer.last("/app/referrer"));
	}

	@Test
	public void consentYesSendsTrackAndNothingIsSentBefore() throws Exception {
		metaData().putString(MetaData.alertTitle.getText(), "計測の確認");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdStoreConnector.event(context, "before");
		AdStoreConnector.setupPermission(DialogType.button, activity);
		assertEquals("計測の確認", shadowOf(click(DialogInterface.BUTTON_POSITIVE)).getTitle());
		assertNotNull(await("/app/track"));
		AdStoreConnector.event(context, "after");
		assertEquals("after", await("/app/event").params.get("eventCode"));
		assertEquals(1, count("/app/event"));
	}

	@Test
	public void consentNoAndDenyStopSending() throws Exception {
		metaData().putString(MetaData.alertTitle.getText(), "計測の確認");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdStoreConnector.setupPermission(DialogType.button, activity);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(PermissionProxy.getStatus(context).isSend());
		AdStoreConnector.repairPermission(DialogType.checkbox, activity);
		// 「送信しない」にチェックして閉じる
		((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(1).performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		assertFalse(PermissionProxy.getStatus(context).isSend());
		AdStoreConnector.track(context);
		assertNull(await("/app/track"));
	}

	@Test
	public void flashFunctionThroughAirRuntime() throws Exception {
		FREContext fre = new FlashConnector().createContext(null);
		fre.attach(Robolectric.buildActivity(Activity.class).setup().get());
		fre.getFunctions().get("event").call(fre, new FREObject[] {FREObject.newObject("flash1")});
		assertEquals("flash1", await("/app/event").params.get("eventCode"));
	}

	@Test
	public void unityEventWithItsAccessCode() throws Exception {
		UnityConnector.event(Robolectric.buildActivity(Activity.class).setup().get(), "2002", "unity1");
		StandInServer.Received event = await("/app/event");
		assertEquals("2002", event.params.get("accessCode"));
		assertEquals("unity1", event.params.get("eventCode"));
	}

	@Test
	public void economyModeSendsTrackOnce() throws Exception {
		metaData().putBoolean(MetaData.EconomyMode.getText(), true);
		Rest rest = new Rest(context);
		// 計測サーバに届かなかった最初の送信は、次の起動で送り直す
		StandInServer.stop();
		assertThrows(RuntimeException.class, rest::track);
		StandInServer.start(Uri.parse(context.getString(R.string.devel_url)).getPort());
		assertNotNull(rest.track());
		assertNull(rest.track());
		assertEquals(1, count("/app/track"));
	}
}
