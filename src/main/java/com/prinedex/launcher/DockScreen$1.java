package com.prinedex.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;

@SuppressWarnings("synthetic-access")
class DockScreen$1 implements Runnable {
	final DockScreen screen;
	private final HashSet packages;

	DockScreen$1(DockScreen dockscreen, HashSet hashset) {
		super();
		screen = dockscreen;
		packages = hashset;
	}

	public void run() {
		ArrayList ids = new ArrayList();
        ids.clear();
        int N = screen.getChildCount();
        for (int i = 0; i < N; i++) {
        	View child = screen.getChildAt(i);
            // Reads the slot's tag, which mirrors its top child's tag. Only ShortcutInfo items are
            // checked.
            Object tag = child.getTag();
            if (tag != null && tag instanceof ShortcutInfo) {
                ShortcutInfo info = (ShortcutInfo) tag;
                final Intent intent = info.intent;
                final ComponentName name = intent.getComponent();
                if (Intent.ACTION_MAIN.equals(intent.getAction()) && name != null) {
                    final String packageName = name.getPackageName();
                    for (String pkg : (HashSet<String>) packages) {
                        if (pkg.equals(packageName)) {
                            LauncherModel.deleteItem((Launcher) screen.getContext(), info);
                            ids.add(child);
                            break;
                        }
                    }
                }
            }
        }

        // Slots are collapsed after the scan. indexOfChild maps each collected slot back to its
        // position.
        int size = ids.size();
        for (int i=0; i<size; i++) {
            View v = (View)ids.get(i);
            screen.collapseSlot(screen.indexOfChild(v));
        }
        
        // collapseSlot requests no layout, so one layout and redraw are requested here, and only
        // when something was removed.
        if(size > 0) {
        	screen.requestLayout();
        	screen.invalidate();
        }
	}
}
