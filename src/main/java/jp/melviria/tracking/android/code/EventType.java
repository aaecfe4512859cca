package jp.melviria.tracking.android.code;

/**
 * AdStore Tracking イベントタイプ
 */
public enum EventType {
	start, custom, courseAdd, courseChange, courseRemove, itemOrder
}
