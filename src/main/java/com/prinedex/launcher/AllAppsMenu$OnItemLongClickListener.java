/*
 * Long-press callback given the view, page, item index and touch x, y; it returns a boolean.
 */
package com.prinedex.launcher;

import android.view.View;

public abstract interface AllAppsMenu$OnItemLongClickListener
{
  public abstract boolean onItemLongClick(View view, int page, int index, int x, int y);
}
