package jp.melviria.tracking.android.permission;

/**
 * トラッキング仕様確認ダイアログのタイプ
 */
public enum DialogType {

	/** はい・いいえボタン */
	button,

	/** 拒否チェックボックスと閉じるボタン */
	checkbox
}
