package com.renralia.joshige.suite;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * アップデートダイアログの「アップデート」でストア画面を開くリスナー
 */
class UpdateDialogListener implements DialogInterface.OnClickListener {
	final AttentionActivity activity;

	UpdateDialogListener(AttentionActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName));
		activity.startActivity(intent);
	}
}
