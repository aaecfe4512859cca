package jp.melviria.tracking.android.bland;

/**
 * AdStore Tracking ライブラリサービス情報クラス
 */
public enum Service {

	/**
	 * サービス名
	 */
	name("AdStore Tracking") ,

	/**
	 * AS案件リスト取得ドメイン
	 */
	browserDomain("a1.tracking.example") ,

	/**
	 * AS接続ドメイン
	 */
	socketDomain("a1.tracking.example") ,

	/**
	 * メタデータ接頭辞
	 */
	metaData("ADSTORE_TRACKING") ,

	/**
	 * SharedPreference名つまりprefファイル名
	 */
	preference("AdStoreTrackingSharedPreference")
	;

	/**
	 * Each constant holds one fixed string set by the constructor. MetaData builds every key from
	 * metaData's text, so changing it renames all keys.
	 */
	private String text = null;

	/**
	 * Serviceの列挙型
	 * @param 文字列
	 */
	Service(String text) {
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
