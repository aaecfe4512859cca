/*
 * Entry point for the consent dialogs. setup shows the dialog that matches the given DialogType.
 * repair first forces the stored "showedDialog" flag back to true, so the dialog is shown again
 * even after an earlier answer.
 */
package jp.melviria.tracking.android.permission;

import android.app.Activity;
import android.content.Context;

import jp.melviria.tracking.android.BrowserInterceptor;
import jp.melviria.tracking.android.utils.MetaDataProxy;

public class PermissionProxy {

	public static final Status getStatus(Context context){
		return Status.getInstance(context);
	}

	public final void repair(final DialogType type,final Activity activity,BrowserInterceptor interceptor){
        MetaDataProxy.getPreferences(activity.getApplicationContext()).edit().putBoolean(
				"showedDialog", true)
                .commit();
        setup(type, activity, interceptor);
	}

	public final void setup(final DialogType type,final Activity activity,BrowserInterceptor interceptor){
		// Calling equals on the constants makes a null type safe; any type other than button or
		// checkbox shows nothing.
		if(DialogType.button.equals(type)){
			new ButtonDialog().show(activity,interceptor);
		}else if(DialogType.checkbox.equals(type)){
			new ChecBoxDialog().show(activity,interceptor);
		}
	}
}
