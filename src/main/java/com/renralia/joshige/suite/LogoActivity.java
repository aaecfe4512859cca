/*
 * Start-up screen. It sends a conversion tag when configured, saves an accd query value from a
 * VIEW intent, picks development or production hosts, and shows a splash image. If an owner id is
 * saved, it starts cookie syncing and runs StatusCheckTask; otherwise it runs
 * SettingsVersionCheckTask behind a loading dialog. Both tasks receive this activity, whose
 * package-visible fields hold URLs, version strings and paths. onPause and onStop cancel the
 * download task.
 */
package com.renralia.joshige.suite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.melviria.tracking.android.AdStoreConnector;

import com.renralia.joshige.suite.util.AppPreferences;

public class LogoActivity extends Activity { // 起動時処理を行うアクティビティ
	ProgressDialog dataDialog, loadDialog;
	String accountId, baseUrl, settingsUrl;
	private String downloadHost;
	private ResourceDownloadTask loadTask;
	String downloadVersion = "", settingVersion = "", battleBgmConfVersion = "", fesBgmConfVersion = "", fesBattleBgmConfVersion = "", stopBgmConfVersion = "", localPushMessageVersion = "";
	String urlHome = "", urlTerms = "", urlPrivacy = "", urlSupport = "", urlContact = "", urlFaq = "";

	boolean downloadStarted = false; // ダウンロード状態フラグ
	boolean dataReady = false; // ダウンロードが終わっているかどうかのフラグ
	ArrayList<File> cachedFiles = new ArrayList<File>(); // ファイルのリスト
	String filesDir = "";
	private String internalFilesDir = "";
	ImageView splashView;
	AppPreferences settings;

	private void cancelLoadTask() {
		if (loadTask != null) {
			// cancel(false) does not interrupt the worker thread; the task sees isCancelled(), and
			// onCancelled runs in place of onPostExecute. The null check covers a download that
			// never started.
			loadTask.cancel(false);
		}
	}


	/** アセットからファイルをインストール */
	final void copyAssetToFiles(String filePath) {
		try {
			// The asset path is reused as the private file name, and openFileOutput rejects names
			// that contain a path separator.
			InputStream inStream = getResources().getAssets().open(filePath);
			FileOutputStream outStream = openFileOutput(filePath, MODE_PRIVATE);
			byte[] buffer = new byte[4096];
			int readSize = 0;
			// read returns -1 at end of stream, and only readSize bytes of each 4096-byte chunk
			// are written.
			while (-1 != (readSize = inStream.read(buffer))) {
				outStream.write(buffer, 0, readSize);
			}
			outStream.close();
			inStream.close();
			// openFileOutput writes under dataDir/files/, so the copy is then moved up a level.
			// For example, x.dat moves from dataDir/files/x.dat to dataDir/x.dat.
			new File(internalFilesDir, filePath).renameTo(new File(filesDir, filePath));
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}


	/** ローディングダイアログをメッセージ付きで表示 */
	final void showLoadingDialog(String message) {
		loadDialog = new ProgressDialog(this);
		loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadDialog.setMessage(message);
		loadDialog.show();
		loadDialog.setCancelable(false);
	}


	/** 起動時処理。スプラッシュを表示し、状態確認を開始する */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 設定クラスの初期化
		settings = new AppPreferences(this);

		// Adstoreのコンバージョンタグ送信
		if (this.getString(R.string.adstore_flag).equals("0")) {
			if (this.getString(R.string.tracking_mode).equals("0") || this.getString(R.string.tracking_mode).equals("1")) {
				AdStoreConnector.track(getApplicationContext());
			}
		}

		// VIEWインテントで起動された場合、URLのクエリからaccdパラメータを取得して保存する
		Intent intent = getIntent();
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri targetUrl = intent.getData();
			String url = targetUrl.toString();
			// For data ending in "?a=1&accd=xy", the query string "?a=1&accd=xy" is passed to
			// getQueryParam, and a non-empty result such as "xy" is saved as the ad id.
			int queryStart = url.indexOf("?");
			if (queryStart != -1) {
				String params = url.substring(queryStart);
				String adId = settings.getQueryParam(params, "accd");
				if (!adId.equals("")) {
					settings.saveAdId(adId);
				}
			}
		}

		// テスト切替スイッチ
		baseUrl = this.getString(R.string.developer_flag).equals("1") ? this.getString(R.string.devel_url) : this.getString(R.string.production_url);
		downloadHost = this.getString(R.string.developer_flag).equals("1") ? this.getString(R.string.file_host_devel_url) : this.getString(R.string.file_host_production_url);
		accountId = this.getString(R.string.developer_flag).equals("1") ? this.getString(R.string.account_id_dev) : this.getString(R.string.account_id);
		urlHome = this.getString(R.string.url_home);
		urlTerms = this.getString(R.string.url_terms);
		urlPrivacy = this.getString(R.string.url_privacy);
		urlSupport = this.getString(R.string.url_support);
		urlContact = this.getString(R.string.url_contact);
		urlFaq = this.getString(R.string.url_faq);
		// Settings files are fetched from the download host, not from baseUrl.
		settingsUrl = downloadHost + "/files/appli_downloads/androidapp/settings/";
		// filesDir is dataDir plus a separator, and internalFilesDir is the files folder inside
		// it, which is where openFileOutput writes.
		filesDir = this.getApplicationInfo().dataDir + java.io.File.separator;
		internalFilesDir = filesDir + "/files/";

		// スプラッシュを読み込んでくる
		FrameLayout layout = new FrameLayout(this);
		setContentView(layout);
		Bitmap splashImage = BitmapFactory.decodeResource(getResources(), R.drawable.splash_image);
		splashView = new ImageView(this);
		splashView.setImageBitmap(splashImage);
		splashView.setBackgroundColor(Color.WHITE);
		layout.addView(splashView);

		// オーナーIDがある場合のみステータス確認タスクを実行する
		settings.loadSnsInfo();
		if (settings.getOpensocialOwnerId() != "") {
			// クッキーの取得状態を有効にする
			CookieSyncManager.createInstance(this);
			CookieSyncManager.getInstance().startSync();
			new StatusCheckTask(this).execute("");
		} else {
			// バージョン確認タスクを実行する
			new SettingsVersionCheckTask(this).execute("");
			// The dialog is not cancelable, so it stays until code holding loadDialog dismisses
			// it.
			showLoadingDialog("データ取得中・・・");
		}
	}

	/** ポーズ時にロードタスクのキャンセルを行う */
	@Override
	public void onPause() {
		super.onPause();
		// Both onPause and onStop cancel the download; onResume does not restart it.
		cancelLoadTask();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		cancelLoadTask();
	}

}
