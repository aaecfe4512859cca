package jp.melviria.tracking.android.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * AdStore Tracking URLエンコードクラス (UTF-8)
 */
public final class Encoder {

	private Encoder() {
	}

	/**
	 * URLエンコード
	 * @param text 文字列 (NULL可)
	 * @return エンコード済み文字列、text が null なら null
	 */
	public static String encode(String text) {
		return text == null ? null : URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	/**
	 * URLデコード
	 * @param text エンコード済み文字列
	 * @return デコード済み文字列
	 */
	public static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}
}
