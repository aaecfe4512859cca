package jp.melviria.tracking.android.entity;

/**
 * 端末ID構造体
 */
public class DeviceID {

	/**
	 * アドバタイジング識別ID
	 */
	private String advertisingId = null;

	/**
	 * AndroidID
	 */
	private String androidId = null;

	/**
	 * IMEI(TelephonyID)
	 */
	private String imei = null;

	/**
	 * UUID
	 */
	private String uuid = null;

	/**
	 * ODIN1(OpenDeviceIDNetwork）
	 */
	private String odin = null;

	/**
	 * MACアドレス
	 */
	private String macAddress = null;

	/**
	 * アドバタイジング識別ID取得
	 * @return アドバタイジング識別ID
	 */
	public final String getAdvertisingId() {
		// Every identifier stays null until its setter runs, so callers must handle null for any
		// value that was never set.
		return this.advertisingId;
	}

	/**
	 * AndroidID取得
	 * @return AndroidID
	 */
	public final String getAndroidId() {
		return this.androidId;
	}

	/**
	 * IMEI(TelephonyID)取得
	 * @return IMEI
	 */
	public final String getImei() {
		return this.imei;
	}

	/**
	 * MACアドレス取得
	 * @return MACアドレス
	 */
	public final String getMacAddress() {
		return this.macAddress;
	}

	/**
	 * ODIN取得
	 * @return ODIN
	 */
	public final String getOdin() {
		return this.odin;
	}

	/**
	 * UUID取得
	 * @return UUID
	 */
	public final String getUuid() {
		return this.uuid;
	}

	/**
	 * アドバタイジング識別ID設定
	 * @param アドバタイジング識別ID
	 */
	public final void setAdvertisingId(String advertisingId) {
		// Setters do no checking or formatting. They store the value as given, null included.
		this.advertisingId = advertisingId;
	}

	/**
	 * AndroidID設定
	 * @param AndroidID
	 */
	public final void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	/**
	 * IMEI(TelephonyID)設定
	 * @param IMEI
	 */
	public final void setImei(String imei) {
		this.imei = imei;
	}

	/**
	 * MACアドレス設定
	 * @param MACアドレス
	 */
	public final void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * ODIN設定
	 * @param ODIN
	 */
	public final void setOdin(String odin) {
		this.odin = odin;
	}

	/**
	 * UUID設定
	 * @param UUID
	 */
	public final void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
