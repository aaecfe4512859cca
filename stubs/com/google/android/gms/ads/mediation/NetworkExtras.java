// Google Mobile Ads SDK のメディエーション用 NetworkExtras のスタンドイン（印のインタフェース）。
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}
