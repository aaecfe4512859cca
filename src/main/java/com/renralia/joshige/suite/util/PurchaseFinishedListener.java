package com.renralia.joshige.suite.util;

// 購入処理の終了の通知
public interface PurchaseFinishedListener {
	void onPurchaseFinished(Purchase purchase, BillingResult result);
}
