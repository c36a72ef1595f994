/*
 * A widget view that turns a held touch into a long click for the launcher and shows its own
 * layout when a widget can't be shown. ACTION_DOWN posts a CheckForLongPress for the system
 * long-press timeout, and up or cancel removes it. When that check fires a long click it sets
 * longPressTriggered, so the next intercepted event is consumed and the widget does not see the
 * rest of that gesture. The draw, layout, measure and touch overrides only call through to the
 * parent.
 */
package com.prinedex.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class LauncherAppWidgetHostView extends AppWidgetHostView {
    private LayoutInflater inflater;
    /**
     * CheckForLongPress sets this after a successful performLongClick, so it is package-visible.
     */
    boolean longPressTriggered;
    /**
     * Made on the first touch-down and reused for later gestures.
     */
    private LauncherAppWidgetHostView$CheckForLongPress longPressChecker;
    
    public LauncherAppWidgetHostView(Context ctx) {
        super(ctx);
        inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected View getErrorView() {
        return inflater.inflate(R.layout.appwidget_error, this, false);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean consumed = false;
        // After a long click, the first intercepted event takes the gesture away from the widget,
        // and the flag is reset for the next gesture.
        if (longPressTriggered) {
            longPressTriggered = false;
            consumed = true;
        } else {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scheduleLongPress();
                break;
                
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                longPressTriggered = false;
                if (longPressChecker != null) {
                    removeCallbacks(longPressChecker);
                }
                break;
            }
        }
        
        return consumed;
    }

    /**
     * View keeps getWindowAttachCount protected; CheckForLongPress reads it through this.
     */
    int attachCount() {
        return getWindowAttachCount();
    }

    private void scheduleLongPress() {
        longPressTriggered = false;
        
        if (longPressChecker == null) {
            longPressChecker = new LauncherAppWidgetHostView$CheckForLongPress(this);
        }
        
        // Records the attach count, so a check that fires after the view was detached and attached
        // again does nothing.
        longPressChecker.rememberWindowAttachCount();
        postDelayed(longPressChecker, ViewConfiguration.getLongPressTimeout());
    }
    
    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        longPressTriggered = false;
        
        if (longPressChecker != null) {
            removeCallbacks(longPressChecker);
        }
    }
    
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean ret = super.drawChild(canvas, child, drawingTime);
        return ret;
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret = super.onTouchEvent(ev);
        return ret;
    }
}
