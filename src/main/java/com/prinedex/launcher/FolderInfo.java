/*
 * Holds a folder's stored fields: its title, border colour, background image path, an opened flag
 * and its Folder view. The copy constructor copies the title, path and colour but not the folder
 * view or opened flag. fillValues adds the colour and path after the base item's values.
 */
package com.prinedex.launcher;

import android.content.ContentValues;

class FolderInfo extends ItemInfo {
    int borderColor;
    Folder folder;
    String backgroundImagePath;
    boolean opened;

    CharSequence title = "";

    public FolderInfo() {
        backgroundImagePath = "default";
        borderColor = ColorPickerViewPaletteLimited.nextDefaultColor(false);
    }

    FolderInfo(FolderInfo info) {
	super(info);
	title = info.title;
	backgroundImagePath = info.backgroundImagePath;
	borderColor = info.borderColor;
    }

    @Override
    void fillValues(ContentValues values) {
        super.fillValues(values);
        values.put("bordercolor", borderColor);
        values.put("backgroundimagepath", backgroundImagePath);
    }
}
