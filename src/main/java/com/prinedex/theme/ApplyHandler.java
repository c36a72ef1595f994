/*
 * Runs the two-step theme apply on the handler's thread. Message 1 shows dialog 1 and starts an
 * ApplyThread for the ThemeInfo in obj. The thread answers with message 2, which removes that
 * dialog, shows a toast for the outcome in arg1 and finishes the activity.
 */
package com.prinedex.theme;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.prinedex.launcher.R;

class ApplyHandler extends Handler
{
  final ThemeApplyActivity activity;

  ApplyHandler(ThemeApplyActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message param)
  {
    switch (param.what)
    {
    default:
      return;
    case 1:
      activity.showDialog(1);
      ThemeInfo theme = (ThemeInfo)param.obj;
      new ApplyThread(this, theme).start();
      return;
    case 2:
    }
    activity.removeDialog(1);
    String text;
    // Only on success is the result set to -1 (Activity.RESULT_OK) with the theme under
    // "theme_info", and the reload is posted 500 ms later.
    if (param.arg1 == 1)
    {
      text = activity.getString(R.string.setting_theme_applying_success);
      postDelayed(new FinishRunnable(this), 500L);
      Intent result = new Intent();
      result.putExtra("theme_info", (ThemeInfo)param.obj);
      activity.setResult(-1, result);
    }
    else
    {
      text = activity.getString(R.string.setting_theme_applying_failed);
    }
    Toast.makeText(this.activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
    this.activity.finish();
  }
}
