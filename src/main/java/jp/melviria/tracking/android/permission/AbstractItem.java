/*
 * Base for the dialog text sources. It holds the application context given at construction and
 * reads the alert title and description from metadata through MetaDataProxy, returning an empty
 * string in place of null.
 */
package jp.melviria.tracking.android.permission;

import android.content.Context;

import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.MetaDataProxy;

public abstract  class AbstractItem {
    private Context applicationContext = null;
    public AbstractItem(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Subclasses read their own metadata keys through this context.
     */
    protected final Context getContext(){
        return this.applicationContext;
    }

    public final String getDescription() {
        String description = MetaDataProxy.getString(this.applicationContext,MetaData.alertDescription);
        return null == description ? "" : description;
    }

    public final String getTitle() {
        String title = MetaDataProxy.getString(this.applicationContext,MetaData.alertTitle);
        return null == title ? "" : title;
    }
}
