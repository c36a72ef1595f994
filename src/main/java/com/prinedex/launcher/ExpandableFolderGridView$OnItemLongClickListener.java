/*
 * Long-press callback; a true result makes the grid play haptic feedback.
 */
package com.prinedex.launcher;

import android.view.View;

public abstract interface ExpandableFolderGridView$OnItemLongClickListener
{
    public abstract boolean onItemLongClick(View parent, int x, int y, int id, int position);
}
