// Google Play の課金サービス (Play ストアアプリの InAppBillingService) のスタンドイン。
// 所有中の購入だけを持ち、何も持たない状態で始まる (未払い)。購入画面 (PurchaseScreenStandIn) は
// 利用者のキャンセルを返し、テスト自身が answerPaidOnce() を呼んだときだけ次の1回を支払い済みで返す。
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingStandIn extends IInAppBillingService.Stub {
	/** 課金サービスのコンポーネント (バインド先としてこのスタンドインを登録する名前) */
	public static final ComponentName COMPONENT = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
	/** 購入データに署名する鍵。公開鍵はアプリの公開鍵としてゲームサーバ側が検証に使う */
	public static final KeyPair KEYS = generateKeys();
	/** 所有中の購入: 購入トークン → {商品ID, 購入データ, 署名} */
	static final Map<String, String[]> owned = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());
	/** 次の購入1回を支払い済みで返すか */
	static boolean paidOnce;
	final Context context;

	public InAppBillingStandIn(Context context) {
		this.context = context;
	}

	/** 次の購入1回を支払い済みで返す (テスト自身の呼び出しでのみ使う) */
	public static void answerPaidOnce() {
		paidOnce = true;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		synchronized (owned) {
			for (String[] item : owned.values()) {
				if (item[0].equals(sku)) {
					bundle.putInt("RESPONSE_CODE", 7); // ITEM_ALREADY_OWNED
					return bundle;
				}
			}
		}
		Intent screen = new Intent(context, PurchaseScreenStandIn.class);
		screen.putExtra("packageName", packageName);
		screen.putExtra("sku", sku);
		screen.putExtra("developerPayload", developerPayload);
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		synchronized (owned) {
			for (String[] item : owned.values()) {
				skus.add(item[0]);
				data.add(item[1]);
				signatures.add(item[2]);
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return purchaseToken != null && owned.remove(purchaseToken) != null ? 0 : 8; // 8: ITEM_NOT_OWNED
	}

	/** 購入データの署名 (SHA1withRSA, Base64) */
	static String sign(String purchaseData) {
		try {
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(KEYS.getPrivate());
			signer.update(purchaseData.getBytes("UTF-8"));
			return Base64.getEncoder().encodeToString(signer.sign());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static KeyPair generateKeys() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
