/*
 * Builds and drives the workspace view of a user folder. createIcon inflates the layout, links the
 * folder info, launcher and drag controller, and fills the contents child with the folder's items,
 * using a title child when the layout has one and a fixed background when it does not. Drag events
 * that reach the icon go on to the contents after the title's height is subtracted from y, so the
 * contents sees coordinates from its own top. toggleExpanded and resizing switch the folder info's
 * folderMode, and each change is saved through LauncherModel before the view and its children are
 * redrawn.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Workspace icon of a user folder whose contents can be shown in an expanded form.
 */
public class ExpandableFolderIcon extends LinearLayout implements DragSource, DropTarget, ItemResizeFrameListener {

	protected Context context;
	/**
	 * Null when the layout has no title view, and then drags reach the contents with y unchanged.
	 */
	private ExpandableFolderIconTitle title;
	/**
	 * Child with id folder_icon_contents; every forwarded drag call and every resize ends up here.
	 */
	private ExpandableFolderIconContents contents;
	
	/**
	 * Also set as the view's tag, which lets getViewForTag find this icon from the folder info.
	 */
	protected UserFolderInfo folderInfo;
	private Launcher launcher;
	private DragController dragController;
	
	private View draggedView;
	
    SimpleAnimator animator;
    /**
     * Offset animation state: onAnimationUpdate moves currentOffset from startOffset toward
     * endOffset by the animator's fraction.
     */
    int currentOffset;
    int startOffset;
    int endOffset;
    
    /**
     * Runs when a drag view is removed; after a 200 ms delay it starts animating currentOffset
     * back to 0.
     */
    DragView$RemoveCallback removeCallback = new DragView$RemoveCallback() {
        @Override
        public void onRemoved() {
        	// Start the offset animation after a short delay
        	final int ANIM_DELAY = 200;
        	postDelayed(new Runnable() {
        		@Override
        		public void run() {
        			animator.start();
        			startOffset = currentOffset;
        			endOffset = 0;
        		}
        	}, ANIM_DELAY);
        }
    };
    
    private SimpleAnimator.AnimatorListener animatorListener = new SimpleAnimator.AnimatorListener() {
        @Override
        public void onAnimationStart() {
        }

        @Override
        public void onAnimationEnd() {
            // Ends exactly on endOffset, whatever the fraction of the last update was.
            currentOffset = endOffset;
            invalidate();
        }

        @Override
        public void onAnimationUpdate(float offset) {
            // Linear step with the fraction cast to int. For example, start 40, end 0 and fraction
            // 0.25 give 40 + (int)(-40 * 0.25) = 30.
            currentOffset = startOffset + (int) ((endOffset - startOffset) * offset);
            invalidate();
        }
    };

