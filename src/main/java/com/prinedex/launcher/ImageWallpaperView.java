/*
 * Draws the launcher's wallpaper drawable as this view's content, shifted horizontally with the
 * workspace scroll, or fills black when there is no drawable. The top of the window's visible
 * frame is read on the first draw after each layout, and unless the window is fullscreen the
 * wallpaper is drawn that many pixels higher. setLauncher must be called before the first draw,
 * and setWorkspace before the first draw that has a wallpaper drawable, since drawWallpaper reads
 * both without null checks.
 */
package com.prinedex.launcher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

public class ImageWallpaperView extends View {
    /**
     * Temporary rectangle used in drawWallpaper().
     */
    private static final Rect tempRect = new Rect();

    private Launcher launcher;
    private Workspace workspace;
    private boolean fullscreen = false;

    /**
     * -100 marks the offset as unread. readWindowInsets replaces it once, and onLayout resets it
     * so the next draw after a layout reads it again.
     */
    private int statusBarOffset = -100;

    public ImageWallpaperView(Context context, AttributeSet atts) {
        super(context, atts);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // invalid window visible frame
        statusBarOffset = -100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // read window insets, for status bar height
        readWindowInsets();

        // tempRect is reset here after readWindowInsets has used it as scratch output. For
        // example, an offset of 38 makes the top -38, so the wallpaper starts 38 px above the
        // view.
        tempRect.set(0, 0, getWidth(), getHeight());
        if (!fullscreen) {
            tempRect.top -= statusBarOffset;
        }
        long start2 = SystemClock.uptimeMillis();
        // Copied into locals because drawWallpaper reuses the same static tempRect for the
        // drawable bounds.
        int l = tempRect.left;
        int t = tempRect.top;
        int r = tempRect.right;
        int b = tempRect.bottom;

        drawWallpaper(canvas, l, t, r, b);
    }

    private void readWindowInsets() {
        if (statusBarOffset == -100) {
            Rect rect = tempRect;
            ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // The visible frame's top edge is taken as the offset to subtract from the drawing
            // top.
            statusBarOffset = rect.top;
            final WindowManager.LayoutParams attrs =
                ((Activity) getContext()).getWindow().getAttributes();
            if ((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
                fullscreen = true;
            } else {
                fullscreen = false;
            }
        }
    }

    private void drawWallpaper(Canvas canvas, int l, int t, int r, int b) {
        int ww;
        
        if(launcher.getWallpaperDrawable() != null){
        	ww = launcher.getWallpaperDrawable().getIntrinsicWidth();
        }else{
        	ww = 1;
        }
        
        Drawable d = launcher.getWallpaperDrawable();
        
        if(d == null){
        	
        	// Opaque black fill when the launcher has no wallpaper drawable.
        	canvas.drawARGB(0xFF, 0x00, 0x00, 0x00);
        	
        }else{
        	
            Rect r1 = ImageWallpaperView.tempRect;
            r1.set(0, t , ww, d.getIntrinsicHeight() + t);
            d.setBounds(r1);          
            // Zero for a single page; the ratio is only computed when there is more than one
            // child and the wallpaper is not kept to a single page.
            int pwidth = getWidth() * (workspace.getChildCount()-1);
            int scroll = workspace.getScrollX();

            if (scroll < 0) {
                scroll = 0;
            }

            if (scroll > pwidth) {
                scroll = pwidth;
            }

            canvas.save();
            
            // dx is how much wider the wallpaper is than the view. Example: a 960 px wallpaper on
            // a 480 px view with 3 pages gives dx 480 and pwidth 960, so a scroll of 480 shifts
            // the wallpaper by -240.
            int dx = ww - (r-l);
            float xLayoutPercentage = 0f;
            if (workspace.getChildCount() > 1 && !Workspace.sSinglePageWallpaper) {
                xLayoutPercentage = -dx * (float) ((float) scroll / (float) pwidth);
            }
            
            // A wallpaper narrower than the view is centered instead, overriding the scroll
            // offset: 400 px on a 480 px view gives dx -80 and a shift of +40.
            if(dx < 0){
            	// re-calculate xLayoutPercentage
            	float currentLeft =  dx /(-2.0f);
            	xLayoutPercentage = currentLeft;
            }
            
            // From API 11 the fractional offset is used as is; older versions translate by a whole
            // pixel.
            if(Build.VERSION.SDK_INT >= 11){
                canvas.translate(xLayoutPercentage, 0.0f);
            }else{
	            // Rounds to the nearest pixel. Example: -240.3 becomes -240.
	            int x1 = Math.round(xLayoutPercentage);
	            canvas.translate(x1, 0);
            }
 
            d.draw(canvas);
            canvas.restore();
        }
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }
}
