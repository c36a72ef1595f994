/*
 * Builds a switch from two stacked children, a row of equal-width ON and OFF labels and a
 * SlideSwitchLayout thumb over it, and keeps the thumb's state in step with the checked state.
 * setChecked goes through setCheckedWithAnimation, which updates the inherited checked state first
 * and moves the thumb only when the two disagree. Measuring can take its size from the background,
 * and drawing can clip the children to a rounded rectangle.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TFSlideSwitchView extends TFAbsSwitch {

    private float cornerRadiusX = 7.0f;
    private float cornerRadiusY = 7.0f;
    private View container;
    private TextView onLabel, offLabel;
    private SlideSwitchLayout thumb;
    /**
     * Enables the rounded clip in dispatchDraw; it defaults to false, in which case children draw
     * unclipped.
     */
    private boolean clipRounded;

    public TFSlideSwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public TFSlideSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void initViews() {
        Context context = getContext();
        LinearLayout labelContainer = new LinearLayout(context);
        onLabel = new TextView(context);
        offLabel = new TextView(context);
        onLabel.setText("ON");
        offLabel.setText("OFF");
        onLabel.setTextSize(15);
        offLabel.setTextSize(15);
        onLabel.setTextColor(Color.BLUE);
        offLabel.setTextColor(Color.GRAY);
        onLabel.setGravity(Gravity.CENTER);
        offLabel.setGravity(Gravity.CENTER);

        // A weight of 1 on both labels splits the row's width evenly, so each label covers half of
        // the switch.
        LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
        labelContainer.addView(onLabel, labelLp);
        labelLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
        labelContainer.addView(offLabel, labelLp);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        addView(labelContainer, lp);
        container = labelContainer;

        // Added after the label row, the thumb is drawn on top of it.
        if(thumb == null) {
            thumb = new SlideSwitchLayout(this, context);
            lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            addView(thumb, lp);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Drawable backgroundDrawable = getBackground();

        if (backgroundDrawable != null) {
            final int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
            // A width the parent did not fix is replaced by the background's intrinsic width as an
            // exact size when that width is positive; a drawable reporting -1 leaves the spec as
            // given. Height follows the same rule.
            if (widthMeasureMode != MeasureSpec.EXACTLY) {
                final int bgDrawableWidth = backgroundDrawable.getIntrinsicWidth();
                if (bgDrawableWidth > 0) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(bgDrawableWidth, MeasureSpec.EXACTLY);
                }
            }

            int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
            if (heightMeasureMode != MeasureSpec.EXACTLY) {
                final int bgDrawableHeight = backgroundDrawable.getIntrinsicHeight();
                if (bgDrawableHeight > 0) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(bgDrawableHeight, MeasureSpec.EXACTLY);
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if(clipRounded){
            Path clipPath = new Path();
            Rect bounds = canvas.getClipBounds();
            // Builds the clip from the canvas's current clip bounds, with 7-pixel x and y corner
            // radii, before the children draw.
            clipPath.addRoundRect(new RectF(bounds.left, bounds.top, bounds.right - bounds.left, bounds.bottom - bounds.top), cornerRadiusX, cornerRadiusY, Path.Direction.CCW);
            canvas.clipPath(clipPath);
        }

        super.dispatchDraw(canvas);
    }

    @Override
    public void setChecked(boolean checked) {
        // Plain setChecked never animates.
        setCheckedWithAnimation(checked, false);
    }

    public void setCheckedWithAnimation(boolean checked, boolean animate) {
        // The inherited checked state is updated before the thumb is compared, and the thumb moves
        // only on a mismatch, so repeating the current value leaves it alone.
        super.setChecked(checked);
        int currState = thumb.getSwitchState();
        // Toggle the thumb when its state (0: off, 1: on) does not match
        if(checked && currState == 0
           || !checked && thumb.getSwitchState() == 1) {
            thumb.setSwitchState(-1, animate);
        }
    }

}
