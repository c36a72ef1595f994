/*
 * Colour-picker listener that passes the colour to access$2000, stores it as the open folder's
 * borderColor, rebuilds the folder bitmaps and invalidates AllApps2D.
 */
package com.prinedex.launcher;

class AllApps2D$22 implements ColorPickerViewPaletteLimited$OnColorChangedListener {
	final AllApps2D allApps;

	AllApps2D$22(AllApps2D allApps) {
		this.allApps = allApps;
	}

	@Override
	public void onColorChanged(int color) {
		AllApps2D.access$2000(this.allApps, color);
		this.allApps.openFolderInfo.borderColor = color;
		this.allApps.openFolderInfo.updateBitmaps(this.allApps.launcher, this.allApps.menu);
		this.allApps.invalidate();
	}
}
