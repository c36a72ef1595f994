/*
 * Declares what a step's runnable may read or change on the object it acts on. This covers lookup
 * of named targets and objects, flags, and the ActionGroup scene that tracks running steps.
 */
package com.prinedex.theme.sskin.action;

import android.content.Context;

public interface ActionTarget {
	int getX();
	int getY();
	int getAlpha();
	int getRotation();
	void flush();
	void commit();
	void refresh();
	ActionGroup getScene();
	ActionTarget findTarget(String targetName);
	
	ActionGroup getObject(String name);
	float getScaleY();
	float getScaleX();
	void removeObject(String name);
	Context getContext();
	int getWidth();
	int getHeight();
	void setFlag(String name, boolean value);
}
