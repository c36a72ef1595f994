/*
 * An AppWidgetHost whose onCreateView wraps every hosted widget in a LauncherAppWidgetHostView,
 * which gives it the launcher's long-press handling and error layout.
 */
package com.prinedex.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

public class LauncherAppWidgetHost extends AppWidgetHost {
	public LauncherAppWidgetHost(Context ctx, int id) {
		super(ctx, id);
	}
	
	@Override
	protected AppWidgetHostView onCreateView(Context ctx, int id, AppWidgetProviderInfo awpi) {
		return new LauncherAppWidgetHostView(ctx);
	}
}
