/*
 * Stand-in for mobi.intuitit.android.widget.WidgetSpace, the "scrollable widgets" host class of another
 * maker's library (intuitit home-screen widget API), which no package registry serves. Only the members that
 * com.prinedex.launcher.Workspace calls are here: a widget announces that it scrolls by itself by broadcasting
 * ACTION_SCROLL_WIDGET_START with its app widget id; the workspace then leaves vertical gestures over it alone.
 */
package mobi.intuitit.android.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.HashSet;

public abstract class WidgetSpace extends ViewGroup {
    public static final String ACTION_READY = "mobi.intuitit.android.widget.action.READY";
    public static final String ACTION_SCROLL_WIDGET_START = "mobi.intuitit.android.widget.action.SCROLL_WIDGET_START";
    public static final String ACTION_SCROLL_WIDGET_CLOSE = "mobi.intuitit.android.widget.action.SCROLL_WIDGET_CLOSE";
    public static final String EXTRA_APPWIDGET_ID = "appWidgetId";

    private final HashSet<Integer> mScrollableWidgets = new HashSet<Integer>();
    private BroadcastReceiver mReceiver;

    public WidgetSpace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Starts listening for scrollable widgets. */
    protected void E() {
        if (mReceiver != null) return;
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int id = intent.getIntExtra(EXTRA_APPWIDGET_ID, -1);
                if (ACTION_SCROLL_WIDGET_START.equals(intent.getAction())) {
                    mScrollableWidgets.add(id);
                } else {
                    mScrollableWidgets.remove(id);
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_SCROLL_WIDGET_START);
        filter.addAction(ACTION_SCROLL_WIDGET_CLOSE);
        getContext().registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    /** Stops listening; the widgets announce themselves again to the next host. */
    protected void F() {
        if (mReceiver == null) return;
        getContext().unregisterReceiver(mReceiver);
        mReceiver = null;
        mScrollableWidgets.clear();
    }

    /** Asks the widgets to announce themselves again (after the host resumes). */
    protected void D() {
        getContext().sendBroadcast(new Intent(ACTION_READY));
    }

    /** True when the widget with this id said it scrolls by itself. */
    protected boolean h(int appWidgetId) {
        return mScrollableWidgets.contains(appWidgetId);
    }
}
