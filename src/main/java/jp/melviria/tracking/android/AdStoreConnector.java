/*
 * Static entry point that the host app calls to report tracking events and to show the tracking
 * consent dialog. Each event method first sets up the logger from the context, then asks
 * PermissionProxy for the stored status. Only when that status allows sending does it start a new
 * background thread that builds a Rest for the context and sends one request. Failures in that
 * thread are logged and not rethrown, so callers get no result or error. track also generates the
 * Application settings and opens a browser through TrackVirgin, in an order chosen by
 * TrackVirgin.isOpenBlowserByFoce. The permission and browser-URL methods delegate directly,
 * without the send check.
 */
package jp.melviria.tracking.android;

import android.app.Activity;
import android.content.Context;

import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.entity.AdStoreOrderDetail;
import jp.melviria.tracking.android.permission.DialogType;
import jp.melviria.tracking.android.permission.PermissionProxy;
import jp.melviria.tracking.android.utils.Logger;

/**
 * AdStoreSDKへのインターフェースを提供します。
 * 
 */
public final class AdStoreConnector {

    /**
     * インスタンスを取得できないようにします。
     */
    private AdStoreConnector() {
    }

    /**
     * 新規 受講イベントの通信を実行します。
     * 
     * @param context
     *            コンテキスト
     * @param courseCode
     *            受講コードを指定します。
     * @param memberId
     *            メンバーID (NULL可)
     */
    public static void addCourse(Context context, String courseCode, String memberId) {
        // Set up on the caller's thread before anything else, so the error logging inside the
        // background thread below can use it.
        Logger.setup(context);

        // When the stored permission status does not allow sending, the method returns without any
        // network call and without telling the caller.
        if (PermissionProxy.getStatus(context).isSend()) {
            // A fresh thread is started per call, so this method returns at once and may be called
            // from the UI thread; separate calls are not queued or ordered against each other.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        new Rest(context).addCourse(courseCode, memberId);
                    } catch (Exception e) {
                        // Any exception from the request is caught and logged here and never
                        // reaches the caller, who has already returned.
                        Logger.error(Service.name.getText() + " Event", "eventのデータ送信が失敗しました", e);
                    }
                }
            }).start();
        }
    }

    /**
     * 受講変更イベントの通信を実行します。
     * 
     * @param context
     *            コンテキスト
     * @param courseCode
     *            受講コードを指定します。
     * @param memberId
     *            メンバーID (NULL可)
     */
    public static void changeCourse(Context context, String courseCode, String memberId) {
        Logger.setup(context);

        if (PermissionProxy.getStatus(context).isSend()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Same flow as addCourse; only the Rest method differs.
                        new Rest(context).changeCourse(courseCode, memberId);
                    } catch (Exception e) {
                        Logger.error(Service.name.getText() + " Event", "eventのデータ送信が失敗しました", e);
                    }
                }
            }).start();
        }
    }

    /**
     * イベントの通信を実行します。
     * 
     * @param context
     *            コンテキスト
     * @param eventCode
     *            イベントコードを指定します。
     */
    public static void event(Context context, String eventCode) {
        // Delegates with a null member ID, so the event is sent without one.
        event(context, eventCode, null);
    }

    /**
     * イベントの通信を実行します。
     * 
     * @param context
     *            コンテキスト
     * @param eventCode
     *            イベントコードを指定します。
     * @param memberId
     *            メンバーID (NULL可)
     */
    public static void event(Context context, String eventCode, String memberId) {
        Logger.setup(context);

        if (PermissionProxy.getStatus(context).isSend()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Same flow as addCourse; the member ID may be null when called through
                        // the one-argument overload.
                        new Rest(context).event(eventCode, memberId);
                    } catch (Exception e) {
                        Logger.error(Service.name.getText() + " Event", "eventのデータ送信が失敗しました", e);
                    }
                }
            }).start();
        }
    }

    /**
     * ブラウザURLを取得します。
     * 
     * @param context
     *            コンテキスト
     * @return ブラウザURL
     */
    public static String getBrowserUrl(Context context) {
        // Passes a null interceptor to the two-argument overload.
        return getBrowserUrl(context, null);
    }

    /**
     * ブラウザURLを取得します。
     * 
     * @param context
     *            コンテキスト
     * @param interceptor
     *            インターセプター (NULL可)
     * @return ブラウザURL
     */
    public static String getBrowserUrl(Context context, BrowserInterceptor interceptor) {
        // Runs synchronously on the caller's thread and, unlike the event methods, does no
        // permission-status check.
        return new TrackVirgin().getBrowserUrl(context, interceptor);
    }

    /**
     * 新規 注文イベントの通信を実行します。
     * 
     * @param context
     *            コンテキスト
     * @param orderId
     *            注文ID
     * @param total
     *            合計金額
     * @param memberId
     *            メンバーID (NULL可)
     * @param detail
     *            注文の詳細
     */
    public static void order(Context context, String orderId, int total, String memberId, AdStoreOrderDetail detail) {
        Logger.setup(context);

        if (PermissionProxy.getStatus(context).isSend()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The total is passed to Rest as an int amount, and the detail object is
                        // handed over as given.
                        new Rest(context).order(orderId, total, memberId, detail);
                    } catch (Exception e) {
                        Logger.error(Service.name.getText() + " Event", "eventのデータ送信が失敗しました", e);
                    }
                }
            }).start();
        }
    }

    /**
     * 解約イベントの通信を実行します。
     * 
     * @param context
     *            コンテキスト
     * @param courseCode
     *            受講コードを指定します。
     * @param memberId
     *            メンバーID (NULL可)
     */
    public static void removeCourse(Context context, String courseCode, String memberId) {
        Logger.setup(context);

        if (PermissionProxy.getStatus(context).isSend()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Same flow as addCourse; only the Rest method differs.
                        new Rest(context).removeCourse(courseCode, memberId);
                    } catch (Exception e) {
                        Logger.error(Service.name.getText() + " Event", "eventのデータ送信が失敗しました", e);
                    }
                }
            }).start();
        }
    }

    /**
     * トラッキング仕様確認ダイアログを再表示します。
     * 
     * @param type
     *            ダイアログタイプ
     * @param activity
     *            対象のアクティビティ
     */
    public static void repairPermission(DialogType type, Activity activity) {
        // Passes a null interceptor to the three-argument overload.
        repairPermission(type, activity, null);
    }

    /**
     * トラッキング仕様確認ダイアログを再表示します。
     * 
     * @param type
     *            ダイアログタイプ
     * @param activity
     *            対象のアクティビティ
     * @param interceptor
     *            インターセプター (NULL可)
     */
    public static void repairPermission(DialogType type, Activity activity, BrowserInterceptor interceptor) {
        // A new PermissionProxy is created per call to show the dialog again for the given type on
        // the activity.
        new PermissionProxy().repair(type, activity, interceptor);
    }

    /**
     * トラッキング仕様確認ダイアログを表示します。
     * 
     * @param type
     *            ダイアログタイプ
     * @param activity
     *            対象のアクティビティ
     */
    public static void setupPermission(DialogType type, Activity activity) {
        // Passes a null interceptor to the three-argument overload.
        setupPermission(type, activity, null);
    }

    /**
     * トラッキング仕様確認ダイアログを表示します。
     * 
     * @param type
     *            ダイアログタイプ
     * @param activity
     *            対象のアクティビティ
     * @param interceptor
     *            インターセプター (NULL可)
     */
    public static void setupPermission(DialogType type, Activity activity, BrowserInterceptor interceptor) {
        // Unlike the event methods, this does not consult the permission status before showing the
        // dialog.
        new PermissionProxy().setup(type, activity, interceptor);
    }

    /**
     * アプリのトラックを実行します。
     * 
     * @param context
     *            コンテキスト
     */
    public static void track(Context context) {
        // Passes a null interceptor to the two-argument overload.
        track(context, null);
    }

    /**
     * アプリのトラックを実行します。
     * 
     * @param context
     *            コンテキスト
     * @param interceptor
     *            インターセプター (NULL可)
     */
    public static void track(Context context, BrowserInterceptor interceptor) {
        Logger.setup(context);

        if (PermissionProxy.getStatus(context).isSend()) {
            // Chooses between two orders of steps: in the forced case the browser opens before the
            // settings are generated, otherwise the settings are generated first and passed to
            // openBrowser.
            if (TrackVirgin.isOpenBlowserByFoce(context)) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Forced path: browser first, then settings generation (its result is
                            // unused here), then the track request; an exception at any step skips
                            // the later ones.
                            new TrackVirgin().openBrowserByForce(context, interceptor);
                            Application.generate(context);
                            new Rest(context).track();
                        } catch (Exception e) {
                            Logger.error(Service.name.getText() + " Track",
                                    "trackのデータ送信が失敗しました", e);
                        }
                    }
                }).start();
            } else {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // generate makes a network call and saves settings, so it runs here on
                            // the background thread; its result is what openBrowser receives.
                            Application application = Application.generate(context);
                            new TrackVirgin().openBrowser(context, interceptor, application);
                            // The track request is sent only after openBrowser returns normally.
                            new Rest(context).track();
                        } catch (Exception e) {
                            Logger.error(Service.name.getText() + " Track",
                                    "アプリ起動に失敗しました", e);
                        }
                    }
                }).start();
            }
        }
    }
}
