package com.renralia.joshige.suite.util;

// アイテム消費の終了の通知
public interface ConsumeFinishedListener {
	void onConsumeFinished(Purchase purchase, BillingResult result);
}
