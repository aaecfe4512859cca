/*
 * Volume slider handler: each progress change is applied and mirrored through static activity
 * helpers, and the value is saved only when the drag ends.
 */
package com.renralia.joshige.suite;

import android.widget.SeekBar;

/**
 * Applies the volume while dragging and saves it when released.
 * 
 */
class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

	final WebviewActivity activity;

	SeekBarChangeListener(WebviewActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
		// fromUser is not checked, so changes made in code are applied as well.
		WebviewActivity.applyVolume(activity, progress);
		WebviewActivity.setSeekProgress(activity, progress);

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar s) {
		// Saving here gives one save per drag instead of one per step.
		activity.settings.saveVolume(s.getProgress());

	}

}
