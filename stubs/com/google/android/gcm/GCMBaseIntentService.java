// GCM クライアントライブラリ（com.google.android.gcm）の GCMBaseIntentService のスタンドイン。
// プッシュサービスが届けるインテントを onMessage / onRegistered / onUnregistered / onError に渡す。
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	protected GCMBaseIntentService(String senderId) {
		super("GCMIntentService-" + senderId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			if (intent.getStringExtra("error") != null) {
				onError(context, intent.getStringExtra("error"));
			} else if (intent.getStringExtra("unregistered") != null) {
				onUnregistered(context, intent.getStringExtra("unregistered"));
			} else {
				onRegistered(context, intent.getStringExtra("registration_id"));
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);
}
