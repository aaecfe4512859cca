package com.google.ads.a.a;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;

final class c extends AdListener {

  private final a a;

  private final MediationInterstitialListener b;

  public c(a adapter,
      MediationInterstitialListener listener) {
    this.a = adapter;
    this.b = listener;
  }

  @Override
  public void onAdClosed() {
    b.onAdClosed(a);
  }

  @Override
  public void onAdFailedToLoad(int errorCode) {
    b.onAdFailedToLoad(a, errorCode);
  }

  @Override
  public void onAdLeftApplication() {
    b.onAdLeftApplication(a);
  }

  @Override
  public void onAdLoaded() {
    b.onAdLoaded(a);
  }

  @Override
  public void onAdOpened() {
    b.onAdOpened(a);
  }
}
