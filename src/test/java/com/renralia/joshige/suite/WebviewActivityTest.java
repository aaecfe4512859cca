package com.renralia.joshige.suite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.android.vending.billing.InAppBillingStandIn;
import com.android.vending.billing.PurchaseScreenStandIn;
import com.renralia.joshige.suite.util.AppPreferences;

import standin.StandInServer;

/** ゲーム画面: 起動時と同じに開き、ゲームのページが出す URL で GameWebViewClient を動かす */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
	static final String GAME = "http://127.0.0.1:18080/";
	static final String TOP = GAME + "game/top";
	Application app;
	WebviewActivity activity;
	WebViewClient client;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StandInServer.start(Uri.parse(app.getString(R.string.devel_url)).getPort());
		WebviewActivity.isNonmember = false;
		WebviewActivity.isRetrying = false;
		WebviewActivity.chargePending = false;
		StandInServer.received.clear();
		WebviewActivity.checkPurchaseOnStart = false;
		shadowOf(app).setComponentNameAndServiceForBindService(InAppBillingStandIn.COMPONENT, new InAppBillingStandIn(app));
		// 登録(SessionCookieTask)が保存するコールバックURLとクッキー、初回起動が入れる設定ファイル
		AppPreferences prefs = new AppPreferences(app);
		prefs.saveCallbackUrlIfEmpty(TOP);
		prefs.saveCookieIfEmpty("sid=abc");
		for (String name : app.getAssets().list("")) {
			if (name.endsWith(".txt")) {
				InputStream in = app.getAssets().open(name);
				FileOutputStream out = new FileOutputStream(new File(app.getApplicationInfo().dataDir, name));
				out.write(in.readAllBytes());
				out.close();
			}
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		activity = Robolectric.buildActivity(WebviewActivity.class, new Intent(app, WebviewActivity.class)).setup().get();
		client = shadowOf(activity.webView).getWebViewClient();
	}

	void page(String url) {
		client.onPageStarted(activity.webView, url, null);
		client.onPageFinished(activity.webView, url);
		idle();
	}

	boolean command(String url) {
		boolean handled = client.shouldOverrideUrlLoading(activity.webView, url);
		idle();
		return handled;
	}

	String loaded() {
		return shadowOf(activity.webView).getLastLoadedUrl();
	}

	Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** 先に始まったタスクが終わるのを待ち、その結果をメインスレッドで受ける */
	static void finishTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		idle();
	}

	static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void gameLoadsTheSavedCallbackWithItsCookie() {
		assertEquals(TOP, loaded());
		assertTrue(CookieManager.getInstance().getCookie(TOP).contains("sid=abc"));
		page(TOP);
		assertEquals(View.VISIBLE, activity.webView.getVisibility());
		assertEquals(View.GONE, activity.disconnectedLayout.getVisibility());
		assertEquals(View.GONE, activity.loadingLayout.getVisibility());
	}

	@Test
	public void connectionErrorShowsDisconnectedScreenAndRetryReloads() {
		client.onPageStarted(activity.webView, TOP, null);
		client.onReceivedError(activity.webView, WebViewClient.ERROR_CONNECT, "", TOP);
		client.onPageFinished(activity.webView, TOP);
		assertEquals(View.VISIBLE, activity.disconnectedLayout.getVisibility());
		assertEquals(View.GONE, activity.webView.getVisibility());
		activity.webView.loadUrl("about:blank");
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.onlinestorage_nonetwork), ShadowToast.getTextOfLatestToast());
		assertEquals(TOP, loaded());
		page(TOP);
		assertEquals(View.GONE, activity.disconnectedLayout.getVisibility());
		assertEquals(View.VISIBLE, activity.webView.getVisibility());
	}

	@Test
	public void statusErrorOffersReload() {
		// ステータス更新の応答が保存したエラー
		app.getSharedPreferences(app.getString(R.string.preference_status_key), 0).edit().putString("status", "1").commit();
		activity.settings.setSnsId("77");
		page(TOP);
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
	}

	@Test
	public void menuButtonsLoadTheirPagesAndTheVolumeIsSaved() {
		int[] buttons = { R.id.homeButton, R.id.newsButton, R.id.shopButton, R.id.rankingButton,
				R.id.historyButton, R.id.settingsButton, R.id.helpButton };
		String[] pages = { "home", "news", "shop", "ranking", "history", "settings", "help" };
		for (int i = 0; i < buttons.length; i++) {
			command("http://joshige/checkInstall@menu");
			assertEquals(View.VISIBLE, activity.menuLayout.getVisibility());
			activity.findViewById(buttons[i]).performClick();
			assertEquals(GAME + "game/" + pages[i] + "?app_id=9001", loaded());
			assertEquals(View.GONE, activity.menuLayout.getVisibility());
		}
		activity.findViewById(R.id.movieButton).performClick();
		assertEquals(MoviePlayerActivity.class.getName(), started().getComponent().getClassName());

		SeekBar bar = activity.volumeBar;
		bar.setProgress(30);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(30, new AppPreferences(app).getVolume());
	}

	@Test
	public void bgmFollowsThePageAndStaysOffInSilentMode() {
		page(GAME + "game/battle");
		assertTrue(activity.loopPlayer2.isPlaying());
		page(TOP);
		assertTrue(activity.loopPlayer1.isPlaying());
		assertFalse(activity.loopPlayer2.isPlaying());
		page(GAME + "game/fes_battle/boss");
		assertTrue(activity.loopPlayer1.isPlaying());
		page(GAME + "game/fes_battle/stage");
		assertTrue(activity.loopPlayer3.isPlaying());
		page(GAME + "game/movie");
		assertFalse(activity.loopPlayer3.isPlaying());

		activity.findViewById(R.id.loopOffButton).performClick();
		page(TOP);
		assertFalse(activity.loopPlayer1.isPlaying());
		activity.findViewById(R.id.loopOnButton).performClick();
		assertTrue(activity.loopPlayer1.isPlaying());

		activity.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		page(GAME + "game/battle");
		assertFalse(activity.loopPlayer1.isPlaying() || activity.loopPlayer2.isPlaying());
	}

	@Test
	public void inGameCommandsOpenOtherAppsAndUrls() throws Exception {
		assertTrue(command("http://joshige/checkInstall@package_name=com.example.other"));
		assertEquals("market://details?id=com.example.other", started().getData().toString());
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		shadowOf(app.getPackageManager()).installPackage(other);
		command("http://joshige/checkInstall@package_name=com.example.other");
		assertEquals("com.example.other.LogoActivity", started().getComponent().getClassName());
		command("http://joshige/checkInstall@market_url=market://details?id=com.example.store");
		assertEquals("market://details?id=com.example.store", started().getData().toString());
		command("http://joshige/checkInstall@open_url=http://example.com/news");
		assertEquals("http://example.com/news", started().getData().toString());
		// 開けるアプリのない URL は開かずにそのまま
		shadowOf(app).checkActivities(true);
		assertTrue(command("http://joshige/checkInstall@open_url=line://msg/text/hello"));
	}

	@Test
	public void inGameCommandsMoveInTheGame() {
		shadowOf(activity.webView).setCanGoBack(true);
		command("http://joshige/checkInstall@page_back");
		assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
		command("http://joshige/checkInstall@page_reload");
		assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
		command("http://joshige/checkInstall@top");
		assertEquals(TOP + "?page=main&app_id=9001", loaded());
		command("http://joshige/checkInstall@charge_top");
		assertEquals(GAME + "game/charge_top?app_id=9001", loaded());
		command("http://joshige/checkInstall@menu");
		assertTrue(activity.accountButton.isEnabled());
		command("http://joshige/checkInstall@menu");
		assertEquals(View.GONE, activity.menuLayout.getVisibility());

		// ゲストはアカウント変更でタイトル画面へ
		WebviewActivity.isNonmember = true;
		command("http://joshige/checkInstall@change_account");
		assertEquals(NonmemberActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void guestWithoutHistoryGoesBackToTheTitleScreenEvenWhenAReloadIsAsked() {
		WebviewActivity.isNonmember = true;
		assertTrue(command("http://joshige/checkInstall@page_back@page_reload"));
		assertEquals(NonmemberActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void authResultSuccessResumesAndFailureOffersRetryOrLogout() throws Exception {
		String back = GAME + "game/transferred";
		int sent = StandInServer.received.size();
		command("http://joshige/authRequest?status=0&call_back=" + URLEncoder.encode(back, "UTF-8") + "&sns_id=77");
		assertEquals(back, app.getSharedPreferences(app.getString(R.string.preference_callback_url_key), 0).getString("CallbackUrl", ""));
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(back + "?page=main&app_id=9001", loaded());
		assertEquals(loaded(), activity.topUrl);
		waitFor(() -> StandInServer.received.subList(sent, StandInServer.received.size()).stream()
				.anyMatch(r -> r.path.equals("/app/status_update")));

		command("http://joshige/authRequest?status=1");
		activity.webView.loadUrl("about:blank");
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.topUrl, loaded());
		command("http://joshige/authRequest?status=1");
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(NonmemberActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void mailtoLinkOpensTheMailApp() {
		assertTrue(command("mailto:support@example.com?subject=help"));
		Intent mail = started();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		command("mailto:support@example.com?subject=%E5%95%8F%E3%81%84%E5%90%88%E3%82%8F%E3%81%9B&body=ID%3A%2077");
		mail = started();
		assertEquals("問い合わせ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("ID: 77", mail.getStringExtra(Intent.EXTRA_TEXT));
		// メールアプリのない端末では何もしない
		shadowOf(app).checkActivities(true);
		assertTrue(command("mailto:support@example.com"));
	}

	/** ゲームページが出す課金URL (send_data は JSON の Base64、+ は _) */
	static String chargeRequestUrl(Application app, String chargeInfoId) throws Exception {
		String data = "{\"sns_id\":\"5001\",\"u_charge_info_id\":\"" + chargeInfoId + "\",\"product_id\":\"com.renralia.j.suite.1\",\"call_back\":\""
				+ URLEncoder.encode(app.getString(R.string.devel_url) + "charge/callback", "UTF-8") + "\"}";
		return "http://joshige/chargeRequest?send_data=" + Base64.encodeToString(data.getBytes(), Base64.NO_WRAP).replace("+", "_");
	}

	/** ゲームページの課金URLから課金画面と Play の購入画面 (スタンドイン) を通し、課金画面の結果をゲーム画面へ返す */
	void purchase(String chargeInfoId) throws Exception {
		assertTrue(command(chargeRequestUrl(app, chargeInfoId)));
		Intent chargeIntent = started();
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, chargeIntent).setup().get();
		Activity screen = Robolectric.buildActivity(PurchaseScreenStandIn.class, shadowOf(app).getNextStartedActivity()).create().get();
		shadowOf(charge).callOnActivityResult(shadowOf(charge).getLastIntentSenderRequest().requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(activity).receiveResult(chargeIntent, shadowOf(charge).getResultCode(), null);
		waitFor(() -> callbacks() == 1 && !activity.isRequesting);
		waitFor(() -> StandInServer.last("/android_app/charge_start_history") != null);
		// サイトの完了通知で結果をもう一度送り、サーバの判定を受けてゲームに戻る
		command("http://joshige/chargeCompNotify?send_data=" + URLEncoder.encode("{\"status\":\"1\"}", "UTF-8"));
		waitFor(() -> callbacks() == 2 && loaded().contains("/charge/complete"));
	}

	static long callbacks() {
		return received(r -> r.path.equals("/charge/callback"));
	}

	static long received(java.util.function.Predicate<StandInServer.Received> match) {
		synchronized (StandInServer.received) {
			return StandInServer.received.stream().filter(match).count();
		}
	}

	@Test
	public void unpaidPurchaseEndsCancelled() throws Exception {
		purchase("31");
		assertEquals("", activity.inApp.loadRequestUrl());
		assertEquals(5, activity.inApp.getAction());
	}

	@Test
	public void paidPurchaseIsAcceptedConsumedAndTheNextOneStarts() throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		InAppBillingStandIn.answerPaidOnce();
		purchase("32");
		assertEquals(4, activity.inApp.getAction());
		waitFor(() -> received(r -> r.path.equals("/app/event") && "gglsuitejoshi1".equals(r.params.get("eventCode"))) == 1);
		// ゲームのトップで保存中の課金を再開し、受け付けられた購入を消費する
		page(TOP);
		Intent consume = started();
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, consume).setup().get();
		shadowOf(activity).receiveResult(consume, shadowOf(charge).getResultCode(), null);
		// 消費の後は送る結果がない: 完了ページを読み直さずにそのまま
		finishTasks();
		assertEquals(2, callbacks());
		assertEquals(View.GONE, activity.loadingLayout.getVisibility());
		assertEquals(5, activity.inApp.getAction());
		assertEquals("", activity.inApp.loadRequestUrl());
		// 次の課金は新しく始まる
		assertTrue(command(chargeRequestUrl(app, "33")));
		assertEquals(ChargeActivity.class.getName(), started().getComponent().getClassName());
		assertEquals(1, activity.inApp.getAction());
	}

	@Test
	public void nextChargeAfterATimeoutOpensThePurchaseScreen() throws Exception {
		assertTrue(command(chargeRequestUrl(app, "41")));
		Intent chargeIntent = started();
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, chargeIntent).setup().get();
		// Play の購入画面が応答しないまま時間切れ
		shadowOf(app).getNextStartedActivity();
		charge.timeoutTask.run();
		shadowOf(activity).receiveResult(chargeIntent, shadowOf(charge).getResultCode(), null);
		assertTrue(command(chargeRequestUrl(app, "42")));
		ChargeActivity next = Robolectric.buildActivity(ChargeActivity.class, started()).setup().get();
		assertEquals(1, next.chargeManager.getAction());
		assertEquals(PurchaseScreenStandIn.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void paidResultKeptWhileTheServerWasDownIsSentWithTheNextChargeLink() throws Exception {
		InAppBillingStandIn.answerPaidOnce();
		assertTrue(command(chargeRequestUrl(app, "51")));
		Intent chargeIntent = started();
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, chargeIntent).setup().get();
		Activity screen = Robolectric.buildActivity(PurchaseScreenStandIn.class, shadowOf(app).getNextStartedActivity()).create().get();
		shadowOf(charge).callOnActivityResult(shadowOf(charge).getLastIntentSenderRequest().requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		StandInServer.stop();
		shadowOf(activity).receiveResult(chargeIntent, shadowOf(charge).getResultCode(), null);
		finishTasks();
		StandInServer.start(Uri.parse(app.getString(R.string.devel_url)).getPort());
		// 次の課金URLで、保存された結果を送り直す
		assertTrue(command(chargeRequestUrl(app, "52")));
		finishTasks();
		assertEquals(1, callbacks());
		command("http://joshige/chargeCompNotify?send_data=" + URLEncoder.encode("{\"status\":\"1\"}", "UTF-8"));
		finishTasks();
		assertEquals(4, activity.inApp.getAction());
		// 受け付けられた購入をゲームのトップで消費する
		page(TOP);
		Intent consume = started();
		shadowOf(activity).receiveResult(consume, shadowOf(Robolectric.buildActivity(ChargeActivity.class, consume).setup().get()).getResultCode(), null);
		assertEquals(5, activity.inApp.getAction());
	}

	@Test
	public void problemReportIsSentWhenTheLogFlagSaysSo() throws Exception {
		// サーバ同期が受けたログフラグ
		activity.chargeReporter.saveSnsIdAndLogFlag("5001", "1");
		Robolectric.buildActivity(WebviewActivity.class, new Intent(app, WebviewActivity.class)).setup();
		waitFor(() -> StandInServer.last("/android_app/problem_report") != null);
		assertEquals("0", activity.chargeReporter.getLogFlag());
	}
}
