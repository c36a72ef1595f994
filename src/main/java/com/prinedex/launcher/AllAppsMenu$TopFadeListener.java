/*
 * Fade listener that stops the other fade animators and turns drawing off at start, then turns
 * drawing and the menu cache back on at the end.
 */
package com.prinedex.launcher;

class AllAppsMenu$TopFadeListener
  implements AlphaAnimator.AlphaAnimatorListener
{
  final AllAppsMenu menu;

  AllAppsMenu$TopFadeListener(AllAppsMenu menu)
  {
    this.menu = menu;
  }

  @Override
  public void onAnimationEnd()
  {
    this.menu.setDrawEnabled(true);
    this.menu.cacheEnabled = true;
  }

  @Override
  public void onAnimationStart()
  {
    this.menu.stopFadeAnimators();
    this.menu.setDrawEnabled(false);
  }
}
