/*
 * A translucent black view that forwards taps to the listener given at construction and, as a drop
 * target, never accepts a drop. Dragging an item onto it takes the item out of its folder. A
 * ShortcutInfo is removed from an ExpandableFolderGridView source, the open folder is closed and
 * the workspace state is marked dirty. An ApplicationInfo is removed from a MenuFolderGridView
 * source, the menu folder dialog is closed and the item is added to the all-apps menu in editing
 * mode.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.view.View;

public class FolderDimLayer extends View implements DropTarget {
    /**
     * Must be set through setLauncher before a drag enters, because onDragEnter uses it.
     */
    Launcher launcher;

    public FolderDimLayer(Context context, OnClickListener onClickListener) {
        super(context);

        initBackground();

        setOnClickListener(onClickListener);
    }

    private void initBackground() {
        // An ARGB colour with alpha 0x88, a roughly half-opaque black.
        setBackgroundColor(0x88000000);
    }

    void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        return false;
    }

    @Override
    public View findDropView(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        return null;
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        // Drag infos of other types are ignored.
        if (dragInfo instanceof ShortcutInfo) {
            if (source instanceof ExpandableFolderGridView) {
                ExpandableFolderGridView folderView = (ExpandableFolderGridView) source;
                folderView.removeItem((ShortcutInfo) dragInfo);
            }

            Workspace workspace = launcher.getWorkspace();
            final Folder openFolder = workspace.findFolder();
            if (openFolder != null) {
                View folderIcon = launcher.getViewForTag((Object) openFolder.info);
                if (folderIcon != null && folderIcon instanceof ExpandableFolderIcon) {
                    final ExpandableFolderIcon icon = (ExpandableFolderIcon) folderIcon;
                    // The open folder's workspace icon is told through onExpandedChanged(true)
                    // before the folder closes.
                    icon.onExpandedChanged(true);
                }
            }

            launcher.closeOpenFolder();

            WorkspaceState workspaceState = launcher.getWorkspaceState();
            workspaceState.setDirty(true);
        } else if (dragInfo instanceof ApplicationInfo) {
            if (source instanceof MenuFolderGridView ) {
    			((MenuFolderGridView)source).removeItem((ApplicationInfo)dragInfo);
            }

            ((AllApps2D)launcher.getAllAppsView()).closeFolderDialog(false);

            ((AllApps2D)launcher.getAllAppsView()).setEditing(true);

            ((AllApps2D)launcher.getAllAppsView()).addItemToMenu((ApplicationInfo) dragInfo);

            // Clears the ghost, because this layer shows no drop preview.
            dragView.setGhostBitmap(null, false);
        }
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        // DragController announces a target's enter under onDragExit.
        onDragEnter(source, x, y, xOffset, yOffset, dragView, dragInfo);
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {

    }
}
