/*
 * Runnable that moves the menu's position marker to the position captured at construction, as a
 * float, and invalidates the marker so it redraws.
 */
package com.prinedex.launcher;

class AllAppsMenu$MarkerPositionRunnable
  implements Runnable
{
  final AllAppsMenu menu;
  private final int position;

  AllAppsMenu$MarkerPositionRunnable(AllAppsMenu menu, int position)
  {
    this.menu = menu;
    this.position = position;
  }

  @Override
  public void run()
  {
    this.menu.positionMarker.setPosition((float) this.position);
    this.menu.positionMarker.invalidate();
  }
}
