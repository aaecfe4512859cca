package jp.melviria.tracking.android.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AdStore Tracking 暗号化クラス (計測サーバと共有する鍵で AES 暗号化)
 */
public final class Crypto {

	/** 共有鍵 */
	private static final byte[] KEY = "MelviriaAdStore4".getBytes(StandardCharsets.UTF_8);

	/** 初期化ベクトル */
	private static final byte[] IV = "TrackingSdk4.21x".getBytes(StandardCharsets.UTF_8);

	private Crypto() {
	}

	/**
	 * AES (CBC, PKCS5) で暗号化し、Base64 にする
	 * @param text 平文
	 * @return Base64 文字列
	 */
	public static String encryptAesWithBase64(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
			return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("暗号化に失敗しました", e);
		}
	}
}
