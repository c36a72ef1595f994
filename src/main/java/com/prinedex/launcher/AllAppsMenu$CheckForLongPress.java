/*
 * Runnable that, if an item is still pressed and its long click is handled, cancels the pending
 * tap and clears the press state.
 */
package com.prinedex.launcher;

class AllAppsMenu$CheckForLongPress
  implements Runnable
{
  final AllAppsMenu menu;

  AllAppsMenu$CheckForLongPress(AllAppsMenu menu)
  {
    this.menu = menu;
  }

  @Override
  public void run()
  {
    if ((this.menu.pressedItem != -1) && 
      (this.menu.performItemLongClick())) {
      this.menu.tapPending = false;
      this.menu.resetPressState();
    }
  }
}
