/*
 * Extends b with a request method that takes a callback, the host Activity, server parameters,
 * options, an a_2 record and extras, and adds a method returning a View.
 */
package com.google.ads.a;

import android.app.Activity;
import android.view.View;

@Deprecated
public interface c
       <ADDITIONAL_PARAMETERS extends j,
        SERVER_PARAMETERS extends g>
       extends b<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {

  void a(d callback, Activity activity,
         SERVER_PARAMETERS serverParameters, com.google.ads.d adOptions,
         a_2 requestInfo,
         ADDITIONAL_PARAMETERS additionalParameters);

  View d();
}
