package com.prinedex.launcher;

class AllAppsMenu$3
  implements AlphaAnimator.AlphaAnimatorListener
{
  final AllAppsMenu menu;

  AllAppsMenu$3(AllAppsMenu menu)
  {
    this.menu = menu;
  }

  @Override
  public void onAnimationEnd()
  {
    this.menu.setDrawEnabled(true);
  }

  /**
   * Running fades are stopped first so only this animation controls drawing, which resumes at the
   * end.
   */
  @Override
  public void onAnimationStart()
  {
    this.menu.stopFadeAnimators();
    this.menu.setDrawEnabled(false);
  }
}
