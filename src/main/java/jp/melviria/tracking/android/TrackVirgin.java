/*
 * Decides whether to open the browser tracking page and records the opening in the OpenedBrowser
 * preference, so later calls do nothing. openBrowser(context, interceptor, app) checks that flag
 * and starts AsoManager when its metadata is active. It then checks the browser mode, an excluded
 * app version and the app's browser status before the private openBrowser runs. openBrowserByForce
 * keeps only the flag check and the AsoManager step. The private openBrowser opens the URL through
 * Virgin and, with an interceptor, also starts the interceptor's activity.
 */
package jp.melviria.tracking.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.code.BrowserStatus;
import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.Logger;
import jp.melviria.tracking.android.utils.MetaDataProxy;

/**
 * 
 * 施設をブラウザーでトラックするクラス
 * 
 */
public class TrackVirgin extends Virgin {

    /**
     * ブラウザーを開き、開いたことを記録する。
     * 
     * @param context
     *            コンテキスト。
     * @param interceptor
     *            インターセプター。
     */
    private void openBrowser(Context context, BrowserInterceptor interceptor) {
        SharedPreferences preferences = MetaDataProxy.getPreferences(context);
        
        // Without an interceptor, the page redirects to the RedirectUrl metadata. With one, the
        // redirect falls back to the service's browser domain, and the interceptor starts its own
        // activity after the browser.
        if (interceptor == null) {
        	super.openBrowserVirgin(context, MetaDataProxy.getString(context, MetaData.RedirectUrl));
        } else {
        	super.openBrowserVirgin(context, null);
        	interceptor.startActivity(context);
		}
		
		// The flag is written even if the browser failed to start, because Virgin only logs that
		// failure. From then on, both public open methods return false.
		preferences.edit().putBoolean(OPEN_FLG,true).commit();
	}
    /**
     * ブラウザURLを取得します。
     * 
     * @param context
     *            コンテキスト。
     * @param interceptor
     *            インターセプター。
     */
    public final String getBrowserUrl(Context context, BrowserInterceptor interceptor) {
   		// Builds the same URL the private openBrowser would open, without starting anything or
   		// touching OpenedBrowser.
   		return interceptor == null ? createReference(context, MetaDataProxy.getString(context, MetaData.RedirectUrl)).getUrl() : createReference(context, null).getUrl();
    }

	/**
     * 条件を満たす場合にブラウザーを開く。
     * 
     * @param context
     *            コンテキスト。
     * @param interceptor
     *            アプリインターセプター。
     * @param app
     *            application
     * 
     * @return boolean 
     * 			  TRUE：ブラウザを開く処理を行った。
     * 			  FALSE：ブラウザを開く処理を行っていない。
     */
    public final boolean openBrowser(Context context, BrowserInterceptor interceptor ,Application app) {    	
    	// ログの出力 Debug Releaseかを判断してログを出力する。
    	Logger.setup(context);

    	boolean isOpenBrowse = false;
		SharedPreferences preferences = MetaDataProxy.getPreferences(context);
		try{
			// Once OpenedBrowser is true, this returns false without starting AsoManager or
			// reading any setting.
			if (!preferences.getBoolean(OPEN_FLG, false)) {
				if (ASO_MANAGER_ACTIVE.equals(MetaDataProxy.getString(context, MetaData.AsoManager))) {
					// AsoManagerの起動を実施する
					startAsoManager(context);
				}
				// In referrer mode nothing opens. Otherwise the browser opens when versionName
				// differs from a non-empty notOpenBrowserVersion, and the mode is activityAndForce
				// or the app's browser status is active. For example, mode activity, status active
				// and no excluded version open it.
				if (!equalsOfBlowser(context, Browser.referrer)) {
					// 開かないバージョンが設定されていない、または、現在のバージョンと一致しない場合。
					PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
					if (!(app.getNotOpenBrowserVersion() != null && app.getNotOpenBrowserVersion().length() > 0 && app.getNotOpenBrowserVersion().equals(packageInfo.versionName))) {
						if (equalsOfBlowser(context, Browser.activityAndForce) 
								|| BrowserStatus.active.equals(app.getBrowserStatus())) {
							openBrowser(context, interceptor);
				    		isOpenBrowse = true;
						}
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Only the package lookup throws this exception, and isOpenBrowse stays false.
			Logger.error(Service.name.getText(), "メタデータにアプリバージョン情報が存在しません。",e);
		}
	    return isOpenBrowse;
    }
    

    
    /**
     * 強制的にブラウザオープン
     * 
     * @param context　コンテキスト
     * @param interceptor　インターセプター
     * @return 画面遷移結果
     * TRUE 画面遷移した
     * FALSE　画面遷移していない
     */
    public final boolean openBrowserByForce(Context context, BrowserInterceptor interceptor) {    	
    	boolean isOpenBlowser = false;
    	// ログの出力 Debug Releaseかを判断してログを出力する。
    	Logger.setup(context);
		SharedPreferences preferences = MetaDataProxy.getPreferences(context);
    	// Mode, version and browser status are not checked; only OpenedBrowser can stop the
    	// opening.
    	if (!preferences.getBoolean(OPEN_FLG, false)) {
    		if (ASO_MANAGER_ACTIVE.equals(MetaDataProxy.getString(context, MetaData.AsoManager))) {
    			// AsoManagerの起動を実施する
    			startAsoManager(context);
    		}
    		openBrowser(context, interceptor);
    		isOpenBlowser = true;
    	} 
    	return isOpenBlowser;
    }
}
