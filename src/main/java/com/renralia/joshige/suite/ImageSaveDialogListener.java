/*
 * Click listener for the OK button of the image-save result dialog; it keeps the task that created
 * it, and clicking runs no code.
 */
package com.renralia.joshige.suite;

import android.content.DialogInterface;

/**
 * 画像保存結果ダイアログのOKボタン用のリスナー
 */
class ImageSaveDialogListener implements DialogInterface.OnClickListener {
    final ImageSaveTask owner;

	ImageSaveDialogListener(ImageSaveTask owner){
		this.owner = owner;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) {
	}
}
