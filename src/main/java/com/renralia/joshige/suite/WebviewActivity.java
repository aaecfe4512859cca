package com.renralia.joshige.suite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import com.renralia.joshige.suite.util.AppPreferences;
import com.renralia.joshige.suite.util.ChargeManager;
import com.renralia.joshige.suite.util.ChargeReporter;
import com.renralia.joshige.suite.util.GameTracker;
import com.renralia.joshige.suite.util.MailtoLauncher;

/**
 * ゲーム画面。WebView でゲームを表示し、メニュー・BGM・課金・同期を扱う
 */
public class WebviewActivity extends Activity {
	// 画面間で共有するフラグ
	public static boolean isResumeCheck = false;		// バックグラウンドから戻ったか
	public static boolean launchFromNotice = false;		// ポップアップバナーから戻ったか
	public static boolean skipAppStatusOnce = false;			// アプリステータス取得を一度飛ばす
	public static boolean isNonmember = false;			// 非会員(ゲスト)プレイ中
	public static boolean isRetrying = false;			// 未完了課金の再送中
	public static boolean isDocomoCharge = false;
	public static int chargeErrorCode = 0;				// 課金画面の応答コード
	public static int lastResponseCode = 0;
	public static boolean chargePending = false;		// 未消費アイテムの確認待ち
	public static boolean checkPurchaseOnStart = false;
	public static String pendingToast = "";				// 戻った時に出すメッセージ
	public static boolean restoreRequested = false;
	public static boolean restoreLaunchPost = false;
	public static boolean restoreRunning = false;
	public static boolean showAds = false;
	public static String registrationId = "";			// プッシュの登録ID
	public static String initQuery = "";				// 初期化リクエストのクエリ

	static final int REQUEST_CHARGE = 1;

	// 設定・課金・メール・ログ
	AppPreferences settings;
	ChargeManager inApp;
	ChargeReporter chargeReporter;
	MailtoLauncher urlHandler;
	GameTracker tracker;
	PageListHolder pageList;

	// 画面
	WebView webView;
	LinearLayout loadingLayout, menuLayout, popupLayout, disconnectedLayout;
	Button accountButton, loopOnButton, loopOffButton;
	SeekBar volumeBar;

	// URL
	String baseUrl, serverUrl, gameBaseUrl, chargeBaseUrl, chargeErrorUrl = "", urlSuffix, topUrl = "";

	// 状態
	boolean isDisconnected = false, disconnectPending = false, isReloading = false;
	boolean chargeLoading = false, hasError = false, isBusy = false, isLoading = false;
	boolean isRequesting = false, isStatusError = false, statusErrorEnabled = true;
	int retryCount = 0, statusCount = 0;

	// BGM
	AudioManager audioManager;
	int ringerMode;
	String loopData = "";
	boolean loopOff = false;
	int volume;
	MediaPlayer loopPlayer1, loopPlayer2, loopPlayer3, loopPlayer4;
	boolean bgm1Disabled, bgm2Disabled, bgm3Disabled, bgm4Disabled;
	String[] bgm1Urls, bgm1SkipUrls, bgm2Urls, bgm2SkipUrls, bgm3Urls, bgm3SkipUrls, bgm3Loop1Urls, bgm4Urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		// 接続先
		String accountId;
		if (this.getString(R.string.developer_flag).equals("1")) {
			baseUrl = this.getString(R.string.devel_url);
			accountId = this.getString(R.string.account_id_dev);
		} else {
			baseUrl = this.getString(R.string.production_url);
			accountId = this.getString(R.string.account_id);
		}
		gameBaseUrl = (getString(R.string.domain_switch).equals("1"))
				? getString(R.string.app_site_url_for_app_test) : getString(R.string.app_site_url);
		chargeBaseUrl = gameBaseUrl;
		serverUrl = baseUrl;
		urlSuffix = accountId;
		initQuery = "?app_id=" + accountId;

