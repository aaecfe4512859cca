/*
 * Registers the device with the server on a background thread and, on success, moves on to
 * WebviewActivity with the session the server created. The post sends accountId, the ad id and the
 * device id. The reply's Location query must have status 0 and a call_back value; the decoded
 * callback URL, the client's cookies, the sns_id and a start time are then saved through settings.
 * Every other outcome sets activity.locked, which the UI-thread finish step turns into a
 * communication error.
 */
package com.renralia.joshige.suite;

import android.content.Intent;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class SessionCookieTask extends AsyncTask<String, Integer, Long> {

    final NonmemberActivity activity;

    public SessionCookieTask(final NonmemberActivity activity) {
        this.activity = activity;
    }

    /**
     * Always returns 0; success or failure is carried by activity.locked and by whether the
     * activity was finished.
     */
    protected Long requestInBackground(String... params) {
        postSessionRequest();
        return 0L;
    }

    protected void postSessionRequest() {
        InputStream is = null;
        InputStreamReader reader = null;
        BufferedReader bufRead = null;

        String requestUrl = activity.siteUrl + activity.getString(R.string.voco_regist);
        HttpPost request = new HttpPost(requestUrl);

        String userAgent = activity.settings.buildUserAgent();
        HttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();
        // Redirects are not followed, so the Location header of a 3xx reply can be read. Timeouts
        // are 5 s to connect and 10 s between reads.
        client.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
        HttpProtocolParams.setUseExpectContinue(client.getParams(), false);
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
        httpParams.setParameter("http.useragent", userAgent);

        List<NameValuePair> entitys = new ArrayList<NameValuePair>();
        entitys.add(new BasicNameValuePair("app_id", activity.accountId));
        entitys.add(new BasicNameValuePair("ad_id", activity.settings.getAdId()));
        entitys.add(new BasicNameValuePair("phone_identifier_key", activity.settings.getDeviceUniqueId()));
        try {
            request.setEntity(new UrlEncodedFormEntity(entitys, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            HttpResponse httpResponse = client.execute(request);
            int responseStatus = httpResponse.getStatusLine().getStatusCode();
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
                Header[] headers = httpResponse.getHeaders("location");
                if ((headers != null) && (headers.length > 0)) {
                    location = headers[0].getValue();
                }
                // Removes every occurrence of the voco_response string, leaving the query part
                // that the next check expects.
                location = location.replace(activity.getString(R.string.voco_response), "");

                // Example: a remainder of ?status=0&call_back=x passes this check. An empty
                // remainder, as from a missing header, or one where status is not first, fails and
                // locks.
                if (location.startsWith("?status=") && location.indexOf("call_back=") != -1) {

                    String status = activity.settings.getQueryParam(location, "status");
                    String callBack = activity.settings.getQueryParam(location, "call_back");
                    String snsId = activity.settings.getQueryParam(location, "sns_id");

                    if (status.equals("0") && callBack.length() > 0) {
                        // The callback is decoded from its URL-encoded form before it is stored.
                        callBack = URLDecoder.decode(callBack, "UTF-8");
                        activity.settings.setCallbackUrl(callBack);

                        String cookiesString = "";
                        String separateChar = "; ";
                        // The cast reaches the cookie store that DefaultHttpClient filled from
                        // Set-Cookie headers during this request.
                        CookieStore store = ((AbstractHttpClient) client).getCookieStore();
                        List<Cookie> cookies = store.getCookies();
                        if (cookies != null) {
                            // Joins the cookies as name=value pairs separated by a semicolon and a
                            // space, e.g. a=1 and b=2 give a=1; b=2. No cookies give an empty
                            // string.
                            for (int k = 0; k < cookies.size(); k++) {
                                Cookie cookie = cookies.get(k);
                                if (cookiesString.equals("")) {
                                    cookiesString = cookie.getName() + "=" + cookie.getValue();
                                } else {
                                    cookiesString += separateChar + cookie.getName() + "=" + cookie.getValue();
                                }
                            }
                        }

                        activity.settings.setCookie(cookiesString);

                        Date timeDate = new Date();
                        // The quoted literals add dashes and colons but nothing between day and
                        // hour, so the result reads year-month-day followed directly by
                        // hour:minute:second in local time.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy'-'MM'-'ddHH':'mm':'ss");
                        String baseDate = format.format(timeDate);

                        activity.settings.setOpensocialOwnerId(snsId);
                        activity.settings.setAppStartTime(baseDate);

                        // Saves the values set above in one step, then starts WebviewActivity and
                        // finishes this activity so it leaves the back stack.
                        activity.settings.saveSnsInfo();
                        Intent intent = new Intent(activity, WebviewActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        // A status other than 0, or an empty callback, locks just like a failed
                        // request.
                        activity.locked = true;
                    }
                } else {
                    activity.locked = true;
                }

            } else {
                activity.locked = true;
            }

        } catch (Exception e) {
            // Any failure while sending, reading, decoding or reaching the cookie store locks.
            activity.locked = true;
        } finally {

            // These flags are cleared on every path, success or failure, and before onPostExecute
            // runs.
            activity.tapped = false;
            activity.navigating = false;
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
            }
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Runs on the UI thread. On success the activity is already finishing, and nothing is shown
     * unless locked is set.
     */
    protected void onRequestFinished(Long result) {
        if(activity.locked){
            activity.showCommError();
        }
    }

    protected void onRequestProgress(Integer... progress) {
        return;
    }

    @Override
    protected Long doInBackground(String... args) {
        return requestInBackground(args);
    }

    @Override
    protected void onPostExecute(Long result) {
        onRequestFinished(result);
    }

    @Override
    protected void onPreExecute() {
        // do nothing
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onRequestProgress(values);
    }

}
