package com.renralia.joshige.suite.util;

// 課金サービスの応答コード (0: 成功)
public class BillingResult {
	final int response;

	BillingResult(int response) {
		this.response = response;
	}

	public boolean isFailure() {
		return response != 0;
	}
}
