/*
 * Shows a full-screen attention image at start-up and decides on each tap whether to fade it out
 * or ask for an app update. onCreate reads the installed versionCode and starts
 * AppVersionCheckTask. requiredVersion, attentionMode, updatePostponed and the two check flags are
 * all read in onTouchEvent to choose between the update dialog and the fade. When the fade-out
 * ends, AttentionEndListener is called.
 */
package com.renralia.joshige.suite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renralia.joshige.suite.util.AppPreferences;

public class AttentionActivity extends Activity {
	String baseUrl, accountId;
	/**
	 * 0 skips the update check. With the default -1, a versionCode of 0 or more is never lower, so
	 * a tap acts as if the app were up to date.
	 */
	public static int requiredVersion = -1;
	static int attentionMode = 1; // 「アップデートしてください」ダイアログのモード
	ImageView imageView;
	String packageName = "";
	/**
	 * Stays 0 if the package lookup fails, so any positive requiredVersion then leads to the
	 * update dialog.
	 */
	private int versionCode = 0;
	AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f); // フェードインアニメーション
	AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f); // フェードアウトアニメーション
	Boolean fadeStarted = false; // フェードアウトアニメーションのスタート判定用
	boolean versionCheckFailed = false;
	AppPreferences settings;
	boolean statusChecked = false; // 会員状態の確認が済んだか
	boolean popupsChecked = false; // ポップアップコードの確認が済んだか
	boolean newPlayer = false;
	int statusRetryCount = 0;
	boolean updatePostponed = false; // trueの間はタップでアップデートダイアログを表示しない

	/** 画像をフェードアウトさせる */
	final void fadeOutImage() {
		// Repeated taps start the fade only once, because the flag is set before the animation
		// begins.
		if (!fadeStarted) {
			// アニメーション開始フラグをONにしてフェードアウトアニメーション開始
			fadeStarted = true;
			// Waits one second and then fades over one second. Fill-after keeps the image
			// invisible at the end instead of letting it snap back.
			fadeOut.setStartOffset(1000);
			fadeOut.setDuration(1000);
			fadeOut.setFillAfter(true);
			fadeOut.setFillEnabled(true);
			imageView.startAnimation(fadeOut);
		}
	}

	/** アップデートダイアログ表示処理 */
	// 引数にダイアログのモードをもつ
	private void showUpdateDialog(int mode) {
		// アップデートを促すダイアログを表示
		AlertDialog.Builder updateDialog = new AlertDialog.Builder(this);
		updateDialog.setTitle("アップデートがあります。");
		updateDialog.setMessage(getString(R.string.app_name) + "が新しくなりました。アップデートしてください。");
		updateDialog.setCancelable(false);
		// ストア画面に遷移するボタンを表示
		updateDialog.setPositiveButton("アップデート", new UpdateDialogListener(this));
		// 「後で」ボタンなしで表示するモード
		if (mode == getResources().getInteger(R.integer.VERSION_DIALOG_MODE_ALL) || mode == getResources().getInteger(R.integer.VERSION_DIALOG_MODE_ONCE)) {
			updateDialog.show();
		} else if (mode == getResources().getInteger(R.integer.VERSION_DIALOG_MODE_ALL2) || mode == getResources().getInteger(R.integer.VERSION_DIALOG_MODE_ONCE2)) {
			// 「後で」ボタン付きで表示するモード
			updateDialog.setNegativeButton("後で", new UpdateLaterDialogListener(this));
			// ALL2 and ONCE2 add a later button, which is handled by UpdateLaterDialogListener.
			updateDialog.show();
		} else {
			// An unrecognised mode skips the dialog and fades the image, so the user gets through.
			fadeOutImage();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A developer_flag of "1" selects the development URL and account; any other value selects
		// production.
		if (this.getString(R.string.developer_flag).equals("1")) {
			baseUrl = this.getString(R.string.devel_url);
			accountId = this.getString(R.string.account_id_dev);
		} else {
			baseUrl = this.getString(R.string.production_url);
			accountId = this.getString(R.string.account_id);
		}

		settings = new AppPreferences(this);
		// This decides which flag gates taps: statusChecked for a new player (empty callback URL)
		// and popupsChecked for everyone else.
		newPlayer = settings.isCallbackUrlEmpty();

		FrameLayout layout = new FrameLayout(this);
		setContentView(layout);

		Bitmap bgImage = BitmapFactory.decodeResource(getResources(), R.drawable.attention);
		imageView = new ImageView(this);
		imageView.setImageBitmap(bgImage);
		layout.setBackgroundColor(Color.BLACK);
		layout.addView(imageView);

		// パッケージ名を取得
		packageName = getPackageName();
		// パッケージ名でバージョンコードを取得
		PackageManager packageManager = getPackageManager();
		try {
			versionCode = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Taps do nothing until the check flag for this player type is true, unless
		// requiredVersion is 0.
		new AppVersionCheckTask(AttentionActivity.this).execute("");

		// AttentionEndListener is called when the fade-out ends, after its one-second offset and
		// one-second duration.
		fadeOut.setAnimationListener(new AttentionEndListener(this));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the flag means a postponed update is offered again on the first tap after the
		// activity returns to the foreground.
		updatePostponed = false;
	}

	/** タップで画像をフェードアウトさせるか、アップデートダイアログを表示する */
	@Override
	public boolean onTouchEvent(MotionEvent motion) {
		switch (motion.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (requiredVersion == 0) { // アップデート確認なし
				fadeOutImage();
			} else if (versionCode < requiredVersion && updatePostponed == false) {
				if ((newPlayer == true && statusChecked) || (newPlayer == false && popupsChecked)) {
					// サーバ側にてダイアログ表示の制御
					showUpdateDialog(attentionMode);
					// If the check flag is not set yet, control falls through to the break below
					// and the tap does nothing.
					break;
				}
			} else if ((newPlayer == true && statusChecked) || (newPlayer == false && popupsChecked)) {
				fadeOutImage();
			}
			break;
		}
		return super.onTouchEvent(motion);
	}
}
