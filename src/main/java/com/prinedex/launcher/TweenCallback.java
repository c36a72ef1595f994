/*
 * Receives a tween's start, each new value together with the previous one, and its end.
 */
package com.prinedex.launcher;

interface TweenCallback {
    void onStart();

    void onUpdate(float newProgress, float lastProgress);

    void onEnd();
}
