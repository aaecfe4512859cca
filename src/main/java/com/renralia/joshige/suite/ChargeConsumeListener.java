/*
 * Handles the end of a consume call for ChargeActivity. On success it records the charge state,
 * clears the saved request URL and sets RESULT_OK, and on failure it sets RESULT_CANCELED. The
 * activity is finished in both cases.
 */
package com.renralia.joshige.suite;

import android.app.Activity;

import com.renralia.joshige.suite.util.InventoryListener;
import com.renralia.joshige.suite.util.Purchase;
import com.renralia.joshige.suite.util.BillingResult;

class ChargeConsumeListener implements InventoryListener{
	final ChargeActivity activity;
	ChargeConsumeListener(ChargeActivity activity){
		this.activity = activity;
	}

	@Override
	public void onConsumeFinished(Purchase purchase, BillingResult result) {
		if (result.isFailure()) {
			activity.setResult(Activity.RESULT_CANCELED, null);
		} else {
			activity.chargeManager.setAction(5);
			activity.chargeManager.saveState();
			activity.chargeManager.saveResultState();
			activity.chargeManager.saveRequestUrl("");
			activity.setResult(Activity.RESULT_OK, null);
		}
		activity.finish();
	}
}
