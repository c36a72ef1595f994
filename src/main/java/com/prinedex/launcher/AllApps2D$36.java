/*
 * SeekBar listener that turns each progress change into a background alpha for AllApps2D; touch
 * tracking callbacks do nothing.
 */
package com.prinedex.launcher;

import android.widget.SeekBar;

class AllApps2D$36 implements SeekBar.OnSeekBarChangeListener {
	final AllApps2D allApps;

	AllApps2D$36(AllApps2D allApps) {
		this.allApps = allApps;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress is a transparency percentage; convert to an opaque alpha.
		int alpha = 255 - 255 * progress / 100;
		// For progress 40 the integer math gives 255 - 10200/100 = 153; progress 0 gives 255 and
		// 100 gives 0.
		this.allApps.setBackgroundAlpha(alpha);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
