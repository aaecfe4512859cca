/*
 * Makes one HTTP GET off the UI thread for a WebviewActivity, chosen by mode. Mode 2 sends the
 * init query and stores it once the server answers result 1. Mode 1 asks the server to check the
 * stored user and saves a preference flag on a yes. Mode 3 fetches a reply from the in-app
 * callback URL. Each request carries the WebView's cookies and the given user-agent prefix plus
 * settings.buildUserAgent(), and clears activity.isRequesting when it ends. Only mode 3 does more
 * on the UI thread, where handleResult passes the reply to inApp.checkPurchaseState.
 */
package com.renralia.joshige.suite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class WebRequestTask extends AsyncTask<String, Integer, Long> {
	/**
	 * Selects the request that runTask makes: 1, 2 or 3. Any other value makes the task do
	 * nothing.
	 */
	int mode;
	/**
	 * Holds the reply that fetchData returns in mode 3. It is written on the worker thread and
	 * read by handleResult; other modes leave it empty.
	 */
	String result = "";
	String userAgent;
	final WebviewActivity activity;
 
	public WebRequestTask(WebviewActivity activity, int mode, String userAgent) {
		this.activity = activity;
		this.mode = mode;
		this.userAgent = userAgent;
	}

	protected void onPreExecute() {
	}

	@Override
	protected Long doInBackground(String... params) {
		return runTask(params);
	}

	/**
	 * In mode 1, saveFlag is only called with true, so a false answer or a failed request leaves
	 * the stored flag unchanged.
	 */
	protected Long runTask(String... params) {
		if (2 == mode) {
			sendRequest();
		} else if (1 == mode) {
			Boolean checkResult = false;
			try {
				checkResult = checkResult();
				if (checkResult) {
					saveFlag(checkResult);
				}
			} catch (Exception e) {
			}
		} else if (3 == mode) {
			result = fetchData();
		}

		return 0L;
  	}

  	protected void sendRequest() {
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;
		
		activity.settings.load();

		// The query is the stored initQuery, then "&", then the device-type parameter name and its
		// value.
		String requestFullUrl = activity.serverUrl + activity.getString(R.string.server_file_name) + WebviewActivity.initQuery + "&" + activity.getString(R.string.param_device_type) + activity.settings.getDeviceType();
		HttpGet requestTransmitter =  new HttpGet(requestFullUrl);
		String userAgentValue = userAgent + activity.settings.buildUserAgent();

		DefaultHttpClient hc = new DefaultHttpClient();
		HttpParams params = hc.getParams();
		// Redirects are not followed, and the timeouts are 5 s to connect and 10 s per read, as in
		// the other two requests.
		hc.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
		HttpProtocolParams.setUseExpectContinue(hc.getParams(), false);
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		params.setParameter("http.useragent", userAgentValue);
		
		// Cookies come from the WebView's CookieManager, so this request shares the WebView's
		// session for the same URL.
		String cookieString = CookieManager.getInstance().getCookie(requestFullUrl);
		requestTransmitter.setHeader("Cookie", cookieString);
	    
	    boolean requestSuccess = false;
	    String responseMess = "";
	    
  		try {
  	        HttpResponse httpRes = hc.execute(requestTransmitter);
  	        if(httpRes.getStatusLine().getStatusCode() < HttpStatus.SC_BAD_REQUEST){
  	        	requestSuccess = true;
  	        } else {
  	        	requestSuccess = false;
  			}
  	        if(requestSuccess) {
	  	        HttpEntity entity = httpRes.getEntity();
		        is = entity.getContent();
		        isr = new InputStreamReader(is);
						reader = new BufferedReader(isr);
						String line = null;
						StringBuilder sb = new StringBuilder();

						while ((line = reader.readLine()) != null) {
						sb.append(line + "\r\n");      
						}
						responseMess = sb.toString();
						// Braces are removed so getCommaSeparatedParam sees only the key list.
						// Line breaks are stripped just before parsing.
						responseMess = responseMess.replace("{", "").replace("}", "");
						if (responseMess.indexOf("result") != -1) {
						 	String resultStr = activity.settings.getCommaSeparatedParam(responseMess.replace("\r\n", ""), "result");
						 	if (resultStr.equals("1")) {
						 		// Only a result of exactly "1" leads to storing the init query.
						 		initPreference();
						 	}
					 	}
  	        }
		} catch (Exception e) {
			//error
			activity.isRequesting = false;
		} finally {
			// Runs after success, failure or an exception, so isRequesting is cleared once the
			// request ends.
			activity.isRequesting = false;
			try {
				if (reader != null) {
					reader.close();
				}
				if (is != null) {
					is.close();
				}
				if (isr != null) {
					isr.close();
				}
			} catch (IOException e) {
				//skip exceptions
			}
			hc.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {

	}

	protected void handleProgress(Integer... progress) {

	}

	@Override
	protected void onPostExecute(Long result) {
		handleResult(result);
	}

	protected void handleResult(Long result) {
		//process result data
		if (3 == mode) {
			// Case 3 has no break, but it falls only into default, which just breaks. States not
			// listed do nothing.
			switch (activity.inApp.checkPurchaseState(this.result)) {
			case 1:
				WebviewActivity.showAds = true;
				activity.runPurchaseFlow();
				break;
			case 2:
				activity.showPurchaseError();
				
				break;
			case 3:
				activity.startPurchaseCheck();

			default:
				break;
			}
		}
	}

	/**
	 * Builds a query from the device type, sns id, device unique id and token, each placed after
	 * its resource-defined parameter name. Returns true only when the reply's result value is "1".
	 * A status of 400 or more, an exception or any other result gives false.
	 */
	protected Boolean checkResult() {
		Boolean resultVal = false;
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;
		activity.settings.load();

		String deviceParam = activity.getString(R.string.server_check_device_param) + activity.settings.getDeviceType();
		String userParam = "&" + activity.getString(R.string.server_check_user_param) + activity.settings.getSnsId();
		String passParam = "&" + activity.getString(R.string.server_check_pass_param) + activity.settings.getDeviceUniqueId();
		String tokenParam = "&" + activity.getString(R.string.server_check_token_param) + activity.settings.getToken();

		String query = deviceParam+ userParam + passParam + tokenParam;
		String httpReqUrl = activity.serverUrl + activity.getString(R.string.server_check_file_name) + query;
		HttpGet requestTransmitter =  new HttpGet(httpReqUrl);
		String userAgentValue = userAgent + activity.settings.buildUserAgent();

		DefaultHttpClient hc = new DefaultHttpClient();
		HttpParams params = hc.getParams();
		hc.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
		HttpProtocolParams.setUseExpectContinue(hc.getParams(), false);
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		params.setParameter("http.useragent", userAgentValue);
		
		String cookieString = CookieManager.getInstance().getCookie(httpReqUrl);
		requestTransmitter.setHeader("Cookie", cookieString);
	    
	    boolean requestSuccess = false;
	    String responseMess = "";
	    
  		try {
  	        HttpResponse httpRes = hc.execute(requestTransmitter);
  	        if(httpRes.getStatusLine().getStatusCode() < HttpStatus.SC_BAD_REQUEST){
  	        	requestSuccess = true;
  	        } else {
  	        	requestSuccess = false;
  			}
  	        if(requestSuccess) {
	  	        HttpEntity entity = httpRes.getEntity();
		        is = entity.getContent();
		        isr = new InputStreamReader(is);
						reader = new BufferedReader(isr);
						String line = null;
						StringBuilder sb = new StringBuilder();

						while ((line = reader.readLine()) != null) {
						sb.append(line + "\r\n");      
						}
						responseMess = sb.toString();
						// All line breaks are removed so the whole body is parsed as one line.
						responseMess = responseMess.replace("\r\n", "");
						if (activity.settings.getCommaSeparatedParam(responseMess, "result").equals("1")) {
						 	resultVal = true;
					 	} else {
					 		resultVal = false;
					 	}
  	        }
		} catch (Exception e) {
			//error
			activity.isRequesting = false;
		} finally {
			activity.isRequesting = false;
			try {
				if (reader != null) {
					reader.close();
				}
				if (is != null) {
					is.close();
				}
				if (isr != null) {
					isr.close();
				}
			} catch (IOException e) {
				//skip exceptions
			}
			hc.getConnectionManager().shutdown();
		}
		return resultVal;
	}

	/**
	 * Sends inApp.buildSendData() as send_data to the callback URL. It returns the body with line
	 * breaks removed, or an empty string on a status of 400 or more or an exception.
	 */
	protected String fetchData() {
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;
		String responseMess = "";
		
		String sendData = activity.inApp.buildSendData();
		String encodedSendData  = "";
		try {
			// Encoding keeps spaces, & and = in the data from breaking the query; for example, a
			// b=c becomes a+b%3Dc.
			encodedSendData = URLEncoder.encode(sendData, "utf-8");
		} catch (UnsupportedEncodingException e1) {

		}

		String requestFullUrl = activity.inApp.getCallBack() + "?send_data=" + encodedSendData;

		HttpGet requestTransmitter =  new HttpGet(requestFullUrl);
		String userAgentValue = userAgent + activity.settings.buildUserAgent();
		DefaultHttpClient hc = new DefaultHttpClient();
		HttpParams params = hc.getParams();
		hc.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
		HttpProtocolParams.setUseExpectContinue(hc.getParams(), false);
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		params.setParameter("http.useragent", userAgentValue);
		
		String cookieString = CookieManager.getInstance().getCookie(requestFullUrl);
		requestTransmitter.setHeader("Cookie", cookieString);
	    
	    boolean requestSuccess = false;

  		try {
  	        HttpResponse httpRes = hc.execute(requestTransmitter);
  	        if(httpRes.getStatusLine().getStatusCode() < HttpStatus.SC_BAD_REQUEST){
  	        	requestSuccess = true;
  	        } else {
  	        	requestSuccess = false;
  			}
  	        if(requestSuccess) {
	  	        HttpEntity entity = httpRes.getEntity();
		        is = entity.getContent();
		        isr = new InputStreamReader(is);
						reader = new BufferedReader(isr);
						String line = null;
						StringBuilder sb = new StringBuilder();

						while ((line = reader.readLine()) != null) {
						sb.append(line + "\r\n");
						}
						responseMess = sb.toString();
						if (responseMess.indexOf("\r\n") != -1) {
							responseMess = responseMess.replace("\r\n", "");
						}
  	        }
		} catch (Exception e) {
			//error
			activity.isRequesting = false;
		} finally {
			activity.isRequesting = false;
			try {
				if (reader != null) {
					reader.close();
				}
				if (is != null) {
					is.close();
				}
				if (isr != null) {
					isr.close();
				}
			} catch (IOException e) {
				//skip exceptions
			}
			hc.getConnectionManager().shutdown();
		}
		return responseMess;
	}

	/**
	 * Stores initQuery under app_init_message only when nothing is stored yet, so later successes
	 * keep the first value.
	 */
	private void initPreference() {
		SharedPreferences appData = activity.getSharedPreferences(activity.getString(R.string.app_data), Activity.MODE_PRIVATE);
		String initMessage = appData.getString(activity.getString(R.string.app_init_message), "");
		if (initMessage.length() == 0) {
			SharedPreferences.Editor editor = appData.edit();
			editor.putString(activity.getString(R.string.app_init_message), WebviewActivity.initQuery);
			editor.commit();
		}
	}

	/**
	 * Writes the server-check flag under col_name in the preference_server_check_key file. runTask
	 * only calls this with true.
	 */
	private void saveFlag(boolean flagVal) {
		SharedPreferences pref = activity.getSharedPreferences(activity.getString(R.string.preference_server_check_key), Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(activity.getString(R.string.col_name), flagVal);
		editor.commit();
	}
}
