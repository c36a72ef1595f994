/*
 * Provides a folder panel for the menu, inflated from a layout and given background drawables,
 * with a colour that setFolderColor can tint. As a DropTarget it accepts only items of type 0 or 1
 * that are not already in this folder and that come from a source other than
 * ExpandableFolderGridView. Its drag and drop callbacks do nothing here, and findDropView returns
 * null. The static computeLayout works out how many cells a folder spans and where it sits on the
 * launcher grid for a given item count, following layoutMode.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MenuUserFolder extends MenuFolder implements DropTarget {
    protected View contentView = null;

    public MenuUserFolder(Context context, AttributeSet set) {
        super(context, set);
    }

    /**
     * Inflates without a parent and then sets backgrounds on the drag layout, the remove button
     * and the grid. The cast needs the layout's root view to be a MenuUserFolder.
     */
    static MenuUserFolder inflateFolder(Context context) {
        final Resources res = context.getResources();
        MenuUserFolder folder = (MenuUserFolder) LayoutInflater.from(context).inflate(R.layout.menu_user_folder_vertical,
                null);

        LinearLayout layout = (LinearLayout) folder.findViewById(R.id.userFolderDragLayout);
        layout.setBackgroundDrawable(res.getDrawable(R.drawable.folder_move_shadow_bg_xxx));

        Button button = (Button) folder.findViewById(R.id.folder_remove_button);
        button.setBackgroundDrawable(res.getDrawable(R.drawable.folder_done_btn));

        MenuFolderGridView gridView = (MenuFolderGridView) folder.findViewById(R.id.folder_grid);
        gridView.setBackgroundDrawable(res.getDrawable(R.drawable.folder_bg_xxx));

        return folder;
    }

    /**
     * Rejects drags from an ExpandableFolderGridView, any item type other than 0 or 1, and items
     * whose container is already this folder. dragInfo has to be an ItemInfo or the cast throws.
     */
    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo) {
        return !(source instanceof ExpandableFolderGridView) && (((ItemInfo) dragInfo).itemType == 0 || ((ItemInfo) dragInfo).itemType == 1) && ((ItemInfo) dragInfo).container != folderInfo.itemId;
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo) {
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo) {
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo) {
    }

    @Override
    public void onDropCompleted(View target, DragView view, boolean success) {
    }

    @Override
    public View findDropView(DragSource source, int x, int y, int xOffset, int yOffset, DragView view, Object dragInfo) {
        return null;
    }

    @Override
    void relayout() {
        super.relayout();

        requestFocus();
    }

    public void setFolderColor(int color) {
        // The same tinted Drawable object is set on both the folder button and the gradient
        // layout, so they share its state. The title text takes the colour marker that matches the
        // tint.
        Drawable folderButtonImage = mContext.getResources().getDrawable(R.drawable.folder_leftright_bg_xxx);
        Utilities.setTintColor(folderButtonImage, color);
        MenuFolderButton fb = (MenuFolderButton) findViewById(R.id.folder_button);
        fb.setBackgroundDrawable(folderButtonImage);
        LinearLayout ll = (LinearLayout) findViewById(R.id.userFolderGradientLayout);
        ll.setBackgroundDrawable(folderButtonImage);
        TextView tv = (TextView) folderButton.findViewById(R.id.folder_button_title);
        tv.setTextColor(ColorPickerViewPaletteLimited.getColorMarker(color));
    }

    /**
     * Chooses the branch in computeLayout, from 0 to 5; any other value leaves the size at 0 by 0.
     */
    static int layoutMode = 5;

    // Computes the folder size in cells (newSrc) and its cell position (newPos)
    // for the given item count, according to layoutMode.
    static void computeLayout(MenuFolderInfo info, int pos, int[] newSrc, int[] newPos, int itemsPerPageHct) {
        // Here pos is the item count. Mode 5 example with a 4x5 grid, itemsPerPageHct 4, pos 9 and
        // a folder at cell (2,1): h = 8/4 + 1 = 3 and w = 4. Since 4 > 4 - 2, x becomes 0. Row 1
        // is in the top half, so y = 2, and the result is position (0,2) with size (4,3).
        final int posX = info.cellX;
        final int posY = info.cellY;
        int w = 0;
        int h = 0;
        int x = posX;
        int y = 0;
        if (layoutMode == 0) {
            // modeOne
            newPos[0] = 0;
            newPos[1] = 0;
            newSrc[0] = Launcher.cellCountX;
            newSrc[1] = Launcher.cellCountY;
            return;
        } else if (layoutMode == 1) {
            // modeTwo
            w = pos < Launcher.cellCountX ? pos : Launcher.cellCountX;
            // Modes 1 to 3 divide by cellCountY; pos 0 still gives one row, because -1 /
            // cellCountY truncates to 0.
            h = (pos - 1) / Launcher.cellCountY + 1;
            if (h > Launcher.cellCountY) h = Launcher.cellCountY;
        } else if (layoutMode == 2) {
            // modeThree
            w = pos < Launcher.cellCountX ? pos : Launcher.cellCountX;
            h = (pos - 1) / Launcher.cellCountY + 1;
            if (h > Launcher.cellCountY / 2) h = Launcher.cellCountY / 2;
        } else if (layoutMode == 3) {
            // modeFour
            w = Launcher.cellCountX;
            h = (pos - 1) / Launcher.cellCountY + 1;
            if (h > Launcher.cellCountY / 2) h = Launcher.cellCountY / 2;
        } else if (layoutMode == 4) {
            // modeFive
            w = Launcher.cellCountX;
            h = Launcher.cellCountY / 2;
        } else if (layoutMode == 5) {
            // modeSix
            w = Launcher.cellCountX; //width is always at maximum
            h = (pos - 1) / itemsPerPageHct + 1;
            if (h > Launcher.cellCountY) h = Launcher.cellCountY; //max is number of cells vertical
            if (h < 2) h = 2; //minimum is 2 rows
        }

        // Ensure that we are left-aligned, if not, shift us left appropriately
        if (w > Launcher.cellCountX - x) {
            // This reduces to cellCountX - w, so the folder's right edge meets the grid's right
            // edge, and x is clamped at 0.
            x = (Launcher.cellCountX - x) - w + posX;
            if (x < 0) x = 0;
        }

        // A folder in the top half opens below its row and moves up if it would run past the
        // bottom; one in the bottom half opens above its row.
        if (info.cellY <= ((Launcher.cellCountY / 2) - 1)) {
            y = posY + 1;
            if (h > Launcher.cellCountY - (posY + 1)) y = y + (Launcher.cellCountY - (posY + 1) - h);
        } else {
            y = posY - h;
        }
        if (y < 0) y = 0;

        newPos[0] = x;
        newPos[1] = y;
        newSrc[0] = w;
        newSrc[1] = h;
    }

}
