/*
 * Callback that receives the color the user picks from the palette view.
 */
package com.prinedex.launcher;

public interface ColorPickerViewPaletteLimited$OnColorChangedListener {
    void onColorChanged(int color);
}
