/*
 * Default tap handler that the grid installs on itself. It looks up the tapped shortcut and
 * computes the cell's screen position. It records that position on the intent as source bounds,
 * sized to the cell width and the icon height, then asks the launcher to start the activity.
 */
package com.prinedex.launcher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

class ExpandableFolderGridView$ItemClickListener implements ExpandableFolderGridView$OnItemClickListener {
    final ExpandableFolderGridView grid;
    
    ExpandableFolderGridView$ItemClickListener(ExpandableFolderGridView view)
    {
        super();
        grid = view;
    }
    
    @Override
    public void onItemClick(View parent, int type, int position)
    {
        ShortcutInfo shortcutinfo = (ShortcutInfo)grid.items.get(position);
        if(shortcutinfo != null)
        {
            Intent intent = shortcutinfo.intent;
            int coords[] = Utilities.tempCoords;
            grid.computeItemLocation(position, coords);
            Bitmap bitmap = shortcutinfo.getIcon(grid.iconCache);
            intent.setSourceBounds(new Rect(coords[0], coords[1], coords[0] + grid.cellWidth, coords[1] + bitmap.getHeight()));
            grid.launcher.startActivitySafely(shortcutinfo.intent, shortcutinfo);
        }
    }
}
