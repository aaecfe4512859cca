package com.google.ads;

@Deprecated
public final class c { }
