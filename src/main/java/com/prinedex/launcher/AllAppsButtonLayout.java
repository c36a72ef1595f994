package com.prinedex.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The drawer's row of top buttons (tag "all_apps_button_layout"), hidden while editing.
 */
public class AllAppsButtonLayout extends LinearLayout {
    public AllAppsButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
