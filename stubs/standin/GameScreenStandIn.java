/*
 * スタブ: ゲーム画面 (WebviewActivity) のタスクが呼ぶゲームサーバの代わり。
 * 初期化・基本情報(サーバチェック)・ステータス更新・アプリステータス(ポップアップ)・会員情報・端末キー更新・画像を、
 * 保持しているプレイヤーと設定値から返し、受け取った端末キーをプレイヤーに保持する。
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

class GameScreenStandIn {
	static void register(HttpServer http) {
		// 初期化: クッキーのプレイヤーがいれば result 1
		http.createContext("/app/init", ex -> {
			StandInServer.params(ex);
			StandInServer.reply(ex, 200, null, "{\"result\":" + (player(ex) == null ? 0 : 1) + "}");
		});
		// 基本情報(サーバチェック): 端末キーのプレイヤーの SNS ID とクッキーが合えば result 1
		http.createContext("/app/server_check", ex -> {
			Map<String, String> params = StandInServer.params(ex);
			Map<String, String> player = StandInServer.players.get(params.get("phone_identifier_key"));
			boolean known = player != null && player.get("sns_id").equals(params.get("user_id"))
					&& ("sid=s" + player.get("sns_id")).equals(params.get("token"));
			StandInServer.reply(ex, 200, null, "{\"result\":\"" + (known ? 1 : 0) + "\"}");
		});
		// ステータス更新: クッキーのプレイヤーの会員状態
		http.createContext("/app/status_update", ex -> {
			StandInServer.params(ex);
			Map<String, String> player = player(ex);
			StandInServer.reply(ex, 200, null, "{\"status\":\"" + (player == null ? 1 : 0) + "\",\"member_status\":\""
					+ StartupStandIn.field(player, "status", "0") + "\"}");
		});
		// アプリステータス: settings の popup_codes (カンマ区切り) を Location で返す
		http.createContext("/app/appl_status", ex -> {
			StandInServer.params(ex);
			String codes = StartupStandIn.setting("popup_codes", "");
			String list = codes.length() == 0 ? "" : "\"" + codes.replace(",", "\",\"") + "\"";
			StandInServer.reply(ex, 302, StartupStandIn.host(ex) + "/app/appl_status_result?{\"status\":\"0\",\"codes\":[" + list + "]}", "");
		});
		// 会員情報: クッキーのプレイヤーの SNS ID とログフラグ
		http.createContext("/app/member_info", ex -> {
			StandInServer.params(ex);
			Map<String, String> player = player(ex);
			StandInServer.reply(ex, 200, null, "{\"sns_id\":\"" + StartupStandIn.field(player, "sns_id", "")
					+ "\",\"log_flag\":\"" + StartupStandIn.field(player, "log_flag", "0") + "\"}");
		});
		// 端末キー更新: クッキーのプレイヤーに端末キーを保持し、status を Location で返す
		http.createContext("/app/terminal_update", ex -> {
			Map<String, String> params = StandInServer.params(ex);
			Map<String, String> player = player(ex);
			if (player != null) {
				player.put("terminal_key", params.get("terminal_key"));
			}
			StandInServer.reply(ex, 302, StartupStandIn.host(ex) + "/app/terminal_update_result?status=" + (player == null ? 1 : 0), "");
		});
		// ゲームの画像 (画像保存コマンドの保存元): 小さな PNG を作って返す
		http.createContext("/game/images/", ex -> {
			StandInServer.params(ex);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
		});
	}

	/** Cookie ヘッダの sid (登録時に渡したもの) のプレイヤー。いなければ null */
	static Map<String, String> player(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie == null) {
			return null;
		}
		synchronized (StandInServer.players) {
			for (Map<String, String> player : StandInServer.players.values()) {
				for (String c : cookie.split(";")) {
					if (c.trim().equals("sid=s" + player.get("sns_id"))) {
						return player;
					}
				}
			}
		}
		return null;
	}
}
