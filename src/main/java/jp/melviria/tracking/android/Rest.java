/*
 * Builds tracking requests, sends them over HTTP and returns the response body as text. Each
 * public event method picks a function and an event type. createSocketReference or
 * createBrowserReference then puts the function name after the matching base URL. creatReference
 * gathers access code, device, locale, version and device-ID fields plus caller extras into a
 * separate query, encrypts that query and attaches it as one parameter. send checks the stored
 * packet status and the device clock before sendRequest makes the call. The shared preferences
 * from MetaDataProxy hold the packet status, the one-time track flag and the stored referrer.
 */
package jp.melviria.tracking.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.Time;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import jp.melviria.tracking.android.code.EventType;
import jp.melviria.tracking.android.code.Function;
import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.code.PacketStatus;
import jp.melviria.tracking.android.entity.AdStoreOrderDetail;
import jp.melviria.tracking.android.utils.AdStoreDevice;
import jp.melviria.tracking.android.utils.AdStoreDevice.DeviceId;
import jp.melviria.tracking.android.utils.BooleanSupport;
import jp.melviria.tracking.android.utils.Crypto;
import jp.melviria.tracking.android.utils.Encoder;
import jp.melviria.tracking.android.utils.Logger;
import jp.melviria.tracking.android.utils.MetaDataProxy;

/**
 * トラッキング用クラス
 * 
 */
public class Rest {

    /** アプリバージョンパラメーター。 */
    public static final String APP_VERSION = "appVersion";

    /** コネクションタイムアウト。 */
    private static final int CONNECTION_TIMEOUT = 1500;

    /** データ取得タイムアウト。 */
    private static final int DATA_GETTING_TIMEOUT = 3000;

    /** パケットステータスパラメーター。 */
    public static final String PACKET_STATUS = "packetStatus";

    /** 暗号化済みリクエストパラメーター。 */
    public static final String PARAM_AES = "xa";

    /** アクセスコードパラメーター。 */
    private static final String PARAM_ACCESS_CODE = "accessCode";

    /** アプリバージョンパラメーター。 */
    private static final String PARAM_APP_VERSION = "appVersion";

    /** 国コードパラメーター。 */
    private static final String PARAM_COUNTRY_CODE = "countryCode";

    /** AdvertisingIdパラメーター。 */
    private static final String PARAM_DEVICE_ID_ADVERTISING_ID = "advertisingId";

    /** Android IDパラメーター。 */
    private static final String PARAM_DEVICE_ID_ANDROID_ID = "androidId";

    /** IMEIパラメーター。 */
    private static final String PARAM_DEVICE_ID_IMEI = "imei";

    /** Mac Addressパラメーター。 */
    private static final String PARAM_DEVICE_ID_MAC_ADDRESS = "macAddress";

    /** ODINパラメーター。 */
    private static final String PARAM_DEVICE_ID_ODIN = "odin";

    /** UUIDパラメーター。 */
    private static final String PARAM_DEVICE_ID_UUID = "uuid";

    /** デバイス名パラメーター。 */
    private static final String PARAM_DEVICE_NAME = "deviceName";

    /** デバイスタイプパラメーター。 */
    private static final String PARAM_DEVICE_TYPE = "deviceType";

    /** イベントコードパラメーター。 */
    private static final String PARAM_EVENT_CODE = "eventCode";

    /** イベントタイプパラメーター。 */
    private static final String PARAM_EVENT_TYPE = "eventType";

    /** 言語コードパラメーター。 */
    private static final String PARAM_LANGUAGE_CODE = "languageCode";

    /** メンバーIDパラメーター。 */
    private static final String PARAM_MEMBER_ID = "memberId";

    /** 最小注文詳細パラメーター。 */
    private static final String PARAM_MIN_ORDER_DETAIL = "od";

    /** OSバージョンパラメーター。 */
    private static final String PARAM_OS_VERSION = "osVersion";

    /** パブリッシャーキーパラメーター。 */
    private static final String PARAM_PUBLISHER_KEY = "publisherKey";

