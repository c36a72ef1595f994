/*
 * Draws a fixed palette as a grid of colored swatches and lets a touch pick one. onLayout rebuilds
 * the swatch rectangles from the view size, column count and color count, then moves the selection
 * frame to the swatch matching selectedColor. onDraw paints those rectangles in palette order, and
 * onTouchEvent hit-tests the same rectangles, moves the frame and reports the picked color to the
 * listener. Colors are matched on their RGB bits only, and with useAlpha on, every returned color
 * carries alpha 0xD8. Static helpers hand out default colors from a class-wide rotating seed.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class ColorPickerViewPaletteLimited extends View {

    //======================================================================================
    // Default Palette Colors and Seed
    //======================================================================================

    private static final int paletteIndices[] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
    /**
     * The default palette; init points colors at this array, so another set needs setColors.
     */
    private static final int paletteColors[] = {
         Color.BLACK, 0xFF777371, 0xFFF3F3F3, 0xFF0079AD,
         0xFFF33F60, 0xFFFF9739, 0xFF009B8F, 0xFFBA5AC7,
         0xFF00C3D8, 0xFF7BBD43,
    };

    /**
     * Marker color paired by position with paletteColors and returned by getColorMarker; only the
     * third entry differs from white.
     */
    private static final int paletteMarkers[] = {
        Color.WHITE, Color.WHITE, 0xFF707070, Color.WHITE,
        Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE,
        Color.WHITE, Color.WHITE,
    };

    /**
     * Shared by every instance and starting at 1, so the first default color is paletteColors[1],
     * not black.
     */
    static int colorSeed = 1;

    //======================================================================================
    // Properties
    //======================================================================================

    private ColorPickerViewPaletteLimited$OnColorChangedListener colorChangedListener;

    /**
     * Rebuilt on each layout in palette order, so entry i is the swatch for colors[i]; it is null
     * until the first onLayout.
     */
    private ArrayList swatchRects;

    private int colors[];
    /**
     * Number of swatches laid out; together with columns it fixes the row count.
     */
    private int colorCount;
    private int columns;
    private int swatchSpacing;
    private int swatchPadding;

    private Drawable selectionDrawable;
    private Drawable dividerDrawable;
    private Rect selectionRect;

    private boolean useAlpha;
    /**
     * Compared by RGB only; onLayout falls back to swatch 0 when no palette color matches.
     */
    private int selectedColor;

    private Paint paint;

    //======================================================================================
    // Initialization
    //======================================================================================

    public ColorPickerViewPaletteLimited(Context context, AttributeSet attrs) {	
        super(context, attrs);

        // These defaults are set before init, which may then replace columns with the value from
        // the layout attribute.
        selectedColor = Color.BLACK;
        colorCount = 10;
        columns = 5;
        init(context, attrs);
    }

    public ColorPickerViewPaletteLimited(Context context, AttributeSet attrs,
    		int defStyle) {
        super(context, attrs, defStyle);

        selectedColor = Color.BLACK;
        colorCount = 10;
        columns = 5;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.colors = paletteColors;

        this.paint = new Paint();
        this.useAlpha = true;

        // mContext is the inherited View context; these resources are read once and reused on
        // every draw.
        selectionDrawable = mContext.getResources().getDrawable(R.drawable.dock_cur_highlighted_holo);
        dividerDrawable = mContext.getResources().getDrawable(R.drawable.dock_divider_holo_dark);
        swatchPadding = mContext.getResources().getDimensionPixelSize(R.dimen.color_picker_swatch_padding);
        swatchSpacing = mContext.getResources().getDimensionPixelSize(R.dimen.color_picker_swatch_spacing);

        if (null != attrs) {
            // Only attribute index 0 of the styleable is read, as the column count with default 5,
            // and the TypedArray is recycled right after.
            TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.singleAttrIdsFourth);
            columns = a.getInteger(0, 5);
            a.recycle();
        }

        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.color_picker_background));
    }

    //======================================================================================
    // Layout
    //======================================================================================

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // A fresh list on each layout, so touches and drawing always use rectangles for the
        // current size.
        swatchRects = new ArrayList();

        // Integer division: 10 colors in 5 columns gives 2 rows.
        int rows = colorCount / columns;

        // Example: width 500, spacing 10, padding 5 and 5 columns give tableWidth = 500 - 4*10 =
        // 460 and swatchWidth = (460 - 10) / 5 = 90, so the first row spans 5-95, 105-195,
        // 205-295, 305-395 and 405-495.
        int tableWidth = (getWidth() - (columns-1)*swatchSpacing);
        int swatchWidth = (tableWidth - swatchPadding*2) / columns;

        int tableHeight = (getHeight() - (rows-1)*swatchSpacing);
        int swatchHeight = (tableHeight - swatchPadding*2) / rows;

        int x = swatchPadding;
        int y = swatchPadding;

        int rightBound = x + swatchWidth;
        int bottomBound = y + swatchHeight;

        for (int i = 0; i < colorCount; i++) {

            Rect swatch = new Rect();
            swatch.set(x, y, rightBound, bottomBound);

            // A new row starts when one more swatch would reach the right edge, with spacing not
            // counted. After the swatch ending at 495, 495 + 90 >= 500 wraps to x = padding; after
            // 395, 485 < 500 keeps the row.
            if ((rightBound + swatchWidth) >= getWidth()) {
                x = swatchPadding;
                y = bottomBound + swatchSpacing;

                rightBound = x + swatchWidth;
                bottomBound = y + swatchHeight;
            }
            else {
                x = rightBound + swatchSpacing;
                rightBound = x + swatchWidth;
            }

            swatchRects.add(swatch);
        }

        // The selection frame is first placed here, so it appears only after a layout; an
        // unmatched selectedColor highlights swatch 0.
        int index = indexOfSelectedColor();
        if (index < 0) {
            index = 0;
        }

        moveSelection((Rect)swatchRects.get(index));
    }

    //======================================================================================
    // Colors
    //======================================================================================

    public int getColor(int position) {
        // Out-of-range positions, including the -1 from indexOfSelectedColor, fall back to
        // colors[0].
        if (position < 0 || position >= colors.length) {
            if (useAlpha) {
                // With useAlpha, the palette's alpha byte is replaced by 0xD8 and the RGB kept,
                // e.g. 0xFF0079AD becomes 0xD80079AD.
                return (0xD8000000 | (colors[0] & 0x00FFFFFF));
            }
            else {
                return colors[0];
            }
        }
        else {
            if (useAlpha) {
                return (0xD8000000 | (colors[position] & 0x00FFFFFF));
            }
            else {
                return colors[position];
            }
        }
    }

    public void setSelectedColor(int color) {
        // Only stored: the frame moves to this color at the next layout, and nothing is redrawn
        // here.
        this.selectedColor = color;
    }

    public int getSelectedColor() {
        // Returns the matching palette entry passed through getColor, so its alpha follows
        // useAlpha rather than the value that was set.
        return this.getColor(indexOfSelectedColor());
    }

    private int indexOfSelectedColor() {
        int result = -1;

        for (int i = 0; i < colors.length; i++) {
            // Alpha is masked off on both sides, so a color stored with alpha 0xD8 still matches
            // its opaque palette entry; the first match wins and -1 means none.
            if ((colors[i] & 0x00FFFFFF) == (selectedColor & 0x00FFFFFF)) {
                result = i;
                break;
            }
        }

        return result;
    }

    public void setOnColorChangedListener(ColorPickerViewPaletteLimited$OnColorChangedListener listener) {
        this.colorChangedListener = listener;
    }

    //======================================================================================
    // Drawing
    //======================================================================================

    @Override
    protected void onDraw(Canvas canvas) {

        // Each rectangle's list position selects its color, then a divider strip of the drawable's
        // intrinsic height is laid over the swatch's top edge.
        for (Object element : swatchRects) {
            Rect r = (Rect) element;
            int index = swatchRects.indexOf(element);
            paint.setColor(colors[index]);
            canvas.drawRect(r, paint);

            dividerDrawable.setBounds(r.left, r.top, r.right, r.top + dividerDrawable.getIntrinsicHeight());
            dividerDrawable.draw(canvas);
        }

        // selectionRect stays null until moveSelection first runs, and the drawable's bounds were
        // set there.
        if (selectionRect != null) {
            selectionDrawable.draw(canvas);
        }
    }

    //======================================================================================
    // Touch Handling
    //======================================================================================

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        Rect touchRect = null;

        // Hit-tests against the rectangles from the last layout. touchRect stays null outside
        // every swatch, and then neither the frame nor selectedColor changes.
        for (Object element : swatchRects) {
            Rect r = (Rect) element;
            if (r.contains((int)x, (int)y)) {
                touchRect = r;
                break;
            }
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            	
                if (touchRect != null) {
                    moveSelection(touchRect);
                    invalidate();
                }
                // falls through: the listener is also told about down and move

            case MotionEvent.ACTION_UP:
            	
                // On down, move and up alike, selectedColor is updated and reported only when a
                // listener is set.
                if ( touchRect != null && colorChangedListener != null ) {
                	
                    int index = swatchRects.indexOf(touchRect);
                    if (index >= 0 && index < swatchRects.size()) {
                        if (useAlpha) {
                            // Uses the same alpha rule as getColor, so the listener receives the
                            // color getSelectedColor would return.
                            selectedColor = (0xD8000000 | (colors[index] & 0x00FFFFFF));
                        }
                        else {
                            selectedColor = colors[index];
                        }
                    }

                    colorChangedListener.onColorChanged(selectedColor);
                }
                break;
        }

        // Returning true for every action keeps the following move and up events coming to this
        // view.
        return true;
    }

    //======================================================================================
    // Property Setters
    //======================================================================================

    public void setColorCount(int count) {
        // The setters only store values; none requests a layout or redraw, so they take effect at
        // the next onLayout or onDraw.
        this.colorCount = count;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setColors(int colors[]) {
        // The array is kept as given, and swatch i draws colors[i].
        this.colors = colors;
    }
    
    public void setUseAlpha(boolean useAlpha) {
        this.useAlpha = useAlpha;
    }
    
    //======================================================================================
    // Helpers
    //======================================================================================

    private void moveSelection(Rect r) {

        if (selectionRect == null) {
            selectionRect = new Rect();
        }

        // The frame extends 3 px beyond the swatch on every side, e.g. swatch (5,5,95,95) gives
        // (2,2,98,98).
        int extraMargin = 3;
        selectionRect.set(r.left - extraMargin, r.top - extraMargin, r.right + extraMargin, r.bottom + extraMargin);

        // onDraw uses the drawable's bounds; selectionRect holds the same rectangle and marks that
        // a selection exists.
        selectionDrawable.setBounds(r.left - extraMargin, r.top - extraMargin,
                r.right + extraMargin, r.bottom + extraMargin);
    }

    public static int nextDefaultColor(boolean rotate) {
        // The seed modulo 10 picks the slot, e.g. seed 11 gives slot 1; rotate=false peeks at the
        // color without advancing the seed.
        int dci = paletteIndices[colorSeed % paletteIndices.length];
        int dc = paletteColors[dci];
        // Returned with alpha 0xD8, like getColor with useAlpha on.
        int color = (0xD8000000 | (dc & 0x00FFFFFF));
        if (rotate) colorSeed++;
        return color;
    }

    public static int nextColorSeed() {
        // Pre-increments, so the value returned is the new seed.
        colorSeed++;
        return colorSeed;
    }

    public static int getColorMarker(int color) {
        // Matches on RGB only; a color not in the palette gets the first marker.
        for (int i = 0; i < paletteColors.length; i++) {
            if ((paletteColors[i] & 0x00FFFFFF) == (color & 0x00FFFFFF))
                return paletteMarkers[i];
        }
        return paletteMarkers[0];
    }
    
}
