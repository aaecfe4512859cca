/*
 * スタブ: Adobe AIR ランタイムの com.adobe.fre.FREFunction (ActionScript から呼ばれる関数) の代わり。
 */
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
