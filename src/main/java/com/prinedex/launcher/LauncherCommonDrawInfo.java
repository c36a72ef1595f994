/*
 * Two separate maps, a primary one and a second one, from any caller-chosen key to a Rect used in
 * drawing. Rects are stored by reference, so later changes to a stored Rect show through the
 * getters, and a missing key reads as null.
 */
package com.prinedex.launcher;

import android.graphics.Rect;

import java.util.HashMap;

class LauncherCommonDrawInfo {
    private HashMap rects = new HashMap();
    private HashMap secondRects = new HashMap();
    
    void setRect(Object id, Rect rect) {
        rects.put(id, rect);
    }

    Rect getRect(Object id) {
        return (Rect)rects.get(id);
    }
    
    void setSecondRect(Object id, Rect rect) {
        secondRects.put(id, rect);
    }

    Rect getSecondRect(Object id) {
        return (Rect)secondRects.get(id);
    }
    
    void removeRect(Object id) {
        rects.remove(id);
    }

    void removeSecondRect(Object id) {
        secondRects.remove(id);
    }

    void clear() {
        rects.clear();
        secondRects.clear();
    }
}
