/*
 * Callback receiving the view, page and index of a tapped item.
 */
package com.prinedex.launcher;

import android.view.View;

public abstract interface AllAppsMenu$OnItemClickListener
{
  public abstract void onItemClick(View view, int page, int index);
}
