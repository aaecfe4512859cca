/*
 * Matches c except that its request method takes no options argument and its second method returns
 * nothing.
 */
package com.google.ads.a;

import android.app.Activity;

@Deprecated
public interface e
       <ADDITIONAL_PARAMETERS extends j,
        SERVER_PARAMETERS extends g>
       extends b<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {

  void a(f callback, Activity
         activity, SERVER_PARAMETERS serverParameters,
         a_2 requestInfo, ADDITIONAL_PARAMETERS
         additionalParameters);

  void d();
}
