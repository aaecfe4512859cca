package jp.melviria.tracking.android.code;

/**
 * AdStore Tracking パケット送信ステータス
 */
public enum PacketStatus {
	active, stop
}
