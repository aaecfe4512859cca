package jp.melviria.tracking.android.code;

/**
 * AdStore Tracking コンバージョンキーの種類
 */
public enum CvKeyType {
	clickKey
}
