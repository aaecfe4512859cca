/*
 * Runs a charge flow driven by URLs that a web page loads. handleUrl reacts to request,
 * completion-notify and error URLs, and checkPurchaseState checks the purchase result callback.
 * buildSendData and buildSiteResponseJson build the strings sent back. Progress is the integer
 * stage in action, persisted with the other session fields to the SharedPreferences file named by
 * R.string.app_key, so each entry point restores with loadState and loadResultState, decides, and
 * saves again. Stages must come in order: a notify URL is accepted only at stage 2 and a result
 * only at stage 3, reaching 4 or 5; anything else is answered with 3 and the stored state is
 * reloaded.
 */
package com.renralia.joshige.suite.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.renralia.joshige.suite.R;
import com.renralia.joshige.suite.WebviewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.melviria.tracking.android.AdStoreConnector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * チャージ処理を管理するクラス
 */
public class ChargeManager {

	/**
	 * 商品ID(コード)
	 */
	public static final Integer PRICE_100 = 100;
	
	/**
	 * 商品ID(コード)
	 */
	public static final Integer PRICE_500 = 500;
	
	/**
	 * 商品ID(コード)
	 */
	public static final Integer PRICE_900 = 900;
	
	/**
	 * 商品ID(コード)
	 */
	public static final Integer PRICE_2000 = 2000;
	
	/**
	 * 商品ID(コード)
	 */
	public static final Integer PRICE_3200 = 3200;
	
	/**
	 * 商品ID(コード)
	 */
	public static final Integer PRICE_4900 = 4900;
	
	/**
	 * 商品ID(コード)
	 */
	public static final Integer PRICE_100_ALT = 100;
	
	/**
	 * 商品ID(コード)
	 */
	public static final Integer PRICE_400 = 400;
	
	/**
	 * 商品ID(コード)
	 */
	public static final Integer PRICE_600 = 600;
	
	/**
	 * 商品ID(コード)
	 */
	public static final Integer PRICE_1200 = 1200;
	
	/**
	 * 商品ID(コード)
	 */
	public static final Integer PRICE_1800 = 1800;
	
	
	/**
	 * 署名
	 */
	public static String signature = "";
	
	/**
	 * リクエストURL
	 */
	private String url = "";
	
	/**
	 * リクエストデータ charge_info_id
	 */
	private String chargeInfoId = "";
	/**
	 * リクエストデータ sns_id
	 */
	private String snsId = "";
	/**
	 * リクエストデータ product_id
	 */
	private String productId = "";
	/**
	 * リクエストデータ call_back
	 */
	private String callBack = "";
	
	/**
	 * 腐腐腐コールバックURL 
	 */
	private String callBackUrl = "";
	
	/**
	 * レスポンスコード
	 */
	private int result = 0;
	
	/**
	 * 決済ステータス
	 */
	private int settlementStatus = 0;
	
	/**
	 * 腐腐腐レスポンスデータ status
	 */
	private String siteResponseStatus = "";
	/**
	 * 腐腐腐レスポンスデータ settlement_status
	 */
	private String siteResponseSettlementStatus = "";
	/**
	 * 腐腐腐レスポンスデータ settlement_id
	 */
	private String siteResponseSettlementId = "";
	/**
	 * 腐腐腐レスポンスデータ sns_id
	 */
	private String siteResponseSnsId = "";
	/**
	 * 腐腐腐レスポンスデータ next_get_url
	 */
	private String siteResponseNextGetUrl = "";
	
	/**
	 * 決済クライアントステータス
	 */
	private int responseCode = 0;
	
	/**
	 * 決済エラーステータス
	 */
	private int errorStatus = 0;
	
	/**
	 * 決済エラー発生時のチャージ情報ID
	 */
	private String pendingChargeInfoId = "";
	
	/**
	 * 順番
	 */
	private int action = 0;
	
	
	/**
	 * 商品ID
	 */
	private String itemType = "";
	
