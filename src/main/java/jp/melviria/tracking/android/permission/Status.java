/*
 * Builds a new consent snapshot on each call from metadata and preferences; nothing is cached
 * between calls.
 */
package jp.melviria.tracking.android.permission;

import android.content.Context;
import android.content.SharedPreferences;

import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.Logger;
import jp.melviria.tracking.android.utils.MetaDataProxy;

public class Status {
	private boolean send = true;
	private boolean showDialog = false;

	public static final Status getInstance(Context applicationContext) {
		Status status = new Status();

		try {
			final SharedPreferences preferences = MetaDataProxy.getPreferences(applicationContext);
			String title = MetaDataProxy.getString(applicationContext, MetaData.alertTitle);

			// With no alert title configured, consent is not asked: data is sent and no dialog is
			// shown.
			if(null == title || title.equals("")){
				Logger.debug("SDK don't find Title ",null);
				status.setSend(true);
				status.setShowDialog(false);

			}else{
				// Before any answer is stored, "sendData" reads false and "showedDialog" reads
				// true, so sending waits until the user agrees in a dialog.
				status.setSend(preferences.getBoolean("sendData", false));
				status.setShowDialog(preferences.getBoolean("showedDialog", true));

			}
		} catch (Exception e) {
			// Any failure while reading yields a state with neither sending nor a dialog.
			e.printStackTrace();
			status.setSend(false);
			status.setShowDialog(false);
		}
		return status;
	}


	public final boolean isSend() {
		return this.send;
	}

	public final boolean isShowDialog() {
		return this.showDialog;
	}

	public final void setSend(boolean send) {
		this.send = send;
	}

	public final void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}
}
