/*
 * When the logo fade-out ends, opens AttentionActivity from the download task's LogoActivity and
 * finishes that activity; start and repeat events do nothing.
 */
package com.renralia.joshige.suite;

import android.content.Intent;
import android.view.animation.Animation;

class FadeOutListener implements Animation.AnimationListener {
	final ResourceDownloadTask task;

	FadeOutListener(ResourceDownloadTask task) {
		this.task = task;
	}

	public void onAnimationEnd(Animation animation) {

		Intent intent = new Intent(task.activity, AttentionActivity.class);
		task.activity.startActivity(intent);
		task.activity.finish();

	}

	public void onAnimationRepeat(Animation animation) { }

	public void onAnimationStart(Animation animation) { }
}
