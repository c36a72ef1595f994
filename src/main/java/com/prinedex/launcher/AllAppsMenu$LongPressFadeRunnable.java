/*
 * Runnable that starts the top fade only if no fade is pending and the top fade animator is
 * finished, then marks a fade as pending.
 */
package com.prinedex.launcher;

class AllAppsMenu$LongPressFadeRunnable
  implements Runnable
{
  final AllAppsMenu menu;

  AllAppsMenu$LongPressFadeRunnable(AllAppsMenu menu)
  {
    this.menu = menu;
  }

  @Override
  public void run()
  {
    if ((!this.menu.pendingFade) && 
      (this.menu.topFadeAnimator.isFinished())) {
      this.menu.pendingFade = true;
      this.menu.startTopFade();
    }
  }
}
