package com.renralia.joshige.suite;

import android.app.Activity;

import java.util.TimerTask;

class ChargeTimeoutTask extends TimerTask {
    final ChargeActivity activity;

    ChargeTimeoutTask(ChargeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
    	activity.subscriptionStore.dispose();
        WebviewActivity.pendingToast = "エラーが発生しました。(-"+activity.purchaseStore.getErrorCode()+")";
        WebviewActivity.chargePending = false;
        activity.purchaseStore.setItemId("");
        activity.purchaseStore.setChargeStatus(0);
        activity.purchaseStore.clearPending();
        activity.purchaseStore.save();
        activity.setResult(Activity.RESULT_CANCELED, null);
        activity.finish();
    }
}
