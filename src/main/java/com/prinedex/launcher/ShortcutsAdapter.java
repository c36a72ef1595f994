/*
 * List adapter that shows ShortcutInfo items as views with the icon above the title. getView
 * reuses a recycled row when given one, or else inflates the compact or normal layout chosen at
 * construction. It then sets the row's tag, icon and title, taking icons from the application's
 * IconCache through ShortcutInfo.getIcon.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Adapter for a list of shortcuts.
 */
public class ShortcutsAdapter extends ArrayAdapter<ShortcutInfo> {
    private final LayoutInflater inflater;
    private final IconCache iconCache;
    private final boolean compact;

    public ShortcutsAdapter(Context context, ArrayList<ShortcutInfo> shortcuts,
            boolean compact) {
        super(context, 0, shortcuts);
        this.inflater = LayoutInflater.from(context);
        iconCache = ((LauncherApplication) context.getApplicationContext()).getIconCache();
        this.compact = compact;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        ShortcutInfo info = getItem(position);
        if (convertView == null) {
            if (compact) {
                v = inflater.inflate(R.layout.shortcuts_item_compact, parent, false);
            } else {
                v = inflater.inflate(R.layout.shortcuts_item, parent, false);
            }
        }
        v.setTag(info);
        // Both row layouts must have a BubbleTextView as their root, or this cast fails.
        BubbleTextView w = (BubbleTextView)v;
        // getIcon loads the icon from the cache on first use and keeps it in the item, so later
        // rows for the same item skip the lookup.
        FastBitmapDrawable iconDrawable = new FastBitmapDrawable(info.getIcon(iconCache));
        w.setCompoundDrawablesWithIntrinsicBounds(
                null, iconDrawable, null, null);
        w.setText(info.title);
        w.setFocusable(false);

        return v;
    }
}
