// GCM クライアントライブラリ（com.google.android.gcm）の GCMBroadcastReceiver のスタンドイン。
// プッシュサービスのブロードキャストを受け、アプリの GCMIntentService に渡す。
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}
}
