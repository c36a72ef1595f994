package com.prinedex.launcher;

class AllAppsMenu$ScrollEndRunnable
  implements Runnable
{
  final AllAppsMenu menu;

  AllAppsMenu$ScrollEndRunnable(AllAppsMenu menu)
  {
    this.menu = menu;
  }

  @Override
  public void run()
  {
    // The item popup no longer sits on its item once the list has scrolled: close it.
    if (this.menu.allApps != null && this.menu.allApps.isPopupShowing()) {
      this.menu.allApps.closePopup(true);
    }
  }
}
