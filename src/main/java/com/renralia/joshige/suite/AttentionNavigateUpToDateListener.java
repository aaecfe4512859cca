/*
 * When the logo fade-out ends, this listener opens AttentionActivity and finishes the logo
 * activity; SettingsVersionCheckTask uses it when the saved download version already matches the
 * server's.
 */
package com.renralia.joshige.suite;

import android.content.Intent;
import android.view.animation.Animation;

class AttentionNavigateUpToDateListener implements Animation.AnimationListener{
	
	final SettingsVersionCheckTask task;
	
	AttentionNavigateUpToDateListener(SettingsVersionCheckTask task){
		this.task = task;
	}
	
	@Override
	public void onAnimationEnd(Animation animation)
	{
		Intent i = new Intent(
				task.activity,
				AttentionActivity.class);
		task.activity.startActivity(i);
		// Finishing right after startActivity replaces the logo screen, so it is not left behind
		// on the back stack.
		task.activity.finish();
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		
	}
}
