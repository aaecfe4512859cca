package com.google.ads.a.a;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.mediation.MediationBannerListener;

final class b extends AdListener {

  private final a a;

  private final MediationBannerListener b;

  public b(a adapter,
      MediationBannerListener listener) {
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
    // Opening is also reported as a click.
    b.onAdClicked(a);
    b.onAdOpened(a);
  }
}
