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
        WebviewActivity.pendingToast = "エラーが発生しました。(-"+activity.purchaseStore.getErrorStatus()+")";
        WebviewActivity.chargePending = false;
        activity.purchaseStore.setItemType("");
        activity.purchaseStore.setAction(0);
        activity.purchaseStore.saveRequestUrl("");
        activity.purchaseStore.saveState();
        activity.purchaseStore.saveResultState();
        activity.setResult(Activity.RESULT_CANCELED, null);
        activity.finish();
    }
}
