package com.renralia.joshige.suite.util;

// 課金サービスの応答コード (0: 成功)
public class SetupResult {
	final int response;

	SetupResult(int response) {
		this.response = response;
	}

	public boolean isFailure() {
		return response != 0;
	}
}