	/**
	 * レシートデータ（JSON）
	 */
	private String purchaseDate = "";
	
	
	/**
	 * Context
	 */
	Context context;
	
	
	/**
	 * App_id
	 */
	private String appId = "";

	/**
	 * AdStoreフラグ
	 */
	private String adStoreFlag = "";

	/**
	 * 計測モード
	 */
	private String trackingMode = "";

	
	/**
	 * コンストラクタ
	 * 
	 * @param ctx
	 */
	public ChargeManager(Context ctx , String app_id , String adstore_flag , String tracking_mode) {
		// Stored stage, result and response code are restored before the constructor arguments are
		// set; appId, adStoreFlag and trackingMode are never persisted, so every instance needs
		// them passed in again.
		context = ctx;
		// 状態復帰
		loadState(); 
		// loadState clears result and callBackUrl through clearSessionState, so loadResultState
		// must run after it or both would stay at 0 and "".
		loadResultState();
		loadResponseCode();
		appId = app_id;
		adStoreFlag = adstore_flag;
		trackingMode = tracking_mode;
	}
	
	/**
	 * 状態をクリア
	 */
	private void clearSessionState() {
		url = "";
		chargeInfoId = "";
		snsId = "";
		productId = "";
		callBack = "";
		callBackUrl = "";
		result = 0;
		action = 0;
		itemType = "";
		purchaseDate = "";
		signature = "";
		settlementStatus = 0;
		errorStatus = 0;
		pendingChargeInfoId = "";
	}
	
	/**
	 * サイトレスポンスをクリア
	 */
	private void clearSiteResponse() {
		siteResponseStatus = "";
		siteResponseSettlementStatus = "";
		siteResponseSettlementId = "";
		siteResponseSnsId = "";
		siteResponseNextGetUrl = "";
	}
	
