/*
 * Draws a folder title as text on top of two drawables: a shape tinted with the title colour
 * through a colour matrix, then a shadow overlay, both stretched to the view's size at every
 * layout. setTitleColor stores the colour, re-tints and redraws. setTitleColorSilently only stores
 * the colour and sets the text colour, and leaves the tint to a later applyTint or layout.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExpandableFolderIconTitle extends TextView {

	private Drawable overlayDrawable;
	private Drawable tintedDrawable;
	private int tintColor;
	private ColorMatrix colorMatrix = new ColorMatrix();	
    
    public ExpandableFolderIconTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ExpandableFolderIconTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
    	
    }
    
    @Override
    protected void onFinishInflate() {

    	// The drawables load after inflation. applyTint and onLayout use tintedDrawable without a
    	// null check, so neither may run before this.
    	overlayDrawable = getResources().getDrawable(R.drawable.ic_expandable_folder_name_shadow);
    	tintedDrawable = getResources().getDrawable(R.drawable.ic_expandable_folder_name_shape);
        
    	super.onFinishInflate();
    }
    
    void applyTint() {
    	
        final int intTintColor = tintColor;
        
        // Splits the ARGB int into channels. For example, 0x80FF4000 gives a 128, r 255, g 64 and
        // b 0; the unsigned shift keeps a from going negative.
        int r = ((intTintColor & 0x00ff0000) >>> 16);
        int g = ((intTintColor & 0x0000ff00) >>> 8);
        int b = ((intTintColor & 0x000000ff) >>> 0);
        int a = ((intTintColor & 0xff000000) >>> 24);

        // Scales each channel of the shape by the matching colour channel and adds no offset, so a
        // white shape takes the tint exactly and black stays black.
        final float arrTintColor[] =
  	      { r / 255.0f, 0, 0, 0, 0,
  			0, g / 255.0f, 0, 0, 0,
  			0, 0, b / 255.0f, 0, 0,
  			0, 0, 0, a / 255.0f, 0 };
  		
    	ColorMatrix matrix = colorMatrix;
    	    	
    	matrix.setSaturation(0);
    	matrix.set(arrTintColor);
    	ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
    	tintedDrawable.setColorFilter(filter);
    }
    
    
    public void setTitleColor(int color) {

    	tintColor = color;
    	
    	applyTint();
    	
    	// The text uses the palette's marker colour for this tint, not the tint itself.
    	setTextColor(ColorPickerViewPaletteLimited.getColorMarker(color));
    	
    	invalidate();
    }

    public void setTitleColorSilently(int color) {

    	tintColor = color;
    	
    	setTextColor(ColorPickerViewPaletteLimited.getColorMarker(color));
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
		// Bounds use the view's own size, so both drawables fill the whole title.
		tintedDrawable.setBounds(0, 0, mRight - mLeft, mBottom - mTop);
		overlayDrawable.setBounds(0, 0, mRight - mLeft, mBottom - mTop);
		
		applyTint();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {

        
    	// Order of drawing is the tinted shape, then the shadow, then the text on top.
    	if (tintedDrawable != null) {
    		tintedDrawable.draw(canvas);
        }
        
        if (overlayDrawable != null) {
        	overlayDrawable.draw(canvas);
        }
        
        super.onDraw(canvas);

    }
}
