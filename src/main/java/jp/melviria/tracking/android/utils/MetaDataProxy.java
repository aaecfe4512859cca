package jp.melviria.tracking.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.code.MetaData;

/**
 * AdStore Tracking メタデータ・保存値の読み書きクラス
 * 実行時に保存された値 (Unity から渡された値) を、AndroidManifest の &lt;application&gt; メタデータより優先する
 */
public final class MetaDataProxy {

	private MetaDataProxy() {
	}

	/**
	 * SDK の SharedPreferences を取得
	 * @param context コンテキスト
	 * @return SharedPreferences
	 */
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(Service.preference.getText(), Context.MODE_PRIVATE);
	}

	/**
	 * 文字列取得 (数値・真偽値のメタデータも文字列にする)
	 * @return 値、なければ null
	 */
	public static String getString(Context context, MetaData key) {
		Object value = get(context, key);
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * 真偽値取得
	 * @return 値、なければ defaultValue
	 */
	public static boolean getBoolean(Context context, MetaData key, boolean defaultValue) {
		Object value = get(context, key);
		return value == null ? defaultValue : Boolean.parseBoolean(String.valueOf(value));
	}

	public static void putString(Context context, MetaData key, String value) {
		getPreferences(context).edit().putString(key.getText(), value).commit();
	}

	public static void putBoolean(Context context, MetaData key, boolean value) {
		getPreferences(context).edit().putBoolean(key.getText(), value).commit();
	}

	/**
	 * 保存値、なければメタデータの値 (Android は true/false を Boolean、数値を Integer で持つ)
	 */
	private static Object get(Context context, MetaData key) {
		SharedPreferences preferences = getPreferences(context);
		if (preferences.contains(key.getText())) {
			return preferences.getAll().get(key.getText());
		}
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return metaData == null ? null : metaData.get(key.getText());
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
