/*
 * Inserts one item through the ContentResolver and then mirrors it into LauncherModel's static
 * in-memory indexes. On success the item is put into sItemsById by itemId and added to
 * type-specific collections. Any item whose container is -100 also joins sWorkspaceItems. A null
 * insert result is logged and the id is dropped from sItemsById, so the maps hold only items the
 * provider accepted.
 */
package com.prinedex.launcher;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;

class LauncherModel$AddItemRunnable implements Runnable {
	private final ContentResolver			resolver;
	private final boolean					favorites;
	private final ContentValues				values;
	private final ItemInfo					info;


	LauncherModel$AddItemRunnable(final ContentResolver resolver,
			final boolean favs, final ContentValues values, final ItemInfo info) {
		this.resolver = resolver;
		this.favorites = favs;
		this.values = values;
		this.info = info;
	}


	/** {@inheritDoc} */
	@Override
	public void run() {
		// favorites true inserts through CONTENT_URI, and false inserts through
		// CONTENT_URI_NO_NOTIFY.
		final Uri result = this.resolver
				.insert(this.favorites ? LauncherSettings.Favorites.CONTENT_URI
						: LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFY, this.values);
		if (result == null) {
			Log.e("Launcher.Model", "Error: addItemToDatabase failed : "
							+ "id=" + this.info.itemId
							+ " info=" + this.info.toString());
			// This removes whatever entry was stored under this id beforehand.
			LauncherModel.sItemsById.remove(this.info.itemId);
		} else {
			// A duplicate id is only logged; the put below replaces the earlier entry.
			if (LauncherModel.sItemsById.containsKey(this.info.itemId)) {
				Log.e("Launcher.Model",
						"Error: ItemInfo id ("
						+ this.info.itemId
						+ ") passed to addItemToDatabase already exists."
						+ this.info.toString());
			}
			LauncherModel.sItemsById.put(this.info.itemId, this.info);

			// itemType picks the collections: types 2, 3 and 5 are cast to FolderInfo, and type 4
			// is cast to LauncherAppWidgetInfo. A mismatched class throws ClassCastException after
			// sItemsById has already been updated.
			switch (this.info.itemType) {
			case 0:
			case 1:
				if (this.info.container == -100) {
					LauncherModel.sWorkspaceItems.add(this.info);
				}
				break;
			case 4:
				// Widgets are added to sAppWidgets whatever their container; all types join
				// sWorkspaceItems only when container is -100.
				LauncherModel.sAppWidgets.add((LauncherAppWidgetInfo) this.info);
				if (this.info.container == -100) {
					LauncherModel.sWorkspaceItems.add(this.info);
				}
				break;
			case 2:
			case 3:
			case 5:
				LauncherModel.sFolderMap.put(this.info.itemId, (FolderInfo) this.info);
				if (this.info.container == -100) {
					LauncherModel.sWorkspaceItems.add(this.info);
				}
				break;
			// Any other itemType joins only sItemsById and, for container -100, sWorkspaceItems.
			default:
				if (this.info.container == -100) {
					LauncherModel.sWorkspaceItems.add(this.info);
				}
				break;
			}
		}
	}
}
