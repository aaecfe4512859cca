/*
 * Checks the server's system status in the background, then on the UI thread decides what the
 * nonmember screen does next. doInBackground runs fetchStatus, which GETs the status URL and
 * records the outcome in shared fields: locked on the activity for communication failures, and
 * inMaintenance and message on this task. onPostExecute passes control to afterCheck, which tests
 * those flags first and then branches on the mode given to the constructor. The returned Long is
 * always 0 and carries no result.
 */
package com.renralia.joshige.suite;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class NonmemberStatusTask extends AsyncTask<String, Integer, Long>{
	
	final NonmemberActivity activity;
	/**
	 * Compared with activity.modeStart, modeRestore and modeGuest in afterCheck; a value matching
	 * none of them makes afterCheck do nothing once errors and maintenance are ruled out.
	 */
	int mode;
	boolean inMaintenance = false;;
	/**
	 * Filled from the response's message parameter; if it stays empty, afterCheck substitutes a
	 * default maintenance text.
	 */
	String message = "";
	
	public NonmemberStatusTask(NonmemberActivity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}
	
	@Override
	protected Long doInBackground(String... callParams) {
		this.fetchStatus();
		return 0L;
	}
	
	@Override
	protected void onProgressUpdate(Integer... paramsProgress) {
		
	}
	
	@Override
	protected void onPostExecute(Long result) {
		
		this.afterCheck(result);
	}
	
	@Override
	protected void onPreExecute() {
		
	}
	
	/* ------------------------------------------------- */
	
	protected void afterCheck(Long result) {
		// A communication failure takes priority over every other outcome, maintenance included.
		if(activity.locked) {
			activity.showCommError();
		}
		else if(inMaintenance) {
			
			if(message.equals("")) {
				message = "只今メンテナンス中です。\nしばらく時間をおいてから再度お試しください。";
			}
			
			AlertDialog.Builder build = new AlertDialog.Builder(activity);
			build.setIcon(R.drawable.ic_launcher);
			build.setTitle("メンテナンスのお知らせ");
			build.setMessage(message);
			build.setCancelable(false);
			build.setPositiveButton("OK", new NonmemberStatusCancelListener(this));
			build.show();
		
		}
		else if(activity.modeStart == mode) {
			// layoutMode 1 starts the session directly; modes 2 and 3 show and then cancel the
			// progress dialog; any other value leaves the progress dialog showing and does nothing
			// more.
			if(1 == activity.layoutMode) {
				new SessionCookieTask(activity).execute("");
			}
			else {
				
				activity.showProgress("ゲーム開始中・・・");
				
				if(3 == activity.layoutMode) {
					activity.progressDialog.cancel();
					new SessionCookieTask(activity).execute("");
				}
				else if(2 == activity.layoutMode){
					activity.progressDialog.cancel();
					
					AlertDialog.Builder build = new AlertDialog.Builder(activity);
					build.setMessage("アプリの再インストールもしくは通信エラー等の影響により、アプリのデータが初期化されました。\nデータを復旧してプレイを継続する場合はデータ復旧ボタンを押してください。\n\n【注意】\n初めからスタートした場合、プレイ履歴、残ダイヤ等全て削除されます。\n(ID:" + activity.userCode + ")");
					// Start-over goes through DataResetConfirmListener, which asks a second time
					// before resetting; restore is handled by DataRestoreListener.
					build.setPositiveButton("初めからスタート", new DataResetConfirmListener(this));
					build.setNegativeButton("データ復旧", new DataRestoreListener(this));
					build.setCancelable(false);
					activity.errorDialog = build.create();
					
					activity.errorDialog.show();
				}
				
			}
		}
		else if(activity.modeRestore == mode) {
			AlertDialog.Builder build = new AlertDialog.Builder(activity);
			build.setMessage("データを復旧します。よろしいですか？");
			build.setPositiveButton("YES", new RestoreExecuteListener(this));
			build.setNegativeButton("NO", new NonmemberStatusCancelListener(this));
			build.setCancelable(false);
			activity.confirmDialog = build.create();
			activity.confirmDialog.show();
			
		}
		else if(activity.modeGuest == mode) {
			
			// Guest mode clears tapped, then replaces this screen with WebviewActivity.
			activity.tapped = false;
			Intent i = new Intent(
					activity,
					WebviewActivity.class);
			activity.startActivity(i);
			activity.finish();
		}
	}
	
	/**
	 * Returns true on every path; callers learn the outcome only through locked, inMaintenance and
	 * message.
	 */
	protected boolean fetchStatus() {
		String statusCode = "";
		
		final boolean defaultRedirect = false;
		
		InputStream is = null;
	    InputStreamReader sr = null;
	    BufferedReader br = null;
	    
	    String requestUrl = "";
	    requestUrl = activity.siteUrl + this.activity.getString(R.string.url_system_status_check);
	    
	    HttpGet httpGet = null;
	    httpGet = new HttpGet(requestUrl);
	    String userAgent = activity.settings.buildUserAgent();
	    
	    HttpClient httpClient = null;
	    httpClient = new DefaultHttpClient();
	    HttpParams params = httpClient.getParams();
	    // Redirects are not followed, so a 3xx response counts as success below and its body is
	    // parsed.
	    httpClient.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, defaultRedirect);
	    HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);  
		// Connect timeout is 5 s and read timeout 10 s; a timeout throws into the catch below,
		// which sets locked.
		HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);  
	    HttpConnectionParams.setSoTimeout(params, 10 * 1000);
	    params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		
		try {
	    	HttpResponse response = httpClient.execute(httpGet);
			int responseCode = response.getStatusLine().getStatusCode();
			
			if(responseCode < 400) {
				//success
				is = response.getEntity().getContent();
				sr = new InputStreamReader(is);
				br = new BufferedReader(sr);
				StringBuilder stringbuilder = new StringBuilder();
				String line = null;
				
				while((line = br.readLine()) != null) {
					// Lines are joined back with CRLF, and the message cleanup below strips these
					// again.
					stringbuilder.append(line + "\r\n");
				}
				
				String responseHtml = stringbuilder.toString();
				statusCode = activity.settings.getCommaSeparatedParam(responseHtml, "status");
				message = activity.settings.getCommaSeparatedParam(responseHtml, "message");
				
				// Cleanup removes the CRLFs added above, turns each literal backslash-backslash-n
				// into a newline and unescapes \/ to /; for example, a\\nb becomes a, a newline,
				// then b.
				message = message.replace("\r\n", "");
				message = message.replace("\\\\n", "\n");
				message = message.replace("\\/", "/");
				
				// A status equal to codeOne means maintenance, and an empty status is treated as a
				// communication failure; any other status leaves both flags unset.
				if(statusCode.equals(activity.codeOne)) {
					inMaintenance = true;
				}
				else if(statusCode.equals("")) {
					activity.locked = true;
				}
				
			}
			else {
				// HTTP 400 and above counts as a communication failure.
				activity.locked = true;
			}
			
	    }
	    catch(Exception e) {
	    	activity.locked = true;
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
			// Runs in finally, so the client's connections are released whether the request
			// succeeded or threw.
			httpClient.getConnectionManager().shutdown();
		}
	    return true;
	}
	
	
}
