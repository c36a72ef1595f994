/*
 * A plain FrameLayout that can be inflated from XML, with no behaviour of its own.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableFolderWithPalette extends FrameLayout {

    public ExpandableFolderWithPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
