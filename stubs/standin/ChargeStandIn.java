/*
 * スタブ: ゲームサーバの課金まわりの代わり。
 * 購入開始履歴・ヘルパータイマー起動・問題報告 (android_app/...) を受けて記録する。
 * 課金結果のコールバック (/charge/callback) は受け取った send_data を記録し、これまでに受け取った最後の
 * 課金結果から {"result":…,"call_back":…} を返す: 署名が課金サービス (InAppBillingStandIn) の鍵で
 * 確かめられた購入は 1、利用者のキャンセルは 2、それ以外は 3。
 */
package standin;

import com.android.vending.billing.InAppBillingStandIn;
import com.sun.net.httpserver.HttpServer;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Base64;

import org.json.JSONObject;

class ChargeStandIn {
	static void register(HttpServer http) {
		for (String report : new String[] {"charge_start_history", "start_helper_timer", "problem_report"}) {
			http.createContext("/android_app/" + report, ex -> {
				StandInServer.params(ex);
				StandInServer.reply(ex, 200, null, "");
			});
		}
		http.createContext("/charge/callback", ex -> {
			StandInServer.params(ex);
			JSONObject charge = lastChargeResult();
			String chargeInfoId = charge == null ? "" : charge.optString("u_charge_info_id");
			String callBack = "http://" + ex.getRequestHeaders().getFirst("Host") + "/charge/complete?u_charge_info_id=" + chargeInfoId;
			StandInServer.reply(ex, 200, null, "{\"result\":" + result(charge) + ",\"call_back\":\""
					+ URLEncoder.encode(callBack, StandardCharsets.UTF_8) + "\"}");
		});
	}

	/** 受け取った中で最後の、中身のある課金結果 (send_data: Base64 の JSON、+ は _) */
	static JSONObject lastChargeResult() {
		synchronized (StandInServer.received) {
			for (int i = StandInServer.received.size() - 1; i >= 0; i--) {
				StandInServer.Received r = StandInServer.received.get(i);
				String data = r.params.get("send_data");
				if (r.path.equals("/charge/callback") && data != null) {
					String json = new String(Base64.getDecoder().decode(data.replace('_', '+')), StandardCharsets.UTF_8);
					if (json.length() > 0) {
						try {
							return new JSONObject(json);
						} catch (Exception e) {
							return null;
						}
					}
				}
			}
		}
		return null;
	}

	/** 1: 確かめられた購入 2: 利用者のキャンセル 3: それ以外 */
	static int result(JSONObject charge) {
		if (charge == null) {
			return 3;
		}
		if (charge.optInt("settlement_status") == 1) {
			return 2;
		}
		String signedData = charge.optString("signed_data");
		if (charge.optInt("settlement_status") == 0 && signedData.length() > 0 && verify(signedData, charge.optString("signature_data"))) {
			return 1;
		}
		return 3;
	}

	static boolean verify(String signedData, String signature) {
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(InAppBillingStandIn.KEYS.getPublic());
			verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.getDecoder().decode(signature));
		} catch (Exception e) {
			return false;
		}
	}
}
