package com.renralia.joshige.suite.util;

import android.content.Context;

import jp.melviria.tracking.android.AdStoreConnector;

/**
 * ゲーム画面の計測イベントを AdStore に送る
 */
public class GameTracker {
	Context context;

	public GameTracker(Context context) {
		this.context = context;
	}

	// ＨＯＭＥ表示
	public void trackHome() {
		AdStoreConnector.event(context, "home");
	}

	// 課金開始 (商品ID・チャージ情報ID)
	public void trackCharge(String productId, String chargeInfoId) {
		AdStoreConnector.event(context, productId, chargeInfoId);
	}
}
