/*
 * Marker interface that lets j-typed extras be passed wherever NetworkExtras are expected.
 */
package com.google.ads.a;

import com.google.android.gms.ads.mediation.NetworkExtras;

@Deprecated
public interface j extends NetworkExtras { }
