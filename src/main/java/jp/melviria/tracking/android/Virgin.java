/*
 * Holds the steps shared by browser-based tracking: reading the browser mode from metadata,
 * building the browser tracking URL through Rest, opening it with a view intent and starting the
 * AsoManager service. Subclasses combine these steps. Both mode checks parse the blowser metadata
 * into Browser and treat a missing or unknown value as no match.
 */
package jp.melviria.tracking.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import jp.melviria.tracking.android.aso.AsoManager;
import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.code.EventType;
import jp.melviria.tracking.android.code.Function;
import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.Logger;
import jp.melviria.tracking.android.utils.MetaDataProxy;

/**
 * 
 * 施設のトラッキングのベースクラス
 * 
 */
public abstract class Virgin {

    /**
     * ブラウザーを開くタイミング。
     * 
     */
    public enum Browser {

        /** リファラー。 */
        referrer,

        /** アクティビティ。 */
        activity,

        /** アクティビティで強制的に起動する。 */
        activityAndForce;
    }

    /** アクティブステータス。 */
    protected static final String ASO_MANAGER_ACTIVE = "active";

    /**
     * Preference key that TrackVirgin reads before opening the browser and sets to true after
     * opening it.
     */
    protected static final String OPEN_FLG = "OpenedBrowser";

    /**
     * 強制的にブラウザを開く判定
     * 
     * @param context
     *            コンテキスト。
     */
    public static final boolean isOpenBlowserByFoce(Context context) {
    	boolean isOpen = false;
		// valueOf throws for null or for any text that is not exactly a constant name (Activity
		// with a capital A fails, for example). The error is logged and false is returned.
		try {
			// データ取得
			Browser setting = Browser.valueOf(MetaDataProxy.getString(context, MetaData.blowser));
			isOpen = setting.equals(Browser.activityAndForce);
		} catch (Exception e) {
			Logger.error(MetaData.blowser.getText(), "値が設定されていないか不正な値です", e);
		}
		return isOpen;
    }

    /**
     * ブラウザーを開く。
     * 
     * @param context
     *            コンテキスト。
     * @param url
     *            ブラウザーURL。
     */
    private void openBrowser(Context context, String url) {
    	// The activity starts as a new task because the context need not be an activity. Any
    	// failure, such as no app able to view the URL, is only logged, so callers cannot tell the
    	// browser did not open.
    	try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
		} catch (Exception e) {
			Logger.warn("startActivity_error", "アクティビティの取得、起動に問題あり");
		}
    }

    /**
     * ブラウザー用リファレンスを作る。
     * 
     * @param context
     *            コンテキスト。
     * @param redirectUrl
     *            リダイレクトURL。nullの場合はサービスのドメイン。
     * @return ブラウザー用リファレンス。
     */
    protected final Reference createReference(Context context, String redirectUrl) {
        // u, a and r are put in unencoded. Rest appends these values as given to the query it then
        // encrypts into xa.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("u", Reference.getDeviceId(context));
        paramMap.put("a", MetaDataProxy.getString(context, MetaData.AccessCode));
        if (redirectUrl != null) {
        	paramMap.put("r", redirectUrl);
        } else {
        	paramMap.put("r", "http://" + Service.browserDomain.getText());
        }
        return new Rest(context).createBrowserReference(Function.virgin, EventType.start, paramMap);
    }

    /**
     * リファラーを作る。
     * 
     * @param context
     *            コンテキスト。
     * @return 送信するリファラーデータ。
     */
    protected final Reference createReferenceForReferrer(Context context) {
        SharedPreferences preferences = MetaDataProxy.getPreferences(context);
        Map<String, String> paramMap = new HashMap<String, String>();
        // The stored Mark value goes in as mk, empty when none is stored. Function.referrer
        // selects the browser path that the URL ends with.
        paramMap.put("u", Reference.getDeviceId(context));
        paramMap.put("mk", preferences.getString("Mark", ""));
        return new Rest(context).createBrowserReference(Function.referrer, EventType.start, paramMap);
    }

    /**
     * ブラウザーの起動モードと一致するかどうか
     * 
     * @param context
     *            コンテキスト。
     * @param browser
     *            　ブラウザー
     * @return 一致
     */
    protected final boolean equalsOfBlowser(Context context, Browser browser) {
		boolean isMatch = false;
		try {
			// データ取得
			Browser setting = Browser.valueOf(MetaDataProxy.getString(context, MetaData.blowser));
			// The same parse as isOpenBlowserByFoce, compared against any given mode; for example,
			// passing referrer is true only when the metadata reads exactly referrer.
			isMatch = setting.equals(browser);
		} catch (Exception e) {
			Logger.error(MetaData.blowser.getText(), "値が設定されていないか不正な値です", e);
		}
		return isMatch;
	}

    /**
     * メタデータのリダイレクトURLでブラウザーを開く。
     * 
     * @param context
     *            コンテキスト。
     */
    protected final void openBrowserVirgin(Context context) {
		// Uses the RedirectUrl metadata as the redirect; it reaches createReference unchanged.
		openBrowserVirgin(context, MetaDataProxy.getString(context, MetaData.RedirectUrl));
	}

	/**
     * 指定のリダイレクトURLでブラウザーを開く。
     * 
     * @param context
     *            コンテキスト。
     * @param redirectUrl
     *            リダイレクトURL。
     */
    protected final void openBrowserVirgin(Context context, String redirectUrl) {
   		// Builds the encrypted browser URL first and then opens it; an error while building
   		// propagates, but an error while opening is only logged.
   		openBrowser(context, createReference(context, redirectUrl).getUrl());
	}

    /**
     * AsoManagerサービスを起動する。
     * 
     * @param context
     *            コンテキスト。
     */
    protected final void startAsoManager(Context context) {
        // Starts AsoManager as a started service. Repeated calls deliver the intent again to the
        // same running service rather than creating a second one.
        context.startService(new Intent(context, AsoManager.class));
    }
}
