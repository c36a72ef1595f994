/*
 * Sends the activity's reload broadcast; ApplyHandler posts it 500 ms after a successful apply.
 */
package com.prinedex.theme;

class FinishRunnable
  implements Runnable
{
  final ApplyHandler handler;

  FinishRunnable(ApplyHandler handler)
  {
    this.handler = handler;
  }

  @Override
  public void run()
  {
    this.handler.activity.sendReloadBroadcast();
  }
}
