/*
 * Starts playback as soon as the MediaPlayer reports it is prepared, so the movie begins without
 * any user action.
 */
package com.renralia.joshige.suite;

import android.media.MediaPlayer;

class MoviePreparedListener implements MediaPlayer.OnPreparedListener{
	
	final MoviePlayerActivity activity;
	
	MoviePreparedListener(MoviePlayerActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
    public void onPrepared(MediaPlayer mp) {
        //動画を再生する
        mp.start();
    }
}
