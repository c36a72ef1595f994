/*
 * Owns the clock widgets of one live background page. parseComponent builds an AnalogClockElement
 * or a DigitalClock for each XML element, and draw, hitTest, start, stop and destroy pass on to
 * every widget. Widgets are kept in parse order, which is also their draw order. While the manager
 * is started it holds a TimeReceiver registered for time tick, time set and time zone broadcasts.
 * It shares the page's action group and ticker with its widgets, and on the first draw it copies
 * two values from the page that the widgets read back.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.prinedex.theme.sskin.SkinResources;
import com.prinedex.theme.sskin.action.ActionGroup;
import com.prinedex.theme.sskin.log.SchemeConstants;

import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public final class ClockManager {
    private Context context;
    private LiveBackPage theme;
    private ActionGroup actionManager;
    private boolean running = false;
    /**
     * BaseClockWidget instances in parse order. draw paints them first to last, so later widgets
     * appear on top.
     */
    private ArrayList components = new ArrayList();

    /**
     * The page's ticker. It stays null when the manager is built without a page, and then refresh
     * does nothing.
     */
    protected RefCounter refresher = null;
    private TimeReceiver receiver = null;

    private boolean initialized = false;
    float themeRotation = 1.0f;
    float themeAlpha = 1.0f;

    public ClockManager(Context context, LiveBackPage theme) {
        this.context = context;
        if (theme != null) {
            this.theme = theme;
            // Widgets link their action groups under this one in their constructors, so it must be
            // set before any widget is created.
            actionManager = theme.getScene();
            this.refresher = theme.ticker;
        }
    }

    public void stop() {
        // The running flag makes repeated stop calls do nothing.
        if (!running)
            return;

        Iterator iter = components.iterator();
        while (iter.hasNext()) {
            BaseClockWidget comp = (BaseClockWidget) iter.next();
            comp.stop();
        }

        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the field lets start register a new receiver and keeps destroy from
            // unregistering it again, which the platform rejects with an exception.
            receiver = null;
        }

        running = false;
    }

    public void start() {
        if (running)
            return;

        Iterator iter = components.iterator();
        while (iter.hasNext()) {
            BaseClockWidget comp = (BaseClockWidget) iter.next();
            comp.start();
        }

        // Registers only when no receiver is held, so a receiver left by an earlier start is kept
        // and not registered twice.
        if (receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            receiver = new TimeReceiver(this);
            context.registerReceiver(receiver, filter);
        }

        running = true;
    }

    public void destroy() {
        Iterator iter = components.iterator();
        while (iter.hasNext()) {
            BaseClockWidget comp = (BaseClockWidget) iter.next();
            comp.release();
        }

        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }

        // After destroy the list is empty, so later start, draw and hitTest calls act on no
        // widgets.
        components.clear();
    }

    public boolean parseComponent(XmlPullParser parser, SkinResources res) {
        String tag = parser.getName();
        BaseClockWidget comp = createComponent(tag);
        if (comp == null) {
            // Unknown tags are logged with their line, and the logger's result becomes the parse
            // result.
            return SchemeConstants.logErrorAtLine("invalid component " + tag, parser.getLineNumber());
        }

        if (!comp.parseChild(parser, res)) {
            return false;
        }

        // A widget is added only after its whole element has parsed without error.
        components.add(comp);
        return true;
    }

    private BaseClockWidget createComponent(String tag) {
        BaseClockWidget comp = null;

        if (tag.equals("analogClock")) {
            comp = new AnalogClockElement(context, this);
        } else if (tag.equals("digitalClock")) {
            comp = new DigitalClock(context, this);
        }
        return comp;
    }

    public void draw(Canvas canvas, Paint paint) {
        // The page values are read once, on the first draw, not in the constructor.
        if (initialized == false) {
            themeRotation = theme.getScaleX();
            themeAlpha = theme.getScaleY();

            initialized = true;
        }

        Iterator iter = components.iterator();
        while (iter.hasNext()) {
            BaseClockWidget comp = (BaseClockWidget) iter.next();
            comp.draw(canvas, paint);
        }
    }

    public void refresh() {
        if (refresher != null) {
            refresher.notifyListener();
        }
    }

    public final ActionGroup getActionManager() {
        return actionManager;
    }

    public boolean hitTest(int x, int y) {
        ArrayList items = components;
        int count = items.size();

        // Walks from last to first so the widget drawn on top is tested first, and the first hit
        // ends the search.
        for (int i = count - 1; i >= 0; --i) {
            BaseClockWidget comp = (BaseClockWidget) items.get(i);
            if (comp.hitTest(x, y))
                return true;
        }

        return false;
    }

    public void onThemeChanged() {
    }
}
