/*
 * Choice screen for starting, playing as a guest or restoring data. It shows a status-dependent
 * image with text labels whose positions are scaled from a 1280-pixel-high design. onCreate picks
 * layout 1, 2 or 3 from the member status and region flag. onTouchEvent maps a tap to a mode and
 * runs NonmemberStatusTask, or ConfirmStatusTask for layout 3. navigating blocks taps until
 * onResume clears it, tapped blocks repeat taps on some buttons, and Back is swallowed.
 */
package com.renralia.joshige.suite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralia.joshige.suite.util.AppPreferences;

public class NonmemberActivity extends Activity {
	// ダイアログのハンドル
	ProgressDialog progressDialog;
	AppPreferences settings;
	AlertDialog errorDialog, exitDialog, retryDialog, confirmDialog,
			noticeDialog, warningDialog, infoDialog;
	private Bitmap background;
	String accountId, siteUrl, shareUrl;
	// モード(状態)定義
	int modeStart = 0;
	/**
	 * These mode values are passed to the status tasks. Restore is used only by the lower-right
	 * button, which does not exist in layout 1.
	 */
	int modeRestore = 1;
	int modeGuest = 2;
	private String codeZero = "0";
	String codeOne = "1";
	private String codeTwo = "2";
	private String codeThree = "3";

	int confirmRetryCount = 0; // 状態確認の再送回数
	boolean tapped = false; // タップフラグ
	boolean locked = false;
	String memberStatus = ""; // "0"以外は登録済みユーザ用レイアウト
	String regionFlag = "";
	String userCode = ""; // ユーザ固有のコード
	int recoveryResult = 0;
	/**
	 * Stays 0 when the status is "0" but the region flag is neither "1" nor "0". In that case no
	 * background is decoded, and the two-button lower row is used for both drawing and touches.
	 */
	int layoutMode = 0; // 表示中のレイアウト(1、2、3=登録済みユーザ用)

	// ボタンの配置、立ち位置を決定（画像に基づく）
	private float button1Top = 1060.0f;
	/**
	 * Values are pixels of the 1280-high image. For example, on a 1920-pixel-high screen rateH is
	 * 1.5, so button 1 covers y 1590 to 1740.
	 */
	private float button1Bottom = 1160.0f;
	private float button2Top = 1180.0f;
	private float button2Bottom = 1245.0f;

	boolean navigating = false; // ボタン押下後の遷移中フラグ

