package com.renralia.joshige.suite.util;

import android.os.AsyncTask;
import android.webkit.CookieManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

class ReportTask extends AsyncTask<String, Integer, Long>{

	private ReportType type;
	final ChargeReporter owner;

	ReportTask(ChargeReporter owner, ReportType type) {
        super();
        this.owner = owner;
        this.type = type;
    }

	@Override
	protected void onPreExecute() {
	}
	 @Override
	protected Long doInBackground(String... params) {
		return runInBackground(params);
	}
	protected Long runInBackground(String... params) {

		if(ReportType.ChargeStartHistory == type){
			sendChargeStartHistory();
		}else if(ReportType.StartHelperTimer == type){
			sendStartHelperTimer();
		}else if(ReportType.ProblemReport == type){
			sendProblemReport();
		}

		return (long) 0;
	}
	@Override
	protected void onProgressUpdate(Integer... progress) {
		handleProgress(progress);
	}
	protected void handleProgress(Integer... progress) {

	}

	 /**
	 * サーバに購入開始履歴を書き込む
	 *
	 */
	protected void sendChargeStartHistory(){
		String urlString = (owner.baseUrl + "android_app/charge_start_history");
		HttpPost httpPost = new HttpPost(urlString);

		String userAgent = owner.prefs.buildUserAgent();
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		httpClient.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
		HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		httpPost.setHeader("Cookie", CookieManager.getInstance().getCookie(urlString));

		owner.chargeData.loadState(); // 保存済みの値を読み込み直す

		// JSONデータを作成
		String jsonStr = "";
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("u_charge_info_id", owner.chargeData.getChargeInfoId());
			jsonObj.put("sns_id", owner.chargeData.getSnsId());
			jsonObj.put("app_id", owner.appId);
			jsonObj.put("app_version", owner.prefs.getAppVersionCode());
			jsonStr = jsonObj.toString();
		} catch (JSONException e) {
			// 作成に失敗した場合は空文字のまま送る
		}

		// POSTするパラメータを設定
		List nameValuePairList = new ArrayList();
		nameValuePairList.add(
						new BasicNameValuePair(
								"send_data",
								jsonStr
							)
						);
		// HttpPostにフォームを指定
		try {
			httpPost.setEntity(
					new UrlEncodedFormEntity(
							nameValuePairList,
							"UTF-8"
						)
					);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			HttpResponse response = httpClient.execute(httpPost);
			StatusLine status = response.getStatusLine();
			final int STATUS_CODE = status.getStatusCode();
		}catch(Exception e){
			// 送信結果は無視する
		}
		httpClient.getConnectionManager().shutdown();
	}

	/**
	 *
	 * サーバにヘルパータイマーを起動した経緯を書き込む<br>
	 * return：なし<br>
	 */
	protected void sendStartHelperTimer(){
		String urlString = (owner.baseUrl + "android_app/start_helper_timer");
		HttpPost httpPost = new HttpPost(urlString);

		String userAgent = owner.prefs.buildUserAgent();
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		httpClient.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
		HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		httpPost.setHeader("Cookie", CookieManager.getInstance().getCookie(urlString));

		owner.loadChargeState(); // 保存済みの値を読み込み直す

		// JSONデータを作成
		String jsonStr = "";
		try {
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("helper_step_progress", owner.billingHelper.getHelperStepProgress());
			jsonObj.put("u_charge_info_id", owner.chargeInfoId);
			jsonObj.put("sns_id", owner.snsId);
			jsonObj.put("app_id", owner.appId);
			jsonObj.put("app_version", owner.prefs.getAppVersionCode());

			jsonStr = jsonObj.toString();
		} catch (JSONException e) {
			// 作成に失敗した場合は空文字のまま送る
		}

		// POSTするパラメータを設定
		List nameValuePairList = new ArrayList();
		nameValuePairList.add(
						new BasicNameValuePair(
								"send_data",
								jsonStr
							)
						);

		// HttpPostにフォームを指定
		try {
			httpPost.setEntity(
					new UrlEncodedFormEntity(nameValuePairList,
					"UTF-8")
				);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			HttpResponse response = httpClient.execute(httpPost);
			StatusLine status = response.getStatusLine();
			final int STATUS_CODE = status.getStatusCode();
		}catch(Exception e){
			// 送信結果は無視する
		}
		httpClient.getConnectionManager().shutdown();
	}

	/**
	 *
	 * サーバに問題報告を書き込む
	 */
	protected void sendProblemReport(){
		String urlString = (owner.baseUrl + "android_app/problem_report");
		HttpPost httpPost = new HttpPost(urlString);

		String userAgent = owner.prefs.buildUserAgent();
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		httpClient.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
		HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		httpPost.setHeader("Cookie", CookieManager.getInstance().getCookie(urlString));

		owner.chargeData.loadState(); // 保存済みの値を読み込み直す
		owner.chargeData.loadResponseCode();
		owner.loadChargeState(); // 保存済みの値を読み込み直す

		// JSONデータを作成
		String jsonStr = "";
		try {
			JSONObject jsonObj = new JSONObject();

			if("0".equals(owner.restTransactionCount)){
				// 未処理の購入がない場合
				jsonObj.put("product_id", "blank");
				jsonObj.put("sns_id", owner.snsId);
				jsonObj.put("u_charge_info_id", "0");
				jsonObj.put("rest_transaction_count", owner.restTransactionCount);
				jsonObj.put("app_id", owner.appId);
				jsonObj.put("app_version", owner.prefs.getAppVersionCode());
				jsonObj.put("action_type", "0");
				jsonObj.put("response_type", "0");
			}else{
				// 未処理の購入がある場合
				jsonObj.put("product_id", owner.productId);
				jsonObj.put("sns_id", owner.snsId);
				jsonObj.put("u_charge_info_id", owner.chargeInfoId);
				jsonObj.put("rest_transaction_count", owner.restTransactionCount);
				jsonObj.put("app_id", owner.appId);
				jsonObj.put("app_version", owner.prefs.getAppVersionCode());
				jsonObj.put("action_type", owner.chargeData.getAction());
				jsonObj.put("response_type", String.valueOf(owner.chargeData.getResponseCode()));
			}

			jsonStr = jsonObj.toString();
		} catch (JSONException e) {
			// 作成に失敗した場合は空文字のまま送る
		}

		// POSTするパラメータを設定
		List nameValuePairList = new ArrayList();
		nameValuePairList.add(
							new BasicNameValuePair(
								"send_data",
								jsonStr
							)
						);

		// HttpPostにフォームを指定
		try {
			httpPost.setEntity(
					new UrlEncodedFormEntity(nameValuePairList,
					"UTF-8")
				);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			HttpResponse response = httpClient.execute(httpPost);
			StatusLine status = response.getStatusLine();
			final int STATUS_CODE = status.getStatusCode();
		}catch(Exception e){
			// 送信結果は無視する
		}
		httpClient.getConnectionManager().shutdown();
	}

	@Override
	protected void onPostExecute(Long result) {
		handleResult(result);
	}
	protected void handleResult(Long result) {

	}
}
