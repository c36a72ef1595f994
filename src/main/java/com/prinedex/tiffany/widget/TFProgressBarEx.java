/*
 * Draws a bar as three stacked drawables (background, secondary progress and progress), each
 * widened to its share of max, and paints a text over them in two colors split at the progress
 * edge. The setters clamp values to 0..max, can keep progress at or below the secondary value, and
 * trigger a redraw; onDraw reads the same fields to size the layers. Bitmap drawables become
 * tiled, corner-shaped drawables in the constructor, and both progress values pass through
 * TFProgressBarEx$SavedState on save and restore.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * Progress bar that draws a background, a secondary progress and a progress drawable
 * with configurable corners, and a text over them.
 */
public class TFProgressBarEx extends View {

    private final int defaultMinWidth = 11;
    private final int defaultMaxWidth = 48;
    private final int defaultMinHeight = 11;
    private final int defaultMaxHeight = 48;
    private final int defaultMax = 100;
    private final int defaultMin = 0;

    // Attributes
    private Drawable backgroundDrawable = null;
    private Drawable progressDrawable = null;
    private Drawable secondaryProgressDrawable = null;

    private int textGravity = Gravity.CENTER;
    private Rect textBounds = new Rect();
    private Rect clipBounds = new Rect();

    int minWidth = 11;
    int maxWidth = 48;
    /**
     * Used for measuring and as the height bitmap tiles are scaled to in createProgressDrawable;
     * it is already 30 when the constructor runs, because field initializers execute first.
     */
    int minHeight = 30;
    int maxHeight = 48;

    private int max = defaultMax;
    private int progress = 0;
    private int secondaryProgress = 0;

    // 0: all square, 1: all round, 2: right round, 3: left round
    private int cornerStyle = 0;

    /**
     * Radius in pixels that createCornerShape applies to the corners cornerStyle selects.
     */
    private int cornerRadius = 6;

    /**
     * When true, both setters keep progress from staying above secondaryProgress.
     */
    private boolean clampToSecondary = false;

    private String text = "";

    private Paint paint;
    private boolean antiAlias;
    private int textSize;
    private int textColor;
    private int progressTextColor;

    Bitmap tileBitmap;

    public TFProgressBarEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TFProgressBarEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        backgroundDrawable = EdgeEffectDrawables.GRADIENT_DRAWABLE;

        progressDrawable = EdgeEffectDrawables.FLAT_DRAWABLE;
        // cornerStyle is still 0 here, so shapes made for these drawables get square corners.
        progressDrawable = createProgressDrawable(progressDrawable, false);
        secondaryProgressDrawable = EdgeEffectDrawables.LIGHT_FLAT_DRAWABLE;
        secondaryProgressDrawable = createProgressDrawable(secondaryProgressDrawable, false);

