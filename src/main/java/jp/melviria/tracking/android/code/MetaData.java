/*
 * Lists the metadata keys the library reads, each built by joining the Service metadata prefix to
 * a fixed suffix, so RedirectUrl gives "ADSTORE_TRACKING" + "_REDIRECT_URL" =
 * "ADSTORE_TRACKING_REDIRECT_URL".
 */
package jp.melviria.tracking.android.code;

import jp.melviria.tracking.android.bland.Service;

/**
 * AdStore Tracking メタデータクラス
 */
public enum MetaData {

	/**
	 * リダイレクトURL
	 */
	RedirectUrl("_REDIRECT_URL") ,

	/**
	 * アクセスコード
	 */
	AccessCode("_ACCESS_CODE") ,

	/**
	 * サービスログ出力可否
	 */
	Log("_LOG") ,

	/**
	 * デバイスID取得時使用参照元
	 */
	referrer("_REFERRER") ,

	/**
	 * Activity中に「BrowserOnCreate{}」を記述できる「Activity」
	 */
	blowser("_BROWSER") ,

	/**
	 * ハッシュ値暗号化の可否
	 */
	deviceId("_DEVICE_ID") ,

	/**
	 * ハッシュ値の暗号化手段
	 */
	hash("_DEVICE_ID_HASH") ,

	/**
	 * アラート表示タイトル
	 */
	alertTitle("_ALERT_TITLE") ,

	/**
	 * アラート表示内容
	 */
	alertDescription("_ALERT_DESCRIPTION") ,

	/**
	 * アラート表示拒否項目
	 */
	alertDenySelection("_ALERT_DENY_MSG") ,

	/**
	 * アラート「閉じる」ボタン表示
	 */
	alertButtonClose("_ALERT_BUTTON_CLOSE") ,

	/**
	 * アラート「はい」ボタン表示
	 */
	alertButtonYes("_ALERT_BUTTON_YES") ,

	/**
	 * アラート「いいえ」ボタン表示
	 */
	alertButtonNo("_ALERT_BUTTON_NO") ,

	/**
	 * エコノミーモード(ASチェック、広告換金、ASO)
	 */
	EconomyMode("_ECONOMY_MODE") ,

	/**
	 * ASOオブジェクト作成
	 */
	AsoManager("_ASO_MANAGER") ,

	/**
	 * 指定Activity中に「BrowserOnCreate」を記述できる「Activity」
	 */
	Activity("_ACTIVITY")
	;

	/**
	 * Holds the full prefixed key, set once per constant in the constructor.
	 */
	private String	text = null;

	/**
	 * MetaDataの列挙型
	 * @param 文字列
	 */
	MetaData(String text) {
		// The join runs once per constant as the enum class initializes, so changing the prefix in
		// Service changes every key here.
		this.text = Service.metaData.getText() + text;
	}

	/**
	 * 文字列取得
	 * @return 文字列
	 */
	public final String getText() {
		return this.text;
	}
}
