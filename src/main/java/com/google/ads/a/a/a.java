package com.google.ads.a.a;

public final class a { }
