/*
 * Runnable that clears the gallery's suppressSelectionChanged flag first and then calls
 * selectionChanged.
 */
package com.prinedex.tiffany.widget;

class GalleryStopFlingRunnable implements Runnable {
	final TFGallery gallery;

	GalleryStopFlingRunnable(TFGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void run() {
		gallery.suppressSelectionChanged = false;
		gallery.selectionChanged();
	}
}
