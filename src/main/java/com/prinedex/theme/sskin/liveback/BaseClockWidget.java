/*
 * Shared base for the clock widgets of a live background. It holds each widget's position, size,
 * scale, rotation and alpha, and owns an ActionGroup that is linked under the manager's group and
 * holds the widget's triggers and actions. Subclasses parse their own XML element and draw
 * themselves. They pass trigger and action elements to parseChild here, which forwards them to the
 * group. The IntActionTarget methods expose the stored fields and the group, and apply and restore
 * move the manager's shared refresh counter.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.prinedex.theme.sskin.SkinResources;
import com.prinedex.theme.sskin.action.ActionGroup;
import com.prinedex.theme.sskin.action.ActionTarget;
import com.prinedex.theme.sskin.action.IntActionTarget;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseClockWidget implements IntActionTarget {
    /**
     * One Paint serves every widget instance. DigitalClock.draw sets its alpha before each use, so
     * any subclass drawing with it must set the state it needs every time it draws.
     */
    protected static Paint paint = new Paint();
    protected Context context;
    protected ActionGroup actionManager;
    protected ClockManager manager;
    protected int width, height;
    protected int posX, posY;
    /**
     * Scale as a percentage: 100 draws at natural size and 150 draws at 1.5 times.
     */
    protected int scale = 100;
    protected int rotation = 0;
    /**
     * Opacity as a percentage. DigitalClock.draw clamps it to 0..100 and multiplies it into the
     * incoming paint's alpha.
     */
    protected int alpha = 100;

    public BaseClockWidget(Context context, ClockManager manager) {
        this.context = context;
        // This widget owns the group, and the group is linked under the manager's group. So
        // manager must be non-null and must already hold its ActionGroup when a widget is built.
        this.actionManager = new ActionGroup(this);
        this.actionManager.setParent(manager.getActionManager());

        this.manager = manager;
    }

    // Cuts the cell at the given index out of a horizontal strip of equally wide images.
    public static Drawable sliceDrawable(Context context, Drawable src, int count, int index) {
        if (context == null || src == null)
            return null;

        int srcWidth = src.getIntrinsicWidth();
        int srcHeight = src.getIntrinsicHeight();
        // Each cell is the strip width divided by count, truncated: a 205-pixel strip with count
        // 10 gives 20-pixel cells. count must be non-zero, and the strip must be at least count
        // pixels wide, because createBitmap rejects a zero width.
        int width = srcWidth / count;
        int height = srcHeight;

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);

        // Moving the whole strip left by index cells puts the wanted cell at x 0. For width 20 and
        // index 3 the strip spans -60..145, and the clip keeps source pixels 60..80. setBounds
        // changes src itself, so src keeps these bounds after the method returns.
        int left = -width * index;
        int right = left + srcWidth;
        int top = 0;
        int bottom = top + srcHeight;
        src.setBounds(left, top, right, bottom);
        c.clipRect(0, 0, width, height);

        src.draw(c);

        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bmp);
        return drawable;
    }

    public abstract void release();
    public abstract void draw(Canvas canvas, Paint paint);

    public boolean parseChild(XmlPullParser parser, SkinResources res) {
        try {
            int type = parser.getEventType();
            String tag = parser.getName();

            // Only trigger and action start tags are handled here, and the action group's result
            // is returned. Any other event or tag returns true without reading anything. Where the
            // parser is left afterwards depends on ActionGroup.parse.
            if (type == XmlPullParser.START_TAG &&
                    (tag.equals("touchTrigger") || tag.equals("stateTrigger") ||
                            tag.equals("timeTrigger"))) {
                if (!actionManager.parse(parser, res)) {
                    return false;
                }
            } else if (type == XmlPullParser.START_TAG && tag.equals("action")) {
                if (!actionManager.parse(parser, res))
                    return false;
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // A parser error while reading the current event counts as a failed parse.
            return false;
        }

        return true;
    }

    public void stop() {
        if (actionManager != null)
            actionManager.resume();
    }

    public void start() {
        if (actionManager != null)
            actionManager.pause();
    }

    @Override
    public ActionGroup getObject(String objectName) {
        // Looks the name up among the group's children and returns null when there is no match or
        // no group.
        if (actionManager != null)
            return actionManager.findChild(objectName);
        else
            return null;
    }

    @Override
    public ActionTarget findTarget(String objectName) {
        if (actionManager != null) {
            // Returns the owner of the named child group, not the group itself.
            ActionGroup grp = actionManager.findChild(objectName);
            if (grp != null) {
                return grp.getOwner();
            }
        }
        return null;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public ActionGroup getScene() {
        return actionManager;
    }

    @Override
    public void flush() {
        actionManager.start();
    }

    @Override
    public void commit() {
        actionManager.stop();
    }

    @Override
    public void refresh() {
        actionManager.clearActions();
    }

    @Override
    public void removeObject(String objectName) {
        actionManager.setLabel(objectName);
    }

    @Override
    public int getX() {
        return posX;
    }

    @Override
    public int getY() {
        return posY;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getAlpha() {
        return 0;
    }

    @Override
    public int getRotation() {
        return 0;
    }


    @Override
    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    @Override
    public int getAlpha2() {
        return rotation;
    }

    @Override
    public void setAlpha(int alpha) {
        this.rotation = alpha;
    }

    @Override
    public int getX2() {
        return scale;
    }

    @Override
    public void setRotation(int degree) {
        scale = degree;
    }

    @Override
    public int getY2() {
        return alpha;
    }

    @Override
    public void setVisibility(int v) {
        alpha = v;
    }

    @Override
    public void setFlag(String trigerName, boolean enable) {
        if (actionManager != null) {
            // Enables or disables the named trigger within this widget's own group only.
            actionManager.setTriggerEnabled(trigerName, enable);
        }
    }

    @Override
    public void apply() {
        // apply and restore each move the manager's shared RefCounter by one, so they are used in
        // pairs. Both need a manager built with a non-null theme, because refresher is only set in
        // that case.
        manager.refresher.increment();
    }

    @Override
    public void restore() {
        manager.refresher.decrement();
    }

    public boolean hitTest(int x, int y) {
        // ClockManager calls this on each widget in turn, from last to first, until one reports a
        // hit.
        return actionManager.hitTest(x, y);
    }

    @Override
    public float getScaleY() {
        return manager.themeAlpha;
    }

    @Override
    public float getScaleX() {
        return manager.themeRotation;
    }

}
