/*
 * Turns banner AdListener callbacks into MediationBannerListener calls, passing the stored adapter
 * with each one so the listener knows which adapter raised the event. Both references are fixed at
 * construction.
 */
package com.google.ads.a.a;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.mediation.MediationBannerListener;

final class b extends AdListener {

  private final a adapter;

  private final MediationBannerListener listener;

  public b(a adapter,
      MediationBannerListener listener) {
    this.adapter = adapter;
    this.listener = listener;
  }

  @Override
  public void onAdClosed() {
    listener.onAdClosed(adapter);
  }

  @Override
  public void onAdFailedToLoad(int errorCode) {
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
    // Opening is also reported as a click.
    listener.onAdClicked(adapter);
    // The click report is sent before the open report, so a listener sees the click first.
    listener.onAdOpened(adapter);
  }
}
