/*
 * Tweens one rectangle over time. begin records the start time and sets state 1 (running). Each
 * interpolate call turns elapsed time into progress from 0 to 1 and hands one-element from/to
 * arrays to RectInterpolator. Once progress reaches 1 it sets state 2, and from then on the target
 * rect is returned. The returned Rect is reused on every call, so a caller that needs to keep a
 * value must copy it.
 */
package com.prinedex.launcher;

import android.graphics.Rect;
import android.os.SystemClock;

import com.prinedex.tiffany.widget.RectInterpolator;

/**
 * 애니메이션 시작과 종료 사이에 애니메이션 되어질 사각형의 중간 값을 계산한다.
 */
class LauncherCommonAnimator {
    private int state = 2;
    
    private int duration = 300;
    private long startTime;
    
    private RectInterpolator interpolator = new RectInterpolator();
    private Rect[] fromRects = new Rect[1];
    private Rect[] toRects = new Rect[1];
    private Rect[] currentRects = new Rect[1];
    
    LauncherCommonAnimator() {
        fromRects[0] = new Rect();
        toRects[0] = new Rect();
        currentRects[0] = new Rect();
    }

    void start() {
        startWithDuration(300);
    }

    void startWithDuration(int duration) {
        begin(duration, 0);
    }
    
    /**
     * duration must be above zero, because interpolate and isFinished divide by it.
     */
    void begin(int duration, float targetFrame) {
        startTime = SystemClock.uptimeMillis();
        state = 1;
        this.duration = duration;
    }
    
    /**
     * @param fromRect 애니메이션 시작시의 사각형의 좌표
     * @param toRect 애니메이션 종료시의 사각형의 좌표
     * @return 애니메이션 되어질 사각형의 현재 좌표
     */
    Rect interpolate(Rect fromRect, Rect toRect) {
        if(state == 1) {
            long now = SystemClock.uptimeMillis();
            // Example: 150 ms into a 300 ms run gives progress 0.5; at 300 ms or later it is
            // clamped to 1 and the run ends.
            float progress = (float)(now - startTime)/duration;
            if(progress >= 1) {
                progress = 1;
                state = 2;
            }
            
            fromRects[0].set(fromRect);
            toRects[0].set(toRect);
            interpolator.interpolateRects(fromRects, toRects, currentRects, progress);
        }
        
        // Also reached right after the clamp above, so the final frame is exactly toRect.
        if(state == 2) {
            currentRects[0].set(toRect);
        }
            
        return currentRects[0];
    }
    
    boolean isFinished() {
        // Integer division of elapsed time by duration: at 299 of 300 ms it gives 0 and at 300 ms
        // it gives 1. So this reports done on time even if interpolate was not called.
        return (state == 2) || ((SystemClock.uptimeMillis() - startTime)/duration) >= 1.0F;
    }
    
    /**
     * Jumps to the end, and the next interpolate returns toRect.
     */
    void finish() {
        if(state == 1)
            state = 2;
    }
}