		settings = new AppPreferences(this);
		settings.load();
		inApp = new ChargeManager(this, accountId, this.getString(R.string.adstore_flag), this.getString(R.string.tracking_mode));
		chargeReporter = new ChargeReporter(this, baseUrl, accountId, this.getString(R.string.adstore_flag), this.getString(R.string.tracking_mode));
		// ログフラグに従い課金の問題報告を送る
		chargeReporter.reportProblemIfNeeded();
		urlHandler = new MailtoLauncher(this);
		tracker = new GameTracker(this);
		pageList = new PageListHolder(this);

		// レイアウト
		webView = (WebView) findViewById(R.id.webView);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
		popupLayout = (LinearLayout) findViewById(R.id.popupLayout);
		disconnectedLayout = (LinearLayout) findViewById(R.id.disconnectedLayout);
		accountButton = (Button) findViewById(R.id.accountButton);
		loopOnButton = (Button) findViewById(R.id.loopOnButton);
		loopOffButton = (Button) findViewById(R.id.loopOffButton);
		volumeBar = (SeekBar) findViewById(R.id.volumeBar);

		findViewById(R.id.shopButton).setOnClickListener(new ShopPageClickListener(this));
		findViewById(R.id.helpButton).setOnClickListener(new HelpPageClickListener(this));
		findViewById(R.id.rankingButton).setOnClickListener(new RankingPageClickListener(this));
		findViewById(R.id.newsButton).setOnClickListener(new NewsPageClickListener(this));
		findViewById(R.id.historyButton).setOnClickListener(new HistoryPageClickListener(this));
		findViewById(R.id.homeButton).setOnClickListener(new HomePageClickListener(this));
		findViewById(R.id.settingsButton).setOnClickListener(new SettingsPageClickListener(this));
		findViewById(R.id.movieButton).setOnClickListener(new MovieClickListener(this));
		findViewById(R.id.closeButton).setOnClickListener(new MenuCloseClickListener(this));
		findViewById(R.id.retryButton).setOnClickListener(new ReconnectClickListener(this));
		loopOnButton.setOnClickListener(new LoopOnClickListener(this));
		loopOffButton.setOnClickListener(new LoopOffClickListener(this));
		accountButton.setOnClickListener(new AccountChangeClickListener(this));

