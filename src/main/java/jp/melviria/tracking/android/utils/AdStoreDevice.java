package jp.melviria.tracking.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import jp.melviria.tracking.android.code.MetaData;

/**
 * AdStore Tracking 端末ID取得クラス
 */
public final class AdStoreDevice {

	/**
	 * 端末IDの種類 (メタデータ「_DEVICE_ID」の値)
	 */
	public enum DeviceId {

		/** IMEI(TelephonyID) */
		imei("imei") ,

		/** アプリで生成して保存するUUID */
		uuid("uuid") ,

		/** AndroidID */
		androidId("androidId") ,

		/** MACアドレス */
		macAddress("macAddress") ,

		/** ODIN1 (AndroidIDのSHA-1) */
		odin("odin") ,

		/** アドバタイジング識別ID */
		advertisingId("advertisingId") ,

		/** 全ID */
		all("all")
		;

		private String text = null;

		DeviceId(String text) {
			this.text = text;
		}

		/**
		 * 文字列取得
		 * @return 文字列
		 */
		public final String getText() {
			return this.text;
		}
	}

	/** UUID保存キー */
	private static final String UUID_KEY = "uuid";

	private AdStoreDevice() {
	}

	/**
	 * メタデータで指定された種類の端末IDを取得 (指定がない・全IDの場合はアドバタイジング識別ID)
	 * @param context コンテキスト
	 * @return 端末ID (取得できなければ null)
	 */
	public static String getId(Context context) {
		DeviceId type = getDeviceIdType(context);
		return getId(context, type == null || DeviceId.all.equals(type) ? DeviceId.advertisingId : type);
	}

	/**
	 * 指定の種類の端末IDを取得 (ハッシュ化設定ならSHA-1)
	 * @param context コンテキスト
	 * @param type 種類
	 * @return 端末ID (取得できなければ null)
	 */
	public static String getId(Context context, DeviceId type) {
		String id = null;
		try {
			switch (type) {
			case imei:
				id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				break;
			case uuid:
				SharedPreferences preferences = MetaDataProxy.getPreferences(context);
				id = preferences.getString(UUID_KEY, null);
				if (id == null) {
					id = UUID.randomUUID().toString();
					preferences.edit().putString(UUID_KEY, id).commit();
				}
				break;
			case androidId:
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				break;
			case macAddress:
				id = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
				break;
			case odin:
				String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				id = androidId == null ? null : sha1(androidId);
				break;
			default:
				// Google Play 開発者サービスがアプリに含まれる場合のみ取得できる
				Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
				Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
				id = (String) info.getClass().getMethod("getId").invoke(info);
				break;
			}
		} catch (Exception e) {
			Logger.warn("AdStoreDevice", type.getText() + " を取得できません");
		}
		return id != null && isHash(context) ? sha1(id) : id;
	}

	/**
	 * メタデータ「_DEVICE_ID」の端末IDの種類
	 * @return 種類、指定がないか不正な値なら null
	 */
	public static DeviceId getDeviceIdType(Context context) {
		String text = MetaDataProxy.getString(context, MetaData.deviceId);
		for (DeviceId type : DeviceId.values()) {
			if (type.getText().equals(text)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * メタデータ「_DEVICE_ID_HASH」のハッシュ化設定
	 */
	public static boolean isHash(Context context) {
		return MetaDataProxy.getBoolean(context, MetaData.hash, false);
	}

	/** SHA-1 の16進文字列 */
	private static String sha1(String text) {
		try {
			StringBuilder builder = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				builder.append(String.format("%02x", b));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
