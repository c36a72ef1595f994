/*
 * Shows and edits the items of one open drawer folder, built on the generic EditSpaceGridView.
 * setFolderInfo must come first: it hands the folder's items to the grid, and until a folder is
 * set, drops are refused and saving is skipped. Adds, removes, drags out and sorts all end in
 * onItemsChanged, which renumbers the folder's item positions and saves the folder.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Collections;
import java.util.Comparator;

/**
 * Grid of an open drawer folder (MenuFolder): the drawer-side twin of ExpandableFolderGridView.
 * Its items are the folder's own list, so a drop or a drag out changes the folder, which is saved
 * with its item positions. A tap launches the app.
 */
public class MenuFolderGridView extends EditSpaceGridView {
    private MenuFolderInfo folderInfo;

    public MenuFolderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellHeight = context.getResources().getDimensionPixelSize(R.dimen.all_apps_folder_grid_cell_height);
        cellWidth = cellHeight;
    }

    void setColumns(int columns) {
        this.columns = columns;
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cells split the inner width evenly. For example, a width of 400 with 20 px padding on
        // each side and 4 columns gives (400 - 40) / 4 = 90 px. While no columns are set, the
        // square cell from the constructor stays.
        if (columns > 0) cellWidth = (w - getPaddingLeft() - getPaddingRight()) / columns;
    }

    void setFolderInfo(MenuFolderInfo info) {
        folderInfo = info;
        setItems(info.items);
    }

    MenuFolderInfo getFolderInfo() {
        return folderInfo;
    }

    void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    void addItem(ApplicationInfo info, int position) {
        // A negative position appends the item at the end.
        addItemAt(info, position < 0 ? items.size() : position);
        info.container2 = folderInfo.itemId;
    }

    void removeItem(ApplicationInfo info) {
        folderInfo.removeItem(info);
        onItemsChanged();
    }

    @Override
    void onItemClick(ApplicationInfo info) {
        launcher.startActivitySafely(info.intent, info);
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        return folderInfo != null && super.acceptDrop(source, x, y, xOffset, yOffset, dragView, dragInfo);
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        // After the base handling, the dragged app is tagged with this folder's id and its
        // appIndex is set to -1.
        super.onDragEnter(source, x, y, xOffset, yOffset, dragView, dragInfo);
        ((ApplicationInfo) dragInfo).container2 = folderInfo.itemId;
        ((ApplicationInfo) dragInfo).appIndex = -1;
    }

    /**
     * A drag out that lands elsewhere leaves the item out of the folder.
     */
    @Override
    public void onDropCompleted(View target, DragView dragView, boolean success) {
        super.onDropCompleted(target, dragView, success);
        onItemsChanged();
    }

    @Override
    void onItemsChanged() {
        super.onItemsChanged();
        if (folderInfo == null) return;
        folderInfo.updateItemPositions();
        LauncherModel.saveMenuFolder(getContext(), folderInfo);
    }

    void sort(Comparator comparator) {
        // The sort reorders the grid's list in place, and onItemsChanged then stores the new
        // order.
        Collections.sort(items, comparator);
        onItemsChanged();
    }
}
