/*
 * A launcher icon for a ShortcutInfo that also acts as a drop target for merging two items into a
 * folder. createIcon inflates it and wires up the launcher, the tag and the shared icon size; the
 * drag callbacks then build folder views in its cell, on the desktop or in the dock depending on
 * its parent. onDragEnter creates a real folder, saves it, moves both items into it and keeps it
 * in folderIcon; onDragExit builds an unsaved preview in hoverFolderIcon, which onDragOver and
 * onDrop use. findDropView hands the drop to the real folder only when both fields are set, and it
 * clears them either way.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shortcut icon that turns into a folder when another item is dragged onto it.
 */
public class ShortcutIcon extends BubbleTextView implements
        DropTarget {
    //size of the icon bitmap, used to place the badge
    private static int iconWidth = 0;
    /**
     * Static, so shared by every ShortcutIcon: createIcon records the first bitmap's size and all
     * later icons place their badge with it.
     */
    private static int iconHeight = 0;
    /**
     * Assigned only in createIcon; the drag and draw code reads it, so icons must be built through
     * that method.
     */
    private Launcher launcher;
    /**
     * Application covered by this icon.
     */
    private ShortcutInfo info;

    //folder that replaced this icon
    private ExpandableFolderIcon folderIcon;
    //preview folder shown while an item is over this icon
    private ExpandableFolderIcon hoverFolderIcon;

    public ShortcutIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context){
        
    }
    
    /**
     * Inflates layoutResId into group without attaching it, so the layout's root must be a
     * ShortcutIcon or the cast fails; the caller adds the returned view itself.
     */
    static ShortcutIcon createIcon(int layoutResId,
                                            Launcher launcher,
                                            ViewGroup group,
                                            ShortcutInfo info,
                                            Bitmap icon) {
        ShortcutIcon favorite = (ShortcutIcon)LayoutInflater.from(launcher)
                .inflate(layoutResId, group, false);
        favorite.info = info;

        // The bitmap becomes the top compound drawable, drawn above the title text.
        FastBitmapDrawable iconDrawable = new FastBitmapDrawable(icon);
        favorite.setCompoundDrawablesWithIntrinsicBounds(
        	null, iconDrawable,
            null, null);
        
        favorite.setText(info.title);
        // The tag holds the same ShortcutInfo as info; onDragExit and onDrop read it back through
        // getTag.
        favorite.setTag(info);
        favorite.setOnClickListener(launcher);
        favorite.launcher = launcher;
        // Only the first call sets the shared size; later icons whose bitmaps differ in size keep
        // it.
        if(iconWidth==0){
            iconWidth = icon.getWidth();
            iconHeight = icon.getHeight();
        }
        return favorite;
    }

    // item types 0 (application) and 1 (shortcut) can be merged into a folder
    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        final ItemInfo item = (ItemInfo) dragInfo;
        final int itemType = item.itemType;
        // Accepts a different item of type 0 or 1 that is not inside a container whose id equals
        // this item's id; an ApplicationInfo is accepted whatever those fields hold.
        return ((item.itemId!=info.itemId)
                && (itemType == 1 || itemType == 0)
                && item.container != info.itemId) || dragInfo instanceof ApplicationInfo;
    }

    @Override
    public View findDropView(DragSource src, int x,int y,int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        View dropView = null;
        // Both fields are set only after onDragEnter saved a real folder and onDragExit built a
        // preview; only then does the drop go to the real folder.
        if(folderIcon==null||hoverFolderIcon==null){
            folderIcon = null;
            hoverFolderIcon = null;
        }else{
            dropView = folderIcon.findDropView(src, x, y, xOffset,
                    yOffset, dragView, dragInfo);
            // Clearing both fields here means the next drag over this icon starts with no folder.
            folderIcon = hoverFolderIcon = null;
        }
        return dropView;
    }
    /**
     * Creates a folder in place of this shortcut and moves this shortcut
     * and the dragged item into it.
     */
    @Override
    public void onDragEnter(DragSource src, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        // Assumes every dragged object is an ItemInfo; types other than 0 and 1 leave this icon
        // unchanged.
        int dragInfoType = ((ItemInfo)dragInfo).itemType;
        if(dragInfoType != 1 && dragInfoType != 0)
            return;
        Resources res = launcher.getResources();
        UserFolderInfo folder = new UserFolderInfo();
        folder.title = res.getText(R.string.new_folder_title);
        launcher.addFolder(folder);

        ExpandableFolderIcon newFolder;
        int screen = info.screen;
        // A CellLayout parent means a desktop page; otherwise the icon sits in the dock.
        if(getParent() instanceof CellLayout){//desktop position
            Workspace workspace = launcher.getWorkspace();
            // info.screen indexes the workspace page; the folder takes this icon's 1×1 cell, and
            // this view is then detached from the page.
            CellLayout layout = (CellLayout)workspace.getChildAt(screen);
            newFolder = ExpandableFolderIcon.createIcon(R.layout.folder_icon_expandable, launcher, 
                    layout, folder);
            workspace.addInScreen(newFolder, screen, info.cellX, info.cellY, 1, 1, launcher.shouldInsertFirst());
            layout.detachView(this);
        }else{//dock position
            // Dock items carry a negative screen, and Math.abs(screen) − 1 picks the dock page, so
            // screen −1 is child 0. The slot is collapsed before the folder is added to it at the
            // same cellX.
            DockScreen dock = (DockScreen) launcher.getDockContainer().getChildAt(Math.abs(screen)-1);
            newFolder = ExpandableFolderIcon.createIcon (R.layout.folder_icon_expandable_for_dock,
                    launcher,dock,folder);
            // Folder mode 1 is set only for dock folders.
            folder.folderMode = 1;
            dock.collapseSlot(info.cellX);
            dock.addToSlot(newFolder,info.cellX);
        }

        //the folder is stored on the desktop container
        LauncherModel.addItem(launcher, folder,
                -100L,
                screen, info.cellX, info.cellY,false);
        // Only item types 0 and 1 reach this point.
        if(dragInfoType == 1 ||
           dragInfoType == 0){
            
            // This shortcut and the dragged item are both stored with folder.itemId as their
            // container and 0, 0, 0 as their position.
            folder.addItem(info);           
            LauncherModel.addOrMoveItem(launcher, info, 
                    folder.itemId,0,0, 0);
            launcher.onItemMovedToFolder((ItemInfo) info);

            ShortcutInfo dragInfoClone = null;
            // A dragged ApplicationInfo is turned into a new ShortcutInfo; any other dragged
            // object must already be a ShortcutInfo, or the cast throws.
            if(dragInfo instanceof ApplicationInfo)
                dragInfoClone = ((ApplicationInfo)dragInfo).toShortcutInfo();
            else
                dragInfoClone = ((ShortcutInfo)dragInfo);
            folder.addItem(dragInfoClone);
            LauncherModel.addOrMoveItem(launcher, dragInfoClone,
                    folder.itemId,0,0, 0);
            launcher.onItemMovedToFolder((ItemInfo) dragInfoClone);
            
            //keep newFolder
            launcher.getDragController().removeDropTarget((DropTarget) this);
            // This icon has just been removed from the drag controller's drop targets; folderIcon
            // keeps the new folder so findDropView can pass the drop to it.
            folderIcon = newFolder;
        }
        // Opens the folder expanded, then advances the color seed in
        // ColorPickerViewPaletteLimited.
        newFolder.onExpandedChanged(true);
        ColorPickerViewPaletteLimited.nextColorSeed();
    }
    
    
    /**
     * Shows a preview folder holding this shortcut and the dragged item
     * in place of this icon.
     */
    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        final ItemInfo itemInfo = (ItemInfo) dragInfo;
        final int itemInfoType = itemInfo.itemType;

        // Uses the same acceptance test as acceptDrop; a rejected item gets no preview.
        if (!(((itemInfo.itemId!=info.itemId)
                && (itemInfoType == 1 || itemInfoType == 0)
                && itemInfo.container != info.itemId) ||
                            dragInfo instanceof ApplicationInfo))
            return;
        
        
        ViewGroup host = (ViewGroup) getParent();
        // A detached icon has no cell to place a preview in.
        if(host == null)
            return;

        //create folder
        UserFolderInfo folderInfo = new UserFolderInfo();
        // The preview folder is only a view: it is never passed to launcher.addFolder or
        // LauncherModel, so nothing is saved.
        folderInfo.title = getResources ().getText(R.string.new_folder_title);
        folderInfo.spanX = 1;
        folderInfo.spanY = 1;

        //enumerate drop items
        ShortcutInfo sketchItem = (ShortcutInfo) getTag();

        ExpandableFolderIcon newFolder = null;
        if(host instanceof CellLayout){//desktop position
            Workspace workspace = launcher.getWorkspace();
            int screen = info.screen;
            newFolder = ExpandableFolderIcon.createIcon(R.layout.folder_icon_expandable,
                    launcher, (ViewGroup) workspace.getChildAt(screen), folderInfo);
            workspace.addViewToScreen(newFolder, screen, sketchItem.cellX, 
                    sketchItem.cellY, 1, 1);
            // On the desktop the preview is added over this icon's cell, and this icon is hidden
            // rather than detached so onDrop can show it again.
            setVisibility(View.INVISIBLE);
        }else{//dock position
            // In the dock this icon's parent sits inside a DockScreen, and the preview goes into
            // the slot with false; onDragEnter, by contrast, collapses the slot first.
            DockScreen dock = (DockScreen) host.getParent ();
            newFolder = ExpandableFolderIcon.createIcon(R.layout.folder_icon_expandable_for_dock,
                    launcher, dock ,folderInfo);
            folderInfo.folderMode = 1;
            dock.addToSlot(newFolder, sketchItem.cellX, false);
        }
        
        ShortcutInfo pickedItem = null;
        if(dragInfo instanceof ApplicationInfo)
            pickedItem = ((ApplicationInfo)dragInfo).toShortcutInfo();
        else
            pickedItem = ((ShortcutInfo)dragInfo);

        // Both items are added only to the in-memory folder info, for display.
        folderInfo.addItem(sketchItem);
        folderInfo.addItem(pickedItem);
        
        // onDragOver and onDrop rely on this field; findDropView later clears it.
        hoverFolderIcon = newFolder;
        hoverFolderIcon.requestLayout();
    }
    
    /**
     * Shows where the dragged item would land in the preview folder.
     */
    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        final ItemInfo itemInfo = (ItemInfo) dragInfo;
        final int itemInfoType = itemInfo.itemType;        
        if (!(((itemInfo.itemId!=info.itemId)
                && (itemInfoType == 1 || itemInfoType == 0)
                && itemInfo.container != info.itemId) ||
                            dragInfo instanceof ApplicationInfo))
            return;
        
        // Asks the preview folder for the landing rectangle, written into the shared
        // Utilities.dstRect; null means there is no spot, so the ghost and drag info are cleared.
        Rect r = hoverFolderIcon.getDropRect(source, x, y, xOffset, yOffset, dragView, dragInfo, 
                Utilities.dstRect, this);
        if (r == null) {
            dragView.setGhostBitmap(null, false);
            dragView.setDragInfo((Object) null);
            return;
        }
        
        int left = r.left;
        int top = r.top;
        int width = r.width();
        int height = r.height();
        // The rectangle becomes pixel-positioned layout params, which are attached to the drag
        // view as its drag info.
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(
                dragView.getLayoutParams());//dragView space padding lp
        lp.pixelX = left;
        lp.pixelY = top;
        lp.width = width;
        lp.height = height;
        dragView.setDragInfo(lp);
        
        Bitmap ghost = hoverFolderIcon.getDragBitmap(source, x, y, xOffset, yOffset, dragView, dragInfo);
        if (ghost == null) {
            dragView.setGhostBitmap(null, false);
            dragView.setDragInfo((Object) null);
            return;
        }            
        dragView.setGhostBitmap(ghost, false);
        // A non-negative screen is a workspace page; dock icons have negative screens and skip the
        // workspace layout step.
        if(info.screen >= 0) {
        	CellLayout current = (CellLayout)launcher.getWorkspace().getChildAt(info.screen);
        	if (current != null) {
                Workspace workspace = (Workspace)current.getParent();
                workspace.layoutDragViewOverCell(dragView, current);
        	}
        }
        // Shows the ghost at the rectangle's top-left corner.
        dragView.showGhost(left, top, true);
        
        if (ghost != null) {
            dragView.setDragBitmap(ghost);
            // The ghost is recycled once it has been handed to setDragBitmap, so it must not be
            // drawn from here again.
            ghost.recycle();
        }
    }

    /**
     * Removes the preview folder and shows this icon again.
     */
    @Override
    public void onDrop(DragSource src, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {

        final ItemInfo itemInfo = (ItemInfo) dragInfo;
        final int itemInfoType = itemInfo.itemType;
        // Uses the same acceptance test as acceptDrop; only accepted items remove the preview.
        if (((itemInfo.itemId!=info.itemId)
                && (itemInfoType == 1 || itemInfoType == 0)
                && itemInfo.container != info.itemId) ||
                            dragInfo instanceof ApplicationInfo) {
        
            if(hoverFolderIcon==null)
                return;

            ViewGroup host = (ViewGroup) getParent();
            if(host == null)
                return;

            // The preview is removed the way it was added: detached from the desktop page, or
            // taken out of the dock slot at this icon's cellX.
            if (host instanceof CellLayout)
                ((CellLayout) getParent()).detachView(hoverFolderIcon);
            else{
                DockScreen dock = (DockScreen) host.getParent ();
                dock.removeFromSlot(hoverFolderIcon, ((ItemInfo)getTag()).cellX);
            }
        
            // Undoes the hiding that onDragExit does on the desktop.
            if(getVisibility() == View.INVISIBLE)
                setVisibility(View.VISIBLE);
        }
        // The ghost is cleared for every drop, accepted or not.
        dragView.setGhostBitmap(null, true);
    }


    /**
     * Returns the container of this shortcut.
     */
    public long getContainer() {
        return info.container;
    }

    @Override
    public void draw (Canvas c){
        super.draw (c);
        
        // Badges are drawn only when they are enabled globally and this shortcut has an intent to
        // count against.
        if(!Launcher.showBadges||info.intent == null)
            return;

        // Centres the shared icon width between the compound paddings: with width 100, paddings of
        // 10 and 10 and iconWidth 48, left is scrollX + 10 + 16 = scrollX + 26. top is the top
        // padding, where the top compound drawable starts.
        final int left = mScrollX + getCompoundPaddingLeft()
                + (getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight() - iconWidth) / 2;
        final int top = mScrollY + 
                (getPaddingTop());
        info.drawIcon(launcher, c, left, top, iconWidth, iconHeight);
    }
}
