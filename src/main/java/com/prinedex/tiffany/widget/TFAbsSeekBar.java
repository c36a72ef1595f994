/*
 * Lays out a track drawable and a thumb drawable from the progress fraction, and turns touch
 * positions and D-pad presses into progress values. onSizeChanged and onProgressChanged share one
 * layout rule: whichever of thumb and track is shorter is centred vertically inside the other.
 * positionDrawable sets the thumb's horizontal bounds, and onDraw then draws the thumb shifted by
 * the left padding minus the thumb offset. A touch gesture calls onStartTrackingTouch on down and
 * onStopTrackingTouch on up or cancel, and moves the thumb on every down, move and up.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * Abstract seek bar that moves a thumb drawable over the progress track by touch or by the left
 * and right D-pad keys. Subclasses react through onStartTrackingTouch, onStopTrackingTouch and
 * onKeyProgressChange, which do nothing here.
 */
public abstract class TFAbsSeekBar extends TFProgressBarEx {
    
    /**
     * Added to the touch-derived progress only when the touch falls inside the padded track area,
     * before clamping to 0..max.
     */
    float minValue;

    /**
     * When null, layout and drawing skip the thumb and its height counts as 0.
     */
    private Drawable mThumb;
    /**
     * Widens the thumb's travel by this many pixels on each side; onDraw shifts the canvas left by
     * the same amount.
     */
    private int mThumbOffset;
    /**
     * When false, onTouchEvent returns false, so touches are not consumed.
     */
    boolean touchEnabled = true;
    /**
     * Step applied per left or right D-pad press.
     */
    private int mKeyProgressIncrement = 1;
    
    private float disabledAlpha;

    public TFAbsSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gives the same values the field initializers already give, so both constructors start in the
     * same state.
     */
    public TFAbsSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        setThumbOffset(0);
        mKeyProgressIncrement = 1;
        disabledAlpha = 0f;
        
