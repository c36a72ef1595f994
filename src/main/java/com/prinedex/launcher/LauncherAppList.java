/*
 * Keeps a list of flattened ComponentName strings behind an active flag, and containsComponent
 * answers only while that flag is on. serialize joins the entries with a bar and parseEntries
 * splits such text back into the list. The save, load and saveKey hooks are empty here, and
 * subclasses override them to store the flag and the serialized list in SharedPreferences.
 */
package com.prinedex.launcher;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class LauncherAppList {
	private static final String TAG = "LauncherAppList";

	/**
	 * When false, containsComponent reports no component as listed, whatever entries holds.
	 */
	private boolean active;
	
	/**
	 * Each element is a ComponentName.flattenToString() value; addEntry skips duplicates, but
	 * parseEntries and setEntries add without checking.
	 */
	protected ArrayList entries = new ArrayList();

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
        return active;
    }

	protected void addEntry(String cname) {
		if (!entries.contains(cname)) {
			entries.add(cname);
		}
	}

	public void addComponent(ComponentName component) {
		if (component != null) {
			String cname = component.flattenToString();
			addEntry(cname);
		}
	}
	
	public void removeEntry(String cname) {
		if (entries.contains(cname)) {
			entries.remove(cname);
		}
	}
	
	public boolean containsComponent(ComponentName component) {
		boolean res = false;
		if (component != null && active) {
			String cname = component.flattenToString();
			res = entries.contains(cname);
		}
        
        return res;
    }

	/**
	 * Persistence hooks; the subclasses override them to read and write SharedPreferences.
	 */
	public void saveKey(SharedPreferences prefs, String key) {}

	public void save(SharedPreferences prefs) {}

	public void load(SharedPreferences prefs) {}

	/**
	 * Example: entries "a/.A" and "b/.B" build "|a/.A|b/.B", and the leading bar is cut to give
	 * "a/.A|b/.B"; an empty list gives "".
	 */
	protected String serialize() {
	    StringBuilder builder = new StringBuilder();
	    
	    Iterator iter = entries.iterator();
	    while (iter.hasNext()) {
	        String entry = (String)iter.next();
	        builder.append("|");
	        builder.append(entry);
	    }
	    
	    int len = builder.length();
	    if (len == 0) {
	        return "";
	    }
	    
	    return builder.substring("|".length(), len);
	}
	
	/**
	 * Reverses serialize: it clears the list first, then splits the trimmed text, so blank text
	 * leaves the list empty and "a|b" gives two entries.
	 */
	protected void parseEntries(String src) {
		entries.clear();
		
		String s = src.trim();
		if (s.length() == 0) {
			return;
		}
		
		// The bar is escaped because String.split takes a regular expression.
		String comp[] = s.split("\\|");
		
		for (String ent : comp) {
			entries.add(ent);
		}
	}
	
	public void addEntries(String[] entries) {
		for (String e : entries) {
			addEntry(e);
		}
	}

	public void removeEntries(String[] entries) {
		for (String e : entries) {
			this.entries.remove(e);
		}
	}

	public void setEntries(String[] entries) {
		this.entries.clear();
		
		for (String e : entries) {
			this.entries.add(e);
		}
	}
	
	public String[] toArray() {
		// Copies the entries into a new String array in insertion order.
		return (String[])entries.toArray(new String[]{});
	}
	
	public void dump() {
		Log.d(TAG, "LauncherAppList this : " + this);
	}
}
