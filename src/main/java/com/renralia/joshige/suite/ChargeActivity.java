/*
 * Runs one in-app purchase for the product held by ChargeManager and returns a result to its
 * caller. On the first resume it shows a spinner with a ten-second timeout, sends reports through
 * ChargeReporter, and starts BillingHelper setup with a ChargeSetupListener. handlePurchaseResult
 * records a leftover unconsumed purchase, cancels a pending charge, or launches the store flow.
 * onActivityResult saves the store's answer through ChargeManager and finishes. Static
 * WebviewActivity flags carry state between this screen and the web view.
 */
package com.renralia.joshige.suite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Timer;

import org.json.JSONException;

import com.renralia.joshige.suite.util.BillingHelper;
import com.renralia.joshige.suite.util.ChargeManager;
import com.renralia.joshige.suite.util.ChargeReporter;
import com.renralia.joshige.suite.util.ConsumeFinishedListener;
import com.renralia.joshige.suite.util.PurchaseFinishedListener;
import com.renralia.joshige.suite.util.Purchase;

//ブラウザから呼び出される課金処理のアクティビティ
public class ChargeActivity extends Activity {
	/**
	 * The field is static, so the last response code can still be read after the activity ends;
	 * onCreate seeds it from the value ChargeManager saved.
	 */
	public static int responseCode = 0;
	ProgressDialog progressDialog;
	BillingHelper billingHelper;
	ChargeManager chargeManager;
	ChargeReporter chargeReporter;
	/**
	 * onResume starts a purchase only while both this flag and purchaseFinished are false.
	 */
	boolean purchaseStarted; // GoolglePlayStoreからの返答待ち状態フラグ
	private boolean purchaseFinished; // GoolglePlayStoreからの返答後フラグ
	/**
	 * A java.util.Timer task can be scheduled only once, so startPurchase must run at most once
	 * for this instance.
	 */
	ChargeTimeoutTask timeoutTask = new ChargeTimeoutTask(this);
	Timer timer = new Timer();
	private PurchaseFinishedListener purchaseListener = new ChargePurchaseListener(this);
	private ConsumeFinishedListener consumeListener = new ChargeConsumeListener(this);

	/** 課金処理スタート */
	private void startPurchase() {
		// 処理中praogessDialogをタイムアウト付きで表示
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("処理中・・・");
		progressDialog.show();
		// After 10000 ms (ten seconds), ChargeTimeoutTask runs on the timer's thread.
		timer.schedule(timeoutTask, 10000);
		// The product and charge info are saved before the helper-timer report and before billing
		// setup begins.
		chargeReporter.saveProductAndChargeInfo(chargeManager.getProductId(), chargeManager.getChargeInfoId());
		chargeReporter.reportStartHelperTimer();

		// In-app Billingの初期化
		billingHelper = new BillingHelper(this);
		billingHelper.logDebug("new IabHelper");
		// In-app Billingの接続確立
		billingHelper.startSetup(new ChargeSetupListener(this));
	}

	/** In-app Billing のクリーンアップ */
	private void disposeBilling() {
		if (billingHelper != null) {
			billingHelper.dispose();
		}
		// The field is nulled even when it was already null, so calling this twice is harmless.
		billingHelper = null;
	}

