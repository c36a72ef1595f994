package com.prinedex.launcher;

/**
 * Holds a section title and a count; LauncherModel$SectionComparator orders these.
 */
final class LauncherModel$AppSectionInfo {
	int count;
	String title;

	LauncherModel$AppSectionInfo() {
	}
}
