/*
 * Per-row cache of the title and check-mark views, kept as the row view's tag by MiscChoiceAdapter
 * so the views are not looked up again.
 */
package com.prinedex.spareparts;

import android.widget.FrameLayout;
import android.widget.TextView;

class MiscChoiceViewHolder {
    MiscChoiceViewHolder(MiscChoiceAdapter miscchoiceadapter) {
        adapter = miscchoiceadapter;
    }

    TextView title;
    FrameLayout checkMark;
    final MiscChoiceAdapter adapter;
}
