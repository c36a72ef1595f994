package com.prinedex.launcher;

/**
 * Whether the workspace layout changed since it was last saved (an item left a folder, a page
 * moved). Launcher.saveWorkspaceState clears it.
 */
class WorkspaceState {
	private boolean dirty;

	void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	boolean isDirty() {
		return dirty;
	}
}
