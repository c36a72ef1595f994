/*
 * Draws the workspace straight onto this black view, passing it a rectangle that spans the view.
 * Unless the activity window is fullscreen, the rectangle's top is moved up by the top of the
 * window's visible display frame, which is measured once and then reused until the next layout.
 * The host context must be an Activity, because each draw casts it to one.
 */
package com.prinedex.launcher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

public class WallpaperCanvasView extends View {
    private Workspace workspace;
    private Rect bounds = new Rect();

    public WallpaperCanvasView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }
    
    public void setWorkspace(Workspace w) {
        workspace = w;
    }
    
    // Top of the window's visible display frame; -10000 means not measured yet
    private int visibleTop = -10000;
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout can change where the window content starts, so the cached offset is cleared and
        // measured again on the next draw.
        visibleTop = -10000;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (workspace != null) {
            
            // The frame is measured only once per layout, not on every draw.
            if (visibleTop ==  -10000) {
                Rect rect = new Rect();
                ((Activity)getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                
                visibleTop = rect.top;
            }
            
            SystemClock.uptimeMillis();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = getWidth();
            bounds.bottom = getHeight();
            
            boolean isFullscreen = (((Activity)getContext()).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;

            // For example, a visibleTop of 50 gives bounds (0, -50, width, height), so the region
            // extends above the view by that offset.
            if (!isFullscreen) 
                bounds.top -= visibleTop;
            
            workspace.draw(canvas, bounds);
            SystemClock.uptimeMillis();
        }
    }
}
