/*
 * Calls ThemeLoader.applyTheme off the handler's thread. It reports back to ApplyHandler as
 * message 2, with arg1 set to 1 for success or 0 for failure and the theme in obj.
 */
package com.prinedex.theme;

import android.os.Message;

class ApplyThread extends Thread
{
  final ApplyHandler handler;
  private final ThemeInfo info;

  ApplyThread(ApplyHandler handler, ThemeInfo info)
  {
    this.handler = handler;
    this.info = info;
  }

  @Override
  public void run()
  {
    boolean bool = this.handler.activity.resourceManager.getThemeLoader().applyTheme(this.info);
    Message localMessage = new Message();
    localMessage.what = 2;
    localMessage.arg1 = (bool ? 1 : 0);
    localMessage.obj = this.info;
    this.handler.sendMessage(localMessage);
  }
}
