/*
 * Shows a one-button dialog with a checkbox when Status reports that the dialog is due. The
 * checkbox listener records the box state in the selection field. The single button then reads
 * that field and marks the dialog as shown. If the box is ticked it stores "sendData" false; if
 * not, it stores true and starts tracking via AdStoreConnector. Exceptions while building or
 * showing the dialog are printed and swallowed.
 */
package jp.melviria.tracking.android.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.melviria.tracking.android.AdStoreConnector;
import jp.melviria.tracking.android.BrowserInterceptor;
import jp.melviria.tracking.android.utils.Logger;
import jp.melviria.tracking.android.utils.MetaDataProxy;

public class ChecBoxDialog extends AbstractDialog {

    /**
     * Written by the checkbox listener and read by the button handler. It belongs to this instance
     * and starts false, matching a box that begins unticked.
     */
    boolean selection = false;

    public final void show(final Activity activity,final BrowserInterceptor interceptor) {
        try {
            final Context applicationContext = activity.getApplicationContext();
            final SharedPreferences preferences = MetaDataProxy.getPreferences(applicationContext);
            final Status status = Status.getInstance(applicationContext);
            if (status.isShowDialog()) {

                final ChecBoxItem check = new ChecBoxItem(applicationContext);

                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(check.getTitle());

                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                TextView description = new TextView(activity);
                description.setText(check.getDescription());
                description.setTextSize(17);
                description.setPadding(10, 1, 10, 1);
                description.setTextColor(Color.WHITE);

                CheckBox checkbox = new CheckBox(activity);
                checkbox.setText(check.getDenySelection());
                checkbox.setTextSize(16);
                checkbox.setTextColor(Color.WHITE);
                // Keeps selection in step with every toggle, so ticking and then unticking leaves
                // it false again.
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        selection = isChecked;
                    }
                });
                layout.addView(description);
                layout.addView(checkbox);
                builder.setView(layout);

                // There is no negative button. If the dialog is closed any other way, no
                // preference is written and "showedDialog" keeps its previous value.
                builder.setPositiveButton(check.getPositiveButtonName(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Logger.debug("DenySelection", String.valueOf(selection));
                        preferences.edit().putBoolean("showedDialog", false).commit();
                        // Example: with the box ticked, selection is true, so "sendData" becomes
                        // false and no track call is made.
                        if(selection) {
                            preferences.edit().putBoolean("sendData", false).commit();
                        }else{
                            preferences.edit().putBoolean("sendData", true).commit();
                            AdStoreConnector.track(applicationContext, interceptor);
                        }
                    }
                });

                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
