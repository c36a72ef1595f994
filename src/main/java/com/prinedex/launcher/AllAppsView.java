/*
 * Contract for an all-apps view that also acts as drag listener, drag scroller and drop target. It
 * takes the launcher, the drag controller, item lists to set, add, remove or update, and show,
 * hide and progress calls.
 */
package com.prinedex.launcher;

import java.util.ArrayList;

public abstract interface AllAppsView extends DragController.DragListener, DragScroller, DropTarget
{
  public abstract void setLauncher(Launcher launcher);

  public abstract void setDragController(DragController dragController);

  public abstract void setItems(ArrayList items);

  public abstract void addItems(ArrayList items);

  public abstract void removeItems(ArrayList items);

  public abstract void updateItems(ArrayList items);

  public abstract boolean isOpaque();

  public abstract void setProgress(float value, boolean animate);

  public abstract void onHide();

  public abstract void onShow();

  public abstract boolean isAnimating();
}
