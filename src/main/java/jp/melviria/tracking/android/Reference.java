/*
 * Builds request URLs and query strings from a base URL and a map of parameters. Parameters with
 * null or empty values are skipped, and a repeated key replaces the earlier value.
 * createQueryString appends the pairs in HashMap iteration order, so their order in the output is
 * not fixed. The two constants are base URLs built from Service domains.
 */
package jp.melviria.tracking.android;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.utils.AdStoreDevice;

/**
 * サーバー参照情報を管理します。
 * 
 */
public class Reference implements Serializable {

    public static final String BROWSER_URL = "https://" + Service.browserDomain.getText() + "/app/";
    public static final String SOCKET_URL = "https://" + Service.socketDomain.getText() + "/app/";
    private static final long serialVersionUID = 1L;

    /**
     * URLのクエリ文字列を作成します。
     * 
     * @param url
     *            対象のURL
     * @return 加工された文字列
     */
    private String createQueryString(String url) {

        // StringBuffer needs a non-null url; getQueryString passes the empty string and getUrl
        // checks for null first.
        StringBuffer buffer = new StringBuffer(url);

        if (this.parameters.size() > 0) {

            // urlが空文字の場合は、区切り文字を付けない。
            if (url != null && url.length() > 0) {

                int questionMarkIndex = url.indexOf("?");
                if (0 < questionMarkIndex) {
                    // 「?」の発見がある場合は「&」で接続
                    buffer.append("&");
                } else {
                    // 「?」の挿入
                    buffer.append("?");
                }
            }

            // キーバリューペアの為、「=」で連結
            for (String key : this.parameters.keySet()) {
                // Keys and values are appended as stored, with no encoding here; e.g. {a=1, b=2}
                // gives 'a=1&b=2&' (in some order) before the trim.
                buffer.append(key);
                buffer.append("=");
                buffer.append(this.parameters.get(key));
                buffer.append("&");
            }

            // 末尾の「&」を削除
            int len = buffer.length();
            // Removes the '&' after the last pair; this runs only when at least one parameter
            // exists, so a bare base URL is never cut.
            buffer.delete(len - 1, len);
        }

        return buffer.toString();
    }

    /**
     * 端末を特定するIDを返却します。
     * 
     * @param context
     *            コンテキスト
     * @return 端末を特定するID
     */
    public final static String getDeviceId(Context context) {
        return AdStoreDevice.getId(context);
    }

    // リクエストURL
    private String requestUrl = null;

    // パラメータ
    private Map<String, String> parameters = new HashMap<String, String>();

    public Reference() {
    }

    public Reference(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    /**
     * パラメータを付与します。値が空の場合は付与しません。
     */
    public final void addQueryParameter(String key, String value) {
        if (value != null && 0 < value.length()) {
            this.parameters.put(key, value);
        }
    }

    /**
     * クエリ文字列のみを返却します。
     * 
     * @return クエリ文字列
     */
    public final String getQueryString() {
        // With an empty base no separator is added, giving just 'k=v&...' without the trailing
        // '&', or the empty string when no parameters were added.
        return this.createQueryString("");
    }

    /**
     * リクエストURLを取得します。
     * 
     * @return リクエストURL
     */
    public final String getUrl() {

        if (this.requestUrl == null) {
            // A Reference made with the no-argument constructor has no URL, so this throws; only
            // getQueryString works for it.
            throw new RuntimeException("URLの入力がありません");
        } else {
            return this.createQueryString(this.requestUrl);
        }
    }
}
