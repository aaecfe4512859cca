/*
 * Browser and referrer actions used by the install receiver, built on Virgin. openBrowser acts
 * only when equalsOfBlowser matches the referrer setting, and it records in preferences that the
 * browser was opened. Both methods call startAsoManager when the metadata AsoManager value is the
 * string active.
 */
package jp.melviria.tracking.android;

import android.content.Context;

import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.MetaDataProxy;

/**
 * インストールリスナ用のブラウザを開きます。
 * 
 */
public class ReceiverVirgin extends Virgin {

    /**
     * ブラウザ起動の設定がリファラの場合、ブラウザを開きます。
     * 
     * @param context
     *            コンテキスト
     */
    public final void openBrowser(Context context) {
        if (super.equalsOfBlowser(context, Browser.referrer)) {
            super.openBrowserVirgin(context);
            // commit writes the flag synchronously on the calling thread.
            MetaDataProxy.getPreferences(context).edit().putBoolean("OpenedBrowser", true).commit();
            if ("active".equals(MetaDataProxy.getString(context, MetaData.AsoManager))) {
                super.startAsoManager(context);
            }
        }
    }

    /**
     * リファラをサーバーへ送信します。
     * 
     * @param context
     *            コンテキスト
     */
    public final void sendReferrer(Context context) {

        // Makes a network call; the receiver runs it on a background thread.
        Reference reference = createReferenceForReferrer(context);
        new Rest(context).send(reference);

        if ("active".equals(MetaDataProxy.getString(context, MetaData.AsoManager))) {
            super.startAsoManager(context);
        }
    }
}
