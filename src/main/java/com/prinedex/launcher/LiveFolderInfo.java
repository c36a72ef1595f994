package com.prinedex.launcher;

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
}
