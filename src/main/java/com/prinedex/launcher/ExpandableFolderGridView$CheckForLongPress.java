/*
 * Delayed long-press check: if an item is still pressed and the grid's long click is handled, it
 * ends the pending press so ACTION_UP won't click.
 */
package com.prinedex.launcher;

class ExpandableFolderGridView$CheckForLongPress implements Runnable {
    final ExpandableFolderGridView grid;
    
    ExpandableFolderGridView$CheckForLongPress(ExpandableFolderGridView view)
    {
        super();
        grid = view;
    }
    
    @Override
    public void run()
    {
        if(grid.pressedIndex != -1 && grid.performItemLongClick())
        {
            grid.longPressPending = false;
            grid.clearPressState();
        }
    }
}
