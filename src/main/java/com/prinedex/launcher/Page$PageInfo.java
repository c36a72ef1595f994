/*
 * Keeps the ordered apps of one launcher page: an app's list position is its cell number, and Page
 * does the bounds checks and moves overflow between pages.
 */
package com.prinedex.launcher;

import java.util.ArrayList;
import java.util.Iterator;

final class Page$PageInfo {
	
	ArrayList apps;
	
	Page$PageInfo(int appsPerPage) {
		apps = new ArrayList();
	}
	
	ApplicationInfo getApplication(int index) {
		return (ApplicationInfo)apps.get(index);
	}
	
	int getCount() {
		return apps.size();
	}
	
	int addApplication(ApplicationInfo app) {
		int index = apps.size();
		if (! apps.add(app))
			return -1;
		return index;
	}
	
	int addApplicationAt(int index, ApplicationInfo app) {
		apps.add(index, app);
		return index;
	}
	
	/**
	 * A folder is matched only by identity among top-level entries; any other app is looked for
	 * inside each folder's items (by equals) and among top-level non-folders by identity, and the
	 * search stops at the first match.
	 */
	boolean removeApplication(ApplicationInfo app) {
		
		for (Iterator it = apps.iterator(); it.hasNext();) {
			
			ApplicationInfo info = (ApplicationInfo)it.next();
			if ( app instanceof MenuFolderInfo ) {
				
				if( info == app ) {
					
					return apps.remove(app);
				}
			} else {
				
				if( info instanceof MenuFolderInfo ) {
					
					MenuFolderInfo folder = (MenuFolderInfo)info;
					if ( folder.items.contains(app) ) {
						
						return folder.items.remove( app );
					}
				} else if( info instanceof ApplicationInfo ) {
					
					if ( info == app ) {
						
						return apps.remove( app );
					}
				}
			}
		}
		return false;
	}
	
	ApplicationInfo removeApplicationAt(int index) {
		ApplicationInfo info = (ApplicationInfo)apps.remove(index);
		return info;
	}
}
