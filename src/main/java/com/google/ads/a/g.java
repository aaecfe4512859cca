package com.google.ads.a;

@Deprecated
public interface g { }
