/*
 * Timer task that abandons a pending charge: disposes the reporter, queues an error toast that
 * carries the manager's error status, and clears chargePending.
 */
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
    	activity.chargeReporter.dispose();
        WebviewActivity.pendingToast = "エラーが発生しました。(-"+activity.chargeManager.getErrorStatus()+")";
        WebviewActivity.chargePending = false;
        // Item type, action and request URL are reset and then both states are persisted, before
        // the activity finishes with RESULT_CANCELED.
        activity.chargeManager.setItemType("");
        activity.chargeManager.setAction(0);
        activity.chargeManager.saveRequestUrl("");
        activity.chargeManager.saveState();
        activity.chargeManager.saveResultState();
        activity.setResult(Activity.RESULT_CANCELED, null);
        activity.finish();
    }
}
