/*
 * Running-app list entry: a copy of an ApplicationInfo plus a keep-alive flag and the process id.
 */
package com.prinedex.launcher;

import android.content.Intent;

class RunningApps$RunningApplicationInfo extends ApplicationInfo {
	boolean keepAlive;
	int pid;

	RunningApps$RunningApplicationInfo() {
	}
	
	RunningApps$RunningApplicationInfo(ApplicationInfo src) {
		this.shadowBitmap = src.shadowBitmap;
		this.iconBitmap = src.iconBitmap;
		this.componentName = src.componentName;
		this.title = src.title.toString();
		// The intent is copied, so changes to it do not reach the source app's intent.
		this.intent = new Intent(src.intent);
		this.flags2 = src.flags2;
	}
}
