package com.renralia.joshige.suite;

import com.renralia.joshige.suite.util.Purchase;
import com.renralia.joshige.suite.util.PurchaseFinishedListener;
import com.renralia.joshige.suite.util.SetupResult;

class ChargePurchaseListener implements PurchaseFinishedListener{
	final ChargeActivity activity;
	ChargePurchaseListener(ChargeActivity _activity){
		activity = _activity;
	}
	@Override
	public void onPurchaseFinished(Purchase purchase, SetupResult result) {
		if (activity.billingHelper == null) {
			return;
		}
		if (result.isFailure()) {
		}
	}
}
