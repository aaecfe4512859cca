package com.renralia.joshige.suite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.renralia.joshige.suite.util.AppPreferences;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

/** ゲーム画面が動かすタスク: 初期化・基本情報・ステータス更新・サーバ同期・画像保存 */
@RunWith(RobolectricTestRunner.class)
public class GameTasksTest {
	Context context = RuntimeEnvironment.getApplication();
	Map<String, String> player = new HashMap<String, String>();

	/** 登録を終えた端末: スタンドインのプレイヤーと、起動の流れが保存したコールバックURL・クッキー・SNS ID */
	@Before
	public void registered() throws Exception {
		StandInServer.start(Uri.parse(context.getString(R.string.devel_url)).getPort());
		player.put("sns_id", "300001");
		player.put("status", "1");
		StandInServer.players.put(new AppPreferences(context).getDeviceUniqueId(), player);
		prefs(R.string.preference_callback_url_key).edit().putString("CallbackUrl", "http://127.0.0.1:18080/game/top")
				.putString("Cookie", "sid=s300001").commit();
		prefs(R.string.preference_status_key).edit().putString("SnsId", "300001").commit();
		WebviewActivity.isNonmember = false;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	SharedPreferences prefs(int name) {
		return context.getSharedPreferences(context.getString(name), Context.MODE_PRIVATE);
	}

	WebviewActivity start() {
		return Robolectric.buildActivity(WebviewActivity.class, new Intent(context, WebviewActivity.class)).setup().get();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void initAndBaseInfoRequestsReachTheServer() throws Exception {
		WebviewActivity activity = start();
		await(() -> prefs(R.string.app_data).getString(context.getString(R.string.app_init_message), "").length() > 0);
		assertEquals(WebviewActivity.initQuery, prefs(R.string.app_data).getString(context.getString(R.string.app_init_message), ""));
		assertEquals("Mobile", StandInServer.last("/app/init").params.get("device_type"));

		// ゲームのページを開くたびにステータスを取り直し、その後に基本情報を一度だけ取る
		GameWebViewClient client = (GameWebViewClient) shadowOf(activity.webView).getWebViewClient();
		for (int page = 0; page < 6 && !activity.hasBaseInfo(); page++) {
			client.onPageStarted(activity.webView, activity.gameBaseUrl + "game/home", null);
			await(() -> !activity.isRequesting);
		}
		assertTrue(activity.hasBaseInfo());
		StandInServer.Received check = StandInServer.last("/app/server_check");
		assertEquals("300001", check.params.get("user_id"));
		assertEquals("sid=s300001", check.params.get("token"));
	}

	@Test
	public void dataTransferUpdatesTheStatus() throws Exception {
		WebviewActivity activity = start();
		await(() -> !activity.isRequesting);
		player.put("status", "2");
		GameWebViewClient client = (GameWebViewClient) shadowOf(activity.webView).getWebViewClient();
		client.shouldOverrideUrlLoading(activity.webView, context.getString(R.string.REQ_AUTHREQUEST_PAGE) + "?status=0&call_back="
				+ URLEncoder.encode("http://127.0.0.1:18080/game/top", "UTF-8") + "&sns_id=300001");
		await(() -> prefs(R.string.preference_status_key).getString("member_status", "").equals("2"));
		assertEquals("0", prefs(R.string.preference_status_key).getString("status", ""));
		assertEquals("1", StandInServer.last("/app/status_update").params.get("call_kind"));
	}

	@Test
	public void serverSyncOpensPopupBannersAndSendsTerminalKey() throws Exception {
		StandInServer.settings.put("popup_codes", "7,8");
		player.put("log_flag", "1");
		WebviewActivity.registrationId = "reg-300001";
		try {
			WebviewActivity activity = start();
			await(() -> "reg-300001".equals(player.get("terminal_key")));
			await(() -> shadowOf(activity).peekNextStartedActivity() != null);
			Intent banners = shadowOf(activity).getNextStartedActivity();
			assertEquals(PopupbannerActivity.class.getName(), banners.getComponent().getClassName());
			assertEquals("webview", banners.getStringExtra("activity_name"));
			assertEquals("7,8", new AppPreferences(context).getPopupIds());
			assertEquals("1", prefs(R.string.preference_charge_flow_key).getString("log_flag", ""));
		} finally {
			StandInServer.settings.remove("popup_codes");
			WebviewActivity.registrationId = "";
		}
	}

	@Test
	public void imageCommandSavesTheImage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WebviewActivity activity = start();
		GameWebViewClient client = (GameWebViewClient) shadowOf(activity.webView).getWebViewClient();
		client.shouldOverrideUrlLoading(activity.webView, context.getString(R.string.REQ_CHECKINSTALL_PAGE)
				+ "@image_url=http://127.0.0.1:18080/game/images/card.png");
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("画像の保存"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("画像の保存が完了しました。", shadowOf(dialog).getMessage().toString());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "images").listFiles();
		assertNotNull(saved);
		assertEquals(1, saved.length);
	}

	/** サーバの応答の三つの形: クエリ (?a=1&b=2)、JSON ({"a":"1","b":"2"})、コマンド (@a=1@b=2) */
	@Test
	public void parsersReadEachForm() {
		AppPreferences settings = new AppPreferences(context);
		assertEquals("300001", settings.getQueryParam("?status=0&call_back=x&sns_id=300001", "sns_id"));
		assertEquals("0", settings.getQueryParam("?status=0", "status"));
		assertEquals("", settings.getQueryParam("?status=0&call_back=x", "sns_id"));
		assertEquals("300001", settings.getCommaSeparatedParam("{\"sns_id\":\"300001\",\"log_flag\":\"1\"}", "sns_id"));
		assertEquals("1", settings.getCommaSeparatedParam("{\"result\":1}", "result"));
		assertEquals("", settings.getCommaSeparatedParam("{\"result\":1}", "status"));
		assertEquals("http://a/b.png", settings.getAtSeparatedParam("@package_name=jp.x@image_url=http://a/b.png", "@image_url"));
		assertEquals("jp.x", settings.getAtSeparatedParam("@package_name=jp.x", "@package_name"));
	}
}
