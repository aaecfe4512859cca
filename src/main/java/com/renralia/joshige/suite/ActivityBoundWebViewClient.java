package com.renralia.joshige.suite;

/**
 * Web view client bound to the owning activity.
 * 
 */
class ActivityBoundWebViewClient extends GameWebViewClient {

	final WebviewActivity activity;
	
	ActivityBoundWebViewClient(WebviewActivity context, WebviewActivity activity) {
		super(context);
		this.activity = activity;
		
	}

}