        // Paint
        antiAlias = true;
        textSize = 20;
        textColor = 0xff000000;
        progressTextColor = 0xffffffff;

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(antiAlias);
    }

    /**
     * Clamps first to 0, then to max, then to secondaryProgress when clampToSecondary is set. With
     * max 100 and secondary 40, an input of 150 becomes 100 and then 40. Only a real change stores
     * the value, reports progress/max (0 when max is not positive) to onProgressChanged with
     * fromUser false, and redraws.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }

        if (progress > max) {
            progress = max;
        }

        if (clampToSecondary && progress > secondaryProgress) {
            progress = secondaryProgress;
        }

        if (progress != this.progress) {
            this.progress = progress;
            float percentProgress = max > 0 ? (((float)progress) / ((float)max)) : 0.0f;
            onProgressChanged(percentProgress, false);
            invalidate();

        }
    }

    /**
     * Sets the secondary progress value, limited to the range from 0 to the maximum.
     * The secondary progress will not be clamped to the progress.
     * 
     * @param secondaryProgress The second progress value to be set.
     */
    public void setSecondaryProgress(int secondaryProgress) {
        if (secondaryProgress < 0) {
            secondaryProgress = 0;
        }

        if (secondaryProgress > max) {
            secondaryProgress = max;
        }

        if (secondaryProgress != this.secondaryProgress) {
            this.secondaryProgress = secondaryProgress;
            // Lowering progress here assigns the field directly, so onProgressChanged is not
            // called for this change.
            if (clampToSecondary && this.secondaryProgress < progress) {
                progress = this.secondaryProgress;
            }
            invalidate();
        }
    }

    /**
     * Notification that the progress level has changed.
     * 
     * @param d    The current fraction of the progress value within the
     *             maximum.
     * @param fromUser True if the user changed the progress value.
     */
    protected void onProgressChanged(float d, boolean fromUser) {
    }

    /**
     * Gets the progress value.
     * 
     * @return The progress value.
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Gets the maximum progress value.
     * 
     * @return The maximum progress value.
     */
    public int getMax() {
        return max;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The max > 0 test avoids a division by zero.
        float percentProgress = (max > 0) ? (((float)progress) / ((float)max)) : (float)0.0;
        float percentSecondaryProgress = (max > 0) ? (((float)secondaryProgress) / ((float)max)) : (float)0.0;

        final int paddingLeft = this.getPaddingLeft();
        final int paddingRight = this.getPaddingRight();
        final int paddingTop = this.getPaddingTop();
        final int paddingBottom = this.getPaddingBottom();

        final Drawable background = backgroundDrawable;
        final Drawable drawable = progressDrawable;
        final Drawable secondaryDrawable = secondaryProgressDrawable;

        final int width = getWidth() - paddingLeft - paddingRight;
        final int height = getHeight() - paddingTop - paddingBottom;

        // Bounds start at 0 because the canvas is translated by the padding below. With width 200
        // and progress 25 of 100, the progress drawable spans 0..50.
        background.setBounds(0, 0, width, height);
        secondaryDrawable.setBounds(0, 0, (int)(percentSecondaryProgress * width), height);
        drawable.setBounds(0, 0, (int)(width * percentProgress), height);

        canvas.save();

        canvas.translate(paddingLeft, paddingTop);

        // Drawing order sets the stacking: progress paints over secondary progress, which paints
        // over the background.
        background.draw(canvas);
        secondaryDrawable.draw(canvas);
        drawable.draw(canvas);

        if (text != null) {
            Rect bounds0 = textBounds;

            int stringWidth;
            int stringHeight;
            int posX;
            int posY;

            paint.getTextBounds(text, 0, text.length(), bounds0);

            // Recompute the width from the measured text advance.
            stringWidth = (int)paint.measureText(text, 0, text.length());
            // Keeps the left edge from getTextBounds but uses the advance width, so centering and
            // right alignment match how far drawText advances.
            bounds0.right = bounds0.left + stringWidth;

            int fontAscent = (int)paint.ascent();
            int fontDescent = (int)paint.descent();

            // ascent is negative, so this is the descent minus the ascent's size; for ascent -19
            // and descent 5 it is -14.
            stringHeight = fontDescent + fontAscent;

            Rect clipBounds0 = clipBounds;

            // Evaluate posX
            if ((textGravity & Gravity.LEFT) == Gravity.LEFT) {
                // LEFT and RIGHT need all their bits set. The default Gravity.CENTER sets neither
                // fully, so the text falls to the centered branch; edge placements keep a 2-pixel
                // inset.
                posX = 2;
            } else if ((textGravity & Gravity.RIGHT) == Gravity.RIGHT) {
                posX = width - (int)bounds0.width() - 2;
            } else {
                posX = ((int)(width - bounds0.width()) / 2);
            }

            // Evaluate posY
            if ((textGravity & Gravity.TOP) == Gravity.TOP) {
                // posY is a baseline, so top alignment places it the ascent's size below the top
                // edge, plus the inset.
                posY = -fontAscent + 2;
            } else if ((textGravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                posY = height - fontDescent - 2;
            } else {
                // Centers the ascent-to-descent box. With height 30 and the -14 above, posY is (30
                // + 14) / 2 = 22, giving a top at 3 and a bottom at 27.
                posY = ((int)(height - stringHeight) / 2);
            }

            // Moves the measured box so its top sits on the ascent line above the baseline; the
            // next step pushes its bottom down by the descent so descenders stay inside both
            // clips.
            bounds0.offsetTo(posX, posY + fontAscent);

            // Extend the bounds below the baseline.
            bounds0.bottom += fontDescent;

            // Print the part of the string over the progress
            canvas.save();

            // Set clip
            clipBounds0.set(bounds0);
            // The first pass clips to the part of the text box left of the progress edge and draws
            // in progressTextColor. The second clips to the part right of it and draws in
            // textColor, so the text changes color exactly where the progress layer ends.
            clipBounds0.right = (int)(width * percentProgress);
            canvas.clipRect(clipBounds0);

            paint.setColor(progressTextColor);
            canvas.drawText(text, posX, posY, paint);

            // Dropping the first clip is needed, since intersecting it with the second clip would
            // leave an empty area.
            canvas.restore();

            // Print the rest of the string
            clipBounds0.set(bounds0);
            clipBounds0.left = (int)(percentProgress * width);
            canvas.clipRect(clipBounds0);

            paint.setColor(this.textColor);
            canvas.drawText(text, posX, posY, paint);

        }

        canvas.restore();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int dw = 0;
        int dh = 0;

        Drawable model = backgroundDrawable;
        if (model != null) {
            // Clamps the background's intrinsic size into min..max, so an intrinsic size of -1
            // gives 11 by 30. Padding is added before resolveSize fits the result to the parent's
            // spec.
            dw = Math.max(minWidth, Math.min(maxWidth, model.getIntrinsicWidth()));
            dh = Math.max(minHeight, Math.min(maxHeight, model.getIntrinsicHeight()));

        }
        dw += getPaddingLeft() + getPaddingRight();
        dh += getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(resolveSize(dw, widthMeasureSpec), resolveSize(dh, heightMeasureSpec));

    }

    /**
     * A BitmapDrawable becomes a ShapeDrawable whose paint repeats the bitmap horizontally and
     * clamps it vertically, cut to the corner shape, and wrapped in a left-anchored horizontal
     * ClipDrawable when clipped is true. A ShapeDrawable gets the corner shape set in place; any
     * other drawable is returned unchanged.
     */
    private Drawable createProgressDrawable(Drawable drawable, boolean clipped) {

        if (drawable instanceof BitmapDrawable) {
            // repeat
            Bitmap tileBitmap = ((BitmapDrawable)drawable).getBitmap();
            // Keeps the bitmap's width and scales only its height to minHeight.
            tileBitmap = Bitmap.createScaledBitmap(tileBitmap, tileBitmap.getWidth(), minHeight, false);

            if (this.tileBitmap == null) {
                this.tileBitmap = tileBitmap;
            }

            ShapeDrawable shapedrawable = new ShapeDrawable(createCornerShape());
            BitmapShader shader = new BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            shapedrawable.getPaint().setShader(shader);

            Drawable d = shapedrawable;
            if (clipped) {
                d = new ClipDrawable(d, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            }
            drawable = d;

        } else if (drawable instanceof ShapeDrawable) {
            ShapeDrawable shapeDrawable = (ShapeDrawable)drawable;
            shapeDrawable.setShape(createCornerShape());
        }
        return drawable;
    }

    /**
     * RoundRectShape takes x,y radius pairs for top-left, top-right, bottom-right and bottom-left,
     * so style 2 rounds the right corners and style 3 the left ones; unknown styles fall back to
     * square.
     */
    Shape createCornerShape() {
        float[] radius;

        int rx = cornerRadius;

        switch (cornerStyle) {
        case 1:
            // all corners round
            radius = new float[] {rx, rx, rx, rx, rx, rx, rx, rx};
            break;

        case 2:
            // right corners round
            radius = new float[] {0, 0, rx, rx, rx, rx, 0, 0};
            break;

        case 3:
            // left corners round
            radius = new float[] {rx, rx, 0, 0, 0, 0, rx, rx};
            break;

        case 0:
        default:
            // all corners square
            radius = new float[] {0, 0, 0, 0, 0, 0, 0, 0};
            break;
        }

        Shape shape = new RoundRectShape(radius, null, null);
        return shape;
    }

    Drawable getProgressDrawable() {
        return progressDrawable;
    }

    Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    Drawable getProgressLayer() {
        return progressDrawable;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // Only progress and secondary progress are saved; max, text and colors are not.
        TFProgressBarEx$SavedState state = new TFProgressBarEx$SavedState(superState, progress, secondaryProgress);

        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        TFProgressBarEx$SavedState ss = (TFProgressBarEx$SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Secondary progress is restored first so that, with clampToSecondary set, setProgress
        // compares against the restored value. Values of 0 or above max are skipped, leaving the
        // current ones.
        if (ss.secondaryProgress > 0 && ss.secondaryProgress <= max) {
            setSecondaryProgress(ss.secondaryProgress);
        }

        if (ss.progress > 0 && ss.progress <= max) {
            setProgress(ss.progress);
        }
    }
}
