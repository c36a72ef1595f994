package com.prinedex.launcher;

class AllAppsMenu$1
  implements Runnable
{
  final AllAppsMenu menu;

  AllAppsMenu$1(AllAppsMenu menu)
  {
    this.menu = menu;
  }

  @Override
  public void run()
  {
    // Does nothing when no refresh target is set at the moment this runs.
    if (this.menu.refreshTarget != null) {
      this.menu.refreshTarget.refresh(true);
    }
  }
}
