/*
 * スタブ: Adobe AIR ランタイムの com.adobe.fre.FREExtension (ネイティブ拡張の入口) の代わり。
 * flash/ が使うメンバだけを持つ。
 */
package com.adobe.fre;

public interface FREExtension {
	FREContext createContext(String contextType);

	void dispose();

	void initialize();
}
