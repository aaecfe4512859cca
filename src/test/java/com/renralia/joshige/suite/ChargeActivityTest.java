package com.renralia.joshige.suite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;

import com.android.vending.billing.InAppBillingStandIn;
import com.android.vending.billing.PurchaseScreenStandIn;
import com.renralia.joshige.suite.util.ChargeManager;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChargeActivityTest {
	Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StandInServer.start(Uri.parse(app.getString(R.string.devel_url)).getPort());
		StandInServer.received.clear();
		// Play の課金サービスとしてスタンドインに接続させる
		shadowOf(app).setComponentNameAndServiceForBindService(InAppBillingStandIn.COMPONENT, new InAppBillingStandIn(app));
		WebviewActivity.chargePending = false;
		// 端末時計を今に (計測SDKは 2010 年より前の時計では送らない)
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	/** ゲームページが出す課金URL (send_data は JSON の Base64、+ は _) */
	static String chargeRequestUrl(Application app, String chargeInfoId) throws Exception {
		String data = "{\"sns_id\":\"5001\",\"u_charge_info_id\":\"" + chargeInfoId + "\",\"product_id\":\"com.renralia.j.suite.1\",\"call_back\":\""
				+ URLEncoder.encode(app.getString(R.string.devel_url) + "charge/callback", "UTF-8") + "\"}";
		return "http://joshige/chargeRequest?send_data=" + Base64.encodeToString(data.getBytes(), Base64.NO_WRAP).replace("+", "_");
	}

	ChargeManager manager() {
		return new ChargeManager(app, app.getString(R.string.account_id_dev), app.getString(R.string.adstore_flag), app.getString(R.string.tracking_mode));
	}

	/** ゲーム画面と同じく、課金URLを受けてから課金画面を開く */
	ChargeActivity startCharge(String chargeInfoId) throws Exception {
		manager().handleUrl(chargeRequestUrl(app, chargeInfoId));
		return Robolectric.buildActivity(ChargeActivity.class).setup().get();
	}

	/** Play の購入画面 (スタンドイン) を開き、その答えを課金画面に返す */
	void answerPurchaseScreen(ChargeActivity charge) {
		ShadowActivity shadow = shadowOf(charge);
		Activity screen = Robolectric.buildActivity(PurchaseScreenStandIn.class, shadowOf(app).getNextStartedActivity()).create().get();
		shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** ゲーム画面 (WebRequestTask モード3) と同じく課金結果をコールバックへ送り、応答を返す */
	static String send(ChargeManager store) throws Exception {
		try (InputStream in = new URL(store.getCallBack() + "?send_data=" + URLEncoder.encode(store.buildSendData(), "UTF-8")).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	static StandInServer.Received await(String path, String key, String value) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			synchronized (StandInServer.received) {
				for (StandInServer.Received r : StandInServer.received) {
					if (r.path.endsWith(path) && (key == null || value.equals(r.params.get(key)))) {
						return r;
					}
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void cancelledPurchaseEndsUnpaidAndReportsStart() throws Exception {
		ChargeActivity charge = startCharge("77");
		StandInServer.Received history = await("/android_app/charge_start_history", null, null);
		assertNotNull(history);
		assertEquals("77", new JSONObject(history.params.get("send_data")).getString("u_charge_info_id"));

		answerPurchaseScreen(charge);
		assertTrue(charge.isFinishing());
		ChargeManager store = manager();
		assertEquals(1, store.getResponseCode());
		JSONObject sent = new JSONObject(new String(Base64.decode(store.buildSendData().replace("_", "+"), Base64.NO_WRAP)));
		assertEquals(1, sent.getInt("settlement_status"));
		assertEquals("", sent.getString("signed_data"));
	}

	@Test
	public void paidPurchaseIsAcceptedAndConsumed() throws Exception {
		InAppBillingStandIn.answerPaidOnce();
		answerPurchaseScreen(startCharge("78"));
		// 購入結果を送り、サイトの完了通知の後の送信でサーバの判定を受ける
		ChargeManager store = manager();
		send(store);
		store.handleUrl("http://joshige/chargeCompNotify?send_data=" + URLEncoder.encode("{\"status\":\"1\"}", "UTF-8"));
		assertEquals(1, store.checkPurchaseState(send(store)));
		assertEquals(4, store.getAction());

		// 課金画面をもう一度開くと、受け付けられた購入を消費して終える
		ChargeActivity consume = Robolectric.buildActivity(ChargeActivity.class).setup().get();
		assertTrue(consume.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(consume).getResultCode());
		assertEquals(5, manager().getAction());
		assertEquals("", manager().loadRequestUrl());
		assertNotNull(await("/app/event", "eventCode", "gglsuitejoshi1"));
	}

	@Test
	public void timeoutEndsChargeWithToast() throws Exception {
		manager().handleUrl(chargeRequestUrl(app, "79"));
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).create().get();
		charge.timeoutTask.run();
		assertEquals("エラーが発生しました。(-0)", WebviewActivity.pendingToast);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(charge).getResultCode());
		assertTrue(charge.isFinishing());
		assertEquals(0, manager().getAction());
		assertEquals("", manager().loadRequestUrl());
	}
}
