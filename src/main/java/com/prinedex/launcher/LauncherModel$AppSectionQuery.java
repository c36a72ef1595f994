/*
 * An empty final class whose only constructor is private, so no other class can create an
 * instance.
 */
package com.prinedex.launcher;

final class LauncherModel$AppSectionQuery {
	private LauncherModel$AppSectionQuery() {
	}
}
