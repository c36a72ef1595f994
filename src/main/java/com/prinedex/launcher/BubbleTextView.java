/*
 * Text view that paints its own stored background, then a rounded highlight behind the first line
 * of text, then the text, and on top either a rotating icon or a lock badge. The XML background is
 * taken out of the base view at construction and kept in cachedBackground; setFrame,
 * verifyDrawable and the attach hooks keep its bounds and callbacks working. drawableStateChanged
 * sends the pressed and focused state to the icon or background depending on
 * Launcher.statefulIcons. invalidate also redraws a Transformable parent that has a transform
 * state.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

/**
 * TextView that draws a bubble behind the text.
 */
public class BubbleTextView extends TextView {
    /**
     * Static switch shared by all instances; with backgroundEnabled it decides whether the rounded
     * highlight is drawn.
     */
    static boolean drawHighlight = true;
    private Drawable cachedBackground;
    private Paint highlightPaint;

    /**
     * Set by setFrame when the position or size changes; draw then re-bounds the background once
     * and clears it.
     */
    private boolean frameChanged;
    
    private final RectF backgroundRect;
    private float cornerRadius;
    private float horizontalPadding;
    private float verticalPadding;
    
    private boolean backgroundEnabled;
    /**
     * The top compound drawable, captured in setCompoundDrawables; drawableStateChanged and the
     * badge null-check read it.
     */
    private Drawable iconDrawable;
    private Drawable rotatingIcon;
    /**
     * Set by setRotatingIcon; draw uses it to start an Animatable icon only once.
     */
    private boolean needsStartTime;
    private long lastRotateTime;
    private Drawable badgeDrawable;
    /**
     * Gap in pixels below the top padding where the rotating icon is drawn: 4 dp by default,
     * replaceable through setIconTopOffset.
     */
    private int iconTopOffset; 

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        backgroundRect = new RectF();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.singleAttrIdsFirst, 0, 0);
        // Index 0 is the single attribute of that styleable, and it defaults to true when unset.
        backgroundEnabled = a.getBoolean(0, true);
        a.recycle();

        initialize();
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        this.backgroundRect = new RectF();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.singleAttrIdsFirst, defStyle, 0);
        backgroundEnabled = a.getBoolean(0, true);
        a.recycle();

        initialize();
    }

    private void initialize() {
        setFocusable(true);

        // The XML background moves into cachedBackground and is removed from the view, so only
        // draw paints it.
        cachedBackground = getBackground();
            
        setBackgroundDrawable(null);

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(getContext().getResources().getColor(
                R.color.bubble_light_color));
        
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float density = metrics.density;
        // Converts dp to pixels; at density 2 this gives a 16 px corner radius, 10 px horizontal
        // and 2 px vertical padding.
        cornerRadius = 8.0f*density;
        horizontalPadding = 5.0f*density;
        verticalPadding = 1.0f*density;
        
        badgeDrawable = getResources().getDrawable(R.drawable.badge);
        iconTopOffset = (int)(4.0f*density);
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // Compared before super.setFrame stores the new edges; unchanged frames leave the flag
        // alone.
        if (mLeft != left || mRight != right || mTop != top || mBottom != bottom) {
            frameChanged = true;
        }
        return super.setFrame(left, top, right, bottom);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Returning true lets these drawables' invalidations redraw this view, which is needed
        // because neither is the view's own background.
        return who == cachedBackground || who == rotatingIcon || super.verifyDrawable(who);
    }
    
    /**
     * With stateful icons, the top icon gets the state if it is a FastBitmapDrawable, and the
     * rotating icon only when there is no top icon. Otherwise a stateful background gets it, and
     * the rotating icon only when there is no background.
     */
    protected void drawableStateChanged () {
    	if(Launcher.statefulIcons) {
    	
	    	// stateful icon
	    	Drawable d = iconDrawable;
	    	if(d != null && d instanceof FastBitmapDrawable)
	    	{
	    		d.setState(getDrawableState());
	            invalidate();
	    	}
            
	    	//rotating icon
	    	d = rotatingIcon;
	    	if(iconDrawable == null && d != null && d instanceof FastBitmapDrawable) {
	    		d.setState(getDrawableState());
            	invalidate();    		
	    	}
    	}
    	else {
    	
    	final Drawable d = this.cachedBackground;
        if (d != null && d.isStateful()) {
            d.setState(getDrawableState());
        }
    	
        //rotating icon
    	if(d == null) {
	    	final Drawable rotate = this.rotatingIcon;
	    	if(rotate != null) {
	    		if(rotate.isStateful()) {
	    			rotate.setState(getDrawableState());
	    			invalidate();
	    		}
	    	}
    	}
    	}
    	
    	super.drawableStateChanged();
        invalidate();
    }

    private void drawBadge(Canvas canvas, Drawable icon) {
        Drawable badge = badgeDrawable;
        boolean shouldDraw = true;
        Object tag = getTag();
		// The badge appears only for a ShortcutInfo tag whose component the application's lock
		// settings report as locked, and only when a top icon exists.
		if (tag != null && tag instanceof ShortcutInfo && icon != null) {
			ShortcutInfo info = (ShortcutInfo) tag;
			LauncherApplication app = (LauncherApplication) mContext
			.getApplicationContext();
	
			if (app.lockSettings.isLocked(info.intent.getComponent())) {
	
				canvas.save();
	
				int offsetX = (getWidth() - badge.getIntrinsicWidth()) / 2 - getPaddingLeft();
	
				// Example: width 100, badge 30 by 30, padding 5 left and 6 top give offsetX 30 and
				// offsetY 6 - 10 = -4, clamped to 0.
				int offsetY = getPaddingTop() - badge.getIntrinsicHeight() / 3;
	
				if (offsetY < 0)
					offsetY = 0;
	
				// Adding the scroll offsets keeps the badge fixed over the visible area.
				canvas.translate(mScrollX + offsetX, mScrollY + offsetY);
	
				badge.setBounds(0, 0, badge.getIntrinsicWidth(),
						badge.getIntrinsicHeight());
	
				// Pressed state comes from the launcher; a pressed badge is skipped while the
				// launcher reports badges hidden.
				if (app.getLauncher().isBadgePressed(info)) {
					badge.setState(PRESSED_ENABLED_STATE_SET);
	
					// Skip the pressed badge while the menu is showing.
					if (app.getLauncher().isBadgeHidden())
						shouldDraw = false;
	
				} else {
					badge.setState(EMPTY_STATE_SET);
				}
	
				if (shouldDraw)
					badge.draw(canvas);
	
				canvas.restore();
			}
		}
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	
    	super.dispatchDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {

        // Order: stored background, highlight, text through super.draw, then the rotating icon or
        // badge on top.
        final Drawable background = cachedBackground;
        if (background != null) {
            final int scrollX = mScrollX;
            final int scrollY = mScrollY;
            if (frameChanged) {
                background.setBounds(0, 0,  mRight - mLeft, mBottom - mTop);
                frameChanged = false;
            }
            // OR-ing both offsets tests that both are zero in one comparison.
            if ((scrollX | scrollY) == 0) {
                background.draw(canvas);
            } else {
                canvas.translate(scrollX, scrollY);
                background.draw(canvas);
                canvas.translate(-scrollX, -scrollY);
            }
        }

        if (drawHighlight && backgroundEnabled) {
        	final Layout layout = getLayout();
        	RectF rect = backgroundRect;
        	int paddingLeft = getCompoundPaddingLeft();
        	int paddingTop = getExtendedPaddingTop();
        	// The highlight covers only the first text line plus the fixed paddings; its right
        	// edge is clipped to the view's width plus scroll.
        	float left = paddingLeft + layout.getLineLeft(0) - horizontalPadding;
        	float right = paddingLeft + layout.getLineRight(0) + horizontalPadding;
        	float top = paddingTop + layout.getLineTop(0) - verticalPadding;
        	float bottom = paddingTop + layout.getLineBottom(0) + verticalPadding;
        	right = Math.min(right, mScrollX + mRight - mLeft);
        	
        	rect.set(left, top, right, bottom);
        	canvas.drawRoundRect(rect, cornerRadius, cornerRadius, highlightPaint);
        }

        super.draw(canvas);

        boolean scrolling = false;
        Drawable icon = iconDrawable;
        Drawable rotate = rotatingIcon;
        // A rotating icon replaces the badge. An animated drawable (the spinner's animated-rotate)
        // is started once and then steps itself, asking this view to redraw through its callback.
        if(rotate != null) {
        	if(rotate instanceof Animatable) {
                if (needsStartTime) {
                	lastRotateTime = SystemClock.uptimeMillis();
                	needsStartTime = false;
                	rotate.setCallback(this);
                	((Animatable) rotate).start();
                }
                
                // While an Animatable rotating icon is set, each draw schedules another redraw 100
                // ms later.
                scrolling = true;
        	}
        	int paddingTop = mPaddingTop;
        	// Centers the icon horizontally and places it iconTopOffset below the top padding.
        	int offsetX = mScrollX + (getWidth() - rotate.getIntrinsicWidth()) / 2;
        	
        	int offsetY = mScrollY + paddingTop + iconTopOffset;
        	canvas.translate(offsetX, offsetY);
            rotate.draw(canvas);
            canvas.translate(-offsetX, -offsetY);
            
            if(scrolling) 
            	postInvalidateDelayed(100);
        }
        else {
        	// The badge is drawn only when no rotating icon is set.
        	drawBadge(canvas, icon);
        } 
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Since cachedBackground is not the view's background, the view registers itself as its
        // callback on attach and clears it on detach.
        if (cachedBackground != null)
            cachedBackground.setCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (cachedBackground != null)
            cachedBackground.setCallback(null);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        iconDrawable = top;
    }
    
    /**
     * Bounds the icon to its intrinsic size; passing null returns drawing to the badge.
     */
    public void setRotatingIcon(Drawable d) {
    	rotatingIcon = d;
    	if(d != null) {
    		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    	}
    	needsStartTime = true;
    }
    
    public void setIconTopOffset(int topOffset) {
		iconTopOffset = topOffset;
	}
    
    /**
     * Also invalidates the parent when it is a Transformable with a non-null transform state, so a
     * change here redraws that parent too.
     */
    public void invalidate() {
    	super.invalidate();
    	
    	if(getParent() != null && getParent() instanceof com.prinedex.tiffany.widget.Transformable) {
    		com.prinedex.tiffany.widget.Transformable v
    			= (com.prinedex.tiffany.widget.Transformable)getParent();
    		if(v.getTransformState() != null)
    			((View)getParent()).invalidate();
    		
    	}
    }
}
