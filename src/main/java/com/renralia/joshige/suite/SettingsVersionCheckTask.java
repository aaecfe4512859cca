/*
 * Asks the server for resource-file versions, then on the UI thread either starts
 * ResourceDownloadTask or fades out the logo and moves to AttentionActivity. fetchVersions POSTs
 * the app id, reads the version values from the Location header of the response without following
 * it, and writes them into fields on LogoActivity. afterVersionFetch compares the fetched download
 * version with the saved one. When the versions differ, or there is no saved version but the
 * server has one, resources are downloaded; otherwise the logo fades out. Request failures are
 * swallowed and leave the activity's version fields as they were.
 */
package com.renralia.joshige.suite;

import android.os.AsyncTask;
import android.view.animation.AlphaAnimation;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class SettingsVersionCheckTask extends AsyncTask<String, Integer, Long>{
	
	/**
	 * The logo screen whose fields this task reads (baseUrl, accountId, file paths) and writes
	 * (fetched versions, loadDialog); both animation listeners reach it through this field.
	 */
	final LogoActivity activity;
	
	public SettingsVersionCheckTask(LogoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected Long doInBackground(String... callParams) {
		this.fetchVersions();
		return 0L;
	}
	
	@Override
	protected void onProgressUpdate(Integer... paramsProgress) {
		
	}
	
	@Override
	protected void onPostExecute(Long result) {
		
		this.afterVersionFetch(result);
	}
	
	@Override
	protected void onPreExecute() {
		
	}
	
	/* ------------------------------------------------- */
	
	protected void fetchVersions() {
		
		final boolean defaultRedirect = false;
		
		InputStream is = null;
	    InputStreamReader sr = null;
	    BufferedReader br = null;
	    
	    String requestUrl = "";
	    String locationQuery = "";
	    
	    requestUrl = activity.baseUrl + this.activity.getString(R.string.url_version_check);
	    
	    HttpPost httpPost = null;
	    httpPost = new HttpPost(requestUrl);
	    String userAgent = activity.settings.buildUserAgent();
	    
	    HttpClient httpClient = null;
	    httpClient = new DefaultHttpClient();
	    HttpParams params = httpClient.getParams();
	    // Redirects are not followed because the version data comes from the Location header of
	    // this response itself, which following the redirect would replace.
	    httpClient.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, defaultRedirect);
	    HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);  
		HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);  
	    HttpConnectionParams.setSoTimeout(params, 10 * 1000);
	    params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
	    
	    List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
	    requestParams.add(new BasicNameValuePair("app_id", activity.accountId));
	    
	    try {
			// If the encoding is rejected, the POST is sent without a body and app_id is not
			// transmitted.
			httpPost.setEntity(new UrlEncodedFormEntity(requestParams, "UTF-8"));
		}
		catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    
	    // Any exception here, timeouts included, is swallowed, so onPostExecute still runs
	    // afterVersionFetch with whatever versions the activity already held.
	    try {
	    	HttpResponse response = httpClient.execute(httpPost);
			int responseCode = response.getStatusLine().getStatusCode();
			
			if(responseCode < 400) {
				is = response.getEntity().getContent();
				sr = new InputStreamReader(is);
				br = new BufferedReader(sr);
				
				StringBuilder stringbuilder = new StringBuilder();
				
				String line = null;
				
				while((line = br.readLine()) != null) {
					stringbuilder.append(line + "\r\n");
				}
				
				// Only the first Location header is used; with none, locationQuery stays empty and
				// every version below is parsed from an empty string.
				Header[] locationHeader = response.getHeaders("location");
				locationQuery = "";
				
				if(locationHeader != null && locationHeader.length > 0) {
					locationQuery = locationHeader[0].getValue();
				}
				else {
					locationQuery = "";
				}
				
				// Removes every occurrence of the url_version_query resource string, leaving the
				// parameters for getQueryParam to read.
				locationQuery = locationQuery.replace(activity.getString(R.string.url_version_query), "");
				
				// Seven versions are stored on the activity; of these, only downloadVersion is
				// compared in afterVersionFetch.
				activity.downloadVersion = activity.settings.getQueryParam(locationQuery, "download_file_version");
				activity.settingVersion = activity.settings.getQueryParam(locationQuery, "setting_file_version");
				activity.battleBgmConfVersion = activity.settings.getQueryParam(locationQuery, "battle_bgm_conf_file_version");
				activity.fesBgmConfVersion = activity.settings.getQueryParam(locationQuery, "fes_bgm_conf_file_version");
				activity.fesBattleBgmConfVersion = activity.settings.getQueryParam(locationQuery, "fes_battle_bgm_conf_file_version");
				activity.stopBgmConfVersion = activity.settings.getQueryParam(locationQuery, "stop_bgm_conf_file_version");
				activity.localPushMessageVersion = activity.settings.getQueryParam(locationQuery, "local_push_message_conf_file_version");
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
			// Shutting down in finally releases the client's connections on success and on failure
			// alike.
			httpClient.getConnectionManager().shutdown();
		}
	    
	}
	
	/* ------------------------------------------------- */
	
	protected void afterVersionFetch(Long result) {
		
		// loadVersions is called before getDownloadVersion, which returns the saved value used in
		// the comparison below.
		activity.settings.loadVersions();
		String savedDownloadVersion = activity.settings.getDownloadVersion();
		
		// Each path is a plain concatenation of filesDir and a url field, so the separator must
		// come from one of the two strings.
		File fileHome = new File(activity.filesDir + activity.urlHome);
		File fileTerms = new File(activity.filesDir + activity.urlTerms);
		File filePrivacy = new File(activity.filesDir + activity.urlPrivacy);
		File fileSupport = new File(activity.filesDir + activity.urlSupport);
		File fileContact = new File(activity.filesDir + activity.urlContact);
		File fileFaq = new File(activity.filesDir + activity.urlFaq);
		
		// Existence is checked once, before any copy, so copies made below do not change these
		// flags.
		boolean homeExists = fileHome.exists();
		boolean termsExists = fileTerms.exists();
		boolean privacyExists = filePrivacy.exists();
		boolean supportExists = fileSupport.exists();
		boolean contactExists = fileContact.exists();
		boolean faqExists = fileFaq.exists();
		
		// Cases: no saved and no server version means copy any missing files and fade out; no
		// saved version but a server version means download; a saved version that differs from the
		// server's (even an empty server value) means download; equal versions mean fade out.
		if(savedDownloadVersion.equals("")) {
			
			if(activity.downloadVersion.equals("")) {
				
				// Only this first-run path without a server version fills in missing files,
				// calling copyAssetToFiles once for each absent path.
				if(homeExists == false) {
					activity.copyAssetToFiles(activity.urlHome);
				}
				if(termsExists == false) {
					activity.copyAssetToFiles(activity.urlTerms);
				}
				if(privacyExists == false) {
					activity.copyAssetToFiles(activity.urlPrivacy);
				}
				if(supportExists == false) {
					activity.copyAssetToFiles(activity.urlSupport);
				}
				if(contactExists == false) {
					activity.copyAssetToFiles(activity.urlContact);
				}
				if(faqExists == false) {
					activity.copyAssetToFiles(activity.urlFaq);
				}
				
				AlphaAnimation logoFadeOut = new AlphaAnimation(1.0f, 0.0f);
				logoFadeOut.setAnimationListener(new AttentionNavigateDefaultsListener(this));
				// The loading dialog is dismissed and nulled before the fade starts; the null
				// check covers a dialog that was already cleared.
				if(activity.loadDialog != null) {
					activity.loadDialog.dismiss();
					activity.loadDialog = null;
				}
				// The fade waits 1000 ms and then runs for 2000 ms, so the listener navigates
				// about 3 s later; fill-after keeps the logo transparent until then.
				logoFadeOut.setStartOffset(1000);
				logoFadeOut.setDuration(2000);
				logoFadeOut.setFillAfter(true);
				logoFadeOut.setFillEnabled(true);
				activity.splashView.startAnimation(logoFadeOut);
			}
			else {
				new ResourceDownloadTask(activity).execute();
			}
			
		}
		else {
			// Example: saved 5 and fetched 6 start a download, while saved 5 and fetched 5 go to
			// the fade.
			if(activity.downloadVersion.equals(savedDownloadVersion) == false) {
				new ResourceDownloadTask(activity).execute();
			}
			else {
				// Same fade timing as the first-run path; only the listener class differs.
				AlphaAnimation logoFadeOut = new AlphaAnimation(1.0f, 0.0f);
				logoFadeOut.setAnimationListener(new AttentionNavigateUpToDateListener(this));
				if(activity.loadDialog != null) {
					activity.loadDialog.dismiss();
					activity.loadDialog = null;
				}
				logoFadeOut.setStartOffset(1000);
				logoFadeOut.setDuration(2000);
				logoFadeOut.setFillAfter(true);
				logoFadeOut.setFillEnabled(true);
				activity.splashView.startAnimation(logoFadeOut);
			}
		}
	}
}
