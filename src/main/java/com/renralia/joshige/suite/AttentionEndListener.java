/*
 * Ends the attention screen once its animation finishes and opens the next screen. A new player
 * gets the movie player. Otherwise the popup banner screen opens if any popup IDs are stored, and
 * if none are, the web view opens. Each path finishes the attention activity.
 */
package com.renralia.joshige.suite;

import android.content.Intent;
import android.view.animation.Animation;

class AttentionEndListener implements Animation.AnimationListener {
	
	final AttentionActivity activity;

	AttentionEndListener(AttentionActivity act) {
		activity = act;
	}
	
	@Override
	public void onAnimationEnd(Animation anim) {
		if (activity.newPlayer) {
			//動画再生画面を起動
			MoviePlayerActivity.requiredCode = activity.getString(R.string.directMovieTag);
			Intent intent = new Intent(activity, MoviePlayerActivity.class);
			activity.startActivity(intent);
			activity.finish();
		} else if (!activity.settings.getPopupIds().equals("")) {
			//Popupバナーを起動
			Intent intent = new Intent(activity, PopupbannerActivity.class);
			// The popup screen reads this extra in onResume, and the value "attention" makes it
			// show its attention layout.
			intent.putExtra("activity_name", "attention");
			activity.startActivity(intent);
			activity.finish();
		} else {
			//Webviewを起動
			Intent intent = new Intent(activity, WebviewActivity.class);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	@Override
	public void onAnimationRepeat(Animation anim) {}

	@Override
	public void onAnimationStart(Animation anim) {}
}
