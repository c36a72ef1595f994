/*
 * Builds the running-apps list from the activity manager's task and process lists, filtered by two
 * component lists, and kills or measures processes by package or pid. getRunningAppsList matches
 * each task's base activity against the given applications and copies each match into a
 * RunningApplicationInfo carrying its pid.
 */
package com.prinedex.launcher;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RunningApps {
	private final Context context;
	/**
	 * Filled by addComponentName and searched with equals; duplicates are allowed.
	 */
	private ArrayList keepAliveComponents = new ArrayList();
	private ArrayList ignoredComponents = new ArrayList();
	
	RunningApps(Context context) {
		this.context = context;
	}

	public ArrayList getRunningAppsList(ArrayList ApplicationList) {

		ArrayList runList = new ArrayList();

		runList.clear();

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// At most 100 tasks are read.
		List<RunningTaskInfo> rtis = am.getRunningTasks(100);

		if (rtis != null) {
			for (RunningTaskInfo rti: rtis) {
				if (rti.numRunning > 0) {
					ComponentName componentName = rti.baseActivity;
					if (!isIgnored(componentName)) {				
						// Tasks whose app is not in the given list, or whose app has no intent,
						// are dropped.
						ApplicationInfo src = AllApps2D.findAppInfo(ApplicationList, componentName);
						RunningApps$RunningApplicationInfo appInfo = null;
						if (src != null) {
							if (src.intent != null)
								appInfo = new RunningApps$RunningApplicationInfo(src);
							else
								Log.e("RunningApps", "loadRunningAppsList \"appInfo.intent is null\" : (" + src.componentName + ")");
						}
						if (appInfo != null) {
							RunningAppProcessInfo rapi = findProcessByPackage(context, appInfo.componentName.getPackageName());
							// Importance values grow as processes matter less; IMPORTANCE_SERVICE
							// is 300, so foreground (100) and visible (200) processes are left
							// out.
							if (rapi != null && rapi.importance >= RunningAppProcessInfo.IMPORTANCE_SERVICE) {
								appInfo.pid = rapi.pid;
								// keepAlive is checked against the task's base activity, the same
								// component the entry was found by.
								if (isKeepAlive(componentName)) 
									appInfo.keepAlive = true;
								
								runList.add(appInfo);
							}
						}
					}
				}
			}
		}
		
		return runList;
	}
	
	public boolean isKeepAlive(ComponentName componentName) {
		for (ComponentName cn: (ArrayList<ComponentName>)keepAliveComponents)
		{
			if (cn.equals(componentName))
				return true;
		}
		return false;
	}
	public boolean isIgnored(ComponentName componentName) {
		for (ComponentName cn: (ArrayList<ComponentName>)ignoredComponents)
		{
			if (cn.equals(componentName))
				return true;
		}
		return false;
	}
	/**
	 * true adds to the keep-alive list, false to the ignored list.
	 */
	public void addComponentName(ComponentName componentName, boolean keepAlive) {
		if (keepAlive)
			keepAliveComponents.add(componentName);
		else
			ignoredComponents.add(componentName);
	}
	public void clearLists() {
		keepAliveComponents.clear();
		ignoredComponents.clear();
	}
	
	static void killPackage(Context context, String packageName) {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// API level 8 and later kill background processes; earlier versions use restartPackage.
		if (Build.VERSION.SDK_INT >= 8)
			am.killBackgroundProcesses(packageName);
		else
			am.restartPackage(packageName);
	}
	static void killPackages(Context context, String[] packages) {
		for (String packageName: packages)
			killPackage(context, packageName);
	}
	static RunningAppProcessInfo findProcessByPackage(Context context, String packageName) {
		RunningAppProcessInfo ret = null;		
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Returns null when no process lists the package in its pkgList.
		List<RunningAppProcessInfo> appProcInfos = am.getRunningAppProcesses();
		for (RunningAppProcessInfo rapi: appProcInfos) {
			for (String packageList: rapi.pkgList) {
				if (packageList.equals(packageName)) {
					ret = rapi;
					break;
				}
			}
		}
		return ret;
	}
		
	static int getProcessTotalPss(Context context, int pid) {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// A single pid is passed, so the first entry of the result holds its memory info; PSS is
		// in kilobytes.
		return am.getProcessMemoryInfo(new int[] {pid})[0].getTotalPss();
	}
}
