/*
 * Runnable that calls animateClose on each MenuFolderInfo in the static AllApps2D.folderMap; the
 * loop returns only once the values iterator is exhausted.
 */
package com.prinedex.launcher;

import java.util.Iterator;

class AllApps2D$37 implements Runnable {
	final AllApps2D allApps;

	AllApps2D$37(AllApps2D allApps) {
		this.allApps = allApps;
	}

	@Override
	public void run() {
		Iterator iterator = AllApps2D.folderMap.values().iterator();
		while (true) {
			if (!iterator.hasNext())
				return;
			((MenuFolderInfo) iterator.next()).animateClose();
		}
	}
}
