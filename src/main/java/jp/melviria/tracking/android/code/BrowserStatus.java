package jp.melviria.tracking.android.code;

/**
 * AdStore Tracking ブラウザ起動ステータス
 */
public enum BrowserStatus {
	active, inactive
}
