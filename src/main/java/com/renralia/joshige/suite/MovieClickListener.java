/*
 * Click handler that calls the activity's openMoviePlayer on every click, ignoring which view
 * fired it.
 */
package com.renralia.joshige.suite;

import android.view.View;

/**
 * Opens the movie player.
 * 
 */
class MovieClickListener implements View.OnClickListener {
	
	final WebviewActivity activity;

	MovieClickListener(WebviewActivity activity) {
		this.activity = activity;
	}

	
	@Override
	public void onClick(View v) {
		activity.openMoviePlayer();

	}

}
