package com.prinedex.launcher;

/**
 * One entry of IconMapFactory's table: the app (a package, or one activity of it when className
 * is set) whose icon a theme replaces by its icon named iconName. Apps mapped to the same icon
 * name form one group, keyed by that name.
 */
public class IconMap {
	public final String packageName;
	public final String className;
	public final String iconName;
	public final String groupKey;

	public IconMap(String packageName, String className, String iconName) {
		this.packageName = packageName;
		this.className = className;
		this.iconName = iconName;
		this.groupKey = iconName;
	}
}
