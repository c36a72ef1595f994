/*
 * Draws an analog clock by rotating hour and minute hand drawables about the view's center. While
 * attached, it listens for time-tick, time-changed and timezone-changed broadcasts through a
 * receiver built with this view. updateTime stores the time as fractional hour and minute values,
 * flags the hand bounds for recomputation and tells an optional TickListener; onDraw converts
 * those values to angles.
 */
package com.prinedex.launcher.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

public class AClock extends View {
    private Drawable hourHand;
    /**
     * Hour of day plus the fraction of the hour, not degrees; onDraw turns it into degrees, so
     * 3:30 gives 3.5 and a 105 degree turn.
     */
    private float hourAngle;
    private Drawable minuteHand;
    /**
     * Minute plus the fraction of the minute; 15 minutes 30 seconds gives 15.5, drawn at 15.5 / 60
     * * 360 = 93 degrees.
     */
    private float minuteAngle;
    /**
     * Keeps attach and detach paired, since unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private boolean registered;
    /**
     * Set by size changes and time updates, and consumed by the next onDraw, which then recentres
     * both hands.
     */
    private boolean needsBounds;
    private TickListener timeListener;
    private final Handler handler = new Handler();
    private final BroadcastReceiver timeReceiver = new TimeTickReceiver(this);
    Time time = new Time();

    public AClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AClock(Context context) {
        this(context, null);
    }

    public AClock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override // android.view.View
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!this.registered) {
            this.registered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            getContext().registerReceiver(this.timeReceiver, filter, null, this.handler);
        }
        // A new Time takes the current default timezone, so a zone change made while detached is
        // picked up.
        this.time = new Time();
        updateTime();
    }

    @Override // android.view.View
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.registered) {
            getContext().unregisterReceiver(this.timeReceiver);
            this.registered = false;
        }
    }

    @Override // android.view.View
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.needsBounds = true;
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Read once and cleared so that both hands see the same flag in this pass.
        boolean needsBounds = this.needsBounds;
        if (needsBounds) {
            this.needsBounds = false;
        }
        int w = getWidth();
        int h = getHeight();
        int centerX = w / 2;
        int centerY = h / 2;
        canvas.save();
        canvas.rotate(this.hourAngle / 12.0f * 360.0f, centerX, centerY);
        Drawable hand = this.hourHand;
        if (hand != null) {
            if (needsBounds) {
                int width = hand.getIntrinsicWidth();
                int height = hand.getIntrinsicHeight();
                // Centres the hand on the view using integer halves, so a 21-pixel-wide image gets
                // bounds 20 pixels wide.
                hand.setBounds(centerX - (width / 2), centerY - (height / 2), (width / 2) + centerX, (height / 2) + centerY);
            }
            hand.draw(canvas);
        }
        // Restoring here keeps the hour rotation from adding to the minute rotation.
        canvas.restore();
        canvas.save();
        canvas.rotate(this.minuteAngle / 60.0f * 360.0f, centerX, centerY);
        Drawable hand2 = this.minuteHand;
        if (hand2 != null) {
            if (needsBounds) {
                int width2 = hand2.getIntrinsicWidth();
                int height2 = hand2.getIntrinsicHeight();
                hand2.setBounds(centerX - (width2 / 2), centerY - (height2 / 2), (width2 / 2) + centerX, (height2 / 2) + centerY);
            }
            hand2.draw(canvas);
        }
        canvas.restore();
    }

    final void updateTime() {
        this.time.setToNow();
        int hour = this.time.hour;
        int minute = this.time.minute;
        int second = this.time.second;
        this.minuteAngle = minute + (second / 60.0f);
        this.hourAngle = hour + (this.minuteAngle / 60.0f);
        this.needsBounds = true;
        if (this.timeListener != null) {
            this.timeListener.onTick(hour, minute);
        }
    }

    public void setHourDrawable(Drawable drawable) {
        this.hourHand = drawable;
    }

    public void setMinuteDrawable(Drawable drawable) {
        this.minuteHand = drawable;
    }

    public void setTimeListener(TickListener timeListener) {
        this.timeListener = timeListener;
    }
}
