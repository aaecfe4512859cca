// Google Mobile Ads SDK のメディエーション用 MediationInterstitialListener のスタンドイン。呼ばれるメンバーのみ。
package com.google.android.gms.ads.mediation;

public interface MediationInterstitialListener {
	void onAdClosed(Object adapter);

	void onAdFailedToLoad(Object adapter, int errorCode);

	void onAdLeftApplication(Object adapter);

	void onAdLoaded(Object adapter);

	void onAdOpened(Object adapter);
}
