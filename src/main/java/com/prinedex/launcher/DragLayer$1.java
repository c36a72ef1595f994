package com.prinedex.launcher;

@SuppressWarnings("synthetic-access")
class DragLayer$1 implements Runnable {
    final DragLayer layer;
    private final CellLayout cellLayout;

    DragLayer$1(DragLayer draglayer, CellLayout celllayout) {
        super();
        layer = draglayer;
        cellLayout = celllayout;
    }

    /**
     * Checks resizing when the job runs, not when it was posted.
     */
    public void run() {
        if (!cellLayout.isResizing()) {
            cellLayout.hideResizeFrames();
        }
    }
}
