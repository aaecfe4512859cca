/*
 * Runs a data-recovery request off the UI thread and shows the outcome in a dialog. doInBackground
 * posts the device ID and app ID with redirects disabled, then reads the Location header of the
 * reply to get its status fields. On success it stores the callback URL, the joined cookies and
 * the SNS ID in the activity's settings. The outcome travels through the activity's recoveryResult
 * field (1 for success, 2 for no data, 3 for error), and onPostExecute reads it to choose the
 * dialog. The activity also shares its tapped, navigating, locked and dialog fields with this
 * task.
 */
package com.renralia.joshige.suite;

import android.app.AlertDialog;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class RecoveryTask extends AsyncTask<String, Integer, Long> {

	final NonmemberActivity activity;
	
	public RecoveryTask(NonmemberActivity act) {
		activity = act;
	}

	@Override
	protected Long doInBackground(String... values) {
		// The returned value is always 0; callers must read activity.recoveryResult instead.
		sendRecoveryRequest();
		return (long) 0;
	}

	@Override
	protected void onPostExecute(Long result) {
		// This runs on the UI thread after doInBackground returns, which lets it build and show
		// dialogs.
		showRecoveryResult(result);
	}

	@Override
	protected void onPreExecute() {}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}

	//Progressを突っついた時の処理
	protected void updateProgress(Integer... progress) {}

	//復旧リクエストを送信し結果を判定する
	protected void sendRecoveryRequest() {
		String recoveryUrl = this.activity.siteUrl + activity.getString(R.string.recover_url);
		HttpPost httpPost = new HttpPost(recoveryUrl);
		String uniqueId = activity.settings.getDeviceUniqueId();
		String myUA = activity.settings.buildUserAgent();

	    //HttpClientの生成
	    HttpClient httpClient = new DefaultHttpClient();
	    HttpParams httpParams = httpClient.getParams();

		//リダイレクトを許可しない(手動)
		httpClient.getParams().setBooleanParameter("http.protocol.handle-redirects", false);

		//httpProtocol関連各種設定
		HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);

		//httpConnection関連各種設定
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		// The timeouts allow 5 seconds to connect and 10 seconds between reads of the socket.
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		httpParams.setParameter(CoreProtocolPNames.USER_AGENT, myUA);

		//POSTパラメータのセット
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		// The form body carries the device's unique ID and the activity's accountId, encoded as
		// UTF-8 below.
		postData.add(new BasicNameValuePair("phone_identifier_key", uniqueId));
		postData.add(new BasicNameValuePair("app_id", activity.accountId));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(postData, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// The streams are declared outside the try so that the finally block can close them.
		HttpResponse response = null;
		InputStream httpStream = null;
		InputStreamReader isReader = null;
		BufferedReader reader = null;
		String temp;
		try {
			//HttpPostでリクエスト
			response = httpClient.execute(httpPost);

			// サーバーからのレスポンスを取得
			if (response.getStatusLine().getStatusCode() >= 400) {
				// エラー時はここで通信を終了させる
				activity.tapped = false;
			    // An HTTP status of 400 or above ends the request without setting recoveryResult,
			    // so the dialog shown later depends on its previous value.
			    activity.navigating = false;
				try {
					if (reader != null) {reader.close();}
				} catch (IOException e) {}
				try {
					if (httpStream != null) {httpStream.close();}
				} catch (IOException e) {}
				try {
					if (isReader != null) {isReader.close();}
				} catch (IOException e) {}
				// This return still passes through the finally block, which resets the flags again
				// and shuts down the connection manager.
				return;
			}
			//条件をクリアしたので通信続行
			httpStream = response.getEntity().getContent();
			
			//レスポンスの内容を取得
			isReader = new InputStreamReader(httpStream);
			reader = new BufferedReader(isReader);
			StringBuilder responseData = new StringBuilder();
			
			while((temp = reader.readLine()) != null) {
				responseData.append(temp + "\r\n");
			}

			//Locationヘッダを抽出しパラメータを解析
			String response_url = "";

			//Locationを取得
			Header[] headers = response.getHeaders("location");
			// Redirects are turned off, so a redirect's target stays readable here. Without a
			// Location header, response_url stays empty.
			if (headers != null && headers.length > 0) {
				response_url = headers[0].getValue();
			}
			String keyWord = activity.getString(R.string.how_to_recover_url);
			// Removing the how-to-recover prefix leaves only the parameter part for
			// getCommaSeparatedParam to search by name.
			String recoveryQuery = response_url.replace(keyWord, "");
			String status = activity.settings.getCommaSeparatedParam(recoveryQuery, "status");
			String recoveryStatus = activity.settings.getCommaSeparatedParam(recoveryQuery, "recovery_status");
			String callBackUrl = activity.settings.getCommaSeparatedParam(recoveryQuery, "call_back");
			String snsId = activity.settings.getCommaSeparatedParam(recoveryQuery, "sns_id");
			// Success needs status "0" and recovery_status "1". Status "0" with any other
			// recovery_status means there is no data, and any other status is an error.
			if (status.equals("0")) {
				if (recoveryStatus.equals("1")) {
					if (callBackUrl.length() > 0) {
						// The callback URL arrives URL-encoded. When it is empty, the activity's
						// shareUrl is passed instead.
						String decodedCallBackUrl = URLDecoder.decode(callBackUrl, "UTF-8");
						activity.settings.saveCallbackUrlIfEmpty(decodedCallBackUrl);
					} else {
						activity.settings.saveCallbackUrlIfEmpty(activity.shareUrl);
					}

					// DefaultHttpClient is an AbstractHttpClient, so its cookie store holds the
					// cookies set by this reply.
					CookieStore cookieStore = ((AbstractHttpClient) httpClient).getCookieStore();
					List<Cookie> cookies = cookieStore.getCookies();
					//Cookieをまとめて保存
					String rawCookie = "";
					if (cookies != null) {
						for (int count = 0; count < cookies.size(); count++) {
							Cookie cookie = cookies.get(count);
							// Example: cookies a=1 and b=2 are joined as "a=1; b=2", with no
							// separator before the first.
							if (rawCookie.equals("")) {
								//最初の1つ目は「;」区切りではなく付加
								rawCookie = cookie.getName() + "=" + cookie.getValue();
							} else {
								rawCookie = rawCookie + "; " + cookie.getName() + "=" + cookie.getValue();
							}
						}
					}
					activity.settings.saveCookieIfEmpty(rawCookie);
					//sns_id
					activity.settings.setOpensocialOwnerId(snsId);
					// The owner ID and the cleared start time are set before saveSnsInfo is
					// called.
					activity.settings.setAppStartTime("");
					activity.settings.saveSnsInfo();
					activity.recoveryResult = 1;
				} else {
					//復旧するデータなし
					activity.recoveryResult = 2;
				}
			} else {
				//エラー
				activity.recoveryResult = 3;
			}
		} catch (Exception e) {
			// Any exception sets locked and leaves recoveryResult unchanged.
			activity.locked = true;
		} finally {
			// The flags are reset whether the request succeeds or fails.
			activity.tapped = false;
			activity.navigating = false;
			try {
				if (reader != null) { reader.close();}
				if (null != httpStream) {httpStream.close();}
				if (null != isReader) {isReader.close();}
			} catch (IOException e) {}
			// Shutting down the connection manager releases this client's connections; a new
			// client is built on each run.
			httpClient.getConnectionManager().shutdown();
		}
	}

	//復旧結果のダイアログ表示
	protected void showRecoveryResult(final Long result) {
		// The progress dialog shown before the task started is dismissed before any result dialog
		// appears.
		activity.progressDialog.cancel();
		if (1 == activity.recoveryResult) {
			AlertDialog.Builder recoveryDoneDialogBuilder = new AlertDialog.Builder(activity);
			recoveryDoneDialogBuilder.setMessage("データが正常に復旧しました。");
			recoveryDoneDialogBuilder.setCancelable(false);
			recoveryDoneDialogBuilder.setPositiveButton("OK", new RecoverySuccessListener(this));
			activity.retryDialog = recoveryDoneDialogBuilder.create();
			activity.retryDialog.show();
		} else if (2 == activity.recoveryResult) { //復旧するデータがユーザーにない場合
			AlertDialog.Builder recoveryResultDialogBuilder = new AlertDialog.Builder(activity);
			recoveryResultDialogBuilder.setMessage("復旧するデータは" + "\n" + "ありませんでした。");
			recoveryResultDialogBuilder.setCancelable(false);
			recoveryResultDialogBuilder.setPositiveButton("OK", new RecoveryNoDataListener(this));
			activity.noticeDialog = recoveryResultDialogBuilder.create();
			activity.noticeDialog.show();
		} else {
			// Any value other than 1 or 2 reaches this branch, including a result left over from
			// an earlier run. Each dialog here cannot be cancelled, so the user must press one of
			// its buttons.
			AlertDialog.Builder retryDialogBuilder = new AlertDialog.Builder(activity);
			retryDialogBuilder.setMessage("エラーが発生しました。\n再度復旧処理を行いますか？");
			retryDialogBuilder.setCancelable(false);
			retryDialogBuilder.setPositiveButton("YES", new RecoveryRetryListener(this));
			retryDialogBuilder.setNegativeButton("NO", new RecoveryCancelListener(this));
			activity.warningDialog = retryDialogBuilder.create();
			activity.warningDialog.show();
		}
	}
}
