/*
 * Fade listener that stops the menu's other fade animators and turns drawing off while it runs,
 * then turns drawing back on when it ends.
 */
package com.prinedex.launcher;

class AllAppsMenu$FadeInOutListener
  implements AlphaAnimator.AlphaAnimatorListener
{
  final AllAppsMenu menu;

  AllAppsMenu$FadeInOutListener(AllAppsMenu menu)
  {
    this.menu = menu;
  }

  @Override
  public void onAnimationEnd()
  {
    this.menu.setDrawEnabled(true);
  }

  @Override
  public void onAnimationStart()
  {
    this.menu.stopFadeAnimators();
    this.menu.setDrawEnabled(false);
  }
}
