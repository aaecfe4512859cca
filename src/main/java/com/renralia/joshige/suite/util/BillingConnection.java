package com.renralia.joshige.suite.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

// 課金サービスへの接続: 接続したら課金の対応を確かめて通知する
class BillingConnection implements ServiceConnection {
	final BillingHelper helper;
	final SetupFinishedListener listener;

	BillingConnection(BillingHelper helper, SetupFinishedListener listener) {
		this.helper = helper;
		this.listener = listener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		helper.service = IInAppBillingService.Stub.asInterface(binder);
		int response = BillingHelper.BILLING_UNAVAILABLE;
		if (helper.service != null) {
			try {
				response = helper.service.isBillingSupported(BillingHelper.API_VERSION, helper.context.getPackageName(), "inapp");
			} catch (RemoteException e) {
				response = BillingHelper.ERROR;
			}
		}
		helper.stepProgress = 2;
		listener.onSetupFinished(new BillingResult(response));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		helper.service = null;
	}
}
