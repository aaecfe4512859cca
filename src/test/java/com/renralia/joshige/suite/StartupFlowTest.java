package com.renralia.joshige.suite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;

import com.renralia.joshige.suite.util.AppPreferences;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** 起動からタイトル画面・データ復旧まで (ジョブ 1〜9) を、スタンドインサーバに対して実際の画面とタスクで通す */
@RunWith(RobolectricTestRunner.class)
public class StartupFlowTest {
	static final String[] FILES = {"settings.txt", "battlemusic_play_url.txt", "fes_play_url.txt",
			"fes_battle_music_play_url.txt", "music_stop_url.txt", "local_push_message.txt"};
	static final String[] VERSIONS = {"download_file_version", "setting_file_version", "battle_bgm_conf_file_version",
			"fes_bgm_conf_file_version", "fes_battle_bgm_conf_file_version", "stop_bgm_conf_file_version",
			"local_push_message_conf_file_version"};
	Application app;
	AppPreferences prefs;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		StandInServer.start(Uri.parse(app.getString(R.string.devel_url)).getPort());
		StandInServer.settings.clear();
		StandInServer.players.clear();
		StandInServer.received.clear();
		prefs = new AppPreferences(app);
	}

	/** 条件が満たされるまで、バックグラウンドのタスクを待ちながらメインルーパーの時計を進める */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(done.getAsBoolean());
	}

	Intent awaitIntent(Predicate<Intent> wanted) throws InterruptedException {
		Intent[] found = new Intent[1];
		await(() -> {
			for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null;) {
				found[0] = wanted.test(i) ? i : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	Intent awaitStart(Class<?> target) throws InterruptedException {
		return awaitIntent(i -> i.getComponent() != null && i.getComponent().getClassName().equals(target.getName()));
	}

	static AlertDialog awaitDialog(String message) throws InterruptedException {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(message));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 1280px 高の画像上の位置をタップする */
	static void tap(Activity activity, boolean right, float y) {
		float w = activity.getWindowManager().getDefaultDisplay().getWidth();
		float h = activity.getWindowManager().getDefaultDisplay().getHeight();
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, right ? w - 1 : 1, y * h / 1280, 0));
	}

	NonmemberActivity titleScreen(String status, String confirmStatus) {
		prefs.setStatus(status);
		prefs.setConfirmStatus(confirmStatus);
		prefs.saveStatus();
		return Robolectric.buildActivity(NonmemberActivity.class).setup().get();
	}

	Map<String, String> player(String status, String ownerId) {
		Map<String, String> player = new HashMap<String, String>();
		player.put("status", status);
		player.put("sns_id", ownerId);
		player.put("call_back", app.getString(R.string.devel_url) + "game/top");
		StandInServer.players.put(prefs.getDeviceUniqueId(), player);
		return player;
	}

	String file(int nameId) throws Exception {
		return new String(Files.readAllBytes(new File(app.getApplicationInfo().dataDir, app.getString(nameId)).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void firstLaunchDownloadsChangedSettingsFiles() throws Exception {
		for (int i = 0; i < VERSIONS.length; i++) {
			StandInServer.settings.put(VERSIONS[i], String.valueOf(i + 1));
		}
		// 大きさの同じファイルもそれぞれ取得する
		for (int i = 0; i < FILES.length; i++) {
			StandInServer.settings.put(FILES[i], "file" + i + "\n");
		}
		// 計測 SDK は 2010 年より後の時刻でだけ送る
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Robolectric.buildActivity(LogoActivity.class).setup();
		awaitStart(AttentionActivity.class);
		await(() -> StandInServer.last("/app/track") != null);
		assertEquals("9001", StandInServer.last("/app/settings_version").params.get("app_id"));
		int[] names = {R.string.url_home, R.string.url_terms, R.string.url_privacy, R.string.url_support, R.string.url_contact, R.string.url_faq};
		for (int i = 0; i < FILES.length; i++) {
			assertEquals("file" + i + "\n", file(names[i]));
		}
		prefs.loadVersions();
		assertArrayEquals(new String[] {"1", "2", "3", "4", "5", "6", "7"}, new String[] {prefs.getDownloadVersion(), prefs.getSettingVersion(),
				prefs.getBattleBgmConfVersion(), prefs.getFesBgmConfVersion(), prefs.getFesBattleBgmConfVersion(), prefs.getStopBgmConfVersion(),
				prefs.getLocalPushMessageVersion()});
	}

	@Test
	public void changedFilesResumeTheirPartialDownloadAndAFailedOneKeepsTheOldFile() throws Exception {
		// 前回の起動でバージョン 1 を取得済み。settings.txt は途中まで、battlemusic_play_url.txt は前の版の取得の残りがある
		prefs.setDownloadVersion("1");
		prefs.setSettingVersion("1");
		prefs.setBattleBgmConfVersion("1");
		prefs.setFesBgmConfVersion("1");
		prefs.setFesBattleBgmConfVersion("1");
		prefs.setStopBgmConfVersion("1");
		prefs.setLocalPushMessageVersion("1");
		prefs.saveVersions();
		for (int i = 0; i < VERSIONS.length; i++) {
			StandInServer.settings.put(VERSIONS[i], i < 3 ? "2" : "1");
		}
		StandInServer.settings.put(FILES[0], "new settings\n");
		StandInServer.settings.put(FILES[1], "new\n");
		Files.write(new File(app.getApplicationInfo().dataDir, FILES[0]).toPath(), "new set".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(app.getApplicationInfo().dataDir, FILES[1]).toPath(), "an older and longer list\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(app.getApplicationInfo().dataDir, app.getString(R.string.url_terms)).toPath(), "old list\n".getBytes(StandardCharsets.UTF_8));
		Robolectric.buildActivity(LogoActivity.class).setup();
		awaitStart(AttentionActivity.class);
		assertEquals("new settings\n", file(R.string.url_home));
		// 範囲外で取得できなかったファイルは前のまま、バージョンも保存せず次の起動で取り直す
		assertEquals("old list\n", file(R.string.url_terms));
		prefs.loadVersions();
		assertEquals("1", prefs.getBattleBgmConfVersion());
		assertEquals("1", prefs.getDownloadVersion());
	}

	@Test
	public void firstLaunchWithoutVersionsInstallsDefaults() throws Exception {
		Robolectric.buildActivity(LogoActivity.class).setup();
		awaitStart(AttentionActivity.class);
		for (int name : new int[] {R.string.url_home, R.string.url_terms, R.string.url_privacy, R.string.url_support, R.string.url_contact, R.string.url_faq}) {
			assertTrue(new File(app.getApplicationInfo().dataDir, app.getString(name)).exists());
		}
		assertEquals(null, StandInServer.last("settings.txt"));
	}

	@Test
	public void linkLaunchSavesAdIdThatRegistrationSends() throws Exception {
		Robolectric.buildActivity(LogoActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("joshige://open?accd=AD77"))).setup();
		assertEquals("AD77", prefs.getAdId());
		tap(titleScreen("0", "1"), false, 1110);
		awaitStart(WebviewActivity.class);
		assertEquals("AD77", StandInServer.last("/voco/regist").params.get("ad_id"));
	}

	@Test
	public void returningLaunchClearsGameDataOnlyWhenServerForgotOwner() throws Exception {
		prefs.setOpensocialOwnerId("555");
		prefs.saveSnsInfo();
		String field = app.getString(R.string.field_share_login_id);
		app.getSharedPreferences(field, 0).edit().putString("id", "old").commit();
		player("0", "555");
		Robolectric.buildActivity(LogoActivity.class).setup();
		awaitStart(AttentionActivity.class);
		assertEquals("old", app.getSharedPreferences(field, 0).getString("id", ""));
		StandInServer.players.clear();
		Robolectric.buildActivity(LogoActivity.class).setup();
		awaitStart(AttentionActivity.class);
		assertTrue(StandInServer.last("/app/status_check") != null);
		assertTrue(app.getSharedPreferences(field, 0).getAll().isEmpty());
	}

	@Test
	public void attentionChecksVersionStatusPopupsThenTapOpensBanners() throws Exception {
		StandInServer.settings.put("app_version", "1");
		StandInServer.settings.put("popup_codes", "7,8");
		player("0", "555");
		prefs.saveCallbackUrlIfEmpty(app.getString(R.string.devel_url) + "game/top");
		AttentionActivity attention = Robolectric.buildActivity(AttentionActivity.class).setup().get();
		await(() -> attention.popupsChecked && attention.statusChecked);
		assertEquals("7,8", prefs.getPopupIds());
		prefs.loadStatus();
		assertEquals("555", prefs.getSnsId());
		attention.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals("attention", awaitStart(PopupbannerActivity.class).getStringExtra("activity_name"));
	}

	@Test
	public void updateDialogOpensStoreAndLaterOnlyWhereModeAllows() throws Exception {
		StandInServer.settings.put("app_version", "2");
		StandInServer.settings.put("update_type", "1");
		AttentionActivity attention = Robolectric.buildActivity(AttentionActivity.class).setup().get();
		await(() -> attention.statusChecked);
		attention.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.renralia.joshige.suite", awaitIntent(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());

		StandInServer.settings.put("update_type", "3");
		AttentionActivity later = Robolectric.buildActivity(AttentionActivity.class).setup().get();
		await(() -> later.statusChecked);
		later.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		awaitStart(MoviePlayerActivity.class);
	}

	@Test
	public void newPlayerSeesMovieThenTitleScreen() throws Exception {
		AttentionActivity attention = Robolectric.buildActivity(AttentionActivity.class).setup().get();
		await(() -> attention.statusChecked);
		attention.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		awaitStart(MoviePlayerActivity.class);
		MoviePlayerActivity movie = Robolectric.buildActivity(MoviePlayerActivity.class).setup().get();
		assertTrue(shadowOf(movie.videoView).getVideoURIString().endsWith("/" + R.raw.opening));
		shadowOf(movie.videoView).getOnCompletionListener().onCompletion(null);
		awaitStart(NonmemberActivity.class);
	}

	/** バナーサーバのページが持つリンク */
	List<String> bannerLinks(String id) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(app.getString(R.string.devel_url) + app.getString(R.string.banner_action_path)).openConnection();
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write((app.getString(R.string.param_pm_id) + id).getBytes(StandardCharsets.UTF_8));
		}
		Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		List<String> links = new ArrayList<String>();
		while (m.find()) {
			links.add(m.group(1).replace("&amp;", "&"));
		}
		return links;
	}

	@Test
	public void popupBannersShowInTurnOpenLinksAndCloseToGame() throws Exception {
		StandInServer.settings.put("popup_codes", "7,8");
		prefs.savePopupIds("7,8");
		Intent intent = new Intent(app, PopupbannerActivity.class).putExtra("activity_name", "attention");
		PopupbannerActivity popup = Robolectric.buildActivity(PopupbannerActivity.class, intent).setup().get();
		List<String> links = bannerLinks(popup.urls.get(0));
		WebViewClient client = shadowOf(popup.topWebView).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(popup.topWebView, links.get(0)));
		Intent view = awaitIntent(i -> Intent.ACTION_VIEW.equals(i.getAction()));
		assertEquals(app.getString(R.string.devel_url) + "banner/page?pm_id=7&kind=link", view.getDataString());
		client.shouldOverrideUrlLoading(popup.topWebView, links.get(1));
		assertEquals(View.VISIBLE, popup.secondLayer.getVisibility());
		assertTrue(shadowOf(popup.secondWebView).getLastLoadedUrl().endsWith("pm_id=7&kind=full"));
		popup.findViewById(R.id.second_close).performClick();
		await(() -> popup.secondLayer.getVisibility() == View.GONE);
		popup.findViewById(R.id.topBanner_close).performClick();
		await(() -> popup.urlIndex == 2);
		popup.findViewById(R.id.topBanner_close).performClick();
		assertEquals("popupBanner", awaitStart(WebviewActivity.class).getStringExtra("activity_name"));
		assertEquals("", prefs.getPopupIds());
		assertFalse(prefs.getPopupReadDate().isEmpty());
	}

	@Test
	public void titleScreenNewGameRegistersAndOpensGame() throws Exception {
		// 前のプレイヤーのセッション (アカウント変更でタイトル画面へ)
		prefs.saveCallbackUrlIfEmpty(app.getString(R.string.devel_url) + "game/old");
		prefs.saveCookieIfEmpty("sid=s100002");
		tap(titleScreen("0", "1"), false, 1110);
		awaitStart(WebviewActivity.class);
		Map<String, String> player = StandInServer.players.get(prefs.getDeviceUniqueId());
		prefs.loadSnsInfo();
		assertEquals(player.get("sns_id"), prefs.getOpensocialOwnerId());
		assertEquals(player.get("call_back"), prefs.getCallbackUrl());
		assertEquals("sid=s" + player.get("sns_id"), app.getSharedPreferences(app.getString(R.string.preference_callback_url_key), 0).getString("Cookie", ""));
	}

	@Test
	public void oldDataDeviceConfirmsWithServerThenResetsAfterSecondConfirm() throws Exception {
		player("0", "321");
		NonmemberActivity title = titleScreen("9", "");
		tap(title, false, 1110);
		String choice = "アプリの再インストールもしくは通信エラー等の影響により";
		click(awaitDialog(choice), DialogInterface.BUTTON_POSITIVE);
		click(awaitDialog("データが初期化されます。\n本当によろしいですか？"), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(title.tapped || title.navigating);
		tap(title, false, 1110);
		click(awaitDialog(choice), DialogInterface.BUTTON_POSITIVE);
		click(awaitDialog("データが初期化されます。\n本当によろしいですか？"), DialogInterface.BUTTON_POSITIVE);
		awaitStart(WebviewActivity.class);
		assertNotEquals("321", StandInServer.players.get(prefs.getDeviceUniqueId()).get("sns_id"));
	}

	@Test
	public void unresolvedOldDataNoticeThenNewGame() throws Exception {
		player("9", "321");
		NonmemberActivity title = titleScreen("9", "");
		tap(title, false, 1110);
		click(awaitDialog("過去のプレイデータが取得できませんでした。"), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(title.tapped || title.navigating);
		tap(title, false, 1110);
		click(awaitDialog("過去のプレイデータが取得できませんでした。"), DialogInterface.BUTTON_POSITIVE);
		awaitStart(WebviewActivity.class);
		assertNotEquals("321", StandInServer.players.get(prefs.getDeviceUniqueId()).get("sns_id"));
	}

	@Test
	public void guestPlayOpensGameAsNonmember() throws Exception {
		tap(titleScreen("0", "1"), false, 1210);
		awaitStart(WebviewActivity.class);
		assertTrue(WebviewActivity.isNonmember);
		assertTrue(StandInServer.players.isEmpty());
	}

	@Test
	public void restoreBringsBackOwnerAndOpensGame() throws Exception {
		Map<String, String> player = player("0", "321");
		NonmemberActivity title = titleScreen("0", "0");
		tap(title, true, 1210);
		click(awaitDialog("データを復旧します。よろしいですか？"), DialogInterface.BUTTON_POSITIVE);
		click(awaitDialog("データが正常に復旧しました。"), DialogInterface.BUTTON_POSITIVE);
		awaitStart(WebviewActivity.class);
		prefs.loadSnsInfo();
		assertEquals("321", prefs.getOpensocialOwnerId());
		assertEquals(player.get("call_back"), prefs.getCallbackUrl());
	}

	@Test
	public void restoreWithoutDataAndRetryAfterError() throws Exception {
		NonmemberActivity title = titleScreen("0", "0");
		tap(title, false, 1110);
		click(awaitDialog("アプリの再インストールもしくは通信エラー等の影響により"), DialogInterface.BUTTON_NEGATIVE);
		click(awaitDialog("復旧するデータは\nありませんでした。"), DialogInterface.BUTTON_POSITIVE);
		Map<String, String> player = player("9", "321");
		tap(title, true, 1210);
		click(awaitDialog("データを復旧します。よろしいですか？"), DialogInterface.BUTTON_POSITIVE);
		AlertDialog error = awaitDialog("エラーが発生しました。\n再度復旧処理を行いますか？");
		player.put("status", "0");
		click(error, DialogInterface.BUTTON_POSITIVE);
		awaitDialog("データが正常に復旧しました。");
	}

	@Test
	public void maintenanceAndCommunicationErrorKeepTitleScreen() throws Exception {
		StandInServer.settings.put("maintenance", "ただいまメンテナンス中です");
		NonmemberActivity title = titleScreen("0", "1");
		tap(title, false, 1110);
		click(awaitDialog("ただいまメンテナンス中です"), DialogInterface.BUTTON_POSITIVE);
		assertFalse(title.tapped || title.navigating);
		title.siteUrl = "http://127.0.0.1:1/";
		tap(title, false, 1110);
		click(awaitDialog("通信エラーが発生しました。\n電波の良い所で再度試してください。"), DialogInterface.BUTTON_POSITIVE);
		assertFalse(title.locked || title.tapped);
		assertTrue(StandInServer.players.isEmpty());
	}
}
