/*
 * Supplies the labels for the two-button dialog. Each reads its yes or no name from metadata and
 * falls back to a fixed default when the value is null or empty.
 */
package jp.melviria.tracking.android.permission;

import android.content.Context;

import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.MetaDataProxy;

public class ButtonItem extends AbstractItem{
    public ButtonItem(Context applicationContext) {
        super(applicationContext);
    }

    public final String getPositiveButtonName() {
        String positiveButton = MetaDataProxy.getString(this.getContext(),MetaData.alertButtonYes);
        // An empty string counts as missing here, unlike getTitle, which returns empty text as it
        // is.
        if(null == positiveButton || positiveButton.equals("")){
            positiveButton = "OK";
        }
        return positiveButton;
    }

    public final String getNegativeButtonName() {
        String negativeButton = MetaDataProxy.getString(this.getContext(),MetaData.alertButtonNo);
        if(null == negativeButton || negativeButton.equals("")){
            negativeButton = "NG";
        }
        return negativeButton;
    }
}
