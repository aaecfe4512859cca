// Google Play の購入画面 (getBuyIntent の BUY_INTENT が開く画面) のスタンドイン。
// 利用者のキャンセル (RESPONSE_CODE 1) を返す。InAppBillingStandIn.answerPaidOnce() の後の1回だけ、
// 署名付きの購入データを返し、その購入を所有中に加える。
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseScreenStandIn extends Activity {
	static int lastOrder = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		Intent answer = new Intent();
		if (InAppBillingStandIn.paidOnce) {
			InAppBillingStandIn.paidOnce = false;
			String token = "token-" + (++lastOrder);
			JSONObject purchase = new JSONObject();
			try {
				purchase.put("orderId", "GPA.0000-" + lastOrder);
				purchase.put("packageName", request.getStringExtra("packageName"));
				purchase.put("productId", request.getStringExtra("sku"));
				purchase.put("purchaseTime", System.currentTimeMillis());
				purchase.put("purchaseState", 0);
				purchase.put("developerPayload", request.getStringExtra("developerPayload"));
				purchase.put("purchaseToken", token);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			String data = purchase.toString();
			String signature = InAppBillingStandIn.sign(data);
			InAppBillingStandIn.owned.put(token, new String[] {request.getStringExtra("sku"), data, signature});
			answer.putExtra("RESPONSE_CODE", 0);
			answer.putExtra("INAPP_PURCHASE_DATA", data);
			answer.putExtra("INAPP_DATA_SIGNATURE", signature);
			setResult(RESULT_OK, answer);
		} else {
			// 利用者がキャンセルした
			answer.putExtra("RESPONSE_CODE", 1);
			answer.putExtra("INAPP_PURCHASE_DATA", "");
			answer.putExtra("INAPP_DATA_SIGNATURE", "");
			setResult(RESULT_CANCELED, answer);
		}
		finish();
	}
}
