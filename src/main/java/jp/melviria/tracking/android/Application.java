/*
 * Holds the browser-launch status, the version that must not open a browser, and the packet
 * status; generate builds it from the server's XML app status. generate keeps the server's browser
 * values but takes the packet status from preferences. On a parse failure it falls back to an
 * inactive browser status and an active packet status. Both paths call save, which writes the
 * packet status to preferences and resets it to active when the installed app's version code
 * differs from the one last stored.
 */
package jp.melviria.tracking.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.Serializable;

import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.code.BrowserStatus;
import jp.melviria.tracking.android.code.PacketStatus;
import jp.melviria.tracking.android.utils.Logger;
import jp.melviria.tracking.android.utils.MetaDataProxy;
import jp.melviria.tracking.android.utils.XmlSupport;

/**
 * AdStoreSDKのアプリケーション設定です。
 * 
 */
public class Application implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * サーバー情報から、アプリケーション設定を生成します。
     * 取得に失敗した場合は、初期設定から生成します。
     * 
     * @param context
     *            コンテキスト
     * @return アプリケーション設定
     */
    public static final Application generate(Context context) {

        SharedPreferences sp = MetaDataProxy.getPreferences(context);
        Rest rest = new Rest(context);

        Application application = new Application();
        // The request is made before the try block, so an exception thrown by getAppStatus itself
        // reaches the caller instead of taking the fallback.
        String response = rest.getAppStatus();

        try {
            // valueOf throws for a name that is not a constant, which sends the whole method to
            // the fallback; nothing from a partly valid response is kept.
            BrowserStatus browserStatus = BrowserStatus.valueOf(XmlSupport.parse(response, "browserStatus"));
            String notOpenBrowserVersion = XmlSupport.parse(response, "notOpenBrowserVersion");
            // サーバーのパケットステータスは検証のみ行い、保存済みの値を使う
            PacketStatus.valueOf(XmlSupport.parse(response, "packetStatus"));
            // Defaults to active when nothing has been saved yet.
            PacketStatus packetStatus = PacketStatus.valueOf(sp
                    .getString("packetStatus", PacketStatus.active.name()));

            application.setBrowserStatus(browserStatus);
            application.setNotOpenBrowserVersion(notOpenBrowserVersion);
            application.setPacketStatus(packetStatus);
            application.save(context);

        } catch (Exception e) {
            Logger.warn(Service.name.getText(), "アプリケーションの通信設定取得に失敗しました。");
            // In the fallback, notOpenBrowserVersion stays null.
            BrowserStatus browserStatus = BrowserStatus.inactive;
            PacketStatus packetStatus = PacketStatus.active;

            application.setBrowserStatus(browserStatus);
            application.setPacketStatus(packetStatus);
            application.save(context);
        }

        return application;
    }

    /**
     * パケット設定を保存します。
     * アプリのバージョンが変わった場合は、パケット設定を初期化します。
     * 
     * @param context
     *            コンテキスト
     */
    private void save(Context context) {

        SharedPreferences sp = MetaDataProxy.getPreferences(context);
        // Written first, so the version check below can overwrite it with active.
        sp.edit().putString("packetStatus", this.getPacketStatus().name()).commit();

        try {
            int currentCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
            // Reads 0 when no version has been stored, so on the first save any nonzero version
            // code triggers the reset below.
            int preferenceCode = sp.getInt("appVersion", 0);

            if (currentCode != preferenceCode) {
                sp.edit().putInt("appVersion", currentCode).commit();
                // After an app update, a packet status saved under the old version is not carried
                // over; generate reads this reset value on its next run.
                sp.edit().putString("packetStatus", PacketStatus.active.name()).commit();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the packet status written above is left as it is.
            Logger.error(Service.name.getText(), "メタデータにアプリバージョン情報が存在しません。", e);
        }
    }

    /**
     * Stay null until generate or a setter fills them.
     */
    private BrowserStatus browserStatus = null;
    private String notOpenBrowserVersion = null;
    private PacketStatus packetStatus = null;

    /**
     * ブラウザ起動の設定を取得します。
     * 
     * @return ブラウザ起動の設定
     */
    public final BrowserStatus getBrowserStatus() {
        return browserStatus;
    }

    /**
     * ブラウザ起動を抑止するバージョンを取得します。
     * 
     * @return ブラウザを起動しないバージョン
     */
    public final String getNotOpenBrowserVersion() {
        return notOpenBrowserVersion;
    }

    /**
     * パケットのステータスを取得します。
     * 
     * @return パケットのステータス
     */
    public final PacketStatus getPacketStatus() {
        return packetStatus;
    }

    public final void setBrowserStatus(BrowserStatus browserStatus) {
        this.browserStatus = browserStatus;
    }

    /**
     * Null or empty leaves the current value; any other text must name a constant, or valueOf
     * throws.
     */
    public final void setBrowserStatus(String browserStatus) {
        if (browserStatus != null && !browserStatus.equals("")) {
            this.browserStatus = BrowserStatus.valueOf(browserStatus);
        }
    }

    public final void setNotOpenBrowserVersion(String notOpenBrowserVersion) {
        this.notOpenBrowserVersion = notOpenBrowserVersion;
    }

    public final void setPacketStatus(PacketStatus packetStatus) {
        this.packetStatus = packetStatus;
    }

    /**
     * Null or empty leaves the current value; any other text must name a constant, or valueOf
     * throws.
     */
    public final void setPacketStatus(String packetStatus) {
        if (packetStatus != null && !packetStatus.equals("")) {
            this.packetStatus = PacketStatus.valueOf(packetStatus);
        }
    }

}
