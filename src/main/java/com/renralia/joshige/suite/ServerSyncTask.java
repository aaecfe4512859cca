/*
 * Background sync with the server for WebviewActivity: in mode 0 it may fetch the app status
 * (saving popup banner ids), then re-fetches account info, and for members registers the device's
 * terminal key with up to five tries. Each request uses a new DefaultHttpClient that sends the
 * WebView's cookies and the app's user agent, with redirects off so the answer can be read from a
 * Location header. It shares flags with the activity (launchFromNotice, skipAppStatusOnce,
 * isRequesting), and once the work ends, onPostExecute opens the popup banner screen if popup ids
 * are stored.
 */
package com.renralia.joshige.suite;

import android.content.Intent;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * バックグラウンドで各種同期処理を行います
 */
public class ServerSyncTask extends AsyncTask {
    /**
     * Also copied to activity.launchFromNotice by the constructor; when true, syncAll skips the
     * app status fetch.
     */
    boolean suppressPopup = false;
    /**
     * Only 0 does any work: syncAll and showPopupBanner both do nothing for other values.
     */
    int mode;
    final WebviewActivity activity;

    public ServerSyncTask(WebviewActivity activity, int mode, boolean suppressPopup){
        super();
        this.activity = activity;
        this.mode = mode;
        this.suppressPopup = suppressPopup;
        // Set on the thread that builds the task, before any background work starts.
        activity.launchFromNotice = suppressPopup;
    }

    @Override
    protected void onPreExecute(){
    }

    /**
     * バックグランド処理
     * @param paramsIgnored
     * @return ダミーのLong値を返すだけ。中身には意味はなし。
     */
    @Override
    protected Object doInBackground(Object... paramsIgnored) {
        // Always 0L; every exception is swallowed inside syncAll and never reaches onPostExecute.
        return syncAll();
    }

    /**
     * アプリのステータスやアカウント情報の再取得など一式の取得処理を行う
     * @return ダミーのLong値を返すだけ。中身には意味はなし。
     */
    protected Long syncAll(String... paramsIgnored){
        // mode 0 の場合のみ処理を実行する
        if (this.mode == 0) {
            try {
                // Stays "" when there is no intent or it lacks the extra, so the equals calls
                // below never see null.
                String activityName = "";

                // getIntent gives the intent that started the activity, or the one last passed to
                // setIntent.
                Intent intent = activity.getIntent();
                if(intent!=null){
                    activityName = intent.getStringExtra("activity_name");
                    if (activityName==null) {
                        activityName = "";
                    }
                }
                // 下部で実行される処理（アプリのステータス取得）のフラグをオフにする
                if( activityName.equals("popupBanner") || suppressPopup ||
                        activity.skipAppStatusOnce || activity.isNonmember ){
                    // Any of these conditions skips the status fetch; skipAppStatusOnce is a
                    // one-shot flag, cleared here so a later sync fetches again unless another
                    // condition holds.
                    activity.skipAppStatusOnce = false;
                } else{
                    // The status is fetched only when this settings check returns true; otherwise
                    // this branch does nothing.
                    if (activity.settings.hasReadPopupToday()) {
                        fetchAppStatus();
                    }
                }

                // activityName can be non-empty only when the intent was non-null, so putExtra
                // never runs on null; clearing the extra keeps a later sync with the same intent
                // from matching "popupBanner" again.
                if(!activityName.equals("")){
                    //一度上記の処理を実施したら一応クリアしておく
                    intent.putExtra("activity_name", "");
                }

                // アカウントの情報を再取得する
                fetchAccountInfo();

                //非ログイン時は処理記述を避ける
                if(!activity.isNonmember){
                    // 端末情報をサーバーに通知する
                    Boolean terminalAttempt = false;
                    // Counts attempts; the loop ends at the first success or after the fifth try,
                    // with no pause between tries. For example, fail, fail, success sends the key
                    // three times, and a key that is always rejected is sent exactly five times.
                    int terminalErrCount = 0;
                    // A static field; an empty value skips registration, while a null value throws
                    // in equals and the outer catch ends the sync quietly.
                    String terminalKey = WebviewActivity.registrationId;
                    if (!terminalKey.equals("")) {
                        while (terminalAttempt == false) {
                            terminalAttempt = sendTerminalKey(terminalKey);
                            terminalErrCount++;
                            if (5 <= terminalErrCount) {
                                // リトライ回数を超えた場合には通信処理自体は諦める
                                terminalAttempt = true;
                            }
                        }
                    }
                } else {
                    // Non-members never call sendTerminalKey, whose finally block clears this
                    // flag, so it is cleared here instead.
                    activity.isRequesting = false;
                }
            } catch (Exception e) {
                //何もしない
            }
        }
        return 0L;
    }

