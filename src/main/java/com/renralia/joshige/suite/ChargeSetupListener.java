/*
 * Handles the end of billing setup for a ChargeActivity: stops its timer, sets purchaseStarted,
 * closes the progress dialog, then branches on the charge manager's action code.
 */
package com.renralia.joshige.suite;

class ChargeSetupListener implements com.renralia.joshige.suite.util.SetupFinishedListener {
    final ChargeActivity activity;

    ChargeSetupListener(ChargeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(com.renralia.joshige.suite.util.BillingResult result) {
        activity.billingHelper.logDebug("onIabSetupFinished");
        activity.timer.cancel();
        activity.purchaseStarted = true;
        activity.progressDialog.cancel();
        // Action 1 goes to handlePurchaseResult and action 4 to queryInventory; any other code
        // only finishes the activity.
        switch (activity.chargeManager.getAction()) {
        	case 1:
        		activity.handlePurchaseResult();
        		break;
        	case 4:
        		activity.queryInventory();
        		break;
        	default:
        		activity.finish();
        		break;
        }
    }
}
