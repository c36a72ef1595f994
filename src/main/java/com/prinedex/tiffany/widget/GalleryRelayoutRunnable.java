/*
 * Runnable that asks the held gallery to relayout when it runs.
 */
package com.prinedex.tiffany.widget;

class GalleryRelayoutRunnable implements Runnable {
	final TFGallery gallery;

	GalleryRelayoutRunnable(TFGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void run() {
		gallery.relayout();
	}
}
