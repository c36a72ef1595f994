/*
 * Calls reset on each entry of the item list and then on each entry of the folder list. It does
 * not touch the database, holds no lock, and does not read the stored model.
 */
package com.prinedex.launcher;

import java.util.ArrayList;

class LauncherModel$ResetItemsRunnable implements Runnable {
	final LauncherModel						model;
	private final ArrayList<ItemInfo>		items;
	private final ArrayList<ItemInfo>		folderItems;


	LauncherModel$ResetItemsRunnable(
			final LauncherModel packageUpdatedCallback, final ArrayList<ItemInfo> itemList,
			final ArrayList<ItemInfo> folders) {
		model = packageUpdatedCallback;
		this.items = itemList;
		this.folderItems = folders;
	}


	/** {@inheritDoc} */
	@Override
	public void run() {
		for (final ItemInfo info : this.items) {
			info.reset();
		}
		for (final ItemInfo info : this.folderItems) {
			info.reset();
		}
	}
}
