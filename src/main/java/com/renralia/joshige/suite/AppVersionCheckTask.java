/*
 * Runs a chain of up to three server calls off the UI thread for an AttentionActivity. Each call
 * reads its answer from the Location header of a redirect that is not followed, not from the body.
 * runTask calls checkVersion first, which sets the static requiredVersion and attentionMode on
 * AttentionActivity. It then calls sendStatusRequest, which saves the status values into
 * activity.settings and may retry itself. When activity.newPlayer is false and
 * settings.hasReadPopupToday() is true, fetchCodes saves popup ids. Outcomes travel through flags
 * on the shared activity (versionCheckFailed, statusChecked, popupsChecked), not through the
 * returned Long.
 */
package com.renralia.joshige.suite;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class AppVersionCheckTask extends AsyncTask<String, Integer, Long> {

	final AttentionActivity activity;
 
	public AppVersionCheckTask(AttentionActivity activity) {
		this.activity = activity;
	}

	protected void onPreExecute() {
		

	}

	@Override
	protected Long doInBackground(String... params) {
		return runTask(params);
	}

	/**
	 * checkVersion and sendStatusRequest return true on every path that reaches their return, so
	 * these ifs skip later steps only when a call throws. Real outcomes are read from the
	 * activity's flags. If activity.newPlayer is true, neither branch below runs and popupsChecked
	 * keeps its previous value.
	 */
	protected Long runTask(String... params) {
		Boolean checkVersionResult = false;
		Boolean sentStatusRequestResult = false;
		try {
			checkVersionResult = checkVersion();
			if (checkVersionResult) {
				sentStatusRequestResult = sendStatusRequest();
				if (sentStatusRequestResult && !activity.newPlayer) {
					if (activity.settings.hasReadPopupToday()) {
						fetchCodes();
					} else {
						activity.popupsChecked = true;
					}
				}
			}

		} catch (Exception e) {
			//error
		}
		return 0L;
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

	/**
	 * Runs on the UI thread after runTask. checkVersion may set requiredVersion and then fail
	 * while parsing update_type, so a failed check resets requiredVersion to 0 here.
	 */
	protected void handleResult(Long result) {
		if (activity.versionCheckFailed) {
			AttentionActivity.requiredVersion = 0;
		}
	}

  	/**
  	 * GETs baseUrl, the version-check resource name and accountId, joined with no separator. A
  	 * status of 400 or more, or any exception, sets versionCheckFailed, yet true is returned
  	 * either way.
  	 */
  	protected Boolean checkVersion() {
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;
		
		String userAgentPart = activity.settings.buildUserAgent();

		String requestFullUrl = activity.baseUrl + activity.getString(R.string.mod_check_file_name) + activity.accountId;
		HttpGet httpGet =  new HttpGet(requestFullUrl);

		DefaultHttpClient hc = new DefaultHttpClient();
		HttpParams params = hc.getParams();
		// Redirects are not followed, so a 3xx reply stays the final response and its Location
		// header can be read below.
		hc.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
		HttpProtocolParams.setUseExpectContinue(hc.getParams(), false);
		// A connect that takes over 5 s, or a read that waits over 10 s, throws into the catch and
		// marks the check failed.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		params.setParameter("http.useragent", userAgentPart);

	    
	    boolean requestSuccess = false;
	    
  		try {
  	        HttpResponse httpRes = hc.execute(httpGet);
  	        // Any status below 400 counts as success, and that includes the 3xx replies whose
  	        // header is parsed.
  	        if(httpRes.getStatusLine().getStatusCode() < 400){
  	        	requestSuccess = true;
  	        } else {
  	        	requestSuccess =false;
				activity.versionCheckFailed = true;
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

						Header[] headerArr = httpRes.getHeaders("location");
						// Only the first Location header is used; when there is none, versionQuery
						// is empty.
						String versionQuery = ((headerArr != null && headerArr.length > 0) ? headerArr[0].getValue() : "");
						
						// Removes the action_nav_header string wherever it occurs, leaving the
						// query text for getQueryParam.
						versionQuery = versionQuery.replace(activity.getString(R.string.action_nav_header), "");	
						
						// If the version value is missing or not an integer, Integer.valueOf
						// throws and the catch marks the check failed.
						AttentionActivity.requiredVersion = Integer.valueOf(activity.settings.getQueryParam(versionQuery, "version"));
						
						// update_type is optional, so attentionMode keeps its old value when the
						// text lacks it. indexOf matches the substring anywhere in the text.
						if (versionQuery.indexOf("update_type") != -1) {
							AttentionActivity.attentionMode = Integer.valueOf(activity.settings.getQueryParam(versionQuery, "update_type"));
						}
			}	 
		} catch (Exception e) {
			//error
			activity.versionCheckFailed = true;
		} finally {
			// An IOException from one close skips the remaining closes, but the connection manager
			// is still shut down after this try.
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

		return true;
	}

	/**
	 * POSTs phone_identifier_key and app_id as a UTF-8 form and stores the status, confirm_status
	 * and sns_id values found in the Location header. A status of 400 or more, or an exception,
	 * sets no flag and does not retry.
	 */
	protected Boolean sendStatusRequest() {
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;

		String fullRequest = activity.baseUrl + activity.getString(R.string.mod_get_status_file_name);

		HttpPost httpPost = new HttpPost(fullRequest);
		String phoneIdentifierKey = activity.settings.getDeviceUniqueId();
		String userAgent = activity.settings.buildUserAgent();

		DefaultHttpClient hc = new DefaultHttpClient();
		HttpParams params = hc.getParams();
		hc.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
		HttpProtocolParams.setUseExpectContinue(hc.getParams(), false);
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		params.setParameter("http.useragent", userAgent);

		List<NameValuePair> getParam = new ArrayList<NameValuePair>();
		getParam.add(new BasicNameValuePair("phone_identifier_key", phoneIdentifierKey));
		getParam.add(new BasicNameValuePair("app_id", activity.accountId));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(getParam, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		boolean requestSuccess = false;

		try {
  	        HttpResponse httpRes = hc.execute(httpPost);
  	        if(httpRes.getStatusLine().getStatusCode() < 400){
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

						Header[] headerArr = httpRes.getHeaders("location");
						String locResult = ((headerArr != null && headerArr.length > 0) ? headerArr[0].getValue() : "");
						String checkCodeResponseStatus = locResult.replace(activity.getString(R.string.mod_status_header), "");

						String status = activity.settings.getCommaSeparatedParam(checkCodeResponseStatus, "status");
						String confirmStatus = activity.settings.getCommaSeparatedParam(checkCodeResponseStatus, "confirm_status");
						String accountId = activity.settings.getCommaSeparatedParam(checkCodeResponseStatus, "sns_id");
						activity.settings.setStatus(status);
						activity.settings.setConfirmStatus(confirmStatus);
						activity.settings.setSnsId(accountId);
						// All three values are saved before status is judged, so a non-zero status
						// is persisted too.
						activity.settings.saveStatus();

						// Worked count: if statusRetryCount starts at 0, the first non-zero status
						// makes it 1 and retries. The sixth makes it 6, stops retrying and sets
						// statusChecked, so six requests go out in all. This method never resets
						// the counter.
						if (!status.equals("0")) {
							activity.statusRetryCount ++;
							// retry while the count is within the limit
							if (5 >= activity.statusRetryCount) {
								// The retry runs inside this call's try, so this call's reader and
								// client stay open until the nested call returns. The nested
								// call's result is ignored.
								sendStatusRequest();
							} else {
								activity.statusChecked = true;
							}
						} else {
							activity.statusChecked = true;
						}
  	        }
		} catch (Exception e) {
			//error
		} finally {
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

		return true;
	}

	/**
	 * POSTs app_id to the code resource. When the Location header reports status "0", it saves the
	 * popup ids that follow the first "[". popupsChecked is set at the end even after a failed
	 * request or an exception.
	 */
	protected void fetchCodes() {
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;

		String fullRequest = activity.baseUrl + activity.getString(R.string.mod_get_code_file_name);

		HttpPost httpPost = new HttpPost(fullRequest);
		String userAgent = activity.settings.buildUserAgent();

		DefaultHttpClient hc = new DefaultHttpClient();
		HttpParams params = hc.getParams();
		hc.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
		HttpProtocolParams.setUseExpectContinue(hc.getParams(), false);
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		params.setParameter("http.useragent", userAgent);

		List<NameValuePair> getParam = new ArrayList<NameValuePair>();
		getParam.add(new BasicNameValuePair("app_id", activity.accountId));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(getParam, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		

		boolean requestSuccess = false;
	    
		try {
  	        HttpResponse httpRes = hc.execute(httpPost);
  	        if(httpRes.getStatusLine().getStatusCode() < 400){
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

						Header[] headerArr = httpRes.getHeaders("location");
						String checkCodeResponse = ((headerArr != null && headerArr.length > 0) ? headerArr[0].getValue() : "");

						checkCodeResponse = checkCodeResponse.replace(activity.getString(R.string.mod_code_header), "");

						String statusStr = activity.settings.getCommaSeparatedParam(checkCodeResponse, "status");
						if (statusStr.equals("0")) {
							String codeArray= "";
							String codeStr= "";
							// Everything after the first "[" is treated as the code list. Without
							// a "[", codeStr stays empty and savePopupIds is not called.
							int codeStartIndex = checkCodeResponse.indexOf("[");
							if (codeStartIndex != -1) {
								codeArray = checkCodeResponse.substring(codeStartIndex + 1);	
								try {
									// Worked example: the text {"a"},{"b"}] after the [ becomes
									// "a","b"] without braces, then a,b] without quotes, then a,b
									// once the ] is gone.
									codeArray = codeArray.replace("{", "");
									codeArray = codeArray.replace("}", "");
									// replaceAll takes a regex, but a lone double quote has no
									// special meaning in one, so every quote is removed.
									codeArray = codeArray.replaceAll("\"", "");
									codeArray = codeArray.replace("]","");
									codeStr = codeArray;
								    
								} catch (IllegalArgumentException e)
								{
								} catch (Exception e) {
								    throw new RuntimeException(e);
								}
							}
							if (!codeStr.equals("")) {
								//store values
								activity.settings.savePopupIds(codeStr);
							}
						}
  	        }
		} catch (Exception e) {
			
		} finally {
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
		activity.popupsChecked = true;
		return;
	}
}
