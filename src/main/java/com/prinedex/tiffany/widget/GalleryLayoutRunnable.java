/*
 * Runnable that calls the gallery's performLayout each time it runs.
 */
package com.prinedex.tiffany.widget;

class GalleryLayoutRunnable implements Runnable {

    final TFVerticalGallery gallery;
    
    GalleryLayoutRunnable(TFVerticalGallery gallery) {
        this.gallery = gallery;
    }
    
    @Override
    public void run() {
        gallery.performLayout();
    }
}
