/*
 * Holds one request's date, config, tag set, flag and location, as passed to the request methods
 * of c and e; the constructor stores each argument as given, with no check.
 */
package com.google.ads.a;

import android.location.Location;

import java.util.Date;
import java.util.Set;

@Deprecated
public final class a_2 {

    private final Date a;

    private final com.google.ads.c b;

    private final Set<String> c;

    private final boolean d;

    private final Location e;

    public a_2(Date date, com.google.ads.c config,
               Set<String> tags, boolean flag,
               Location location) {
        this.a = date;
        this.b = config;
        this.c = tags;
        this.d = flag;
        this.e = location;
    }
}
