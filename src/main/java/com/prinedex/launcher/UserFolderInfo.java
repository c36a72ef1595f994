/*
 * Holds a folder's shortcut entries in list order, along with a folderMode that fillValues writes
 * to ContentValues together with the title. addItem drops an entry that matches an existing one,
 * either by equals or by the same itemId within the same container. The two icon methods refresh
 * entries whose intent names a component: reloadIcons reads icons from an IconCache, and
 * updateIconsFor pushes a given bitmap. reindexItems sets each entry's position to its list index.
 * getItems returns the live list, so callers and this object share one list.
 */
package com.prinedex.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents a folder containing shortcuts or apps.
 */
class UserFolderInfo extends FolderInfo {
    /**
     * The apps and shortcuts
     */
    private ArrayList<ShortcutInfo> items = new ArrayList<ShortcutInfo>();

    /**
     * Saved under the "folderMode" column by fillValues and carried over by the copy constructor;
     * new folders start at 0.
     */
    int folderMode;

    UserFolderInfo() {
        itemType = 5;

        flags = 3;
        folderMode = 0;
        
        // The folder's capacity follows the grid width but never drops below 4: a cellCountX of 3
        // gives 4, and 5 gives 5.
        maxCells = Launcher.cellCountX;
        if (maxCells < 4) {
        	maxCells = 4;
        }
    }

	/**
	 * Copies the base fields and folderMode only; the field initializer gives the copy its own
	 * empty items list, so the shortcuts are not carried over.
	 */
	UserFolderInfo(UserFolderInfo info) {
		super(info);
		
		this.folderMode = info.folderMode;
	}
	
    public void addItem(ShortcutInfo item) {
    	// A duplicate is logged and ignored, so the list keeps at most one entry per match.
    	if (containsItem(item)) {
    		Log.e("UserFolderInfo", "already exist the item=" + item);
    		return;
    	}
        items.add(item);
    }

    /**
     * Tries equals first, then falls back to the database identity. Stored entries with itemId -1
     * are skipped. An entry with itemId 7 in container 3 matches a new item with itemId 7 in
     * container 3 even when their intents differ.
     */
    private boolean containsItem(ShortcutInfo itemInfo) {
    	boolean ret = false;
    	ret = items.contains(itemInfo);
    	if (!ret) {
    		Iterator<ShortcutInfo> iterator = items.iterator();
    		while(iterator.hasNext()) {
    			ShortcutInfo temp = iterator.next();
    			if (temp.itemId == -1) {
    				continue;
    			} else if (temp.container != itemInfo.container) {
    			    continue;
    			} else if (temp.itemId == itemInfo.itemId) {
        			// do not check an intent
    				ret = true;
    				break;
    			}
    		}
    	}
		return ret;
    }
    
    public void removeItem(ShortcutInfo item) {
        // Relies on equals; an item not in the list leaves it unchanged.
        items.remove(item);
    }
    
    @Override
    void fillValues(ContentValues values) {
        super.fillValues(values);
        // Replacing a null title with "" lets toString below run, and it also leaves the field
        // itself set to "".
        if (title == null) {
            title = "";
        }

        values.put("title", title.toString());
        values.put("folderMode", folderMode);
    }

    public ArrayList<ShortcutInfo> getItems() {
        return items;
    }

    /**
     * Every entry's intent must be non-null. Only type 0 entries with ACTION_MAIN and an explicit
     * component get a new icon from the cache; all other entries keep theirs.
     */
    public void reloadIcons(IconCache cache) {
        final int count = items.size();
        ShortcutInfo item;
        for (int i = 0; i < count; i++) {
            item = items.get(i);
            Intent intent = item.intent;
            ComponentName name = intent.getComponent();
            if (item.itemType == 0
                    && Intent.ACTION_MAIN.equals(intent.getAction()) && name != null) {
                item.setIconBitmap(cache.getIconForIntent(item.intent));
            }
        }
    }
    
    /**
     * For entries launching the given component, a type 0 ACTION_MAIN entry gets the bitmap as its
     * regular icon, and a type 1 ACTION_VIEW entry gets it as a custom icon. Any other combination
     * is left as it is.
     */
    public void updateIconsFor(ComponentName name, Bitmap icon) {
    	final int count = items.size();
    	ShortcutInfo item;
    	for (int i = 0; i < count; i++) {
    		item = items.get(i);
    		Intent intent = item.intent;
    		ComponentName cn = intent.getComponent();
    		
    		if (cn != null && cn.equals(name)) {
    			if (item.itemType == 0
    					&& Intent.ACTION_MAIN.equals(intent.getAction())) {
    				item.setIconBitmap(icon);
    			} else if (item.itemType == 1
    					&& Intent.ACTION_VIEW.equals(intent.getAction())) {
    				item.setCustomIcon(icon);
    			}
    		}
    	}
    }

    /**
     * Afterwards positions run 0..size-1 in list order, for example after a removal leaves a gap.
     */
    public void reindexItems() {
    	for (int i = 0; i < items.size(); i++) {
    		final ShortcutInfo info = items.get(i);
    		info.position = i;
    	}
    }
}
