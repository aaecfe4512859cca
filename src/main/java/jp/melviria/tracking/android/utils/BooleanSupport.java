package jp.melviria.tracking.android.utils;

/**
 * AdStore Tracking 真偽値変換クラス
 */
public final class BooleanSupport {

	private BooleanSupport() {
	}

	/**
	 * 真偽値を「on」「off」にする
	 */
	public static String toStringOnOff(boolean value) {
		return value ? "on" : "off";
	}
}
