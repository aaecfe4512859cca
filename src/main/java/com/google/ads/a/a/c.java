/*
 * Turns interstitial AdListener callbacks into MediationInterstitialListener calls, each tagged
 * with the adapter given at construction. Unlike b, an open is forwarded only as onAdOpened, with
 * no click report.
 */
package com.google.ads.a.a;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;

final class c extends AdListener {

  private final a adapter;

  private final MediationInterstitialListener listener;

  public c(a adapter,
      MediationInterstitialListener listener) {
    this.adapter = adapter;
    this.listener = listener;
  }

  @Override
  public void onAdClosed() {
    listener.onAdClosed(adapter);
  }

  @Override
  public void onAdFailedToLoad(int errorCode) {
    // The error code is passed on unchanged.
    listener.onAdFailedToLoad(adapter, errorCode);
  }

  @Override
  public void onAdLeftApplication() {
    listener.onAdLeftApplication(adapter);
  }

  @Override
  public void onAdLoaded() {
    listener.onAdLoaded(adapter);
  }

  @Override
  public void onAdOpened() {
    listener.onAdOpened(adapter);
  }
}
