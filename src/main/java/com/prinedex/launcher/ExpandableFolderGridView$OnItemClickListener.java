/*
 * Tap callback; the grid passes itself, -1 as type, and the index.
 */
package com.prinedex.launcher;

import android.view.View;

public abstract interface ExpandableFolderGridView$OnItemClickListener
{
    public abstract void onItemClick(View parent, int type, int position);
}
