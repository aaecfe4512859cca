package com.google.ads.a;

@Deprecated
public interface b
       <ADDITIONAL_PARAMETERS extends j,
        SERVER_PARAMETERS extends g> { }
