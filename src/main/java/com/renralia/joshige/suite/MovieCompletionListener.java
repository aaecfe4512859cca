/*
 * When a movie finishes, the next step depends on the static MoviePlayerActivity.requiredCode: the
 * go-nonmember code opens NonmemberActivity and closes the player, and the direct-call code just
 * closes the player.
 */
package com.renralia.joshige.suite;

import android.content.Intent;
import android.media.MediaPlayer;

class MovieCompletionListener implements MediaPlayer.OnCompletionListener{
	
	final MoviePlayerActivity activity;
	
	MovieCompletionListener(MoviePlayerActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// If requiredCode matches neither resource string, the player activity is left open once
		// playback completes.
		if(MoviePlayerActivity.requiredCode.equals(activity.getString(R.string.code_go_nonmember))) {
			Intent i = new Intent(
					activity,
					NonmemberActivity.class);
			activity.startActivity(i);
			activity.finish();
		}
		else if(MoviePlayerActivity.requiredCode.equals(activity.getString(R.string.code_direct_call))) {
			activity.finish();
		}
	}
}
