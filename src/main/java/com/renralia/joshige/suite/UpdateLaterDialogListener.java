/*
 * Click listener for the AttentionActivity update dialog button that postpones the update: it sets
 * the activity's updatePostponed flag, then starts the activity's image fade-out.
 */
package com.renralia.joshige.suite;

import android.content.DialogInterface;

/**
 * アップデートダイアログの「後で」でアップデートを見送り、画像をフェードアウトさせるリスナー
 */
class UpdateLaterDialogListener implements DialogInterface.OnClickListener {
    final AttentionActivity activity;

    UpdateLaterDialogListener(AttentionActivity activity) {
        this.activity = activity;
    }

    /**
     * ボタンがクリックされたときに実行される
     *
     * @param dialog ダイアログ
     * @param which  ボタン番号
     */
    public void onClick(DialogInterface dialog, int which) {
        activity.updatePostponed = true;

        activity.fadeOutImage();
    }
}
