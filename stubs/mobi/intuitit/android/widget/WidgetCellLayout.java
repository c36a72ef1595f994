/*
 * Stand-in for mobi.intuitit.android.widget.WidgetCellLayout, a page class of another maker's library
 * (intuitit home-screen widget API), which no package registry serves. Only the members that
 * com.prinedex.launcher.Workspace and CellLayout call: the page tells the app widgets it holds when it comes
 * into view (x) and leaves it (y).
 */
package mobi.intuitit.android.widget;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public abstract class WidgetCellLayout extends ViewGroup {
    public static final String ACTION_VIEWPORT_IN = "mobi.intuitit.android.widget.action.VIEWPORT_IN";
    public static final String ACTION_VIEWPORT_OUT = "mobi.intuitit.android.widget.action.VIEWPORT_OUT";

    public WidgetCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** This page came into view. */
    public void x() {
        notifyWidgets(ACTION_VIEWPORT_IN);
    }

    /** This page left the view. */
    public void y() {
        notifyWidgets(ACTION_VIEWPORT_OUT);
    }

    private void notifyWidgets(String action) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof AppWidgetHostView)) continue;
            AppWidgetHostView host = (AppWidgetHostView) child;
            AppWidgetProviderInfo info = host.getAppWidgetInfo();
            if (info == null || info.provider == null) continue;
            Intent intent = new Intent(action);
            intent.setPackage(info.provider.getPackageName());
            intent.putExtra(WidgetSpace.EXTRA_APPWIDGET_ID, host.getAppWidgetId());
            getContext().sendBroadcast(intent);
        }
    }
}
