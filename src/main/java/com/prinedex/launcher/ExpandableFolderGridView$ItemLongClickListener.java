/*
 * Default long-press handler for the grid: it turns a pressed shortcut into a drag by rendering
 * the item's cell into a bitmap and handing it to the DragController, with this grid as the
 * source. Outside touch mode it declines. While the launcher screen is locked it shows a message
 * and consumes the press without dragging. Items whose component is locked also notify the
 * launcher with their on-screen cell bounds.
 */
package com.prinedex.launcher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

class ExpandableFolderGridView$ItemLongClickListener implements ExpandableFolderGridView$OnItemLongClickListener {
    final ExpandableFolderGridView grid;

    ExpandableFolderGridView$ItemLongClickListener(ExpandableFolderGridView view)
    {
        super();
        grid = view;
    }

    @Override
    public boolean onItemLongClick(View parent, int x, int y, int id, int position)
    {
        int coords[];
        int width;
        int height;
        int left;
        int top;
        boolean handled;
        handled = true;
        if(!parent.isInTouchMode())
        {
        	handled = false;
            return handled;
        }
        
        ShortcutInfo shortcutinfo = (ShortcutInfo)grid.items.get(position);
        coords = Utilities.tempCoords;
        Intent intent = shortcutinfo.intent;
        if(grid.launcher.isScreenLocked()){
        	Launcher.showMessage(grid.launcher, 1);
        	// Returning true here still makes the grid fire long-press haptic feedback, even
        	// though no drag starts.
        	return handled;
        }
        grid.getItemLocation(position, coords);
        Paint paint = grid.iconPaint;
        Bitmap bitmap = Bitmap.createBitmap(grid.cellWidth, grid.cellHeight, Launcher.useLowColorBitmaps ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888);
        Canvas canvas = Utilities.scratchCanvas;
        canvas.setBitmap(bitmap);
        grid.drawItem(canvas, shortcutinfo, 0, 0, paint, false);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        left = coords[0];
        top = coords[1];
        // Recording the start slot lets the grid's onDragOver notice when the pointer moves to a
        // different index.
        grid.dropPosition = position;
        grid.dragController.startDrag(bitmap, left, top, 0, 0, width, height, (DragSource)parent, shortcutinfo, DragController.DRAG_ACTION_MOVE, false);
        grid.draggedItem = shortcutinfo;
        bitmap.recycle();
        LauncherApplication launcherapplication = (LauncherApplication)grid.launcher.getApplication();
        if(intent != null && launcherapplication.lockSettings.isLocked(intent.getComponent()))
        {
            Rect rect = Utilities.boundsRect;
            rect.set(left, top, left + grid.cellWidth, top + grid.cellHeight);
            grid.launcher.onLockedItemDrag(shortcutinfo, rect);
        }
      return handled;     
    }
}