    /**
     * 端末キーをサーバーに送信する
     * @param param 端末キー
     * @return statusが0で返ってきた場合はtrue
     */
    protected Boolean sendTerminalKey(String param){
        // Stays false unless the Location header reports status 0; any exception also gives false.
        Boolean result = false;
        //処理URLを取得する
        String url = this.activity.baseUrl + this.activity.getString(R.string.trmn_upd_url);
        HttpPost request = new HttpPost(url);

        // USER-AGENTを文字列で指定
        String userAgent = activity.settings.buildUserAgent();

        HttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        // Redirects are off so a 3xx reply stays the final response and its Location header, which
        // carries the result, can be read below.
        httpClient.getParams().setBooleanParameter("http.protocol.handle-redirects",false);
        // With expect-continue off, the POST body goes out with the headers without waiting for a
        // 100 Continue reply.
        HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);
        HttpConnectionParams.setConnectionTimeout(params, 5000); //Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setSoTimeout(params, 10*1000); // Set the default socket timeout in milliseconds which is the timeout for waiting for data.
        params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);

        // Takes the WebView's cookies for this URL so the request runs in the same session as the
        // pages in the web view.
        String cookieString = CookieManager.getInstance().getCookie(url);
        request.setHeader("Cookie", cookieString);

        List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
        requestParams.add(new BasicNameValuePair("terminal_key", param));
        requestParams.add(new BasicNameValuePair("app_id", this.activity.urlSuffix));
        try{
            // UTF-8 is a charset every Java platform must support, so this catch does not fire in
            // practice.
            request.setEntity(new UrlEncodedFormEntity(requestParams, "UTF-8"));
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }

        InputStream responseStream = null;
        InputStreamReader responseStreamReader = null;
        BufferedReader responseBuffered = null;
        try{
            HttpResponse response = httpClient.execute(request);
            int status = response.getStatusLine().getStatusCode();

            // Any status under 400 passes, so 2xx and 3xx replies are both read; the body is
            // collected, but only the Location header decides the result.
            if(status < HttpStatus.SC_BAD_REQUEST){
                responseStream = response.getEntity().getContent();
                responseStreamReader = new InputStreamReader(responseStream);
                responseBuffered = new BufferedReader(responseStreamReader);

                StringBuilder responseBuilder = new StringBuilder();
                String line = null;

                while (( line = responseBuffered.readLine()) != null) {
                    responseBuilder.append(line + "\r\n");
                }
            }
            if(status < HttpStatus.SC_BAD_REQUEST){
                Header[] locationHeaders = response.getHeaders("location");
                String location = "";
                String resultParam = "";
                if(locationHeaders != null && locationHeaders.length > 0){
                    location = locationHeaders[0].getValue();
                    // After the sns_dmy_url resource text is removed, the value must start with
                    // "status="; only the one character after it is compared, so "status=0" gives
                    // true, "status=1" gives false, and a bare "status=" throws in substring and
                    // ends as false.
                    location = location.replace(this.activity.getString(R.string.sns_dmy_url), "");

                    if(location.startsWith("status=")){
                        resultParam = location.substring(7,8);

                        if(resultParam.equals("0")){
                            result = Boolean.valueOf(true);
                        }
                    }
                }
            }
        }catch(Exception e){
            // Covers network errors, timeouts and the substring failure above.
            result = Boolean.valueOf(false);
        } finally {
            // Cleared whether the call worked or not, so the activity's flag does not stay set
            // after an error.
            activity.isRequesting = false;

            try {
                // Each stream is closed only if it was opened; an IOException from one close skips
                // the closes after it.
                if (responseBuffered != null) {
                    responseBuffered.close();
                }
                if (responseStream != null) {
                    responseStream.close();
                }
                if (responseStreamReader != null) {
                    responseStreamReader.close();
                }
            } catch(IOException iOException){
            }
            // Shutting down the connection manager releases this client's connections; a new
            // client is built on every call.
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    protected void showPopupBanner(Long result) {
        // バナー情報がある場合のみポップアップバナーを表示する
        if ( mode == 0 ) {
            // Reads the popup ids held in settings, which fetchAppStatus updates through
            // savePopupIds; a non-empty value opens PopupbannerActivity with activity_name set to
            // "webview".
            String popupIds = activity.settings.getPopupIds();
            if( popupIds.equals("") == false ) {
                Intent intent = new Intent(activity, PopupbannerActivity.class);
                intent.putExtra("activity_name", "webview");

                activity.startActivity(intent);
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread after syncAll returns, so the activity launch happens there; the
        // cast holds since doInBackground always returns a Long.
        showPopupBanner((Long) result);
    }

    /**
     * 処理経過の報告を行う
     * @param progress 処理状況
     */
    protected void reportProgress(Integer... progress) {
    }

    @Override
    protected void onProgressUpdate(Object... progress) {
        reportProgress((Integer[]) progress);
    }

	/**
	 * Fetches member info for this app with a GET, hands the sns_id and log_flag values from the
	 * reply to chargeReporter, and stores the server's sns_id locally when none is saved yet;
	 * every failure is ignored.
	 */
	protected void fetchAccountInfo() {

		InputStream responseStream = null;
		InputStreamReader responseStreamReader = null;
		BufferedReader responseBuffered = null;

		// アカウント情報を取得するURL
		String url = this.activity.baseUrl + this.activity.getString(R.string.member_info_url) + this.activity.urlSuffix;
		
		HttpGet request = new HttpGet(url);
		
		// USER-AGENTを文字列で指定
		String userAgent = activity.settings.buildUserAgent();
		
		// Same client setup as sendTerminalKey: redirects off, expect-continue off, 5 s connect
		// and 10 s read timeouts, the app's user agent and the WebView's cookies.
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		httpClient.getParams().setBooleanParameter("http.protocol.handle-redirects",false);
		HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);
		HttpConnectionParams.setConnectionTimeout(params, 5000); //Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setSoTimeout(params, 10*1000); // Set the default socket timeout in milliseconds which is the timeout for waiting for data.
		params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		
		String cookieString = CookieManager.getInstance().getCookie(url);
		request.setHeader("Cookie", cookieString);

		
		try{
			
	        HttpResponse response = httpClient.execute(request);
	        int status = response.getStatusLine().getStatusCode();
	        String resultString = null;

			if (status < HttpStatus.SC_BAD_REQUEST) {
				responseStream = response.getEntity().getContent();
				responseStreamReader = new InputStreamReader(responseStream);
				responseBuffered = new BufferedReader(responseStreamReader);

				StringBuilder responseBuilder = new StringBuilder();
				String line = null;

				// Lines are joined with no separator, unlike the other requests here, so the
				// parameter lookup sees the whole body as one line.
				while ((line = responseBuffered.readLine()) != null) {
					responseBuilder.append(line);
				}
				
                resultString = responseBuilder.toString();
                String snsId = activity.settings.getCommaSeparatedParam(resultString, "sns_id");
                String logFlag = activity.settings.getCommaSeparatedParam(resultString, "log_flag");
                // The server values go to chargeReporter before the local settings are checked, so
                // it gets them even when a local id already exists.
                this.activity.chargeReporter.saveSnsIdAndLogFlag(snsId, logFlag);
                
                // load is called before the local id and flag are read below.
                activity.settings.load();
                
                String localSnsId = activity.settings.getSnsId();
                String localLogFlag = activity.settings.getLogFlag();
                // The server's sns_id is written only when no id is saved locally; the log flag
                // saved is the local one, not the server's log_flag, and an existing local id is
                // never replaced.
                if(localSnsId.equals("")){
                    //サーバーから取得したユーザーIDを端末に保存しておく
                    activity.settings.setSnsId(snsId);
                    activity.settings.setLogFlag(localLogFlag);
                    activity.settings.save();
                }
                
			}
			
		} catch(Exception e){
		} finally {
			
			try {
				if (responseBuffered != null) {
					responseBuffered.close();
				}
				if (responseStream != null) {
					responseStream.close();
				}
				if (responseStreamReader != null) {
					responseStreamReader.close();
				}
			} catch(IOException iOException){
			}
			httpClient.getConnectionManager().shutdown();
		}
	}
    
    /**
     * Posts app_id to the app status URL, reads the status from the reply's Location header, and
     * on status 0 saves any popup ids found after the first '[' in it; errors before the save
     * leave the stored ids as they were.
     */
    protected void fetchAppStatus() {

		InputStream responseStream = null;
		InputStreamReader responseStreamReader = null;
		BufferedReader responseBuffered = null;

		// アプリのステータスを取得するURL
		String url = this.activity.baseUrl + this.activity.getString(R.string.baidu_appl_status_url);

		HttpPost request = new HttpPost(url);
		
		// USER-AGENTを文字列で指定
		String userAgent = activity.settings.buildUserAgent();
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		httpClient.getParams().setBooleanParameter("http.protocol.handle-redirects",false);
		HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);
		HttpConnectionParams.setConnectionTimeout(params, 5000); //Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setSoTimeout(params, 10*1000); // Set the default socket timeout in milliseconds which is the timeout for waiting for data.
		params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		
		String cookieString = CookieManager.getInstance().getCookie(url);
		request.setHeader("Cookie", cookieString);
        
        List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
        requestParams.add(new BasicNameValuePair("app_id", this.activity.urlSuffix));
        try{
            request.setEntity(new UrlEncodedFormEntity(requestParams, "UTF-8"));
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
        
		try{
			
	        HttpResponse response = httpClient.execute(request);
	        int status = response.getStatusLine().getStatusCode();

			if (status < HttpStatus.SC_BAD_REQUEST) {
				responseStream = response.getEntity().getContent();
				responseStreamReader = new InputStreamReader(responseStream);
				responseBuffered = new BufferedReader(responseStreamReader);

				StringBuilder responseBuilder = new StringBuilder();
				String line = null;

				while ((line = responseBuffered.readLine()) != null) {
					responseBuilder.append(line + "\r\n");
				}

				String result = "";
		        // With redirects off, a 3xx reply still carries its Location header here; with no
		        // header, location stays "" and the parsing below runs on the empty string.
		        Header[] locationHeaders = response.getHeaders("location");
		        String location = "";
		        if(locationHeaders != null && locationHeaders.length > 0){
		            location = locationHeaders[0].getValue();
		        }
		        // The game_dmy_url resource text is removed before the status parameter is looked
		        // up.
		        location = location.replace(this.activity.getString(R.string.game_dmy_url), "");
		            
        		result = activity.settings.getCommaSeparatedParam(location, "status");
        		if(result.equals("0")){
        			String tmp = "";
        			// Everything after the first '[' is taken; for example a tail of
        			// {"12"},{"34"}] becomes 12,34 once braces, double quotes and ']' are removed.
        			int idx = location.indexOf("[");
        			if(idx == -1) {
        				// 追加データなし
        			} else {
            			tmp = location.substring(idx + 1);
            			try {
                            tmp = tmp.replace("{", "");
            			    tmp = tmp.replace("}", "");
            			    // replaceAll takes a regular expression, but a lone double quote has
            			    // no special meaning there, so it removes every quote just as the
            			    // plain replace calls do.
            			    tmp = tmp.replaceAll("\"", "");
            			    tmp = tmp.replace("]", "");
            			} catch (IllegalArgumentException e) {
                        } catch (Exception ex) {
                            // Other exceptions are rethrown unchecked and then swallowed by the
                            // outer catch, so no popup ids are saved.
                            throw new RuntimeException(ex);
                        }
        			}
        			
        			// When there is no '[' or nothing is left after cleanup, savePopupIds is
        			// skipped and the ids saved earlier remain.
        			if(!tmp.equals("")){
        				activity.settings.savePopupIds(tmp);
        			}
        		}
			}
			
		} catch(Exception e){
		} finally {
			try {
				if (responseBuffered != null) {
					responseBuffered.close();
				}
				if (responseStream != null) {
					responseStream.close();
				}
				if (responseStreamReader != null) {
					responseStreamReader.close();
				}
			} catch(IOException iOException){
			}
			// A new client is built on every call, so its connection manager is shut down each
			// time.
			httpClient.getConnectionManager().shutdown();
		}
    }

}
