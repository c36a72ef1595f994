/*
 * Applies values to the row at uri through the ContentResolver while holding sDatabaseLock. It
 * then keeps sWorkspaceItems consistent with the item's container. The item is looked up in
 * sItemsById by the separate itemId field. If the stored object is not the same reference as info,
 * the mismatch is logged and the passed info is used instead. An item with container -100 is added
 * once to sWorkspaceItems, and any other container removes it.
 */
package com.prinedex.launcher;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;

class LauncherModel$UpdateItemRunnable implements Runnable {
	private final ContentResolver		resolver;
	private final Uri					uri;
	private final ContentValues			values;
	/**
	 * The lookup uses this id and not info.itemId, so the two can differ.
	 */
	private final long					itemId;
	private final ItemInfo				info;
	private final String				methodName;


	LauncherModel$UpdateItemRunnable(final ContentResolver resolver,
			final Uri uri, final ContentValues values,
			final long id, final ItemInfo info, final String methodName) {
		this.resolver = resolver;
		this.uri = uri;
		this.values = values;
		this.itemId = id;
		this.info = info;
		this.methodName = methodName;
	}


	/** {@inheritDoc} */
	@Override
	public void run() {
		// Only the provider write holds sDatabaseLock; the in-memory update below runs outside it.
		synchronized (LauncherModel.sDatabaseLock) {
			// With a null selection, the uri alone chooses the rows; the updated count is ignored.
			this.resolver.update(this.uri, this.values, null, null);
		}

		{
			// The comparison below uses reference identity, so an equal but distinct object still
			// counts as a mismatch.
			ItemInfo modelItem = (ItemInfo) LauncherModel.sItemsById.get(this.itemId);
			// If the model holds a different item, log it and go on with the passed one
			if (this.info != modelItem) {
				Log.e("Launcher.Model",
						"error="
						+ new StringBuilder()
								.append("item: ")
								.append(this.info != null ? this.info
										.toString() : "null")
								.append("modelItem: ")
								.append(modelItem != null ? modelItem
										.toString() : "null")
								.append("Error: ItemInfo passed to ").append(
										this.methodName).append(
										" doesn't match original").toString());
				modelItem = this.info;
			}

			if (modelItem.container == -100) {
				// The contains check keeps an item from being added to sWorkspaceItems twice when
				// it is updated repeatedly on the workspace.
				if (!LauncherModel.sWorkspaceItems.contains(modelItem)) {
					LauncherModel.sWorkspaceItems.add(modelItem);
				}
			} else
				LauncherModel.sWorkspaceItems.remove(modelItem);
		}
	}
}
