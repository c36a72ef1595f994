/*
 * Runnable that clears the pressed look on both the child view and its TFAbsListView, posts the
 * long-press check unless the list's data changed, and resets touchMode to -1.
 */
package com.prinedex.tiffany.widget;

import android.view.View;

/**
 * Resets the pressed state of the TFAbsListView.
 * 
 */
class PressedStateResetter implements Runnable {

    final TFAbsListView listView;

    private final View childView;
    private final LongPressChecker longPressChecker;

    PressedStateResetter(TFAbsListView listView, View view,
            LongPressChecker longPressChecker) {
        this.listView = listView;
        this.childView = view;
        this.longPressChecker = longPressChecker;
    }

    @Override
    public void run() {
        childView.setPressed(false);
        listView.setPressed(false);
        if (!listView.dataChanged) {
            listView.post(longPressChecker);
        }
        listView.touchMode = -1;
    }
}