	/** 通信エラーダイアログを表示する */
	final void showCommError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.status_icon);
		builder.setTitle("通信エラー");
		builder.setMessage("通信エラーが発生しました。\n電波の良い所で再度試してください。");
		builder.setCancelable(false);
		// NonmemberDismissListener handles the OK button.
		builder.setPositiveButton("OK", new NonmemberDismissListener(this));
		builder.show();
	}

	/** プログレスダイアログを表示する */
	final void showProgress(String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(message);
		progressDialog.show();
		progressDialog.setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 常時変わる条件の取得
		siteUrl = this.getString(R.string.developer_flag).equals("1") ? this
				.getString(R.string.devel_url) : this
				.getString(R.string.production_url);
		accountId = this.getString(R.string.developer_flag).equals("1") ? this
				.getString(R.string.account_id_dev) : this
				.getString(R.string.account_id);
		// shareUrl is the chosen site URL followed by the share path resource.
		shareUrl = siteUrl + this.getString(R.string.url_share);
		settings = new AppPreferences(this);
		settings.loadStatus();
		memberStatus = settings.getStatus();
		regionFlag = settings.getConfirmStatus();
		userCode = settings.getSnsId();

		FrameLayout layout = new FrameLayout(this);
		setContentView(layout);

		Resources res = getResources();
		// ステータスに応じた背景画像の読み込み
		if (memberStatus.equals("0")) {
			if (regionFlag.equals("1")) {
				layoutMode = 1;
				background = BitmapFactory.decodeResource(res,
						R.drawable.region_easy);
			} else if (regionFlag.equals("0")) {
				layoutMode = 2;
				background = BitmapFactory.decodeResource(res,
						R.drawable.region_normal);
			}
		} else {
			// 登録済みユーザ用
			layoutMode = 3;
			background = BitmapFactory.decodeResource(res,
					R.drawable.region_normal);

		}

		ImageView bgImage = new ImageView(this);
		bgImage.setImageBitmap(background);
		bgImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		layout.addView(bgImage);

		// 画像上のボタンに名前を重ねる (タッチ判定と同じく上段は全幅、下段はレイアウト1以外で左右に分かれる)
		int halfWidth = getWindowManager().getDefaultDisplay().getWidth() / 2;
		addButtonName(layout, "スタート", button1Top, button1Bottom, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
		// Layout 1 has a single full-width guest button; every other layout puts guest on the left
		// and restore on the right.
		if (1 == layoutMode) {
			addButtonName(layout, "ゲストで遊ぶ", button2Top, button2Bottom, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
		} else {
			addButtonName(layout, "ゲストで遊ぶ", button2Top, button2Bottom, halfWidth, Gravity.LEFT);
			addButtonName(layout, "データ復旧", button2Top, button2Bottom, halfWidth, Gravity.RIGHT);
		}
	}

	/** ボタンの名前を置く。位置はタッチ判定と同じく1280px高の画像を画面高で換算し、画面の下端から測る */
	private void addButtonName(FrameLayout layout, String name, float top, float bottom, int width, int gravity) {
		// Only height is scaled. On a 640-high screen rateH is 0.5, so button 2 (1180 to 1245)
		// gets a height of 32 px (65 × 0.5 = 32.5, truncated) and a bottom margin of 17 px (35 ×
		// 0.5 = 17.5, truncated).
		float rateH = getWindowManager().getDefaultDisplay().getHeight() / 1280f;
		TextView buttonName = new TextView(this);
		buttonName.setText(name);
		buttonName.setTextColor(Color.WHITE);
		buttonName.setTextSize(20);
		buttonName.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, (int) ((bottom - top) * rateH), Gravity.BOTTOM | gravity);
		// The margin equals the gap between the button's lower edge and the bottom of the
		// 1280-pixel image, scaled to the screen.
		params.bottomMargin = (int) ((1280 - bottom) * rateH);
		layout.addView(buttonName, params);
	}

	/** 画面終了時にダイアログを消す */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each dialog that was created is cancelled, so none outlives the activity's window.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		if (errorDialog != null) {
			errorDialog.cancel();
		}
		if (exitDialog != null) {
			exitDialog.cancel();
		}
		if (retryDialog != null) {
			retryDialog.cancel();
		}
		if (confirmDialog != null) {
			confirmDialog.cancel();
		}
		if (noticeDialog != null) {
			noticeDialog.cancel();
		}
		if (warningDialog != null) {
			warningDialog.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACKキーのイベントを獲得
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes Back, so the user cannot leave this screen with it.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		WebviewActivity.isResumeCheck = false;
		// Clearing navigating re-enables taps after returning from a launched screen. tapped is
		// not cleared, so buttons that check it stay disabled for this instance.
		navigating = false;
	}

	/** タッチ処理 */
	// レイアウトによって存在するボタン数が異なる。ボタン位置は1280px高の画像を基準に画面高で換算する
	@Override
	public boolean onTouchEvent(MotionEvent motion) {
		switch (motion.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// While navigating is set, a tap does nothing.
			if (navigating == false) {
				// 画面の縦横を取得
				Display display = getWindowManager().getDefaultDisplay();
				float disW = display.getWidth(), disH = display.getHeight();
				// 原寸イメージに対する縦の比率
				float rateH = disH / 1280;
				if (1 == layoutMode) {
					float btn1T = button1Top * rateH, btn1B = button1Bottom
							* rateH;
					// 上段ボタンのタッチ判定
					if (btn1T <= motion.getY() && motion.getY() <= btn1B
							&& tapped == false) {
						WebviewActivity.isNonmember = false;
						navigating = true;
						tapped = true;
						new NonmemberStatusTask(this, modeStart).execute("");
					}
					float btn2T = button2Top * rateH, btn2B = button2Bottom
							* rateH;
					// 下段ボタンのタッチ判定
					if (btn2T <= motion.getY() && motion.getY() <= btn2B) {
						WebviewActivity.isNonmember = true;
						navigating = true;
						tapped = true;
						new NonmemberStatusTask(this, modeGuest)
								.execute("");
					}
				} else {
					float btn1T = button1Top * rateH, btn1B = button1Bottom
							* rateH;
					float centerX = disW / 2;
					// 上段ボタンのタッチ判定
					if (btn1T <= motion.getY() && motion.getY() <= btn1B
							&& tapped == false) {
						WebviewActivity.isNonmember = false;
						navigating = true;
						tapped = true;
						// 登録済みユーザ用レイアウトの場合は確認タスク
						if (layoutMode == 3) {
							new ConfirmStatusTask(this, modeStart)
									.execute("");
						}
						else {
							new NonmemberStatusTask(this, modeStart).execute("");
						}
					}
					float btn2T = button2Top * rateH, btn2B = button2Bottom
							* rateH;
					// 下段は左右で動作を分ける
					if (btn2T <= motion.getY() && motion.getY() <= btn2B
							&& tapped == false) {
						// A tap exactly on centerX matches the left branch first. For example, on
						// a 720-wide screen x = 360 means guest and x = 361 means restore.
						if (motion.getX() <= centerX) {
							WebviewActivity.isNonmember = true;
							navigating = true;
							tapped = true;
							new NonmemberStatusTask(this, modeGuest)
									.execute("");
						}
						else if (centerX <= motion.getX()) {
							WebviewActivity.isNonmember = false;
							navigating = true;
							tapped = true;
							// 登録済みユーザ用レイアウトの場合は確認タスク
							if (layoutMode == 3) {
								new ConfirmStatusTask(this, modeRestore)
										.execute("");
							}
							else {
								new NonmemberStatusTask(this, modeRestore)
										.execute("");
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
		// The super call's result is returned, so handled taps are not reported as consumed.
		return super.onTouchEvent(motion);
	}
}
