/*
 * Callback for when a video's resume seek has completed.
 */
package com.prinedex.theme.sskin.liveback;

public interface VideoSeekListener {
    public void onSeekReady();
}