	/**
	 * リクエストデータを解析
	 */
	private void parseRequestParams() {

		// A URL with no '=' leaves every request field as clearSessionState or loadState set it,
		// which isRequestIncomplete then reports as incomplete.
		if(-1 == url.indexOf('=')) {
			return;
		}
		
		int index = url.indexOf('=');
		// Everything after the first '=' is the payload; '_' is turned back into '+' because
		// buildSendData encodes with '+' replaced by '_'.
		String data = url.substring(index + 1).replace("_", "+");

		try {
			// If the payload is not valid Base64, the IllegalArgumentException is swallowed and
			// data keeps the undecoded text, which then usually matches no key prefix.
			byte[] decoded = Base64.decode(data, Base64.NO_WRAP);
			data = new String(decoded);
			data = data.replace("{", "");
			data = data.replace("}", "");
			// Stripping braces and quotes flattens a one-level JSON object into key:value pairs,
			// e.g. {"sns_id":"7","product_id":"p"} becomes sns_id:7,product_id:p, which sets snsId
			// to "7" and productId to "p"; a value containing a comma is cut at that comma.
			data = data.replaceAll("\"", "");
			
		} catch (IllegalArgumentException e) {

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		// 複数パラメータ
		if(-1 != data.indexOf(',')) {
			// Only the text after the key prefix is kept, so a colon inside a value survives,
			// while an unknown key is ignored and a repeated key keeps its last value.
			String[] dataArray = data.split(",");
			
			for(int i = 0; i < dataArray.length;i++) {
				if(dataArray[i].startsWith("sns_id:")) {
					snsId = dataArray[i].substring("sns_id:".length());
				} else if(dataArray[i].startsWith("u_charge_info_id:")) {
					chargeInfoId = dataArray[i].substring("u_charge_info_id:".length());
				} else if(dataArray[i].startsWith("product_id:")) {
					productId = dataArray[i].substring("product_id:".length());
				} else if(dataArray[i].startsWith("call_back:")) {
					try {
						// call_back is URL-decoded only here in the multi-pair branch; a
						// single-pair payload stores it undecoded below, and a decoding failure
						// leaves callBack unchanged.
						callBack = URLDecoder.decode(dataArray[i].substring("call_back:".length()), "utf-8");
					} catch (UnsupportedEncodingException e) {
					}
				}
			}
			return;
		}
		// 単一パラメータ
		if(data.startsWith("sns_id:")) {
			snsId = data.substring("sns_id:".length());
		} else if(data.startsWith("u_charge_info_id:")) {
			chargeInfoId = data.substring("u_charge_info_id:".length());
		} else if(data.startsWith("product_id:")) {
			productId = data.substring("product_id:".length());
		} else if(data.startsWith("call_back:")) {
			// With no comma the whole payload is treated as one pair, so at most one field is set.
			callBack = data.substring("call_back:".length());
		}
	}

	/***
	 * AdStoreのイベント
	 */
	private void sendAdStoreEvent(){
		// Sends one tracking event per known product id; any other id sends nothing.
		if(productId.equals("com.renralia.j.suite.1"))AdStoreConnector.event(context, "gglsuitejoshi1");
		else if(productId.equals("com.renralia.j.suite.2"))AdStoreConnector.event(context, "gglsuitejoshi2");
		else if(productId.equals("com.renralia.j.suite.3"))AdStoreConnector.event(context, "gglsuitejoshi3");
		else if(productId.equals("com.renralia.j.suite.4"))AdStoreConnector.event(context, "gglsuitejoshi4");
		else if(productId.equals("com.renralia.j.suite.5"))AdStoreConnector.event(context, "gglsuitejoshi5");
		else if(productId.equals("com.renralia.j.suite.6"))AdStoreConnector.event(context, "gglsuitejoshi6");
		else if(productId.equals("com.renralia.j.suite.7"))AdStoreConnector.event(context, "gglsuitejoshi7");
		else if(productId.equals("com.renralia.j.suite.8"))AdStoreConnector.event(context, "gglsuitejoshi8");
		else if(productId.equals("com.renralia.j.suite.9"))AdStoreConnector.event(context, "gglsuitejoshi9");
		else if(productId.equals("com.renralia.j.suite.10"))AdStoreConnector.event(context, "gglsuitejoshi10");
		else if(productId.equals("com.renralia.j.suite.11"))AdStoreConnector.event(context, "gglsuitejoshi11");
		
	}
	
	/**
	 * リクエストデータが不足をチェックする
	 */
	private boolean isRequestIncomplete() {
		// Only the chargeRequest form is checked; any other stored URL counts as complete. All
		// four of sns_id, u_charge_info_id, product_id and call_back must be non-empty.
		if(url.startsWith("http://joshige/chargeRequest?send_data=")) {
			if(0 == getSnsId().length()
					|| 0 == getChargeInfoId().length()
					|| 0 == getProductId().length()
					|| 0 == getCallBack().length()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * エラー発生時のクエリパラメータを解析
	 * @param errorUrl
	 */
	private void parseResponseQuery(String errorUrl) {

		// Only the query after the first '?' is read; a URL without one leaves errorStatus and
		// pendingChargeInfoId unchanged.
		if(-1 == errorUrl.indexOf('?')) {
			return;
		}
		
		int index = errorUrl.indexOf('?');
		String query = errorUrl.substring(index + 1);

		// 複数パラメータ
		if(-1 != query.indexOf('&')) {
			String[] paramArray = query.split("&");
			
			for(int i = 0; i < paramArray.length;i++) {
				if(paramArray[i].startsWith("status=")) {
					// A status value that is not an integer makes Integer.parseInt throw
					// NumberFormatException out through handleUrl before any stage is saved.
					errorStatus = Integer.parseInt(paramArray[i].substring("status=".length()));
				} else if(paramArray[i].startsWith("u_charge_info_id=")) {
					pendingChargeInfoId = paramArray[i].substring("u_charge_info_id=".length());
				}
			}
			return;
		}
		// 単一パラメータ
		if(query.startsWith("status=")) {
			errorStatus = Integer.parseInt(query.substring("status=".length()));
		} else if(query.startsWith("u_charge_info_id=")) {
			pendingChargeInfoId = query.substring("u_charge_info_id=".length());
		}
	}
	
	/**
	 * Matches exactly the three prefixes that handleUrl acts on; handleUrl still returns 1 for any
	 * other URL without changing state.
	 */
	public boolean isChargeUrl(String url) {
		if(url.startsWith("http://joshige/chargeRequest?send_data=")
				|| url.startsWith("http://joshige/chargeCompNotify?send_data=")
				|| url.startsWith("http://joshige/charge/chargeResponseError")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * リクエストURLを処理する
	 * 処理結果を返す
	 * @param requestUrl	リクエストURL
	 * @return	1: 処理済み 3: 無効なリクエスト
	 */
	public int handleUrl(String requestUrl) {
		
		// The raw URL is stored under RequestUrl before the busy check, so a repeated request is
		// recorded even when it is rejected with 3.
		if(requestUrl.startsWith("http://joshige/chargeRequest?send_data=")) {
			
			// 二重リクエストに対応
			saveRequestUrl(requestUrl);
			
			// 処理中の場合は何もしない
			if(0 != getAction()) {
				// 復元
				loadState();
				loadResultState();
				return 3;
			}

			// A new request starts from cleared fields; the parse must come before the
			// completeness check because that check reads the parsed fields.
			clearSessionState();
			url = requestUrl;
			parseRequestParams(); // 解析はデータ不足のチェックより前
			
			// リクエストデータが不足している場合
			if(isRequestIncomplete()) {
				// Both branches move past stage 0, so any further chargeRequest is refused until
				// an error or result handler resets the stage.
				setAction(2);
			} else {
				setAction(1);
			}
			
			// 保存
			saveState();
			saveResultState();
		} else if(requestUrl.startsWith("http://joshige/chargeCompNotify?send_data=")) {
			// A completion notify is only valid at stage 2, which is reached by an incomplete
			// request or a non-2 error status.
			if(2 != getAction()) {
				// 無効なので何もしない
				
				// 復元
				loadState();
				loadResultState();
				return 3;
			}
			
			AppPreferences prefs = new AppPreferences(context);
			
			// The prefix is removed and the rest URL-decoded before the fields are read; on
			// decoding failure the raw text is used.
			String data = requestUrl.replace("http://joshige/chargeCompNotify?send_data=", "");

			try {
				data = URLDecoder.decode(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			
			// The site's reply fields are saved to their own keys so checkPurchaseState can
			// restore them with loadSiteResponse if the result callback proves incomplete.
			siteResponseStatus = prefs.getCommaSeparatedParam(data, "status");
			siteResponseSettlementStatus = prefs.getCommaSeparatedParam(data, "settlement_status");
			siteResponseSettlementId = prefs.getCommaSeparatedParam(data, "settlement_id");
			siteResponseSnsId = prefs.getCommaSeparatedParam(data, "sns_id");
			siteResponseNextGetUrl = prefs.getCommaSeparatedParam(data, "next_get_url");
			
			// 保存
			saveSiteResponse();
			
			// Stage 3 is set in memory only; saveState is not called here, so the persisted stage
			// stays 2 until checkPurchaseState saves.
			setAction(3);
		
		} else if(requestUrl.startsWith("http://joshige/charge/chargeResponseError")) {
			// 復元
			loadState();
			loadResultState();
			parseResponseQuery(requestUrl);
			
			// An error with status 2 ends the flow at stage 5; any other status, including 0 when
			// none was given, returns to stage 2 for a retry. For example
			// ?status=2&u_charge_info_id=9 gives stage 5 and pendingChargeInfoId "9".
			if(2 == errorStatus) {
				setAction(5);
			} else {
				setAction(2);
			}
			// Clearing RequestUrl drops the remembered request so a stale one is not replayed
			// after the error.
			saveRequestUrl("");
			// 保存
			saveState();
			saveResultState();
		}
		
		return 1;
	}
	
	/**
	 * リクエストのlaunch post
	 * @param result
	 * @return 1: 処理済み 2: コールバックデータ不完全 3: 無効
	 */
	public int checkPurchaseState(String result) {
		// The result callback is processed only at stage 3; at any other stage state is reloaded
		// from storage and 3 is returned.
		if(3 == getAction()) { // 結果コールバック
			// evaluateResponse has already saved result and callBackUrl, so on incomplete data
			// only the site response and session fields are restored. After loadState, result and
			// callBackUrl stay at 0 and "" in memory.
			if(evaluateResponse(result)) { // コールバックデータ不完全
				
				loadSiteResponse();
				
				// 復元
				loadState();
				
				return 2;
			} else {
				// Results 1 and 5 end at stage 4, 2 and 3 at stage 5; any other code reaches this
				// point only through evaluateResponse treating it as incomplete, so the last
				// branch is effectively for that path.
				if(1 == getResult() || 5 == getResult()) {
					setAction(4);
					// The tracking event is sent only when the flag is "0" and the mode is "0" or
					// "1".
					if(adStoreFlag.equals("0") && (trackingMode.equals("0") || trackingMode.equals("1"))) {
						sendAdStoreEvent();
					}
					
				} else if(2 == getResult() || 3 == getResult()) {
					setAction(5);
					// 入ってくる場所があってない
					saveRequestUrl("");
				} else {
					// The static flags on WebviewActivity are read and reset here: a pending
					// restore returns the flow to stage 0, and a restore launch post is skipped
					// with 3 before anything is saved.
					if (WebviewActivity.restoreRequested) {
						WebviewActivity.restoreRequested = false;
						setAction(0);
					} else {
						if (WebviewActivity.restoreLaunchPost) {
							// 復元時のlaunch postは処理しない
							WebviewActivity.restoreLaunchPost = false;
							WebviewActivity.restoreRunning = false;
							return 3;
						}
						setAction(5);
						saveRequestUrl("");
					}
				}
				// 保存
				saveState();
				saveResultState();
			}
			return 1;
		} else {
			// チャージ処理の終了後には何もしない
			loadState();
			loadResultState();
			return 3;
		}
	}
	
	/**
	 * コールバックデータからレスポンスを元に状態保存処理
	 * @param url
	 * @return true: コールバックデータが不完全 false: 正常
	 */
	private boolean evaluateResponse(String url) {
		
		// Returns true when the callback data is incomplete, which makes checkPurchaseState
		// restore instead of advancing.
		String resultParam = "";
		
		AppPreferences prefs = new AppPreferences(context);
		
		// An empty result parameter leaves result at its previous value rather than resetting it;
		// a non-numeric one makes Integer.parseInt throw NumberFormatException.
		resultParam = prefs.getCommaSeparatedParam(url, "result");
		callBackUrl = prefs.getCommaSeparatedParam(url, "call_back");
		
		if(!resultParam.equals("")) {
			result = Integer.parseInt(resultParam);
		}
		
		try {
			callBackUrl = URLDecoder.decode(callBackUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		
		// 保存
		saveResultState();
		
		// リクエストデータが不完全な場合
		if(0 == getCallBackUrl().length()) {
			// A missing call_back marks the data incomplete whatever the result code.
			return true;
		}
		
		// Each result code requires a matching receipt state: 1 and 5 need both purchase data and
		// signature, 2 needs both empty, and 3 rejects only when both are present; other codes are
		// incomplete. For example result 3 with a signature but no purchase data passes.
		switch(getResult()) {
		case 1:
			if(0 == getPurchaseDate().length() || 0 == getSignature().length()) {
				return true;
			}
			break;
		case 2:
			if(0 != getPurchaseDate().length() || 0 != getSignature().length()) {
				return true;
			}
			break;
		case 3:
			if(0 != getPurchaseDate().length() && 0 != getSignature().length()) {
				return true;
			}
			break;
			
			
		case 5:
			if(0 == getPurchaseDate().length() || 0 == getSignature().length()) {
				return true;
			}
			break;
		default:
			return true;
		}
		
		return false;
	}
	
	/**
	 * リクエストURL保存
	 */
	public void saveRequestUrl(String url) {
		// Each accessor reopens the preferences file and writes synchronously with commit, so the
		// value is stored before the method returns.
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_key) , Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("RequestUrl", url);
		editor.commit();
	}
	
	/**
	 * リクエストURL復帰
	 * @return リクエストURL
	 */
	public String loadRequestUrl() {
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_key) , Context.MODE_PRIVATE);
		return prefs.getString("RequestUrl", "");
	}
	
	
	/**
	 * コールバックからのURLを保存
	 */
	public void saveResultState() {
		// Result and callBackUrl are kept under their own keys, separate from saveState, and the
		// two are always paired on save and load.
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_key) , Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("Result", getResult());
		editor.putString("CallBackUrl", getCallBackUrl());
		editor.commit();
	}
	
	/**
	 * コールバックからのURLを復帰
	 */
	public void loadResultState() {
		// The fields are reset first so that missing keys yield 0 and "" rather than leftover
		// values.
		result = 0;
		callBackUrl = "";
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_key) , Context.MODE_PRIVATE);
		result = prefs.getInt("Result", 0);
		callBackUrl = prefs.getString("CallBackUrl", "");
	}
	
	/**
	 * URL
	 * @return
	 */
	public String getUrl() {
		return url;
	}
	
	/**
	 * 処理段階を設定
	 * 
	 * @param action
	 */
	public void setAction(int action) {
		this.action = action;
	}
	
	/**
	 * 処理の段階を保存
	 */
	public void saveState() {
		// Request fields are not stored one by one; only Url is, and loadState rebuilds them by
		// parsing it again.
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_key) , Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Url", getUrl());
		editor.putInt("Action", getAction());
		editor.putString("ItemType", getItemType());
		editor.putInt("SettlementStatus", getSettlementStatus());
		editor.putString("PurchaseDate", getPurchaseDate());
		editor.putString("Signature", getSignature());
		editor.putInt("ErrorStatus", getErrorStatus());
		editor.commit();
	}
	
	
	/**
	 * 処理の段階を復帰
	 */
	public void loadState() {
		// Clearing first means anything not stored, such as result and callBackUrl, reads as empty
		// until loadResultState runs.
		clearSessionState();
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_key) , Context.MODE_PRIVATE);
		url = prefs.getString("Url", "");
		action = prefs.getInt("Action", 0);
		itemType = prefs.getString("ItemType", "");
		settlementStatus = prefs.getInt("SettlementStatus", 0);
		purchaseDate = prefs.getString("PurchaseDate", "");
		signature = prefs.getString("Signature", "");
		errorStatus = prefs.getInt("ErrorStatus", 0);
		// Reparsing the restored Url repopulates snsId, chargeInfoId, productId and callBack.
		parseRequestParams();
	}
	
	
	/**
	 * ページ読込完了時に保存された状態を復帰
	 */
	public void finishLoading() {
		// Restores the same pair of stored groups the constructor loads, without touching the
		// response code.
		loadState();
		loadResultState();
	}
	
	/**
	 * サイトレスポンスを保存
	 */
	public void saveSiteResponse() {
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_key) , Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SiteResponseStatus", getSiteResponseStatus());
		editor.putString("SiteResponseSettlementStatus", getSiteResponseSettlementStatus());
		editor.putString("SiteResponseSettlementId", getSiteResponseSettlementId());
		editor.putString("SiteResponseSnsId", getSiteResponseSnsId());
		editor.putString("SiteResponseNextGetUrl", getSiteResponseNextGetUrl());
		editor.commit();
	}
	
