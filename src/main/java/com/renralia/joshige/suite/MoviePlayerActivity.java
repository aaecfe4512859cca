/*
 * Plays the opening movie from the app's raw resources in a VideoView, on a translucent-format
 * window with a black background. Playback controls are added only for the premium code or a
 * development build. MoviePreparedListener and MovieCompletionListener receive the prepared and
 * completion events.
 */
package com.renralia.joshige.suite;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class MoviePlayerActivity extends Activity {
	//表示するムービー
	public static String requiredCode="";
	VideoView videoView;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		//透過
		this.getWindow().setFormat(android.graphics.PixelFormat.TRANSPARENT);
		setContentView(R.layout.activity_movie_player);

		RelativeLayout movieLayout = (RelativeLayout)this.findViewById(R.id.movieLayout);
		movieLayout.setBackgroundColor(Color.BLACK);

		videoView = (VideoView)this.findViewById(R.id.videoView);
		// The android.resource URI combines the package name and the raw resource id, so the movie
		// is read from the APK.
		Uri video = Uri.parse("android.resource://com.renralia.joshige.suite/" + R.raw.opening);
		videoView.setVideoURI(video);
		//条件を満たす場合はメディアコントローラを設置
		if(requiredCode.equals(getString(R.string.premium)) || this.getString(R.string.developer_flag).equals("1")){
			MediaController mediacontroller = new MediaController(this);
			videoView.setMediaController(mediacontroller);
		}
		videoView.setOnPreparedListener(new MoviePreparedListener(this));
		//ムービー終了時
		videoView.setOnCompletionListener(new MovieCompletionListener(this));
	}

	@Override
	public void onResume(){
		super.onResume();
		// フラグリセット
		WebviewActivity.isResumeCheck = false;
	}
}
