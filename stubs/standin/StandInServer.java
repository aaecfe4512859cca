/*
 * スタブ: ゲームサーバ・設定ファイルホスト・バナーサーバ・広告計測サーバの代わりになる小さなサーバ。
 * JDK の com.sun.net.httpserver でこのマシン上に立ち上げ、受け取った値を保持してそこから応答する。
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
	/** 受け取ったリクエスト: パスとパラメータ */
	public static class Received {
		public final String path;
		public final Map<String, String> params;
		Received(String path, Map<String, String> params) {
			this.path = path;
			this.params = params;
		}
	}

	static HttpServer http;
	/** 受け取ったリクエストの記録 */
	public static final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
	/** プレイヤー: phone_identifier_key ごとの保持値 (ステータス・オーナーID・コールバックURL 等) */
	public static final Map<String, Map<String, String>> players = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
	/** サーバ側の設定値 (バージョン・メンテナンス等) */
	public static final Map<String, String> settings = Collections.synchronizedMap(new HashMap<String, String>());

	/** 指定ポートで起動する。既に起動していれば何もしない */
	public static synchronized void start(int port) throws IOException {
		if (http != null) {
			return;
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// 各スタンドインのハンドラ登録
		StartupStandIn.register(server);
		TrackingStandIn.register(server);
		GameScreenStandIn.register(server);
		ChargeStandIn.register(server);
		server.start();
		http = server;
	}

	/** 止める (サーバの停止)。start で再び起動する */
	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			TrackingStandIn.https.stop(0);
			http = null;
		}
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	/** 最後に受け取った、パスで終わるリクエスト (なければ null) */
	public static Received last(String path) {
		synchronized (received) {
			for (int i = received.size() - 1; i >= 0; i--) {
				if (received.get(i).path.endsWith(path)) {
					return received.get(i);
				}
			}
		}
		return null;
	}

	/** クエリとフォーム本文のパラメータを読み、記録する */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), map);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		parse(body.toString("UTF-8"), map);
		received.add(new Received(ex.getRequestURI().getPath(), map));
		return map;
	}

	static void parse(String query, Map<String, String> map) {
		if (query == null || query.length() == 0) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** 応答を返す。location があれば Location ヘッダに載せる */
	static void reply(HttpExchange ex, int code, String location, String body) throws IOException {
		if (location != null) {
			ex.getResponseHeaders().add("Location", location);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
