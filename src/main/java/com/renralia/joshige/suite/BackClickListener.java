package com.renralia.joshige.suite;

import android.view.View;

/**
 * Opens the movie player.
 * 
 */
class BackClickListener implements View.OnClickListener {
	
	final WebviewActivity activity;

	BackClickListener(WebviewActivity activity) {
		this.activity = activity;
	}

	
	@Override
	public void onClick(View v) {
		activity.openMoviePlayer();

	}

}
