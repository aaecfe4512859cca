package com.renralia.joshige.suite.util;

import org.json.JSONException;
import org.json.JSONObject;

// 購入1件 (購入データのJSONと署名)
public class Purchase {
	String itemType;
	String purchaseData;
	String signature;
	String token;

	public Purchase(String itemType, String purchaseData, String signature) {
		this.itemType = itemType;
		this.purchaseData = purchaseData;
		this.signature = signature;
	}

	/** 購入データを解析する */
	public void initialize() throws JSONException {
		token = new JSONObject(purchaseData).optString("purchaseToken");
	}

	public String getPurchaseData() {
		return purchaseData;
	}

	public String getSignature() {
		return signature;
	}
}
