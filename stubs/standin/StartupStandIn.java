/*
 * スタブ: 起動時・タイトル画面で使うゲームサーバ・設定ファイルホスト・バナーサーバの代わり。
 * 設定ファイルのバージョンとファイル (範囲指定つき)、ステータス確認、システム状態(メンテナンス)、アプリバージョン、
 * 会員状態、ポップアップコード、登録、確認、データ復旧、バナーページを、保持している値から返す。
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StartupStandIn {
	/** 設定ファイルのバージョン名 (Location のクエリに載せる順) */
	public static final String[] VERSION_KEYS = {"download_file_version", "setting_file_version", "battle_bgm_conf_file_version",
			"fes_bgm_conf_file_version", "fes_battle_bgm_conf_file_version", "stop_bgm_conf_file_version",
			"local_push_message_conf_file_version"};
	static int lastOwnerId = 100000;

	static void register(HttpServer http) {
		// 設定ファイルのバージョン: Location のクエリで返す
		http.createContext("/app/settings_version", ex -> {
			StandInServer.params(ex);
			StringBuilder query = new StringBuilder();
			for (String key : VERSION_KEYS) {
				query.append(query.length() == 0 ? "?" : "&").append(key).append('=').append(setting(key, ""));
			}
			StandInServer.reply(ex, 302, host(ex) + "/app/settings_version" + query, "");
		});
		// 設定ファイル本体 (HEAD はサイズだけ)。ファイル名で settings に保持している内容を返す
		http.createContext("/files/appli_downloads/androidapp/settings/", ex -> {
			String path = ex.getRequestURI().getPath();
			String body = StandInServer.settings.get(path.substring(path.lastIndexOf('/') + 1));
			String range = ex.getRequestHeaders().getFirst("Range");
			StandInServer.params(ex);
			if (body == null) {
				StandInServer.reply(ex, 404, null, "");
			} else if (ex.getRequestMethod().equals("HEAD")) {
				ex.getResponseHeaders().set("Content-Length", String.valueOf(body.getBytes(StandardCharsets.UTF_8).length));
				ex.sendResponseHeaders(200, -1);
				ex.close();
			} else if (range != null && range.startsWith("bytes=")) {
				// 範囲指定 (bytes=開始-終了) はその部分を 206 で返す。開始がファイルの外なら 416
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				String[] span = range.substring(6).split("-", -1);
				int from = Integer.parseInt(span[0]);
				int to = span[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(span[1]), bytes.length - 1);
				if (from > to) {
					StandInServer.reply(ex, 416, null, "");
				} else {
					ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
					ex.sendResponseHeaders(206, to - from + 1);
					ex.getResponseBody().write(bytes, from, to - from + 1);
					ex.close();
				}
			} else {
				StandInServer.reply(ex, 200, null, body);
			}
		});
		// ステータス確認: UA のオーナーIDを持つプレイヤーがいなければ member_status 0
		http.createContext("/app/status_check", ex -> {
			StandInServer.params(ex);
			String ua = ex.getRequestHeaders().getFirst("User-Agent");
			int start = ua == null ? -1 : ua.indexOf("OpensocialOwnerId/");
			String ownerId = start < 0 ? "" : ua.substring(start + 18, ua.indexOf(';', start));
			String member = "0";
			synchronized (StandInServer.players) {
				for (Map<String, String> player : StandInServer.players.values()) {
					if (ownerId.length() > 0 && ownerId.equals(player.get("sns_id"))) {
						member = "1";
					}
				}
			}
			StandInServer.reply(ex, 200, null, "{\"status\":\"0\",\"member_status\":\"" + member + "\"}");
		});
		// システム状態: settings の maintenance があればメンテナンス中(status 1)とその文言
		http.createContext("/app/system_status", ex -> {
			StandInServer.params(ex);
			String maintenance = setting("maintenance", "");
			StandInServer.reply(ex, 200, null, maintenance.length() == 0 ? "{\"status\":\"0\"}"
					: "{\"status\":\"1\",\"message\":\"" + maintenance + "\"}");
		});
		// アプリバージョン: 必要なバージョンとアップデートの種類
		http.createContext("/app/version_check", ex -> {
			StandInServer.params(ex);
			String query = "?version=" + setting("app_version", "0");
			if (StandInServer.settings.containsKey("update_type")) {
				query += "&update_type=" + setting("update_type", "");
			}
			StandInServer.reply(ex, 302, host(ex) + "/app/version" + query, "");
		});
		// 会員状態: 端末キーのプレイヤーの状態
		http.createContext("/app/member_status", ex -> {
			Map<String, String> player = StandInServer.players.get(StandInServer.params(ex).get("phone_identifier_key"));
			StandInServer.reply(ex, 302, host(ex) + "/app/member_status_result?{\"status\":\"" + field(player, "status", "0")
					+ "\",\"confirm_status\":\"" + (player == null ? "1" : "0") + "\",\"sns_id\":\"" + field(player, "sns_id", "") + "\"}", "");
		});
		// ポップアップコード: settings の popup_codes (カンマ区切り)
		http.createContext("/app/popup_codes", ex -> {
			StandInServer.params(ex);
			String codes = setting("popup_codes", "");
			String list = codes.length() == 0 ? "" : "\"" + codes.replace(",", "\",\"") + "\"";
			StandInServer.reply(ex, 302, host(ex) + "/app/popup_codes_result?{\"status\":\"0\",\"codes\":[" + list + "]}", "");
		});
		// 登録: 端末キーで新しいプレイヤーを作り、オーナーIDとコールバックURLを返す
		http.createContext("/voco/regist", ex -> {
			Map<String, String> params = StandInServer.params(ex);
			Map<String, String> player = new HashMap<String, String>();
			synchronized (StartupStandIn.class) {
				player.put("sns_id", String.valueOf(++lastOwnerId));
			}
			player.put("status", "0");
			player.put("ad_id", params.get("ad_id"));
			player.put("call_back", host(ex) + "/game/top");
			StandInServer.players.put(params.get("phone_identifier_key"), player);
			ex.getResponseHeaders().add("Set-Cookie", "sid=s" + player.get("sns_id") + "; Path=/");
			StandInServer.reply(ex, 302, host(ex) + "/voco/regist_result?status=0&call_back="
					+ URLEncoder.encode(player.get("call_back"), StandardCharsets.UTF_8) + "&sns_id=" + player.get("sns_id"), "");
		});
		// 確認: 端末キーのプレイヤーの状態 (クエリ形式)
		http.createContext("/voco/status", ex -> {
			Map<String, String> player = StandInServer.players.get(StandInServer.params(ex).get("phone_identifier_key"));
			StandInServer.reply(ex, 302, host(ex) + "/voco/confirm?status=" + field(player, "status", "0")
					+ "&confirm_status=" + (player == null ? "1" : "0") + "&sns_id=" + field(player, "sns_id", ""), "");
		});
		// データ復旧: プレイヤーがいれば状態・コールバックURL・オーナーIDを返す。いなければ復旧データなし
		http.createContext("/voco/recover", ex -> {
			Map<String, String> player = StandInServer.players.get(StandInServer.params(ex).get("phone_identifier_key"));
			String result = "{\"status\":\"0\",\"recovery_status\":\"0\"}";
			if (player != null) {
				ex.getResponseHeaders().add("Set-Cookie", "sid=s" + player.get("sns_id") + "; Path=/");
				result = "{\"status\":\"" + player.get("status") + "\",\"recovery_status\":\"1\",\"call_back\":\""
						+ URLEncoder.encode(player.get("call_back"), StandardCharsets.UTF_8) + "\",\"sns_id\":\"" + player.get("sns_id") + "\"}";
			}
			StandInServer.reply(ex, 302, host(ex) + "/voco/recover_result?" + result, "");
		});
		// バナーページ: 保持しているポップアップコードのバナーと、そのリンク (外部・全画面・半画面)
		http.createContext("/banner/show", ex -> {
			String id = StandInServer.params(ex).get("pm_id");
			if (id == null || !("," + setting("popup_codes", "") + ",").contains("," + id + ",")) {
				StandInServer.reply(ex, 404, null, "");
				return;
			}
			String page = host(ex) + "/banner/page?pm_id=" + id;
			StandInServer.reply(ex, 200, null, "<html><body>banner " + id
					+ "<a href=\"joshigebanner:@link_url=" + page + "&amp;kind=link\">link</a>"
					+ "<a href=\"joshigebanner:@full_url=" + page + "&amp;kind=full\">full</a>"
					+ "<a href=\"joshigebanner:@half_url=" + page + "&amp;kind=half\">half</a></body></html>");
		});
		http.createContext("/banner/page", ex -> {
			StandInServer.reply(ex, 200, null, "<html><body>" + StandInServer.params(ex) + "</body></html>");
		});
	}

	static String host(HttpExchange ex) {
		return "http://" + ex.getRequestHeaders().getFirst("Host");
	}

	static String setting(String key, String fallback) {
		String value = StandInServer.settings.get(key);
		return value == null ? fallback : value;
	}

	static String field(Map<String, String> player, String key, String fallback) {
		return player == null || player.get(key) == null ? fallback : player.get(key);
	}
}