    /** ランダムパラメーター。 */
    public static final String PARAM_RANDOM = "rmd";

    /** SDKバージョンパラメーター。 */
    private static final String PARAM_SDK_VERSIOM = "sdkVersion";

    /** SDKバージョン。 */
    private static final String PARAM_SDK_VERSIOM_VALUE = "4.21.3";

    /** 合計パラメーター。 */
    private static final String PARAM_TOTAL = "total";

    /** UDIDハッシュ化パラメーター。 */
    private static final String PARAM_UDID_HASH = "udidHash";

    /** UDIDタイプパラメーター。 */
    private static final String PARAM_UDID_TYPE = "udidType";

    /** UDIDパラメーター。 */
    private static final String PARAM_UNIQUE_DEVICE_ID = "udid";

    /** 送信を行う年のしきい値（この年より後のみ送信）。 */
    private static final int THRAESHOLD_SENDING_DATA = 2010;

    /** トラックフラグ。 */
    protected static final String TRACK_FLG = "SendTrack";

    /**
     * コンストラクタ。
     * 
     * @param context Context、コンテキスト。
     */
    public Rest(Context context) {
        // The context is kept for the life of the object. Every request reads metadata,
        // preferences, package info and device IDs through it.
        this.context = context;
    }

    /**
     * ベースリファレンス。
     * 
     * @param ref Reference、送信先リファレンス。
     * @param function Function、機能。
     * @param eventType EventType、イベントタイプ。
     * @param eventCode String、イベントコード。
     * @param memberId String、メンバーID。
     * @param paramMap Map<String, String>、追加パラメーター。
	 */
    private Reference creatReference(Reference ref, Function function,  EventType eventType, String eventCode, String memberId, Map<String, String> paramMap) {
        // Every field goes into a fresh inner Reference, not into ref, so only the encrypted form
        // of this query is added to ref. The function argument is not read here, because the
        // caller has already put it into ref's URL.
        try {
            // パラメーター生成
            Reference reference = new Reference();
            // アクセスコード
            reference.addQueryParameter(PARAM_ACCESS_CODE,
            		Encoder.encode(MetaDataProxy.getString(context, MetaData.AccessCode)));
            // イベントタイプ
            reference.addQueryParameter(PARAM_EVENT_TYPE, Encoder.encode(eventType.name()));
            // イベントコード
            reference.addQueryParameter(PARAM_EVENT_CODE, Encoder.encode(eventCode));
            // UDID
            reference.addQueryParameter(PARAM_UNIQUE_DEVICE_ID, Encoder.encode(Reference.getDeviceId(context)));
            // デバイス名
            reference.addQueryParameter(PARAM_DEVICE_NAME, Encoder.encode(android.os.Build.MODEL));
            // デバイスタイプ
            reference.addQueryParameter(PARAM_DEVICE_TYPE, Encoder.encode("android"));
            // OSバージョン
            reference.addQueryParameter(PARAM_OS_VERSION, Encoder.encode(android.os.Build.VERSION.RELEASE));
            // 国コード
            reference.addQueryParameter(PARAM_COUNTRY_CODE, Encoder.encode(Locale.getDefault().getCountry()));
            // 言語コード
            reference.addQueryParameter(PARAM_LANGUAGE_CODE, Encoder.encode(Locale.getDefault().getLanguage()));
            // アプリバージョン
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // An unknown package name makes getPackageInfo throw NameNotFoundException. That
            // exception is turned into a RuntimeException below, so every request builder can fail
            // this way.
            reference.addQueryParameter(PARAM_APP_VERSION, Encoder.encode(info.versionName));
            // メンバーID
            reference.addQueryParameter(PARAM_MEMBER_ID, Encoder.encode(memberId));
            // SDKのバージョン
            reference.addQueryParameter(PARAM_SDK_VERSIOM, Encoder.encode(PARAM_SDK_VERSIOM_VALUE));
            
            // デバイスIdタイプ
            DeviceId idType = AdStoreDevice.getDeviceIdType(context);
            // Exactly one udidType is written for each idType. The named types report themselves,
            // while all and any other value report advertisingId.
            if (DeviceId.imei.equals(idType)) {
                // IMEIの場合、IMEI
                reference.addQueryParameter(PARAM_UDID_TYPE, Encoder.encode(DeviceId.imei.getText()));
            } else if (DeviceId.uuid.equals(idType)) {
                // UUIDの場合、UUID
                reference.addQueryParameter(PARAM_UDID_TYPE, Encoder.encode(DeviceId.uuid.getText()));
            } else if (DeviceId.androidId.equals(idType)) {
                // AndroidIdの場合、AndroidId
                reference.addQueryParameter(PARAM_UDID_TYPE, Encoder.encode(DeviceId.androidId.getText()));
            } else if (DeviceId.macAddress.equals(idType)) {
                // MacAddressの場合、MacAddress
                reference.addQueryParameter(PARAM_UDID_TYPE, Encoder.encode(DeviceId.macAddress.getText()));
            } else if (DeviceId.odin.equals(idType)) {
                // ODINの場合、ODIN
                reference.addQueryParameter(PARAM_UDID_TYPE, Encoder.encode(DeviceId.odin.getText()));
            } else if (DeviceId.advertisingId.equals(idType)) {
				// AdvertisingIDの場合、AdvertisingID
                reference.addQueryParameter(PARAM_UDID_TYPE, Encoder.encode(DeviceId.advertisingId.getText()));
            } else if (DeviceId.all.equals(idType)) {
				// 全Udidを送信する場合
                reference.addQueryParameter(PARAM_UDID_TYPE, Encoder.encode(DeviceId.advertisingId.getText()));
                // In the all case each of the six device ID kinds is sent as its own parameter,
                // advertisingId included, which is why the check after this chain skips adding it
                // again.
                reference.addQueryParameter(PARAM_DEVICE_ID_IMEI, Encoder.encode(AdStoreDevice.getId(context, DeviceId.imei)));
                reference.addQueryParameter(PARAM_DEVICE_ID_UUID, Encoder.encode(AdStoreDevice.getId(context, DeviceId.uuid)));
                reference.addQueryParameter(PARAM_DEVICE_ID_ANDROID_ID, Encoder.encode(AdStoreDevice.getId(context, DeviceId.androidId)));
                reference.addQueryParameter(PARAM_DEVICE_ID_MAC_ADDRESS, Encoder.encode(AdStoreDevice.getId(context, DeviceId.macAddress)));
                reference.addQueryParameter(PARAM_DEVICE_ID_ODIN, Encoder.encode(AdStoreDevice.getId(context, DeviceId.odin)));
                reference.addQueryParameter(PARAM_DEVICE_ID_ADVERTISING_ID, Encoder.encode(AdStoreDevice.getId(context, DeviceId.advertisingId)));
            } else {
				// その他、AdvertisingId
                reference.addQueryParameter(PARAM_UDID_TYPE, DeviceId.advertisingId.getText());
            }
            // ハッシュ化設定
            reference.addQueryParameter(PARAM_UDID_HASH, Encoder.encode(BooleanSupport.toStringOnOff(AdStoreDevice.isHash(context))));
            
            // 全Udidを送信しない場合、AdvertisingId追加
            if (!DeviceId.all.equals(idType)) {
                // For every idType except all, only the advertising ID is sent as a separate
                // value. The ID that udidType names travels in udid, taken from
                // Reference.getDeviceId.
                reference.addQueryParameter(PARAM_DEVICE_ID_ADVERTISING_ID, Encoder.encode(AdStoreDevice.getId(context, DeviceId.advertisingId)));
            }
            
            // パラメーターの追加
            if (paramMap != null) {
                // Caller entries are appended unchanged, without Encoder.encode;
                // getTrackParameterMap encodes its value before it reaches here. A null map adds
                // nothing.
                for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                    // Entries are appended after the standard fields and before rmd, in the map's
                    // iteration order, which a HashMap does not fix.
                    reference.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            // ランダムパラメーター。
            reference.addQueryParameter(PARAM_RANDOM, String.valueOf(new Random().nextInt(1000)));

            // リクエストパラメーター暗号化
            ref.addQueryParameter(PARAM_AES, Encoder.encode(Crypto.encryptAesWithBase64(reference.getQueryString())));
            // At this point ref carries xa: the URL-encoded, Base64 AES encryption of the whole
            // inner query. That query ends with rmd, a random value from 0 to 999, so two
            // otherwise identical requests produce different query strings.
            return ref;
        } catch (PackageManager.NameNotFoundException e) {
            // Only the package lookup throws a checked exception in this block, so this message is
            // about the app version lookup alone.
            throw new RuntimeException("アプリのバージョン取得に失敗しました");
        }
    }
    
    /** コンテキスト。 */
    private Context context = null;

    /**
     * ブラウザー用ベースリファレンス。
     * 
     * @param function Function、機能。
     * @param eventType EventType、イベントタイプ。
     * @param eventCode String、イベントコード。
     * @param memberId String、メンバーID。
     * @param paramMap Map<String, String>、追加パラメーター。
	 */
    private Reference createBrowserReference(Function function, EventType eventType, String eventCode, String memberId, Map<String, String> paramMap) {
    	// The enum name is appended directly to the base URL; for example, Function.virgin yields
    	// BROWSER_URL followed by virgin.
    	Reference ref = new Reference(Reference.BROWSER_URL + function.name());
    	return creatReference(ref, function, eventType, eventCode, memberId, paramMap);
    }
    
    /**
     * ソケット接続用ベースリファレンス。
     * 
     * @param function Function、機能。
     * @param eventType EventType、イベントタイプ。
     * @param eventCode String、イベントコード。
     * @param memberId String、メンバーID。
     * @param paramMap Map<String, String>、追加パラメーター。
	 */
    private Reference createSocketReference(Function function, EventType eventType, String eventCode, String memberId, Map<String, String> paramMap) {
    	// Same construction as the browser form but on SOCKET_URL; for example, Function.track
    	// yields SOCKET_URL followed by track.
    	Reference ref = new Reference(Reference.SOCKET_URL + function.name());
    	return creatReference(ref, function, eventType, eventCode, memberId, paramMap);
    }
    
    /**
     * 注文詳細を取得。
     * 
     * @param price int、商品価値。
     * @param detail AdStoreOrderDetail、注文詳細。
     */
    private Map<String, String> getOrderMap(int price, AdStoreOrderDetail detail) {
        // Builds the extras that order passes to creatReference: total holds the price as decimal
        // text (for example, 1200 becomes "1200") and od holds the detail's parameter value. A
        // null detail throws here.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put(PARAM_TOTAL, String.valueOf(price));
        paramMap.put(PARAM_MIN_ORDER_DETAIL, detail.getParameterValeu());
        return paramMap;
    }

    /**
     * Returns a map whose publisherKey holds the encoded text referrer=<stored Referrer>. It
     * returns null when no Referrer is stored or the stored one is empty, and track then sends no
     * extras.
     */
    private Map<String, String> getReferrerMap() {
        SharedPreferences preferences = MetaDataProxy.getPreferences(context);
        String referrerName = "Referrer";
        String referrerValue;
        // A missing key yields the empty default, and the length check turns that into the null
        // result.
        if (preferences.getString(referrerName, "") != null
                && 0 != preferences.getString(referrerName, "").length()) {
            referrerValue = "referrer" + "="
                    + preferences.getString(referrerName, "");
            return getTrackParameterMap(PARAM_PUBLISHER_KEY,
                    referrerValue);
        }
        return null;
    }
    
    /**
     * トラッキングパラメータータイプのマップ生成
     * 
     * @param type Type、type。
     * @param value Type、value。
     * @return Map<String, String>、マップ。
     */
    private Map<String, String> getTrackParameterMap(String type, String value) {
        // Only the value is encoded; the key is used as given. The single-entry map passes through
        // creatReference unchanged.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put(type, Encoder.encode(value));
        return paramMap;
    }

    /**
     * 送信。
     * 
     * @param reference Reference、送信先リファレンス。
     * @return String、レスポンスボディー。
     */
    private String sendRequest(Reference reference) {
        Logger.debug("Request URL", reference.getUrl());
        InputStreamReader inputStream = null;
        BufferedReader reader = null;
        try {
            // 送信
            URL url = new URL(reference.getUrl());
            // The connect timeout is 1500 ms and the read timeout is 3000 ms. Both apply to the
            // network calls that follow.
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(CONNECTION_TIMEOUT);
            con.setReadTimeout(DATA_GETTING_TIMEOUT);
            // The access code from app metadata is also sent as the auth header. This is the only
            // place the status request from getAppStatus carries it.
            con.setRequestProperty("auth", MetaDataProxy.getString(context, MetaData.AccessCode));
            // HTTPレスポンスメッセージを取得
            con.getResponseMessage();
            con.connect();
            // レスポンスボディーを読み込む
            inputStream = new InputStreamReader(con.getInputStream());
            reader = new BufferedReader(inputStream);
            StringBuilder sb = new StringBuilder();
            String line;
            // ループ開始
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so a newline is added back to each line. For
                // example, a server body "ok" is returned as "ok\n", and 3 is logged as its size.
                line += "\n";
                sb.append(line);
            }
            String body = sb.toString();
            // The status code is only logged after the body has been read. It is not checked,
            // because a failing status already throws from getInputStream.
            Logger.debug("Http Status Code",
                    String.valueOf(con.getResponseCode()));
            Logger.debug("Http Response Size", String.valueOf(body.length()));
            Logger.verbose("Http Response Body", body);
            return body;
        } catch (Exception e) {
            // Any failure, such as a timeout, a malformed URL or an HTTP error status, is rethrown
            // unchecked. A null result from send therefore only means the request was suppressed,
            // never that it failed.
            throw new RuntimeException(e);
        } finally {
            // Closing runs on success and on failure. A close error is only logged, so it never
            // replaces the returned body or the original exception.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Logger.error("Stream Close", "Fail", e);
            }
        }
    }

    /**
     * コース追加。
     * 
     * @param courseCode String、受講コード。
     * @param memberId String、メンバーID。
     * @return String、レスポンスボディー。
     */
    public final String addCourse(String courseCode, String memberId) {
        // Course events use the socket URL, pass courseCode as eventCode and add no extras. The
        // result is whatever send returns, so it is null when sending is suppressed.
        return send(createSocketReference(Function.course, EventType.courseAdd, courseCode, memberId, null));
    }

    /**
     * コース変更。
     * 
     * @param courseCode String、受講コード。
     * @param memberId String、メンバーID。
     * @return String、レスポンスボディー。
     */
    public final String changeCourse(String courseCode, String memberId) {
        // Same as addCourse except for the courseChange event type.
        return send(createSocketReference(Function.course, EventType.courseChange, courseCode, memberId, null));
    }

    /**
     * ブラウザー用リファレンス生成
     * 
     * @param function Function、
     * @param eventType EventType、
     * @param paramMap Map<String, String>、
	 * @return Reference、
     */
    public final Reference createBrowserReference(Function function, EventType eventType, Map<String, String> paramMap) {
    	// Public entry for callers without an event code or member ID; both reach creatReference
    	// as null.
    	return createBrowserReference(function, eventType, null, null, paramMap);
    }
    
    /**
     * ソケット接続用リファレンス生成
     * 
     * @param function Function、
     * @param eventType EventType、
     * @param paramMap Map<String, String>、
	 * @return Reference、
     */
    public final Reference createSocketReference(Function function, EventType eventType, Map<String, String> paramMap) {
    	// Socket counterpart of the public browser builder; event code and member ID are null here
    	// too.
    	return createSocketReference(function, eventType, null, null, paramMap);
    }

    /**
     * イベント。
     * 
     * @param eventName String、イベント名。
     * @param memberId String、メンバーID。
     * @return String、レスポンスボディー。
     */
    public final String event(String eventName, String memberId) {
        // A custom event passes the event name as eventCode, with no extras.
        return send(createSocketReference(Function.event, EventType.custom, eventName, memberId, null));
    }

    /**
     * アプリステータス取得。
     * 
     * @return String、レスポンスボディー。
     */
    public final String getAppStatus() {
		// Unlike the other requests, this one is not built by creatReference, so its URL has no xa
		// query, device IDs or random value.
		Reference reference = new Reference(Reference.SOCKET_URL + Function.status);
        return send(reference);
    }

    /**
     * ノンクリックインストール。
     * 
     * @return String、レスポンスボディー。
     */
    public final String nonclickInstall(Map<String, String> paramMap) {
    	// The caller's map supplies the only extras, and event code and member ID are null. The
    	// URL is logged at info level before sending.
    	Reference reference = createSocketReference(Function.nci, EventType.start, null, null, paramMap);
    	Logger.info("NonclickInstallUrl Url : ", reference.getUrl());
    	return send(reference);
    }
    
    /**
     * 商品注文。
     * 
     * @param orderId String、注文ID。
     * @param price int、商品価値。
     * @param memberId String、メンバーID。
     * @param orderDetail AdStoreOrderDetail、注文詳細。
     * @return String、レスポンスボディー。
     */
    public final String order(String orderId, int price, String memberId, AdStoreOrderDetail orderDetail) {
        // The order ID travels as eventCode, while price and detail go in as extras from
        // getOrderMap.
        return send(createSocketReference(Function.order, EventType.itemOrder, orderId, memberId, getOrderMap(price, orderDetail)));
    }

    /**
     * コース削除。
     * 
     * @param courseCode String、受講コード。
     * @param memberId String、メンバーID。
     * @return String、レスポンスボディー。
     */
    public final String removeCourse(String courseCode, String memberId) {
        // Same as addCourse except for the courseRemove event type.
        return send(createSocketReference(Function.course, EventType.courseRemove, courseCode, memberId, null));
    }
    
    /**
     * 送信するインターフェース
     * 
     * @param reference Reference、送信先リファレンス。
     * @return String、レスポンスボディー。送信しない場合はnull。
     */
    public final String send(Reference reference) {
        SharedPreferences preferences = MetaDataProxy.getPreferences(context);
		Time time = new Time();
		time.setToNow();
        // A missing packetStatus defaults to active, so only a stored stop blocks sending. The
        // device clock must also show a year after 2010: a clock reading 2010, for example after a
        // reset, suppresses the request and null is returned.
        if (!PacketStatus.stop.name().equals(preferences.getString(PACKET_STATUS, PacketStatus.active.name())) && time.year > THRAESHOLD_SENDING_DATA) {
        	return sendRequest(reference);
        }
        return null;
    }

    /**
     * トラッキング。
     * 
     * @return String、レスポンスボディー。
     */
    public final String track() {
        // In economy mode the track request repeats until one send returns a body, and after that
        // it is never sent again. Outside economy mode every call sends.
        if (MetaDataProxy.getBoolean(context,
                MetaData.EconomyMode, false)) {
            SharedPreferences preferences = MetaDataProxy.getPreferences(context);
            if (!preferences.getBoolean(TRACK_FLG, false)) {
                String body = send(createSocketReference(Function.track, EventType.start, getReferrerMap()));
                if (body != null) {
                    // The flag is set only after a non-null body. A suppressed send leaves it
                    // unset, and so does a send that throws, because the exception skips this
                    // line. commit writes the flag synchronously.
                    preferences.edit().putBoolean(TRACK_FLG, true).commit();
                }
                return body;
            } 
        } else {
			return send(createSocketReference(Function.track, EventType.start, getReferrerMap()));
        }
        // Reached only in economy mode once SendTrack is already set.
        return null;
    }
}
