/*
 * Shows an expandable user folder when it is opened. createFolder inflates its layout and wires
 * the footer, the gradient button and a colour palette whose picks are saved as the folder's
 * borderColor. setInfo fills the grid with the folder's items and tints the accent parts with that
 * colour. As a drop target it takes shortcuts and applications from outside the folder: when the
 * drag enters, it moves them into the folder's model and reindexes the items, then asks the
 * workspace icon, found by its folder info tag, to redraw.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Folder view shown for an expandable user folder.
 */
public class ExpandableUserFolder extends Folder implements DropTarget {
    
    protected View pendingDropView = null;
    
    /**
     * Any non-zero value makes each new folder create a dim layer.
     */
    static int dimLayerMode = 5;
	
    public ExpandableUserFolder(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(dimLayerMode != 0) {
        	dimLayer = new FolderDimLayer(context, this);
        }

    }
    
	/**
	 * Inflated with no parent. The layout must contain the footer, the gradient button, the
	 * palette and the grid ids, or the calls below fail.
	 */
	static ExpandableUserFolder createFolder(Context context) {
		Resources r = context.getResources();
		int resid = R.layout.expandable_folder;

		final ExpandableUserFolder folder = (ExpandableUserFolder) LayoutInflater.from(context).inflate(resid, null);
				
    	ViewGroup sslyt = (ViewGroup)folder;
    	
    	LinearLayout legend = (LinearLayout) sslyt.findViewById(R.id.expandable_folder_element_footer_ll);
    	legend.setBackgroundDrawable(r.getDrawable(R.drawable.ic_expandable_folder_foot));
    	
    	Button setGradient = (Button) sslyt.findViewById(R.id.expandable_folder_element_set_gradient_bt);
    	setGradient.setBackgroundDrawable(r.getDrawable(R.drawable.ic_folderkit_select_gradient_bt));
    	// The gradient button shows or hides the palette; a picked colour is the folder's, as a
    	// drawer folder's palette colours it.
    	final ColorPickerViewPaletteLimited palette = (ColorPickerViewPaletteLimited) sslyt.findViewById(R.id.folder_color_picker);
    	setGradient.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// The palette opens on the folder's current colour before its visibility flips.
    			palette.setSelectedColor(folder.info.borderColor);
    			palette.setVisibility(palette.getVisibility() == VISIBLE ? GONE : VISIBLE);
    		}
    	});
    	palette.setOnColorChangedListener(new ColorPickerViewPaletteLimited$OnColorChangedListener() {
    		public void onColorChanged(int color) {
    			// Each pick is written to the folder info and saved straight away.
    			folder.info.borderColor = color;
    			folder.saveInfo();
    		}
    	});

    	ExpandableFolderGridView grid = (ExpandableFolderGridView) sslyt.findViewById(R.id.content);
    	grid.setBackgroundDrawable(r.getDrawable(R.drawable.ic_folderkit_select_arrow));
		
		return folder;
	}
    
	
    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
    		DragView dragView, Object dragInfo) {
    	// Drags that start in this folder's own grid are refused.
    	if (source instanceof ExpandableFolderGridView) {
    		return false;
    	}
    	
    	final ItemInfo item = (ItemInfo) dragInfo;
    	final int itemType = item.itemType;
    	// Only types 0 and 1 are accepted, and only from another container; an item already in
    	// this folder is refused.
    	return (itemType == 0 ||
    			itemType == 1) && item.container != info.itemId;
    }


    @Override
    public View findDropView(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
    	// Null, so no single view inside the open folder is offered as the drop view.
    	return null;
    }
    
    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {  
        
    	ShortcutInfo item;
        // Items from all apps become shortcut copies; anything else must already be a
        // ShortcutInfo, or the cast throws.
        if (dragInfo instanceof ApplicationInfo) {
            // Came from all apps -- make a copy
            item = ((ApplicationInfo) dragInfo).toShortcutInfo();
        } else {
            item = (ShortcutInfo) dragInfo;
        }
        
        // Unless the drag comes from a user folder, the item is taken out of the folder's list and
        // stored in this folder at position 0, 0, 0.
        if(!(source instanceof UserFolder)) {
        	((UserFolderInfo)info).removeItem(item);
        	
        	LauncherModel.addOrMoveItem(launcher, item, info.itemId, 0, 0, 0);
        }

        final UserFolderInfo userFolderInfo = (UserFolderInfo) info;
        // Items are renumbered and the whole folder is reassigned in the model, so the stored
        // order follows the list.
        userFolderInfo.reindexItems();
        LauncherModel.reassignFolderItems(launcher, (UserFolderInfo)info);
        
        ExpandableFolderIcon view = (ExpandableFolderIcon) launcher.getViewForTag((Object)info);
        if(view != null) {
            view.onExpandedChanged(true);
        }
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
    	
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
	
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {

    }
    
    @Override
    public void onDropCompleted(View target, DragView dest_view, boolean success) {        
    	// After a successful drop on anything other than a shortcut icon or the grid, the
    	// workspace icon takes the current colour and redraws.
    	if(success
    	&& !(target instanceof ShortcutIcon)
    	&& !(target instanceof ExpandableFolderGridView)) {
            ExpandableFolderIcon view = (ExpandableFolderIcon) launcher.getViewForTag((Object)info);
            if(view != null) {
                view.setTitleColor(info.borderColor);
                view.onExpandedChanged(true);
            }
    	}
    	
    	// A set pendingDropView makes the folder delete itself from the model and the workspace
    	// once the drag finishes. The field is then cleared, so this runs once.
    	if(pendingDropView != null) {
    		final UserFolderInfo userFolderInfo = (UserFolderInfo) info;
    		LauncherModel.deleteFolder(launcher, userFolderInfo);
    		launcher.removeFolder(userFolderInfo);
    		pendingDropView = null;
    	}
    }
    
    @Override
    void setInfo(FolderInfo folderInfo) {
    	super.setInfo(folderInfo);
    	// The grid shows the folder's items and takes drags like the folder icon's contents.
    	ExpandableFolderGridView grid = (ExpandableFolderGridView) contentView;
    	grid.setLauncher(launcher);
    	grid.setDragController(dragController);
    	grid.setItems(((UserFolderInfo) folderInfo).getItems());
    	setAccentColor(folderInfo.borderColor);
    }
    
    @Override
    void relayout() {
        super.relayout();
        // Focus is requested again after each relayout.
        requestFocus();
    }
    
    public void setAccentColor(int accentColor) {
    	Resources res = mContext.getResources();
    	// One freshly tinted gradient drawable is set on both the button and the legend.
    	Drawable gradient = res.getDrawable(R.drawable.ic_folderkit_gradient_small);
    	Utilities.setTintColor(gradient, accentColor);
    	
    	ExpandableFolderButton folderButton = (ExpandableFolderButton) findViewById(R.id.expandable_folder_element_button);
    	folderButton.setBackgroundDrawable(gradient);
    	
    	LinearLayout setGradientLegend = (LinearLayout) findViewById(R.id.expandable_folder_element_gradient_ll);
    	setGradientLegend.setBackgroundDrawable(gradient);
    	
    	TextView colorLabel = (TextView) findViewById(R.id.expandable_folder_element_color_label);
    	// The label uses the palette's marker colour for the accent, as the workspace title does.
    	colorLabel.setTextColor(ColorPickerViewPaletteLimited.getColorMarker(accentColor));
    }
    
    /**
     * Refreshes the folder's icon in the workspace.
     */
    public void refreshIconState() {
        final View view = launcher.getViewForTag((Object)info);
        if (view != null && view instanceof ExpandableFolderIcon) {
            // Only redraws the icon, the folder info is not saved.
            ((ExpandableFolderIcon) view).onExpandedChanged(false);
        }
    }
}
