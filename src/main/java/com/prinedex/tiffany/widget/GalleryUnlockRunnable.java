/*
 * Runnable that clears the gallery's suppressSelectionChanged flag, then calls selectionChanged,
 * in that order.
 */
package com.prinedex.tiffany.widget;

class GalleryUnlockRunnable implements Runnable {

    final TFVerticalGallery gallery;
    
    GalleryUnlockRunnable(TFVerticalGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void run() {
        gallery.suppressSelectionChanged = false;
        gallery.selectionChanged();
    }
}
