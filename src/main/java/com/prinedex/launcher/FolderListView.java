package com.prinedex.launcher;

import android.content.Context;
import android.util.AttributeSet;

import com.prinedex.tiffany.widget.TFListView;

/**
 * Declares a TFListView subclass that adds no behaviour; both constructors pass their arguments
 * straight to the superclass.
 */
public class FolderListView extends TFListView
{
    public FolderListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FolderListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