        touchEnabled = true;
    }

    /**
     * Sets the thumb offset that allows the thumb to extend out of the range of
     * the track.
     * 
     * @param thumbOffset The offset amount in pixels.
     */
    public void setThumbOffset(int thumbOffset) {
        mThumbOffset = thumbOffset;
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Reporting the thumb as one of this view's drawables lets invalidations and scheduling
        // requests from the thumb reach the view.
        return who == mThumb || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        
        final Drawable d = getProgressDrawable();
        if (d != null) {
            // The constructors leave disabledAlpha at 0, so a disabled bar's progress drawable is
            // fully transparent.
            d.setAlpha(isEnabled() ? 0xFF : (int)(0xFF * disabledAlpha));
        }
        
        // Only stateful thumbs get the view's state, so a pressed or focused look follows the
        // view.
        if (mThumb != null && mThumb.isStateful()) {
            int[] state = getDrawableState();
            mThumb.setState(state);
        }
    }

    @Override
    protected void onProgressChanged(float progressPercent, boolean fromUser) {
        // These locals read the left and bottom padding twice, and the right padding once; the
        // bounds below are built from them as they stand.
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingBottom();
        int paddingRight = getPaddingLeft();
        int paddingBottom = getPaddingRight();
        
        final int w = getWidth();
        final int h = getHeight();

        Drawable progressDrawable = getProgressLayer();
        Drawable thumb = mThumb;
        int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();
        // Track height is the padded content height, capped at maxHeight.
        final int available = Math.min(maxHeight, h - getPaddingTop() - getPaddingBottom());

        int max = getMax();
        // Example: a thumb 30 high over an available 20 sits at top 0 and the track is pushed down
        // by (30 - 20) / 2 = 5.
        if (thumbHeight > available) {
            if (thumb != null) positionDrawable(w, thumb, progressPercent, 0); // Thumb is taller than track.

            // Position the track in the center of the thumb.
            final int trackRelativeTop = (thumbHeight - available) / 2;
            
            if (progressDrawable != null) {
                progressDrawable.setBounds(
                          0, trackRelativeTop
                        , w - paddingBottom - paddingRight
                        , h - paddingLeft - trackRelativeTop - paddingTop
                );
            }
            
        } else {
            // Example: available 20 and a thumb 12 high put the track at top 0 and the thumb at
            // (20 - 12) / 2 = 4.
            if (progressDrawable != null) {
                progressDrawable.setBounds(
                          0, 0
                        , w - paddingBottom - paddingRight
                        , h - paddingTop - paddingLeft
                );
            }

            // Position the thumb in the center of the track.
            final int trackRelativeTop = (available - thumbHeight) / 2;
            if (thumb != null) positionDrawable(w, thumb, progressPercent, trackRelativeTop);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingBottom();
        int paddingRight = getPaddingLeft();
        int paddingBottom = getPaddingRight();
        
        Drawable progressDrawable = getProgressLayer();
        Drawable thumb = mThumb;
        int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();
        final int available = Math.min(maxHeight, h - getPaddingTop() - getPaddingBottom());
        
        int max = getMax();
        // Falls back to 0 when max is 0 or below, which avoids dividing by zero; progress 25 of
        // max 100 gives 0.25.
        float progressPercent = max > 0 ? getProgress() / (float)max : 0;

        if (thumbHeight > available) {
            if (thumb != null) positionDrawable(w, thumb, progressPercent, 0); // Thumb is taller than track.

            // Position the track in the center of the thumb.
            final int trackbarOffsetTop = (thumbHeight - available) / 2;
            if (progressDrawable != null) {
                progressDrawable.setBounds(
                          0, trackbarOffsetTop
                        , w - paddingBottom - paddingRight
                        , h - paddingLeft - trackbarOffsetTop - paddingTop
                );
            }
        } else {
            if (progressDrawable != null)
                progressDrawable.setBounds(
                          0, 0
                        , w - paddingBottom - paddingRight
                        , h - paddingTop - paddingLeft
                );

            // Position the thumb in the center of the track.
            final int trackbarOffsetTop = (available - thumbHeight) / 2;
            if (thumb != null) positionDrawable(w, thumb, progressPercent, trackbarOffsetTop);
        }
    }

    /**
     * Maps a 0..1 fraction to a left edge. Example: width 200, paddings 10, thumb 20 wide, offset
     * 4 gives 180 - 20 + 8 = 168 of travel, so 0.5 puts the thumb at 84..104.
     */
    private void positionDrawable(int w, Drawable thumb, float scale, int top) {
        int available = w - getPaddingLeft() - getPaddingRight();
        final int thumbWidth = thumb.getIntrinsicWidth();
        final int thumbHeight = thumb.getIntrinsicHeight();
        available -= thumbWidth;

        // The extra space for the thumb to move on the track
        available += mThumbOffset * 2;

        int thumbPos = (int) (scale * available);
        
        final int topBound, bottomBound;
        // Integer.MIN_VALUE keeps the thumb's current top and bottom and moves it only
        // horizontally.
        if (top == Integer.MIN_VALUE) {
            Rect oldBounds = thumb.getBounds();
            topBound = oldBounds.top;
            bottomBound = oldBounds.bottom;
        } else {
            topBound = top;
            bottomBound = top + thumbHeight;
        }
        
        thumb.setBounds(thumbPos, topBound, thumbPos + thumbWidth, bottomBound);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mThumb != null) {
            int paddingLeft = getPaddingLeft();
            int paddingTop = getPaddingTop();
            canvas.save();
            // The thumb bounds are relative to the padded area, so the canvas is moved by the left
            // padding, less the offset that widened the travel; in the example above the thumb
            // lands at 10 - 4 + 84 = 90.
            canvas.translate(paddingLeft - mThumbOffset, paddingTop);
            mThumb.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingBottom();
        int paddingRight = getPaddingLeft();
        int paddingBottom = getPaddingRight();
        
        // Only the background's size is measured. Without a background the measured size is just
        // the padding, and the thumb height is ignored.
        Drawable background = getBackgroundDrawable();
        
        int d = 0;
        int dw = 0;
        
        Drawable thumb = mThumb;
        int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();
        
        if (background != null) {
            // Intrinsic width is clamped to the min and max width, and height to the min and max
            // height, and the height is raised to at least the thumb height.
            dw = Math.max(minWidth, Math.min(maxWidth, background.getIntrinsicWidth()));
            d = Math.max(thumbHeight, Math.max(minHeight, Math.min(maxHeight, background.getIntrinsicHeight())));
        }
        
        // These two locals hold the left and right padding, so this adds the horizontal padding.
        dw += paddingRight + paddingBottom;
        d += getPaddingTop() + getPaddingBottom();
        
        setMeasuredDimension(
                  resolveSize(dw, widthMeasureSpec)
                , resolveSize(d, heightMeasureSpec)
        );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !isEnabled()) return false;
            
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Pressed state is set before the start hook runs, so subclasses see a pressed view.
            setPressed(true);
            onStartTrackingTouch();
            moveThumbTo(event);
            break;

        case MotionEvent.ACTION_MOVE:
            moveThumbTo(event);
            // Be sure to hold onto the touch.
            disallowParentIntercept();
            break;

        case MotionEvent.ACTION_UP:
            moveThumbTo(event);
            onStopTrackingTouch();
            setPressed(false);
            break;

        case MotionEvent.ACTION_CANCEL:
            onStopTrackingTouch();
            setPressed(false);
            return true;
        }
        
        // Every event reaching the switch while enabled is consumed.
        return true;
    }

    /**
     * Converts the touch x into progress. Example: width 220 with paddings 10 gives a 200-wide
     * track; x 110 gives mx 100 and fraction 0.5, so max 100 with minValue 0 sets progress 50.
     */
    private void moveThumbTo(MotionEvent event) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        final int w = getWidth();
        final int boundsWidth = w - paddingLeft - paddingRight;
        final int touchX = (int) event.getX(), mx;
        float progressPercent, absProgress;
        if (touchX < paddingLeft) {
            mx = 0;
            progressPercent = 0;
            absProgress = 0;
        } else if (touchX > w - paddingRight) {
            mx = 1;
            progressPercent = 1;
            absProgress = 0;
        } else {
            mx = touchX - paddingLeft;
            progressPercent = (float) mx / (float)boundsWidth;
            absProgress = minValue;
        }

        int max = getMax();
        absProgress += progressPercent * max;
        // Clamping keeps minValue from pushing the value out of 0..max; the float is then
        // truncated to an int.
        if (absProgress < 0)
        	absProgress = 0;
        else if (absProgress > max)
        	absProgress = max;

        setProgress((int) absProgress);
    }

    private void disallowParentIntercept() {
        ViewParent parent = getParent();
        if (parent != null)
            parent.requestDisallowInterceptTouchEvent(true);
    }

    void onStartTrackingTouch() { }
    void onStopTrackingTouch() { }
    void onKeyProgressChange() { }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int progress = getProgress();
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
            // Nothing changes at 0, and the key falls through to the superclass so it can move
            // focus instead.
            if (progress > 0) {
                setProgress(progress - mKeyProgressIncrement);
                onKeyProgressChange();
                return true;
            }
            break;
            
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            // At max the key is passed to the superclass as well.
            if (progress < getMax()) {
                setProgress(progress + mKeyProgressIncrement);
                onKeyProgressChange();
                return true;
            }
            break;
        }
        return super.onKeyDown(keyCode, event);
    }    

}
