/*
 * Replaces normal TextView drawing with outlined text: the text is turned into a path, stroked 3
 * pixels wide in dark gray, then painted again in white on top, both in the bold typeface. Because
 * super.draw is never called, the view's background and standard text rendering are skipped.
 */
package com.prinedex.spareparts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class StrokedTextView extends TextView {
    public StrokedTextView(Context context) {
        super(context);
    }

    public StrokedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void draw(Canvas canvas) {
        String text = (String)getText();
        
        // Get text geometry
        Paint borderPaint = new Paint(getPaint());
        // Ascent is negative, so this sums to a negative value; e.g. ascent -20 and descent 5 give
        // -15.
        int textHeight = (int)borderPaint.ascent();
        textHeight += (int)borderPaint.descent();
        Rect bounds = new Rect();
        borderPaint.getTextBounds(text, 0, text.length(), bounds);
        
        // Draw border
        borderPaint.setARGB(0xFF, 0x4d, 0x4d, 0x4d);
        borderPaint.setTypeface(Typeface.DEFAULT_BOLD);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        Paint textPaint = new Paint(getPaint());
        textPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
     
        Path path = new Path();
        // The baseline is bounds height minus half that value; with bounds height 22 and -15,
        // integer division gives 22 - (-7) = 29.
        borderPaint.getTextPath(text, 0, text.length(), 0, bounds.height() - textHeight / 2, path);
        
        canvas.drawPath(path, borderPaint);
        // The fill is drawn after the stroke so it covers the stroke's inner half and leaves only
        // an outer border.
        canvas.drawPath(path, textPaint);
    }
}
