package jp.melviria.tracking.android;

import android.content.Context;

/**
 * ブラウザを開いた後にアプリの画面を起動するインターセプター (SDK の呼び出し元が渡す)
 */
public interface BrowserInterceptor {

	/**
	 * アプリの画面を起動します。
	 * 
	 * @param context
	 *            コンテキスト
	 */
	void startActivity(Context context);
}
