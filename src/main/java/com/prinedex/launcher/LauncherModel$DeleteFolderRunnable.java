/*
 * Deletes a folder in two provider calls, the folder's own row first and then every row whose
 * container equals the folder's id. Between those calls it removes the folder from sItemsById,
 * sFolderMap and sWorkspaceItems. For types 2 and 5 it also drops each child's id from sItemsById.
 * Unlike the delete in LauncherModel$DeleteItemRunnable, these calls are not wrapped in
 * sDatabaseLock.
 */
package com.prinedex.launcher;

import android.content.ContentResolver;

import java.util.Iterator;

class LauncherModel$DeleteFolderRunnable implements Runnable {
	private final ContentResolver			resolver;
	private final FolderInfo				folder;


	LauncherModel$DeleteFolderRunnable(final ContentResolver resolver, final FolderInfo folder) {
		this.resolver = resolver;
		this.folder = folder;
	}


	/** {@inheritDoc} */
	@Override
	public void run() {
		this.resolver.delete(
				LauncherSettings.Favorites.getContentUri(
						this.folder.itemId, false), null,
				null);
		// Remove it from the list of items
		LauncherModel.sItemsById.remove(this.folder.itemId);
		LauncherModel.sFolderMap.remove(this.folder.itemId);

		LauncherModel.sWorkspaceItems.remove(this.folder);

		// The folder id is concatenated, so folder 12 deletes rows matching "container=12"; this
		// call uses the URI without notification.
		this.resolver
				.delete(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFY,
						"container="+ this.folder.itemId, null);
		switch (this.folder.itemType) {
			case 2:
			case 5:
			// Only types 2 and 5 clear child ids from sItemsById; type 3 children stay mapped.
			UserFolderInfo userFolder = (UserFolderInfo) this.folder;
			// The while body is only the remove call, and the break that follows exits the switch
			// after the loop ends.
			Iterator<ShortcutInfo> iter = userFolder.getItems()
					.iterator();
			while (iter.hasNext())
				LauncherModel.sItemsById
						.remove(iter.next().itemId);
				break;
		}
	}
}
