package jp.melviria.tracking.android.code;

/**
 * AdStore Tracking 機能 (URLのパス)
 */
public enum Function {
	virgin, referrer, status, track, event, course, order, nci
}
