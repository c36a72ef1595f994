/*
 * Caches one list row's label, icon and check box views, stored as the row's tag.
 */
package com.prinedex.launcher;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class SelectAppActivity$AppViewHolder
{

    CheckBox checkBox;
    ImageView icon;
    TextView label;

    SelectAppActivity$AppViewHolder()
    {
    }
}
