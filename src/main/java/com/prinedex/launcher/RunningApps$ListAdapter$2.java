package com.prinedex.launcher;

class RunningApps$ListAdapter$2 implements Runnable {
	final RunningApps$ListAdapter adapter;
	RunningApps$ListAdapter$2(RunningApps$ListAdapter adapter) {
		this.adapter = adapter;
	}
	@Override public void run() {
		// Posted by killItem to run 100 ms after the kill request.
		adapter.allApps.setViewMode(1);
	}
}
