/*
 * Posts a status check that carries the WebView's cookies. When the server reports both status and
 * member_status as 0, it clears all cookies and a fixed set of saved preferences. Whatever the
 * outcome, afterStatusCheck then shows a loading dialog and starts SettingsVersionCheckTask, which
 * makes this task the first link of the logo screen's startup chain. Network and parse failures
 * are swallowed and only skip the clearing step.
 */
package com.renralia.joshige.suite;

import android.os.AsyncTask;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class StatusCheckTask extends AsyncTask<String, Integer, Long>{
	
	final LogoActivity activity;
	
	public StatusCheckTask(LogoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected Long doInBackground(String... callParams) {
		this.requestStatus();
		return 0L;
	}
	
	@Override
	protected void onProgressUpdate(Integer... paramsProgress) {
		
	}
	
	@Override
	protected void onPostExecute(Long result) {
		
		this.afterStatusCheck(result);
	}
	
	@Override
	protected void onPreExecute() {
		
	}
	
	/* ------------------------------------------------- */
	
	protected void requestStatus() {
		final boolean defaultRedirect = false;
		
		InputStream is = null;
	    InputStreamReader sr = null;
	    BufferedReader br = null;
	    
		String requestUrl = activity.baseUrl + this.activity.getString(R.string.url_status_check);
		HttpPost httpPost = new HttpPost(requestUrl);
		String userAgent = activity.settings.buildUserAgent();
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();  
		// Redirects are not followed; because only codes of 400 and above are rejected, a 3xx body
		// is parsed like a 2xx body.
		httpClient.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, defaultRedirect);
		HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);  
		HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);  
	    HttpConnectionParams.setSoTimeout(params, 10 * 1000);
	    params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
	    
		// Cookies come from the shared WebView CookieManager, so this request carries the same
		// cookies the WebView holds for this URL.
		CookieManager cookieManager = CookieManager.getInstance();
		String cookies = cookieManager.getCookie(requestUrl);
		httpPost.setHeader("Cookie", cookies);
	    
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		// call_kind is always sent as 0.
		requestParams.add(new BasicNameValuePair("call_kind", "0"));
		
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(requestParams, "UTF-8"));
		}
		catch(UnsupportedEncodingException e) {
			// TODO エラー処理
			e.printStackTrace();
		}
		
		// Failures, timeouts included, fall into the empty catch; the cleanup in finally still
		// runs.
		try {
			HttpResponse response = httpClient.execute(httpPost);
			int responseCode = response.getStatusLine().getStatusCode();
			
			if(responseCode < 400) {
				// 正常に終了
				is = response.getEntity().getContent();
				sr = new InputStreamReader(is);
				br = new BufferedReader(sr);
				StringBuilder stringbuilder = new StringBuilder();
				String line = null;
				
				while((line = br.readLine()) != null) {
					// Unlike the other status requests, lines are joined with no separator between
					// them.
					stringbuilder.append(line);
				}
				
				String responseHtml = stringbuilder.toString();
				
				String statusCode = activity.settings.getCommaSeparatedParam(responseHtml, "status");
				String memberStatus = activity.settings.getCommaSeparatedParam(responseHtml, "member_status");
				
				// この2つのキーの中身が「0」フル文字の場合にclearCookie
				if(statusCode.equals("0") && memberStatus.equals("0")) {
					// removeAllCookie clears every WebView cookie, not only those for requestUrl.
					cookieManager.removeAllCookie();
					// Twelve preference keys are cleared, each named by a string resource.
					activity.settings.clearPreferences(activity.getString(R.string.field_share_login_id));
					activity.settings.clearPreferences(activity.getString(R.string.field_share_login_sessid));
					activity.settings.clearPreferences(activity.getString(R.string.field_share_login_enc_sessid));
					activity.settings.clearPreferences(activity.getString(R.string.field_battle_complete_turn_id));
					activity.settings.clearPreferences(activity.getString(R.string.field_battle_finished_ids));
					activity.settings.clearPreferences(activity.getString(R.string.field_fashion_complete_turn_id));
					activity.settings.clearPreferences(activity.getString(R.string.field_fashion_finished_ids));
					activity.settings.clearPreferences(activity.getString(R.string.field_fashion_2_complete_turn_id));
					activity.settings.clearPreferences(activity.getString(R.string.field_fashion_finished_1_ids));
					activity.settings.clearPreferences(activity.getString(R.string.field_fashion_finished_2_ids));
					activity.settings.clearPreferences(activity.getString(R.string.field_fashion_special_id));
					activity.settings.clearPreferences(activity.getString(R.string.field_fashion_special_code));
				}
			}
		}
		catch(Exception e) {
			
		}
		finally {
			try {
				if(br != null) {
					br.close();
				}
				if(is != null) {
					is.close();
				}
				if(sr != null) {
					sr.close();
				}
			}
			catch (IOException e) {
				
			}
			// Shutting down in finally releases the client's connections whichever path was taken.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	
	/* ------------------------------------------------- */
	
	protected void afterStatusCheck(Long result) {
		
		// Runs after requestStatus whatever its result; the loading dialog is shown before the
		// version check starts.
		String loadingText = "データ取得中・・・";
		activity.showLoadingDialog(loadingText);
		
		new SettingsVersionCheckTask(activity).execute("");
	}
	
	
}
