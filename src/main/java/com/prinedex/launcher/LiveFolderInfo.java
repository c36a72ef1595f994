package com.prinedex.launcher;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * A live folder on the home screen (item type 3), with its icon and the resource it came from.
 */
class LiveFolderInfo extends FolderInfo {
	Bitmap icon;

	Intent.ShortcutIconResource iconResource;

	LiveFolderInfo() {
		itemType = 3;
	}

	@Override
	void fillValues(ContentValues values) {
		// The icon is stored as its resource (iconType 0), as LauncherModel.bindLiveFolderIcon reads it.
		super.fillValues(values);
		values.put("title", title.toString());
		values.put("iconType", 0);
		if (iconResource != null) {
			values.put("iconPackage", iconResource.packageName);
			values.put("iconResource", iconResource.resourceName);
		}
	}
}
