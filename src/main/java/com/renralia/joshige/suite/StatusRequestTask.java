/*
 * Background task that POSTs a form to the server's status URL with the web view's cookies. On a
 * response below 400 it passes the body to the activity's settings once for the "status" field and
 * once for "member_status". doInBackground does all the work and always returns 0, and the result
 * and progress hooks do nothing. The finally block clears the activity's isRequesting flag on
 * success, failure or exception, then shuts down the HTTP client.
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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * 
 * Posts a status request and stores the status fields of the response.
 * 
 */
public class StatusRequestTask extends AsyncTask<String, Integer, Long> {
	
	final WebviewActivity activity;

	public StatusRequestTask(WebviewActivity context) {
		this.activity = context;
		
	}


	/**
	 * Runs on a worker thread; the returned 0 carries no information and goes to an empty
	 * handleResult.
	 */
	@Override
	protected Long doInBackground(String... params) {
		sendStatusRequest();
		return 0L;
	}
	

	/**
	 * Overridable hook, called from onPostExecute on the UI thread.
	 */
	protected void handleResult(Long result) {
		// Do nothing
	}


	protected void handleProgress(Integer... progress) {
		// Do nothing
	}
	
	
	@Override
	protected void onPreExecute() {
	}
	
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		handleProgress(values);
	
	}
	

	@Override
	protected void onPostExecute(Long result) {
		handleResult(result);
	}	

	
	/**
	 * Sends the status request and saves the "status" and "member_status" fields of the response.
	 */
	protected void sendStatusRequest() {
		// Declared before the try so the finally block can close whichever streams were opened.
		InputStream content = null;
		InputStreamReader reader = null;
		BufferedReader br = null;
		
		// The same URL is used both for the POST and for the cookie lookup below.
		String url = activity.baseUrl + activity.getString(R.string.status_update_url);
		HttpPost httpPost = new HttpPost(url);
		String userAgent = activity.settings.buildUserAgent(); 
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();	
		// Redirects are not followed, so a 3xx response reaches the status check and, being under
		// 400, its body is read.
		httpClient.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
		HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);
		// Waits up to 5 seconds to connect and 10 seconds between reads; a timeout throws into the
		// silent catch.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);			
		// Sends the cookies CookieManager holds for this URL, the same store the web view uses.
		httpPost.setHeader("Cookie",  CookieManager.getInstance().getCookie(url));
		
		
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		// The form has one field, call_kind=1, URL-encoded as UTF-8.
		requestParams.add(new BasicNameValuePair("call_kind", "1"));
			
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(requestParams, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			// If encoding fails, the POST is still sent, with no body.
			e1.printStackTrace();
		}

		try {
			HttpResponse response = httpClient.execute(httpPost);	
			
			// Any status below 400 counts as success: 200 or 302 is read, while 404 or 500 is
			// dropped without notice.
			if (response.getStatusLine().getStatusCode() < HttpStatus.SC_BAD_REQUEST) {								
				content = response.getEntity().getContent();
				reader = new InputStreamReader(content);
				br = new BufferedReader(reader);	
				StringBuilder contentString = new StringBuilder();
				String line = "";
				// readLine strips line breaks, so the lines are joined with nothing between them.
				while ((line = br.readLine()) != null) {
					contentString.append(line);
				}
				
				String jsonString = contentString.toString();
				// The whole joined body is passed for each field name.
				activity.settings.saveField(jsonString, "status");
				activity.settings.saveField(jsonString, "member_status");

			}
		
		
			
		} catch (Exception e) {
			
			
		} finally {
			// Reset in finally, so the flag is cleared after success, an error status or any
			// exception.
			activity.isRequesting = false;
			
			// BufferedReader.close also closes the reader and stream it wraps; an IOException
			// skips the remaining closes.
			try {
				if (br != null) br.close();				
				if (content != null) content.close();
				if (reader != null) reader.close();
				
			} catch (IOException e) {
				
			}
			// Releases the client's connections; each call builds a new client.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
}
