/*
 * Supplies the checkbox label and the single close-button label for the checkbox dialog. Each is
 * read from metadata, with a fixed default when the value is null or empty.
 */
package jp.melviria.tracking.android.permission;

import android.content.Context;

import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.MetaDataProxy;

public class ChecBoxItem extends AbstractItem{
    public ChecBoxItem(Context applicationContext) {
        super(applicationContext);
    }

    public final String getDenySelection() {
        String denySelection = MetaDataProxy.getString(this.getContext(),MetaData.alertDenySelection);
        // The title and description inherited from AbstractItem get no such default, only an empty
        // string.
        if(null == denySelection || denySelection.equals("")){
            denySelection = "IMEIを送信しない";
        }
        return denySelection;
    }

    public final String getPositiveButtonName() {
        String positiveButton = MetaDataProxy.getString(this.getContext(),MetaData.alertButtonClose);
        if(null == positiveButton || positiveButton.equals("")){
            positiveButton = "閉じる";
        }
        return positiveButton;
    }
}
