package com.renralia.joshige.suite.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

import com.android.vending.billing.IInAppBillingService;

/**
 * Google Play の課金サービス (In-app Billing v3) との購入処理
 */
public class BillingHelper {
	static final int API_VERSION = 3;
	static final int BILLING_UNAVAILABLE = 3;
	static final int ERROR = 6;
	Context context;
	IInAppBillingService service;
	BillingConnection connection;
	/** 処理の到達段階 (1: 接続開始 2: 接続完了 3: 購入画面表示 4: 消費完了) */
	int stepProgress = 0;

	public BillingHelper(Context context) {
		this.context = context;
	}

	public void logDebug(String msg) {
		Log.d("BillingHelper", msg);
	}

	/** 課金サービスへ接続する。接続の結果は listener へ */
	public void startSetup(SetupFinishedListener listener) {
		stepProgress = 1;
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		connection = new BillingConnection(this, listener);
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			connection = null;
			listener.onSetupFinished(new BillingResult(BILLING_UNAVAILABLE));
		}
	}

	/** 課金サービスとの接続を切る */
	public void dispose() {
		if (connection != null) {
			context.unbindService(connection);
		}
		connection = null;
		service = null;
	}

	/** 所有中で未消費の購入 (なければ null) */
	public Purchase getPurchase(String sku) {
		String[] owned = findOwned(sku);
		return owned == null ? null : new Purchase("inapp", owned[0], owned[1]);
	}

	/** 所有中で未消費の購入データ (なければ null) */
	public String getPurchaseData(String sku) {
		String[] owned = findOwned(sku);
		return owned == null ? null : owned[0];
	}

	/** 所有中の購入から商品IDのものを探す: {購入データ, 署名} */
	private String[] findOwned(String sku) {
		if (service == null) {
			return null;
		}
		String continuationToken = null;
		do {
			Bundle owned;
			try {
				owned = service.getPurchases(API_VERSION, context.getPackageName(), "inapp", continuationToken);
			} catch (RemoteException e) {
				return null;
			}
			if (owned.getInt("RESPONSE_CODE") != 0) {
				return null;
			}
			ArrayList<String> skus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			int index = skus.indexOf(sku);
			if (index != -1) {
				return new String[] {owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(index),
						owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").get(index)};
			}
			continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continuationToken != null);
		return null;
	}

	/** 購入画面を開く。結果は act.onActivityResult へ、開けなかったときは listener へ */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, PurchaseFinishedListener listener, String payload) {
		if (service == null) {
			listener.onPurchaseFinished(null, new BillingResult(BILLING_UNAVAILABLE));
			return;
		}
		try {
			Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, payload);
			int response = buy.getInt("RESPONSE_CODE");
			if (response != 0) {
				listener.onPurchaseFinished(null, new BillingResult(response));
				return;
			}
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			stepProgress = 3;
			act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			listener.onPurchaseFinished(null, new BillingResult(ERROR));
		}
	}

	/** 購入を消費する */
	public void consume(Purchase purchase, ConsumeFinishedListener listener) {
		int response = BILLING_UNAVAILABLE;
		if (service != null) {
			try {
				response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.token);
			} catch (RemoteException e) {
				response = ERROR;
			}
		}
		if (response == 0) {
			stepProgress = 4;
		}
		listener.onConsumeFinished(purchase, new BillingResult(response));
	}

	public int getHelperStepProgress() {
		return stepProgress;
	}
}
