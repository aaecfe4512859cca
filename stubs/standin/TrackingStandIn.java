/*
 * スタブ: 広告計測サーバ (a1.tracking.example、bland/Service のドメイン) の代わり。
 * このマシンの 127.0.0.1:443 で https を受ける (ホスト名は JVM の hosts ファイル、証明書はビルドが keytool で作る)。
 * /app/status は settings の値から XML を返し、それ以外の /app/... は xa を SDK と共有する鍵で復号して記録する。
 */
package standin;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

class TrackingStandIn {
	/** SDK と共有する鍵と初期化ベクトル */
	static final byte[] KEY = "MelviriaAdStore4".getBytes(StandardCharsets.UTF_8);
	static final byte[] IV = "TrackingSdk4.21x".getBytes(StandardCharsets.UTF_8);
	static HttpsServer https;

	/** 計測サーバは http とは別に https の 443 番で立てる (鍵は javax.net.ssl.keyStore) */
	static void register(HttpServer http) throws IOException {
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		try {
			https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		https.createContext("/app/", ex -> {
			Map<String, String> params = new LinkedHashMap<String, String>();
			StandInServer.parse(ex.getRequestURI().getRawQuery(), params);
			if (params.containsKey("xa")) {
				StandInServer.parse(decrypt(params.get("xa")), params);
			}
			StandInServer.received.add(new StandInServer.Received(ex.getRequestURI().getPath(), params));
			if (ex.getRequestURI().getPath().equals("/app/status")) {
				StandInServer.reply(ex, 200, null, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><app>"
						+ "<browserStatus>" + setting("tracking_browser_status", "inactive") + "</browserStatus>"
						+ "<notOpenBrowserVersion>" + setting("tracking_not_open_browser_version", "") + "</notOpenBrowserVersion>"
						+ "<packetStatus>" + setting("tracking_packet_status", "active") + "</packetStatus></app>");
			} else if (params.containsKey("r")) {
				// ブラウザで開かれた計測URL: 記録してリダイレクト先へ
				StandInServer.reply(ex, 302, params.get("r"), "");
			} else {
				StandInServer.reply(ex, 200, null, "OK");
			}
		});
		https.start();
	}

	static String setting(String key, String fallback) {
		String value = StandInServer.settings.get(key);
		return value == null ? fallback : value;
	}

	/** Base64 の AES (CBC, PKCS5) を復号する */
	static String decrypt(String xa) throws IOException {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
			return new String(cipher.doFinal(Base64.getDecoder().decode(xa)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}
