/*
 * Shows a two-button consent dialog when Status reports that the dialog is due, with its title,
 * body text and labels taken from ButtonItem. Either button writes "showedDialog" false, so later
 * Status reads skip the dialog. The positive button also stores "sendData" true and starts
 * tracking through AdStoreConnector; the negative button stores "sendData" false. Any exception
 * while building or showing the dialog is printed and swallowed.
 */
package jp.melviria.tracking.android.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.melviria.tracking.android.AdStoreConnector;
import jp.melviria.tracking.android.BrowserInterceptor;
import jp.melviria.tracking.android.utils.MetaDataProxy;

public class ButtonDialog extends AbstractDialog{
	/**
	 * The builder and views use the activity itself, because a dialog needs an activity window.
	 * The application context is used only for preferences, metadata and tracking.
	 */
	public final void show(final Activity activity,final BrowserInterceptor interceptor){
		try {
			final Context applicationContext = activity.getApplicationContext();
			final SharedPreferences preferences = MetaDataProxy.getPreferences(applicationContext);
			final Status status = Status.getInstance(applicationContext);
			// Status.getInstance gives false here when no alert title is configured, so in that
			// case no dialog appears at all.
			if(status.isShowDialog()){
				final ButtonItem button = new ButtonItem(applicationContext); 

				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(button.getTitle());
				
		        LinearLayout layout = new LinearLayout(activity);
		        layout.setOrientation(LinearLayout.VERTICAL);
				final TextView description = new TextView (activity);  
				description.setText(button.getDescription());
				description.setTextSize(17);
				description.setPadding(10, 1, 10, 1);
				description.setTextColor(Color.WHITE);
				layout.addView(description);
				
				builder.setView(layout);
				
				builder.setPositiveButton(button.getPositiveButtonName(), new DialogInterface.OnClickListener() {  
                    @Override  
                    public final void onClick(DialogInterface dialog, int whichButton) {   
            			// Each value is written in its own edit and committed at once. The shown
            			// flag is cleared before tracking starts.
            			preferences.edit().putBoolean("showedDialog", false).commit();
                        preferences.edit().putBoolean("sendData", true).commit();
                        AdStoreConnector.track(applicationContext,interceptor);
                    }  
                });  
				
				builder.setNegativeButton(button.getNegativeButtonName(), new DialogInterface.OnClickListener() {  
					@Override  
					public final void onClick(DialogInterface dialog, int whichButton) {   
            			preferences.edit().putBoolean("showedDialog", false).commit();
						preferences.edit().putBoolean("sendData", false).commit();
					}  
				});  
			
				builder.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
