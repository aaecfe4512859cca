/*
 * スタブ: Adobe AIR ランタイムの com.adobe.fre.FREContext (拡張のコンテキスト) の代わり。
 * ランタイムが AIR アプリのアクティビティを attach で結び付ける。
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
	private Activity activity;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	/** ランタイム側: AIR アプリのアクティビティを結び付ける */
	public void attach(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}
}
