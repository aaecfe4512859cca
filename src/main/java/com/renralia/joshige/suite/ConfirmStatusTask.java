/*
 * Asks the server for this device's member status on a background thread and turns the answer into
 * activity.layoutMode, which the UI-thread finish step then reads. The request posts the device id
 * and accountId. The result comes back in the query string of the reply's Location header, and its
 * status, confirm_status and sns_id values are copied to the activity and saved through settings.
 * A non-zero status triggers a repeat request until the activity's retry counter passes 5.
 * layoutMode 3 marks failure; any other value hands control to NonmemberStatusTask with the same
 * mode.
 */
package com.renralia.joshige.suite;

import android.app.AlertDialog;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ConfirmStatusTask extends AsyncTask<String, Integer, Long> {

    final NonmemberActivity activity;
    /**
     * Compared with activity.modeStart and activity.modeRestore to pick the failure path;
     * otherwise passed on unchanged to NonmemberStatusTask.
     */
    int mode;

    public ConfirmStatusTask(final NonmemberActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    protected Long requestInBackground(String... params) {
        postConfirmRequest();
        return 0L;
    }

    protected void postConfirmRequest() {
        InputStream is = null;
        InputStreamReader reader = null;
        BufferedReader bufRead = null;

        String requestUrl = activity.siteUrl + activity.getString(R.string.voco_status);
        HttpPost request = new HttpPost(requestUrl);
        String identifier = activity.settings.getDeviceUniqueId();
        String userAgent = activity.settings.buildUserAgent();

        HttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();
        // Redirects are not followed, so a 3xx reply stays the response and its Location header
        // can be read below.
        client.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
        HttpProtocolParams.setUseExpectContinue(client.getParams(), false);
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
        httpParams.setParameter("http.useragent", userAgent);

        List<NameValuePair> entitys = new ArrayList<NameValuePair>();
        entitys.add(new BasicNameValuePair("phone_identifier_key", identifier));
        entitys.add(new BasicNameValuePair("app_id", activity.accountId));
        try {
            request.setEntity(new UrlEncodedFormEntity(entitys, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            HttpResponse httpResponse = client.execute(request);
            int responseStatus = httpResponse.getStatusLine().getStatusCode();
            // A status of 400 or more skips all parsing and leaves layoutMode untouched, so the
            // finish step does not treat it as a failure.
            if (responseStatus < 400) {
                HttpEntity entity = httpResponse.getEntity();
                is = entity.getContent();

                reader = new InputStreamReader(is);
                bufRead = new BufferedReader(reader);

                StringBuilder responseData = new StringBuilder();
                String line;
                while ((line = bufRead.readLine()) != null) {
                    responseData.append(line + "\r\n");
                }

                String location = "";
                // Header names match regardless of case. With no Location header the string stays
                // empty and the three query lookups run on it.
                Header[] headers = httpResponse.getHeaders("location");
                if ((headers != null) && (headers.length > 0)) {
                    location = headers[0].getValue();
                }
                location = location.replace(activity.getString(R.string.voco_confirm), "");

                activity.memberStatus = activity.settings.getQueryParam(location, "status");
                activity.regionFlag = activity.settings.getQueryParam(location, "confirm_status");
                activity.userCode = activity.settings.getQueryParam(location, "sns_id");
                activity.settings.setStatus(activity.memberStatus);
                activity.settings.setConfirmStatus(activity.regionFlag);
                activity.settings.setSnsId(activity.userCode);

                activity.settings.saveStatus();

                // With status 0, confirm_status 1 gives layoutMode 1 and 0 gives 2; any other
                // confirm_status leaves layoutMode as it was.
                if (activity.memberStatus.equals("0")) {
                    if (activity.regionFlag.equals("1")) {
                        activity.layoutMode = 1;
                    } else if (activity.regionFlag.equals("0")) {
                        activity.layoutMode = 2;
                    }
                } else {
                    // The counter lives on the activity and is not reset here, so it spans the
                    // nested calls. Example from 0: non-zero replies raise it to 1 through 5 and
                    // retry each time; the sixth raises it to 6 and sets layoutMode 3, making six
                    // requests in all.
                    activity.confirmRetryCount += 1;
                    if (activity.confirmRetryCount <= 5) {
                        postConfirmRequest();
                    } else {
                        activity.layoutMode = 3;
                    }
                }

            }

        } catch (Exception e) {
            // Any failure while sending or reading, including either timeout, marks the check as
            // failed.
            activity.layoutMode = 3;
        } finally {
            try {
                if (bufRead != null) {
                    bufRead.close();
                }
                if (is != null) {
                    is.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                activity.layoutMode = 3;
            }
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Runs on the UI thread and ignores the result argument. If the check failed and mode matches
     * neither modeStart nor modeRestore, nothing follows.
     */
    protected void onConfirmFinished(Long result) {
        if (3 == activity.layoutMode) {

            if(activity.modeStart == mode){
                // The dialog cannot be cancelled with back, so the user must pick OK to start a
                // new game or NO to return to the screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("過去のプレイデータが取得できませんでした。\n初期化され新しくゲームが始まります。");
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new ConfirmStatusNewGameListener(this));

                builder.setNegativeButton("NO", new ConfirmStatusCancelListener(this));
                activity.infoDialog = builder.create();
                activity.infoDialog.show();
            }else if(activity.modeRestore == mode){
                new NonmemberStatusTask(activity, activity.modeRestore).execute("");
            }

        } else {
            new NonmemberStatusTask(activity, mode).execute("");
        }
    }

    protected void onConfirmProgress(Integer... progress) {
        return;
    }

    @Override
    protected Long doInBackground(String... args) {
        return requestInBackground(args);
    }

    @Override
    protected void onPostExecute(Long result) {
        onConfirmFinished(result);
    }

    @Override
    protected void onPreExecute() {
        // do nothing
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onConfirmProgress(values);
    }

}
