/*
 * Contract a parent offers to the live-background elements it holds: context, adding elements with
 * or without notification, screen size and offsets, page visibility callbacks and drawing scale.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;

/**
 * LiveBackElement의 부모. 
 * 
 *
 */
public interface ElementContainer {
    Context getContext();
    
    void addElement(LiveBackElement view, boolean notify);
    void addPendingElement(LiveBackElement view, boolean notify);
    
    int getOffsetX();
    int getOffsetY();
    int getScreenWidth();
    int getScreenHeight();
    
    void onPageShown();
    void onPageHidden();
    
    float getScaleX();
    float getScaleY();
}
