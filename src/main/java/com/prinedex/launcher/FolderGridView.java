/*
 * A folder's grid of shortcuts that acts as a drop target and reorders items while one is dragged
 * over it. onDragEnter finds the cell under the pointer and renders a fresh item view at that
 * cell's size into a ghost bitmap. It also stores a CellLayout.LayoutParams holding the cell
 * position in the DragView. onDragOver moves the ghost to the hovered cell and moves the dragged
 * ShortcutInfo to that position in the folder's item list. onDragExit clears the ghost, and onDrop
 * is passed to the parent UserFolder. The parent must be a Folder whose info is a UserFolderInfo,
 * and the adapter must be a ShortcutsAdapter.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prinedex.tiffany.widget.TFGridView;

import java.util.ArrayList;

public class FolderGridView extends TFGridView implements DropTarget {
    private LayoutInflater inflater;
    /**
     * Scratch buffer for getLocationOnScreen, reused across calls.
     */
    private int[] location = new int[2];

    public FolderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflater(context);
    }

    public FolderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInflater(context);
    }

    void initInflater(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        int itemType = ((ItemInfo) dragInfo).itemType;
        // Only item types 0 and 1 are accepted; dragInfo must be an ItemInfo for the cast to
        // succeed.
        return itemType == 0 || itemType == 1;
    }

    /**
     * Returns the first child whose hit rect contains x, y, moved to screen coordinates and
     * written into recycle when one is given. Returns null when no child is hit.
     */
    public Rect getDropRect(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo, Rect recycle) {
        Rect r = recycle;
        if (r == null) {
            r = new Rect();
        }

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.getHitRect(r);

            if (r.contains(x, y)) {
                getLocationOnScreen(location);
                // Keeps the size and moves the rect to the child's position plus this grid's
                // screen position; a child at 120, 40 in a grid at 0, 200 gives 120, 240.
                r.offsetTo(child.getLeft() + location[0], child.getTop()
                        + location[1]);
                return r;
            }
        }

        return null;
    }
    
    /**
     * Renders a new view of the dragged item at the size of the child under x, y and stores that
     * size as drag info. Returns null when no child is hit.
     */
    public Bitmap getDragBitmap(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        Bitmap bitmap = null;

        // Uses srcRect so that the drop rect that onDragEnter keeps in dstRect is not overwritten.
        Rect hitRect = Utilities.srcRect;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.getHitRect(hitRect);

            if (hitRect.contains(x, y)) {
                ShortcutInfo item = (ShortcutInfo) dragInfo;
                View itemView = createItemView(item);
                
                int widthSpec = MeasureSpec.makeMeasureSpec(child.getWidth(),
                        MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(child.getHeight(),
                        MeasureSpec.EXACTLY);                
                // Exact specs make the rendered view match the hovered cell's size.
                itemView.measure(widthSpec, heightSpec);
                itemView.layout(0, 0, itemView.getMeasuredWidth(),
                        itemView.getMeasuredHeight());

                CellLayout.LayoutParams dragLp = new CellLayout.LayoutParams(itemView.getLayoutParams());
                dragLp.width = itemView.getWidth();
                dragLp.height = itemView.getHeight();
                dragView.setDragInfo(dragLp);

                bitmap = Utilities.createViewBitmap(itemView);
                
                break;
            }
        }

        return bitmap;
    }

    /**
     * The view is inflated without being attached. Its ShortcutInfo tag lets onDragOver recognise
     * the dragged item's own cell.
     */
    public View createItemView(ShortcutInfo shortcutInfo) {
        TextView child = (TextView) inflater.inflate(R.layout.folder_grid_item,
                this, false);

        LauncherApplication app = (LauncherApplication) getContext().getApplicationContext();
        IconCache iconCache = app.getIconCache();
        Bitmap icon = shortcutInfo.getIcon(iconCache);
        child.setCompoundDrawablesWithIntrinsicBounds(null,
                new FastBitmapDrawable(icon), null, null);
        child.setText(shortcutInfo.title);
        child.setTag(shortcutInfo);
        return child;
    }

    @Override
    public View findDropView(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        // Drag info is present only after getDragBitmap has stored it.
        Object dragObj = dragView.getDragInfo();
        View item = null;
        if (dragObj != null) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) dragObj;
            
            // Centres the scaled drag view on the stored cell: pixelX 100, scaled width 90 and
            // lp.width 80 give 100 - (int) 5.5 = 95.
            final int xOffset2 = lp.pixelX
                    - (int) (((float) dragView.getScaledWidth() - lp.width)
                            / 2.0f + 0.5f);
            final int yOffset2 = lp.pixelY
                    - (int) (((float) dragView.getScaledHeight() - lp.height)
                            / 2.0f + 0.5f);
            dragView.setTouchOffset(xOffset2, yOffset2);
            
            invalidate();
            item = createItemView((ShortcutInfo) dragInfo);
        }
        return item;
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        Rect dropRect = getDropRect(source, x, y, xOffset, yOffset, dragView, dragInfo, Utilities.dstRect);
        if (dropRect == null) {
            dragView.setGhostBitmap(null, false);
            dragView.setDragInfo(null);
            
        } else {
        	int dropX = dropRect.left;
        	int dropY = dropRect.top;
            // Also stores the layout params in dragView, which the next lines read, so this call
            // must run first.
            Bitmap oldBitmap = getDragBitmap(source, x, y, xOffset, yOffset, dragView, dragInfo);
            if (oldBitmap == null) {
                dragView.setGhostBitmap(null, false);
                dragView.setDragInfo(null);
                
                return;
            }

            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) dragView.getDragInfo();
            lp.pixelX = dropX;
            lp.pixelY = dropY;

            dragView.setGhostBitmap(oldBitmap, false);
            dragView.showGhost(dropX, dropY, true);

            if (oldBitmap != null) {
                dragView.setDragBitmap(oldBitmap);
                oldBitmap.recycle();
            }
        }
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        // Only clears a ghost that onDragEnter set up.
        Object dragObj = dragView.getDragInfo();
        if (dragObj != null) {
            dragView.setGhostBitmap(null, true);
        }
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        Rect dropRect = getDropRect(source, x, y, xOffset, yOffset, dragView, dragInfo, Utilities.dstRect);
        if (dropRect != null) {
        	int dropX = dropRect.left;
        	int dropY = dropRect.top;
            // May be null if entering found no cell; in that case only the view is invalidated.
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) dragView.getDragInfo();
            if (lp != null) {
                lp.pixelX = dropX;
                lp.pixelY = dropY;
                dragView.moveGhostTo(dropX, dropY, true);
            }

            invalidate();
        }

        ShortcutInfo shortcutInfo = (ShortcutInfo) dragInfo;
        // Reorders by hit-testing the visible children. Child indexes are relative to the first
        // visible position, and the point is shifted by the scroll offset.
        int firstIndex = getFirstVisiblePosition();
        int lastIndex = getLastVisiblePosition();
        for (int index = firstIndex; index <= lastIndex; ++index) {
        	View child = getChildAt(index - firstIndex);
        	if (child != null) {
        		Rect hitRect = Utilities.srcRect;
        		child.getHitRect(hitRect);
        		if (hitRect.contains(x - mScrollX, y - mScrollY)) {
        			Object tag = child.getTag();
                	// Hovering over the dragged item's own cell changes nothing.
                	if (tag == shortcutInfo) {
                		break;
                	}

        			Folder folderView = (Folder) getParent();
                    FolderInfo folderInfo = folderView.info;
                    UserFolderInfo uFolderInfo = (UserFolderInfo) folderInfo;
                    ArrayList items = uFolderInfo.getItems();
                    items.remove(shortcutInfo);
                    
                    // Remove, then insert: items A, B, C, D with A dragged over position 2 become
                    // B, C, A, D.
                    items.add(index, shortcutInfo);
                    
                    ShortcutsAdapter adapter = (ShortcutsAdapter) getGridAdapter();
                    adapter.notifyDataSetChanged();

                    View parentView = (View) getParent();
                    if (parentView instanceof UserFolder) {
                        UserFolder userFolderView = (UserFolder) parentView;
                        // The folder icon is refreshed only when the parent is a UserFolder.
                        userFolderView.updateFolderIcon();
                    }

                    break;
        		}
        	}
        }
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        UserFolder folder = (UserFolder) getParent();
        // The parent UserFolder handles the drop with the same arguments.
        folder.onDrop(source, x, y, xOffset, yOffset, dragView, dragInfo);
    }
}
