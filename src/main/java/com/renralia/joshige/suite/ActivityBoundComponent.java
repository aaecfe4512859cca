package com.renralia.joshige.suite;

/**
 * Web view client bound to the owning activity.
 * 
 */
class ActivityBoundComponent extends GameWebViewClient {

	final WebviewActivity activity;
	
	ActivityBoundComponent(WebviewActivity context, WebviewActivity activity) {
		super(context);
		this.activity = activity;
		
	}

}
