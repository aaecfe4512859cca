package com.renralia.joshige.suite.util;

// 課金サービスへの接続完了の通知
public interface SetupFinishedListener {
	void onSetupFinished(BillingResult result);
}