	/** ストア画面の結果処理 */
	protected void handlePurchaseResult() {
		// 未消費アイテムのチェック
		Purchase item = billingHelper.getPurchase(chargeManager.getProductId());
		if (item != null) {
			if (!item.getPurchaseData().equalsIgnoreCase("")) {
				// 購入データがある場合はレスポンスコードを0で保存
				chargeManager.setResponseCode(0);
				chargeManager.saveResponseCode();
			}
			chargeManager.setAction(2);
			chargeManager.setItemType("inapp");
			chargeManager.setPurchaseDate(item.getPurchaseData());
			chargeManager.setSignature(item.getSignature());
			chargeManager.saveState();
			chargeManager.saveResultState();

			setResult(Activity.RESULT_OK, null);
			finish();
		} else {
			// 未消費アイテムがなく、課金待ちの場合
			if (WebviewActivity.chargePending) {
				// レスポンスコードが0の場合はキャンセルを通知
				if (WebviewActivity.checkPurchaseOnStart && chargeManager.getResponseCode() == 0) {
					Toast toast = Toast.makeText(getApplicationContext(), "処理がキャンセルされました。", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				WebviewActivity.chargePending = false;
				chargeManager.saveRequestUrl("");
				chargeManager.setAction(0);
				chargeManager.saveState();
				chargeManager.saveResultState();

				setResult(Activity.RESULT_CANCELED, null);
				finish();
				return;
			}

			// 課金開始をサーバへ報告
			chargeReporter.reportChargeStartHistory();
		}
		// The flag is set before launching, so a later pass with a pending charge can show the
		// cancel toast.
		WebviewActivity.checkPurchaseOnStart = true;
		// Start purchase flow
		billingHelper
			.launchPurchaseFlow(this, chargeManager.getProductId(), "inapp", 1, purchaseListener, chargeManager.getChargeInfoId());
	}

	/** 未消費アイテムの照会 (保存済みの購入を消費へ) */
	protected void queryInventory() {
		// No separate inventory query is made; the purchase already saved in ChargeManager is
		// consumed.
		consumePurchase();
	}

	/** アイテムの消費 */
	protected void consumePurchase() {
		// アイテムの消費
		Purchase item = null;
		try {
			// The purchase is rebuilt from the saved purchase data and signature, so saveState
			// must have stored them first.
			item = new Purchase("inapp", chargeManager.getPurchaseDate(), chargeManager.getSignature());
			item.initialize();
		} catch (JSONException e) {
			setResult(Activity.RESULT_CANCELED, null);
			finish();
		}
		// ChargeConsumeListener receives the result of consuming the purchase.
		billingHelper.consume(item, consumeListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (1 == requestCode) {
			// The code defaults to 0 when the extra is missing. It is then kept in this static
			// field, in ChargeManager and in WebviewActivity.lastResponseCode.
			responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			chargeManager.setResponseCode(responseCode);
			chargeManager.saveResponseCode();
			WebviewActivity.lastResponseCode = responseCode;
			purchaseFinished = true;

			// ストア画面からの応答で購入状態を保存
			chargeManager.setAction(2);
			chargeManager.setItemType(data.getStringExtra("inapp"));
			chargeManager.setPurchaseDate(data.getStringExtra("INAPP_PURCHASE_DATA"));
			chargeManager.setSignature(data.getStringExtra("INAPP_DATA_SIGNATURE"));
			chargeManager.saveState();
			chargeManager.saveResultState();
			// The result is RESULT_OK whatever the store's response code; that code travels in the
			// saved state instead.
			setResult(Activity.RESULT_OK, null);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge);

		String baseUrl, accountId;
		if (this.getString(R.string.developer_flag).equals("1")) {
			baseUrl = this.getString(R.string.devel_url);
			accountId = this.getString(R.string.account_id_dev);
		} else {
			baseUrl = this.getString(R.string.production_url);
			accountId = this.getString(R.string.account_id);
		}
		purchaseStarted = false;
		purchaseFinished = false;
		chargeManager = new ChargeManager(this, accountId, this.getString(R.string.adstore_flag), this.getString(R.string.tracking_mode));
		chargeReporter = new ChargeReporter(this, baseUrl, accountId, this.getString(R.string.adstore_flag), this.getString(R.string.tracking_mode));
		// The static code is reloaded from saved state each time the activity is created.
		responseCode = chargeManager.getResponseCode();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disposing here releases the billing connection when the activity goes away.
		disposeBilling();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 初めて課金アクティビティに入った場合、課金開始を行う
		if (purchaseStarted == false && purchaseFinished == false) {
			startPurchase();
		}
		// フラグリセット
		WebviewActivity.isResumeCheck = false;
	}

}
