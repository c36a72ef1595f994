/*
 * Base for one drawable live-background item: it keeps a top-left position, a size, its owning
 * object and an action group, and subclasses supply drawing and the show, hide, attach, release
 * and detach callbacks.
 */
package com.prinedex.theme.sskin.liveback;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.prinedex.theme.sskin.action.ActionGroup;

/**
 * LiveBack 구성요소. 주요 멤버로는 Position과 크기 등이 있다. 
 * 
 *
 */
public abstract class LiveBackElement
{
    protected Point position = new Point();
    protected int height;
    protected int width;
    protected Element owner;
    protected ActionGroup actions;
    
    ActionGroup getScene()
    {
        return actions;
    }
    
    /**
     * The box is half-open: at position 10,10 with width 20, x 29 hits and x 30 misses.
     */
    public boolean hitTest(int x, int y) {
        x -= position.x;
        y -= position.y;
        if (x < 0 || x >= width) return false;
        if (y < 0 || y >= height) return false;
        return true;
    }
    
    public abstract void onShow();
    
    public abstract void draw(Canvas canvas, Paint paint);

    public abstract void onHide();
    
    public abstract void onRelease();
    
    public abstract void onDetach();
    
    public abstract void onAttach();
}
