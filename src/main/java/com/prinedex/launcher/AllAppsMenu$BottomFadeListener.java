/*
 * Alpha-animator callbacks that stop the menu's other fade animators and turn off its drawing and
 * cache at start, and keep drawing off when the fade ends.
 */
package com.prinedex.launcher;

class AllAppsMenu$BottomFadeListener
  implements AlphaAnimator.AlphaAnimatorListener
{
  final AllAppsMenu menu;

  AllAppsMenu$BottomFadeListener(AllAppsMenu menu)
  {
    this.menu = menu;
  }

  @Override
  public void onAnimationEnd()
  {
    this.menu.setDrawEnabled(false);
  }

  @Override
  public void onAnimationStart()
  {
    this.menu.stopFadeAnimators();
    this.menu.setDrawEnabled(false);
    this.menu.cacheEnabled = false;
  }
}
