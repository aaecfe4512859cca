package jp.melviria.tracking.android.permission;

/**
 * トラッキング仕様確認ダイアログの基底クラス
 */
public abstract class AbstractDialog {
}
