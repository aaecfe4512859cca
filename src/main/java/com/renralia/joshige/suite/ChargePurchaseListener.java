/*
 * Purchase-finished callback bound to a ChargeActivity. It returns at once when the activity has
 * no billingHelper.
 */
package com.renralia.joshige.suite;

import com.renralia.joshige.suite.util.Purchase;
import com.renralia.joshige.suite.util.PurchaseFinishedListener;
import com.renralia.joshige.suite.util.BillingResult;

class ChargePurchaseListener implements PurchaseFinishedListener{
	final ChargeActivity activity;
	ChargePurchaseListener(ChargeActivity activity){
		this.activity = activity;
	}
	@Override
	public void onPurchaseFinished(Purchase purchase, BillingResult result) {
		if (activity.billingHelper == null) {
			return;
		}
		if (result.isFailure()) {
		}
	}
}
