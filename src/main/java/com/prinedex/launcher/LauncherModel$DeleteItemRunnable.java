/*
 * Deletes one item's row at uri while holding sDatabaseLock. It then removes the item from
 * LauncherModel's in-memory collections outside the lock. Every branch removes the item from
 * sWorkspaceItems, whatever its container. Folders are also dropped from sFolderMap and widgets
 * from sAppWidgets. Only the resolver delete holds the lock.
 */
package com.prinedex.launcher;

import android.content.ContentResolver;
import android.net.Uri;

class LauncherModel$DeleteItemRunnable implements Runnable {
	private final ContentResolver		resolver;
	private final Uri					uri;
	private final ItemInfo				item;


	LauncherModel$DeleteItemRunnable(final ContentResolver resolver,
			final Uri uri, final ItemInfo item) {
		this.resolver = resolver;
		this.uri = uri;
		this.item = item;
	}


	/** {@inheritDoc} */
	@Override
	public void run() {
		synchronized (LauncherModel.sDatabaseLock) {
			this.resolver.delete(this.uri, null, null);
		}

		switch (this.item.itemType) {
		case 0:
		case 1:
			LauncherModel.sWorkspaceItems.remove(this.item);
			break;
		case 2:
		case 3:
		case 5:
			LauncherModel.sFolderMap.remove(this.item.itemId);
			LauncherModel.sWorkspaceItems.remove(this.item);
			break;
		case 4:
			// Type 4 must be a LauncherAppWidgetInfo, or this cast throws ClassCastException.
			LauncherModel.sAppWidgets.remove((LauncherAppWidgetInfo) this.item);
			LauncherModel.sWorkspaceItems.remove(this.item);
			break;
		default:
			LauncherModel.sWorkspaceItems.remove(this.item);
			break;
		}

		// Removed from sItemsById for every type, after the type-specific lists.
		LauncherModel.sItemsById.remove(this.item.itemId);
	}
}
