package com.prinedex.launcher;

/**
 * Holds a section title and a count; LauncherModel$3 orders these.
 */
final class LauncherModel$AppSectionInfo {
	int count;
	String title;

	LauncherModel$AppSectionInfo() {
	}
}
