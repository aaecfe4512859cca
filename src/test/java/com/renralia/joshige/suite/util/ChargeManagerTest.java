package com.renralia.joshige.suite.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Base64;

import com.renralia.joshige.suite.R;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChargeManagerTest {
	Application app = RuntimeEnvironment.getApplication();

	ChargeManager manager() {
		return new ChargeManager(app, app.getString(R.string.account_id_dev), "0", "0");
	}

	static String request(String json) {
		return "http://joshige/chargeRequest?send_data=" + Base64.encodeToString(json.getBytes(), Base64.NO_WRAP).replace("+", "_");
	}

	@Test
	public void chargeRequestDataIsParsedAndKept() {
		assertEquals(1, manager().handleUrl(request("{\"sns_id\":\"5001\",\"u_charge_info_id\":\"77\",\"product_id\":\"com.renralia.j.suite.2\",\"call_back\":\"http%3A%2F%2Fgame%2Fcb%3Fa%3D1\"}")));
		ChargeManager saved = manager();
		assertEquals(1, saved.getAction());
		assertEquals("5001", saved.getSnsId());
		assertEquals("77", saved.getChargeInfoId());
		assertEquals("com.renralia.j.suite.2", saved.getProductId());
		assertEquals("http://game/cb?a=1", saved.getCallBack());
		// 処理中の二重リクエストは無効で、元の課金を保つ
		assertEquals(3, saved.handleUrl(request("{\"sns_id\":\"5001\",\"u_charge_info_id\":\"99\"}")));
		assertEquals("77", saved.getChargeInfoId());
	}

	@Test
	public void resultCodesDecideTheNextStep() throws Exception {
		String notify = "http://joshige/chargeCompNotify?send_data=" + URLEncoder.encode("{\"status\":\"1\"}", "UTF-8");
		ChargeManager store = manager();
		// 課金処理中でなければ結果は無効
		assertEquals(3, store.checkPurchaseState("{\"result\":1,\"call_back\":\"x\"}"));
		// データの足りない課金は購入せず結果送信の段階へ
		store.handleUrl(request("{\"sns_id\":\"5001\",\"u_charge_info_id\":\"77\"}"));
		assertEquals(2, store.getAction());
		store.handleUrl(notify);
		// 購入データのない成功・コールバックのない応答は不完全
		assertEquals(2, store.checkPurchaseState("{\"result\":1,\"call_back\":\"x\"}"));
		store.handleUrl(notify);
		assertEquals(2, store.checkPurchaseState("{\"result\":2}"));
		// キャンセル: 課金を終え、再送の対象から外す
		store.handleUrl(notify);
		assertEquals(1, store.checkPurchaseState("{\"result\":2,\"call_back\":\"x\"}"));
		assertEquals(5, store.getAction());
		assertEquals("", store.loadRequestUrl());
		// 課金エラーページ: status 2 は終了、それ以外は結果送信へ
		store.handleUrl("http://joshige/charge/chargeResponseError?status=2&u_charge_info_id=77");
		assertEquals(5, store.getAction());
		store.handleUrl("http://joshige/charge/chargeResponseError?status=3");
		assertEquals(2, store.getAction());
	}
}
