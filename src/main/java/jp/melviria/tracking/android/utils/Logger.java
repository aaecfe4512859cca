package jp.melviria.tracking.android.utils;

import android.content.Context;
import android.util.Log;

import jp.melviria.tracking.android.code.MetaData;

/**
 * AdStore Tracking ログ出力クラス (メタデータ「_LOG」が true のときだけ出力する)
 */
public final class Logger {

	/** ログ出力可否 */
	private static boolean enabled = false;

	private Logger() {
	}

	/**
	 * メタデータからログ出力可否を読み込む
	 * @param context コンテキスト
	 */
	public static void setup(Context context) {
		enabled = MetaDataProxy.getBoolean(context, MetaData.Log, false);
	}

	public static void error(String tag, String message, Throwable e) {
		if (enabled) {
			Log.e(tag, String.valueOf(message), e);
		}
	}

	public static void warn(String tag, String message) {
		if (enabled) {
			Log.w(tag, String.valueOf(message));
		}
	}

	public static void info(String tag, String message) {
		if (enabled) {
			Log.i(tag, String.valueOf(message));
		}
	}

	public static void debug(String tag, String message) {
		if (enabled) {
			Log.d(tag, String.valueOf(message));
		}
	}

	public static void verbose(String tag, String message) {
		if (enabled) {
			Log.v(tag, String.valueOf(message));
		}
	}
}