	/**
	 * サイトレスポンスを復帰
	 */
	public void loadSiteResponse() {
		// Missing keys give empty strings because the fields are cleared and every read defaults
		// to "".
		clearSiteResponse();
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_key) , Context.MODE_PRIVATE);
		siteResponseStatus = prefs.getString("SiteResponseStatus", "");
		siteResponseSettlementStatus = prefs.getString("SiteResponseSettlementStatus", "");
		siteResponseSettlementId = prefs.getString("SiteResponseSettlementId", "");
		siteResponseSnsId = prefs.getString("SiteResponseSnsId", "");
		siteResponseNextGetUrl = prefs.getString("SiteResponseNextGetUrl", "");
	}
	
	
	/**
	 * 現在の処理段階
	 * 
	 * @return
	 */
	public int getAction() {
		return action;
	}
	
	
	/**
	 * チャージ情報ID
	 * 
	 * @return
	 */
	public String getChargeInfoId() {
		return chargeInfoId;
	}
	
	public String getSnsId() {
		return snsId;
	}
	
	
	
	/**
	 * 商品ID
	 * 
	 * @return
	 */
	public String getProductId() {
		return productId;
	}
	
	/**
	 * 商品のタイプ
	 * 
	 * @param itemType
	 */
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
	
	/**
	 * 商品のタイプ
	 * 
	 * @return
	 */
	public String getItemType() {
		return itemType;
	}
	
	
	
	/**
	 * コールバックURL
	 * 
	 * @return
	 */
	public String getCallBack() {
		return callBack;
	}
	
	
	
	/**
	 * レシートデータ
	 * 
	 * @param purchaseDate
	 */
	public void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}
	
	/**
	 * レシートデータ
	 * @return
	 */
	public String getPurchaseDate() {
		return purchaseDate;
	}
	
	
	/**
	 * 商品の購入署名
	 * 
	 * @param signature
	 */
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	/**
	 * 商品の購入署名
	 * 
	 * @return
	 */
	public String getSignature() {
		return signature;
	}
	
	
	/**
	 * 購入結果
	 * 
	 * @return
	 */
	public int getResult() {
		return result;
	}
	
	
	
	/**
	 * 決済クライアントのレスポンスコード設定
	 * @param status
	 */
	public void setResponseCode(int status) {
		this.responseCode = status;
	}
	
	public void saveResponseCode() {
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_key) , Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("ResponseCode", responseCode);
		editor.commit();
	}
	
	public void loadResponseCode() {
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_key) , Context.MODE_PRIVATE);

		// -1 marks a code that was never saved, in which case the in-memory responseCode, 0 on a
		// new instance, is kept.
		int savedCode = prefs.getInt("ResponseCode", -1);
		
		if (savedCode != -1) {
			responseCode = savedCode;
		}
	}
	
	
	/**
	 * 決済ステータス
	 * 
	 * @return
	 */
	public int getSettlementStatus() {
		return settlementStatus;
	}
	
	
	
	/**
	 * コールバックで腐腐腐に渡すべきデータを作成する
	 * 
	 * @return
	 */
	public String buildSendData() {
		
		// The client response code maps to settlement status 0 for 0, 1 for 1, and 2 for any other
		// code, which is also reported as play_store_error_code; e.g. code 7 gives status 2 and
		// error code 7.
		int playStoreErrorCode = 0;
		
		loadResponseCode();
		
		if(responseCode == 0) {
			settlementStatus = 0;
		} else if(responseCode == 1) {
			settlementStatus = 1;
		} else {
			settlementStatus = 2;
			playStoreErrorCode = getResponseCode();
		}
		
		// 保存
		saveState();
		saveResultState();
		
		String result = "";
		
		switch(getAction()) {
		case 2:
			JSONObject obj = new JSONObject();
			
			try {
				AppPreferences prefs = new AppPreferences(context);
				// On code 0 the charge info id comes from the developerPayload field of the
				// purchase data; otherwise the id parsed from the request is sent.
				String chargeInfoId = prefs.getCommaSeparatedParam(getPurchaseDate(), "developerPayload");
				
				if(0 == responseCode) {
					obj.put("u_charge_info_id", chargeInfoId);
				} else {
					obj.put("u_charge_info_id", getChargeInfoId());
				}
				
				obj.put("signature_data", getSignature());
				obj.put("signed_data", getPurchaseDate());
				obj.put("play_store_error_code", playStoreErrorCode);
				
				obj.put("app_id", appId);
				obj.put("sns_id", getSnsId());
				obj.put("settlement_status", getSettlementStatus());
				obj.put("call_back_type", 2);
				
				result = obj.toString();
			} catch (JSONException e) {
			}
			break;
		}
		
		// JSON is built only at stage 2; any other stage encodes "" to "". The Base64 is kept on
		// one line and '+' becomes '_', the reverse of parseRequestParams.
		result = Base64.encodeToString(result.getBytes(), Base64.NO_WRAP);
		result = result.replace("+", "_");
		return result;
	}
	
	/**
	 * 腐腐腐コールバックURLから帰ってきたデータを元にレスポンスとして返して欲しい文字列を作成する
	 * 
	 * @return
	 */
	public String buildSiteResponseJson() {
		// Returns the saved site reply as JSON only at stage 3, so it must be called before
		// checkPurchaseState moves the stage on; otherwise it returns "".
		String result = "";
		
		switch(getAction()) {
		case 3:
			JSONObject obj = new JSONObject();
			
			try {
				obj.put("status", getSiteResponseStatus());
				obj.put("settlement_status", getSiteResponseSettlementStatus());
				obj.put("settlement_id", getSiteResponseSettlementId());
				obj.put("sns_id", getSiteResponseSnsId());
				
				result = obj.toString();
			} catch (JSONException e) {
			}
			break;
		}
				
		return result;
	}

	
	/**
	 * 決済クライアントのレスポンスコードを取得
	 * @return
	 */
	public int getResponseCode() {
		return responseCode;
	}
	
	/**
	 * 腐腐腐コールバックレスポンスのstatus
	 * @return
	 */
	public String getSiteResponseStatus() {
		return siteResponseStatus;
	}
	
	/**
	 * 腐腐腐コールバックレスポンスのsettlement_status
	 * @return
	 */
	public String getSiteResponseSettlementStatus() {
		return siteResponseSettlementStatus;
	}
	
	
	/**
	 * 腐腐腐コールバックレスポンスのsettlement_id
	 * @return
	 */
	public String getSiteResponseSettlementId() {
		return siteResponseSettlementId;
	}
	
	/**
	 * 腐腐腐コールバックレスポンスのsns_id
	 * @return
	 */
	public String getSiteResponseSnsId() {
		return siteResponseSnsId;
	}
	
	/**
	 * 腐腐腐コールバックレスポンスのnext_get_url
	 * @return
	 */
	public String getSiteResponseNextGetUrl() {
		return siteResponseNextGetUrl;
	}
	
	/**
	 * 腐腐腐コールバックURL
	 * @return
	 */
	public String getCallBackUrl() {
		return callBackUrl;
	}
	
	/**
	 * エラーステータスを設定
	 */
	public void setErrorStatus(int status) {
		// Only the in-memory value changes; saveState must run for it to persist.
		errorStatus = status;
	}
	
	/**
	 * エラーステータスを取得
	 * @return
	 */
	public int getErrorStatus() {
		return errorStatus;
	}
	
}
