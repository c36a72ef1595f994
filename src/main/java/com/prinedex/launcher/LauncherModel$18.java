/*
 * A Runnable whose run method has an empty body, so running it does nothing.
 */
package com.prinedex.launcher;

import android.content.Context;

class LauncherModel$18 implements Runnable
{
    private final Context context;

    LauncherModel$18(final Context context)
    {
        this.context = context;
    }

    @Override
    public void run()
    {
    }
}