		// 音量
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		volume = settings.getVolume();
		volumeBar.setProgress(volume);
		volumeBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));

		// BGM
		loadBgmSettings();
		loopPlayer1 = createLoopPlayer(R.raw.loop1);
		loopPlayer2 = createLoopPlayer(R.raw.loop2);
		loopPlayer3 = createLoopPlayer(R.raw.loop3);
		loopPlayer4 = createLoopPlayer(R.raw.loop4);

		// WebView
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + settings.buildUserAgent());
		webView.setWebViewClient(new ActivityBoundWebViewClient(this, this));
		webView.setOnTouchListener(new ControlsVisibilityTouchListener(this));

		// 起動時の同期
		new ServerSyncTask(this, 0, false).execute();

		// 最初のページ: 登録・引継で保存したコールバックURLとクッキー
		topUrl = settings.getCallbackUrl();
		if (topUrl.equals("")) {
			topUrl = baseUrl + getString(R.string.url_share);
		}
		String cookie = getSharedPreferences(getString(R.string.preference_callback_url_key), Context.MODE_PRIVATE).getString("Cookie", "");
		if (cookie != null && !cookie.equals("")) {
			for (String c : cookie.split(";")) {
				CookieManager.getInstance().setCookie(topUrl, c.trim());
			}
		}

		// 初期化リクエスト (クッキーを入れた後)
		SharedPreferences appData = getSharedPreferences(getString(R.string.app_data), Activity.MODE_PRIVATE);
		if (appData.getString(getString(R.string.app_init_message), "").length() == 0) {
			new WebRequestTask(this, 2, webView.getSettings().getUserAgentString()).execute("");
		}

		webView.loadUrl(topUrl);
	}

	/** BGM設定ファイル(url_home … url_faq、起動時にデータフォルダへ置かれる)を読み込む。各行 キー=URLの一部,URLの一部 */
	final void loadBgmSettings() {
		Properties bgm = new Properties();
		int[] files = { R.string.url_home, R.string.url_terms, R.string.url_privacy,
				R.string.url_support, R.string.url_contact, R.string.url_faq };
		for (int file : files) {
			try {
				FileInputStream in = new FileInputStream(getApplicationInfo().dataDir + java.io.File.separator + getString(file));
				try {
					bgm.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// ファイルなし
			}
		}
		bgm1Disabled = bgm.getProperty("bgm1_disabled", "0").equals("1");
		bgm2Disabled = bgm.getProperty("bgm2_disabled", "0").equals("1");
		bgm3Disabled = bgm.getProperty("bgm3_disabled", "0").equals("1");
		bgm4Disabled = bgm.getProperty("bgm4_disabled", "0").equals("1");
		bgm1Urls = urlList(bgm, "bgm1");
		bgm1SkipUrls = urlList(bgm, "bgm1_skip");
		bgm2Urls = urlList(bgm, "bgm2");
		bgm2SkipUrls = urlList(bgm, "bgm2_skip");
		bgm3Urls = urlList(bgm, "bgm3");
		bgm3SkipUrls = urlList(bgm, "bgm3_skip");
		bgm3Loop1Urls = urlList(bgm, "bgm3_loop1");
		bgm4Urls = urlList(bgm, "bgm4");
	}

	private static String[] urlList(Properties bgm, String key) {
		String value = bgm.getProperty(key, "").trim();
		return value.equals("") ? new String[0] : value.split(",");
	}

	private MediaPlayer createLoopPlayer(int resId) {
		MediaPlayer player = MediaPlayer.create(this, resId);
		player.setLooping(true);
		float ratio = settings.volumeToRatio(volume);
		player.setVolume(ratio, ratio);
		return player;
	}

	final MediaPlayer[] loopPlayers() {
		return new MediaPlayer[] { loopPlayer1, loopPlayer2, loopPlayer3, loopPlayer4 };
	}

	/** 指定のループ音だけを鳴らす。null なら全て止める */
	final void playLoop(MediaPlayer player) {
		for (MediaPlayer p : loopPlayers()) {
			if (p != player && p.isPlaying()) {
				p.pause();
				p.seekTo(0);
			}
		}
		if (player != null && !loopOff && !player.isPlaying()) {
			player.start();
		}
	}

	/** 音量をループ音に反映する */
	public static void applyVolume(WebviewActivity activity, int progress) {
		float ratio = activity.settings.volumeToRatio(progress);
		for (MediaPlayer p : activity.loopPlayers()) {
			p.setVolume(ratio, ratio);
		}
	}

	/** 音量バーの位置を保持する */
	public static void setSeekProgress(WebviewActivity activity, int progress) {
		activity.volume = progress;
		if (activity.volumeBar.getProgress() != progress) {
			activity.volumeBar.setProgress(progress);
		}
	}

	/** エラーメッセージを表示する */
	public static void showErrorMessage(Activity activity, String text) {
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}

	/** 読み込み中などのメッセージを表示する */
	final void showStatusMessage(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** ページ読込開始 */
	final void handlePageStart(String url) {
		isDisconnected = false;
		if (url.startsWith(chargeBaseUrl + getString(R.string.REQ_CHARGE_PAGE))) {
			chargeLoading = true;
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	/** 基本情報を取得済みか */
	final boolean hasBaseInfo() {
		SharedPreferences pref = getSharedPreferences(getString(R.string.preference_server_check_key), Activity.MODE_PRIVATE);
		return pref.getBoolean(getString(R.string.col_name), false);
	}

	/** ステータスを再取得する */
	final void refreshStatus() {
		statusCount++;
		// 前回のステータス更新の応答がエラー(1)なら、このページでエラーダイアログ
		isStatusError = getSharedPreferences(getString(R.string.preference_status_key), Context.MODE_PRIVATE).getString("status", "").equals("1");
		if (!isRequesting) {
			isRequesting = true;
			new StatusRequestTask(this).execute("");
		}
	}

	/** 接続エラーダイアログ */
	final void showNetworkError() {
		hasError = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("通信エラー");
		builder.setMessage("通信エラーが発生しました。\n電波の良い所で再度試してください。");
		builder.setCancelable(false);
		builder.setPositiveButton("再試行", new RetryLoadDialogListener(this));
		builder.setNegativeButton("終了", new FinishActivityDialogListener(this));
		builder.show();
	}

	/** ステータスエラーダイアログ */
	final void showStatusErrorDialog(String url) {
		isStatusError = false;
		hasError = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("エラー");
		builder.setMessage("情報を取得できませんでした。\n再読込しますか？");
		builder.setCancelable(false);
		builder.setPositiveButton("再読込", new ConfirmReloadDialogListener(this));
		builder.setNegativeButton("閉じる", new DismissOverlayDialogListener(this));
		builder.show();
	}

	/** 課金結果の送信に失敗した時のダイアログ */
	final void showPurchaseError() {
		hasError = true;
		loadingLayout.setVisibility(View.VISIBLE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("課金エラー");
		builder.setMessage("購入結果を確認できませんでした。\n再度確認しますか？");
		builder.setCancelable(false);
		builder.setPositiveButton("再確認", new ReloadDialogListener(this));
		builder.setNegativeButton("閉じる", new DismissDialogListener(this));
		builder.show();
	}

	/** 送った課金結果の確認はサイトの完了通知(chargeCompNotify)を待つ: ゲームに戻る */
	final void startPurchaseCheck() {
		inApp.finishLoading();
		runPurchaseFlow();
	}

	/** 課金の後、ゲームに戻る */
	final void runPurchaseFlow() {
		isRetrying = false;
		chargeLoading = false;
		loadingLayout.setVisibility(View.GONE);
		String callBackUrl = inApp.getCallBackUrl();
		if (callBackUrl.equals("")) {
			callBackUrl = inApp.getCallBack();
		}
		webView.loadUrl(callBackUrl.equals("") ? topUrl : callBackUrl);
	}

	/** 受け付けた課金URLを処理段階に従って進める */
	final void startDocomoCharge() {
		startCharge();
	}

	final void startSoftbankCharge() {
		startCharge();
	}

	/** 処理中の課金を確認する(未消費アイテムがなければキャンセル) */
	final void startEricssonCharge() {
		if (5 == inApp.getAction()) {
			// 前の課金は終了済み: 受けた課金要求を初めからやり直す
			inApp.setAction(0);
			inApp.saveState();
			if (1 == inApp.handleUrl(inApp.loadRequestUrl())) {
				startCharge();
			}
			return;
		}
		if (2 == inApp.getAction() || 3 == inApp.getAction()) {
			// 送れなかった課金結果を送り直す
			startCharge();
			return;
		}
		chargePending = true;
		openChargeActivity();
	}

	private void startCharge() {
		if (1 == inApp.getAction()) {
			// 購入開始
			openChargeActivity();
		} else if (2 == inApp.getAction() || 3 == inApp.getAction()) {
			// 結果送信の段階、サイトの完了通知の後: 課金結果を送る
			new WebRequestTask(this, 3, webView.getSettings().getUserAgentString()).execute("");
		}
	}

	private void openChargeActivity() {
		loadingLayout.setVisibility(View.VISIBLE);
		startActivityForResult(new Intent(this, ChargeActivity.class), REQUEST_CHARGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_CHARGE == requestCode) {
			chargePending = false;
			chargeErrorCode = lastResponseCode;
			// 課金画面が保存した状態を読み直す
			inApp.finishLoading();
			if (resultCode == Activity.RESULT_OK && (2 == inApp.getAction() || 3 == inApp.getAction())) {
				// 課金結果をサーバへ送る
				new WebRequestTask(this, 3, webView.getSettings().getUserAgentString()).execute("");
			} else {
				loadingLayout.setVisibility(View.GONE);
			}
		}
	}

	/** メニューを閉じる */
	final void hideMenu() {
		menuLayout.setVisibility(View.GONE);
		popupLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}

	private void loadMenuPage(int page) {
		hideMenu();
		webView.loadUrl(gameBaseUrl + getString(page) + urlSuffix);
	}

	final void loadShopPage() {
		loadMenuPage(R.string.REQ_SHOP_PAGE);
	}

	final void loadHelpPage() {
		loadMenuPage(R.string.REQ_HELP_PAGE);
	}

	final void loadRankingPage() {
		loadMenuPage(R.string.REQ_RANKING_PAGE);
	}

	final void loadNewsPage() {
		loadMenuPage(R.string.REQ_NEWS_PAGE);
	}

	final void loadHistoryPage() {
		loadMenuPage(R.string.REQ_HISTORY_PAGE);
	}

	final void loadHomePage() {
		loadMenuPage(R.string.REQ_HOME_PAGE);
	}

	final void loadSettingsPage() {
		loadMenuPage(R.string.REQ_SETTINGS_PAGE);
	}

	/** オープニングムービー */
	final void openMoviePlayer() {
		hideMenu();
		MoviePlayerActivity.requiredCode = getString(R.string.code_direct_call);
		startActivity(new Intent(this, MoviePlayerActivity.class));
	}

	/** ループ音OFF */
	final void showLoopOff() {
		loopOff = true;
		playLoop(null);
		loopOffButton.setVisibility(View.GONE);
		loopOnButton.setVisibility(View.VISIBLE);
	}

	/** ループ音ON */
	final void showLoopOn() {
		loopOff = false;
		loopOnButton.setVisibility(View.GONE);
		loopOffButton.setVisibility(View.VISIBLE);
		if (loopData.equals(getString(R.string.GAME_LOOPDATA_1))) {
			playLoop(loopPlayer1);
		} else if (loopData.equals(getString(R.string.GAME_LOOPDATA_2))) {
			playLoop(loopPlayer2);
		} else if (loopData.equals(getString(R.string.GAME_LOOPDATA_3))) {
			playLoop(loopPlayer3);
		} else if (loopData.equals(getString(R.string.GAME_LOOPDATA_4))) {
			playLoop(loopPlayer4);
		}
	}

	/** メニューを閉じてゲームに戻る */
	final void showWebView() {
		hideMenu();
		webView.setVisibility(View.VISIBLE);
	}

	/** 切断画面を閉じてゲームだけを表示する(再接続) */
	final void showWebOnly() {
		disconnectedLayout.setVisibility(View.GONE);
		showWebView();
		webView.loadUrl(topUrl);
	}

	/** 再読込後、メニューなどを閉じる */
	final void hideMenuAndPopup() {
		menuLayout.setVisibility(View.GONE);
		popupLayout.setVisibility(View.GONE);
	}

	/** タイトル画面へ(アカウント変更) */
	final void showTitleView() {
		hideMenu();
		startActivity(new Intent(this, NonmemberActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACKキー: メニューを閉じるか終了確認
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuLayout.getVisibility() == View.VISIBLE) {
				hideMenu();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.app_name));
				builder.setMessage("ゲームを終了しますか？");
				builder.setPositiveButton("はい", new WebviewExitListener(this));
				builder.setNegativeButton("いいえ", new NoOpDialogListener(this));
				builder.show();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// バックグラウンドから戻った時は同期し直す
		if (isResumeCheck) {
			isResumeCheck = false;
			new ServerSyncTask(this, 0, false).execute();
		}
		if (pendingToast != null && !pendingToast.equals("")) {
			showErrorMessage(this, pendingToast);
			pendingToast = "";
		}
		if (!loopOff) {
			showLoopOn();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResumeCheck = true;
		playLoop(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (MediaPlayer p : loopPlayers()) {
			if (p != null) {
				p.release();
			}
		}
	}
}
