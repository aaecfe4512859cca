package com.renralia.joshige.suite;

import android.content.DialogInterface;

/**
 * お知らせダイアログの操作を取得するリスナー
 */
class AttentionDialogListener implements DialogInterface.OnClickListener {
    final AttentionActivity activity;

    AttentionDialogListener(AttentionActivity activity) {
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
