/*
 * A Button subclass that adds no behaviour; its constructors pass attributes and style to Button
 * so that it can be inflated from layouts.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FolderButton extends Button {

    public FolderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
