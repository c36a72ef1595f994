/*
 * Forwards progress changes and the start and end of touch tracking from the inherited seek bar to
 * a listener, doing nothing while the listener is null.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A seek bar that reports progress changes and the start and stop of tracking
 * to its listener.
 */
public class TFSeekBar extends TFAbsSeekBar {

    private TFSeekBarChangeListener listener;

    public TFSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TFSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onProgressChanged(float d, boolean fromUser) {
        super.onProgressChanged(d, fromUser);

        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    @Override
    void onStartTrackingTouch() {

        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    @Override
    void onStopTrackingTouch() {
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }
}
