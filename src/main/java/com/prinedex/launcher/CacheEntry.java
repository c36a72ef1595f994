/*
 * Mutable holder of one component's cached icon, label, title bitmap and placeholder bitmap.
 */
package com.prinedex.launcher;

import android.graphics.Bitmap;

class CacheEntry {
    public Bitmap icon;
    public String label;
    public Bitmap titleBitmap;
    public Bitmap placeholderIcon;
}