    public ExpandableFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initialize(context);
    }
	
    public void initialize(Context context) {

    	this.context = context;
    	
    	currentOffset = 0;
    	
        animator = new SimpleAnimator();
        // 200 ms, the same as the delay in removeCallback before the animation starts.
        animator.setDuration(200);
        animator.setAnimatorListener(animatorListener);
    }

    private void refreshTitleTint() {
    	if(title != null)
    		title.applyTint();
    }
    
    public void setTitleColor(int color) {
    	if(title != null)
    		title.setTitleColor(color);
    }

    public void setTitleColorSilently(int color) {
    	if(title != null)
    		title.setTitleColorSilently(color);
    }
    
    /**
     * Inflates layoutId without attaching it to group, so the caller must add the returned view.
     * The layout's root must be an ExpandableFolderIcon with a folder_icon_contents child, or the
     * casts and calls below fail.
     */
    static ExpandableFolderIcon createIcon(int layoutId, Launcher launcher, ViewGroup group,
            UserFolderInfo folderInfo) {
		ExpandableFolderIcon icon = (ExpandableFolderIcon) LayoutInflater.from(launcher).inflate(
		        layoutId, group, false);

		// Tagging with the folder info is how the open folder finds this icon through the launcher
		// later.
		icon.setTag(folderInfo);
		
		ViewGroup sslyt = icon;
		
		icon.folderInfo = folderInfo;
		icon.launcher = launcher;
		// Kept for startDrag, which drags items out of the contents with this icon as the source.
		icon.dragController = launcher.getDragController();
		
		ExpandableFolderIconContents contents = (ExpandableFolderIconContents) sslyt.findViewById(R.id.folder_icon_contents);
		icon.contents = contents;
		
		contents.setLauncher(launcher);
		contents.setDragController(launcher.getDragController());
		contents.setOnClickListener(launcher);

		icon.title = (ExpandableFolderIconTitle) sslyt.findViewById(R.id.folder_icon_title);
		if (icon.title != null) {
		    icon.title.setText(folderInfo.title);
		    
		    int titleColor = folderInfo.borderColor;
		    // A zero borderColor counts as unset. A fixed default is used and written back into
		    // the folder info, so later readers of borderColor see the same colour.
		    if(titleColor == 0) {
		    	titleColor = 0xd8000000;
		    	folderInfo.borderColor = titleColor;
		    }
		    // The silent setter skips the tint and redraw that setTitleColor does; the tint is
		    // applied once on the next line.
		    icon.setTitleColorSilently(titleColor);
		    icon.refreshTitleTint();
		} else {
		    // With no title, the contents stop drawing themselves and show a fixed folder
		    // background, sized to the drawable's intrinsic width and height.
		    Drawable drawable = launcher.getResources().getDrawable(R.drawable.folder_base_02);
		    contents.setDrawingEnabled(false);
		    contents.setFolderBackground(drawable);
		    contents.getLayoutParams().width = drawable.getIntrinsicWidth();
		    contents.getLayoutParams().height = drawable.getIntrinsicHeight();
		}

		contents.setItems(icon.folderInfo.getItems());
		
		return icon;
    }
    
    void addItem(ShortcutInfo item) {
    	folderInfo.removeItem(item);
    }

    /**
     * Accepts only items whose itemType is 0 or 1. dragInfo must be an ItemInfo, or the cast
     * throws.
     */
    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
    		DragView dragView, Object dragInfo) {
    	final ItemInfo item = (ItemInfo) dragInfo;
    	final int itemType = item.itemType;
    	return itemType == 0
    	|| itemType == 1;
    }


    /**
     * Only shortcuts and applications are handled; anything else gets null. y is shifted up by the
     * title height, so y 120 with a 30 px title reaches the contents as 90.
     */
    public Rect getDropRect(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo, Rect recycle, ShortcutIcon icon) {
    	
        if (dragInfo instanceof ShortcutInfo || dragInfo instanceof ApplicationInfo) {
        	int adjusted_y = y;
        	if(title != null)
        		adjusted_y = y - title.getHeight();
            return contents.getDropRect(source, x, adjusted_y, xOffset, yOffset,
                    dragView, dragInfo, recycle, icon);
        } else {
            return null;
        }
    }

    /**
     * Same type filter and y shift as getDropRect; the drag bitmap itself comes from the contents.
     */
    public Bitmap getDragBitmap(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        if (dragInfo instanceof ShortcutInfo || dragInfo instanceof ApplicationInfo) {
        	int adjusted_y = y;
        	if(title != null)
        		adjusted_y = y - title.getHeight();
            return contents.createDragBitmap(source, x, adjusted_y, xOffset,
                    yOffset, dragView, dragInfo);
        } else {
            return null;
        }
    }

    /**
     * Unlike the other drag calls, this forwards every drag type to the contents.
     */
    @Override
    public View findDropView(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
    	
    	int adjusted_y = y;
    	if(title != null)
    		adjusted_y = y - title.getHeight();
    	
        return contents.findDropView(source, x, adjusted_y, xOffset, yOffset,
                dragView, dragInfo);
    }
    
    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {  
    	
        if (dragInfo instanceof ShortcutInfo || dragInfo instanceof ApplicationInfo) {	
        	int adjusted_y = y;
        	if(title != null)
        		adjusted_y = y - title.getHeight();
            contents.onDragEnter(source, x, adjusted_y, xOffset, yOffset, dragView, dragInfo);
        } else {
        	
        }
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        if (dragInfo instanceof ShortcutInfo || dragInfo instanceof ApplicationInfo) {
        	int adjusted_y = y;
        	if(title != null)
        		adjusted_y = y - title.getHeight();
            contents.onDragExit(source, x, adjusted_y, xOffset, yOffset, dragView, dragInfo);
        } else {

        }
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        if (dragInfo instanceof ShortcutInfo || dragInfo instanceof ApplicationInfo) {
        	int adjusted_y = y;
        	if(title != null)
        		adjusted_y = y - title.getHeight();
            contents.onDragOver(source, x, adjusted_y, xOffset, yOffset, dragView, dragInfo);
        } else {

        }
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        if (dragInfo instanceof ShortcutInfo || dragInfo instanceof ApplicationInfo) {
        	int adjusted_y = y;
        	if(title != null)
        		adjusted_y = y - title.getHeight();
            contents.onDrop(source, x, adjusted_y, xOffset, yOffset, dragView, dragInfo);
            // After the contents take the drop, the drag view's remove callback is set to null.
            dragView.setRemoveCallback((DragView$RemoveCallback) null);
        } else {

        }
    }

    /**
     * Hides the item's view and starts a move drag, with this icon as the source and the view's
     * tag as the payload.
     */
    public void startDrag(View item_view) {
    	draggedView = item_view;
    	draggedView.setVisibility(INVISIBLE);
    	dragController.startDrag(item_view, this, item_view.getTag(), DragController.DRAG_ACTION_MOVE, true);
    }
    
    @Override
    public void onDropCompleted(View target, DragView success, boolean result) {
    	
    }

	@Override
	public void onDragEnd() {
		
	}

    /*
     * Called when the icon has been resized: updates the folder mode and the
     * grid size of the contents.
     */
	@Override
	public void onResized() {
		// Runs before the contents relayout, and may change and save folderMode.
		updateSizeState();

		CellLayout.LayoutParams lp = (CellLayout.LayoutParams) getLayoutParams();

		contents.relayoutItems();
		contents.setGridSize(lp.spanY, lp.spanX);
	}
	

    public void onExpandedChanged(boolean expanded) {
    	invalidate();
    }

    /**
     * Also redraws the title and the contents, so one call refreshes the whole icon. The null
     * checks cover calls made before createIcon sets those fields.
     */
    @Override
    public void invalidate() {
		super.invalidate();
		
		if (title != null)
		    title.invalidate();
		
		if (contents != null)
		    contents.invalidate();
    }
    
    /**
     * Passes the cancel to each direct child, so a press held on the title or the contents does
     * not go on to a long click.
     */
    @Override
    public void cancelLongPress() {
        super.cancelLongPress();

        // Cancel long press for all children
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            child.cancelLongPress();
        }
    }

	// Folder modes: 1 expanded, 2 grid (spans larger than one cell), 0 normal
	void toggleExpanded() {
        // Leaving expanded mode picks the mode from the current spans: spans of 2 and 3 give 2,
        // while spans of 1 and 4 give 0. Any other mode goes to expanded.
        if (folderInfo.folderMode == 1) {
        	
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) getLayoutParams();
            final int widthSpan = lp.spanY;
            final int heightSpan = lp.spanX;
            if (widthSpan > 1 && heightSpan > 1) {
                folderInfo.folderMode = 2;
            } else {
                folderInfo.folderMode = 0;
            }
        } else {
            folderInfo.folderMode = 1;
        }
        
        // Saved at once, so the stored mode matches the view.
        LauncherModel.updateItem(context, (ItemInfo) folderInfo);
        
    	// Cached drawings of this view and its children are dropped, so the next frame shows the
    	// new mode.
    	destroyDrawingCache();
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++)
		    getChildAt(i).invalidate();
		
		invalidate();
	}

	/**
	 * Recomputes grid or normal mode from the spans after a resize and saves only when the mode
	 * changed. An expanded folder keeps its mode at any size.
	 */
	private void updateSizeState() {
		
	    if (folderInfo.folderMode != 1) {
	        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) getLayoutParams();

	        final int widthSpan = lp.spanY;
	        final int heightSpan = lp.spanX;
	        final int newMode = (widthSpan > 1 && heightSpan > 1) ? 2
	                : 0;
	        if (newMode != folderInfo.folderMode) {
	            folderInfo.folderMode = newMode;
	            LauncherModel.updateItem(context, (ItemInfo) folderInfo);
	        }
	    }
	}
	
	Drawable getStateDrawable() {
		
		Resources resources = launcher.getResources();
		
		// Grid mode falls under the normal picture; only mode 1 gets the expanded one.
		final Drawable stateDrawable = folderInfo.folderMode == 1
        ?  resources.getDrawable(R.drawable.ic_state_expanded)
        :  resources.getDrawable(R.drawable.ic_state_normal);
		
		return stateDrawable;
	}
	
	/**
	 * Also drops each direct child's cache, which toggleExpanded relies on.
	 */
	@Override
	public void destroyDrawingCache() {
		super.destroyDrawingCache();

		final int widgetCount = getChildCount();
		for (int i = 0; i < widgetCount; i++) {
			getChildAt(i).destroyDrawingCache();
		}
	}	
}
