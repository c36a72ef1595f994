/*
 * Lays out launcher apps across a list of fixed-size pages and maps a flat app index to a page and
 * cell, with index = page × cellsPerPage + cell. Inserts go through addApplicationAt. It appends a
 * new page when the target page does not exist, and it pushes a page's last app onto the next page
 * once the page holds more than cellsPerPage. In grid mode, apps that carry an appIndex go back to
 * the cell it names, and assignAllIndices writes current positions back into appIndex for
 * addApplications to use.
 */
package com.prinedex.launcher;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

final class Page {	
	ArrayList pages;
	boolean gridMode;
	int cellsPerPage;
	/**
	 * Scratch pair that toCell fills with page and cell; addApplications and
	 * distributeApplications share it.
	 */
	int[] cell;
	
	Page(int cellsPerPage) {
		this(true, cellsPerPage);
	}
	
	Page(boolean gridMode, int cellsPerPage) {
		pages = new ArrayList();
		cell = new int[2];
		this.gridMode = gridMode;
		this.cellsPerPage = cellsPerPage;
	}
	
	/**
	 * With 16 cells per page, index 35 gives page 2 and cell 3.
	 */
	void toCell(int index, int[] xy) {
		xy[0] = index / cellsPerPage;
		xy[1] = index % cellsPerPage;
	}
	
	void addApplications(ArrayList apps) {
		
		int count = apps.size();
		for (int i = 0; i < count; i++) {
			
			ApplicationInfo app = (ApplicationInfo)apps.get(i);
			// Integer.MAX_VALUE marks an app with no stored position; such apps, and every app
			// outside grid mode, go to the end of the last page.
			if (gridMode && (app.appIndex != Integer.MAX_VALUE)) {
				
				toCell(app.appIndex, cell);
				addApplicationAt(cell[0], cell[1], app);
			} else {
				
				addApplication(app);
			}
		}
	}
	
	void distributeApplications(ArrayList apps) {
		int[] xy = cell;
		Page$PageInfo currentPage = null;
		int current = -1;
		for (Iterator i = apps.iterator(); i.hasNext(); ) {
			
			ApplicationInfo app = (ApplicationInfo)i.next();
			if (gridMode && (app.appIndex != Integer.MAX_VALUE)) {
				
				toCell(app.appIndex, xy);
				// A new page starts when none exists, the current one is full, or the page number
				// changes. Apps keep list order and page numbers only group them, so indices 0, 1
				// and 40 at 16 per page give two pages.
				if (currentPage == null ||
					currentPage.getCount() >= cellsPerPage || current != xy[0]) {
					
					currentPage = new Page$PageInfo(cellsPerPage);
					pages.add(currentPage);
					current = xy[0];
				}
				
				currentPage.addApplication(app);
			} else {
				
				addApplication(app);
			}
		}
	}
	
	void addPage(Page$PageInfo page) {
		pages.add(page);
	}
	
	void insertPage(int pageIndex, Page$PageInfo page) {
		int pageCount = pages.size();
		if (pageIndex >= 0 && pageIndex < pageCount) {
			pages.add(pageIndex, page);
		} else {
			pages.add(page);
		}
	}
	
	Page$PageInfo removePage(int pageIndex) {
		int pageCount = pages.size();
		if (pageIndex >= 0 && pageIndex < pageCount) {
			return (Page$PageInfo)pages.remove(pageIndex);
		}
		return null;
	}
	
	void addApplication(ApplicationInfo app) {
		int pageCount = pages.size();
		if (pageCount > 0) {
			// While the last page holds at most cellsPerPage apps, cellsPerPage is past its last
			// app, so the app is appended. On a full page, the new app becomes the extra one and
			// moves to cell 0 of a new page.
			addApplicationAt(pageCount - 1, cellsPerPage, app);
		} else {
			addApplicationAt(0, 0, app);
		}
	}
	
	int addApplicationToPage(int pageIndex, ApplicationInfo app) {
		// On a full page, inserting at cellsPerPage - 1 puts the app in the last cell, and the app
		// that was there moves to cell 0 of the next page. On a page with room, the app is
		// appended.
		return addApplicationAt(pageIndex, cellsPerPage - 1, app);
	}
	
	int addApplicationAt(int pageIndex, int cellIndex, ApplicationInfo app) {
		int index = -1;
		int pageCount = pages.size();
		// A missing page is appended at the end, not created at pageIndex. With 2 pages and 16 per
		// page, pageIndex 5 yields index 32.
		if (pageCount == 0 || pageIndex < 0 || pageIndex >= pageCount) {
			Page$PageInfo page = createPage();
			int pageInsertIndex = pages.size();
			if (pages.add(page)) {
				int cellInsertIndex = page.addApplication(app);
				if (cellInsertIndex != -1) {
					index = pageInsertIndex * cellsPerPage + cellInsertIndex;
				}
			}
		} else {
			Page$PageInfo page = (Page$PageInfo)pages.get(pageIndex);
			int appCount = page.getCount();
			if (cellIndex < 0 || cellIndex >= appCount) {
				int cellInsertIndex = page.addApplication(app);
				if (cellInsertIndex != -1) {
					index = pageIndex * cellsPerPage + cellInsertIndex;
				}
			} else {
				int cellInsertIndex = page.addApplicationAt(cellIndex, app);
				index = pageIndex * cellsPerPage + cellInsertIndex;
			}	
			// a full page pushes its last app onto the next page
			appCount = page.getCount();
			// At 4 per page, inserting at cell 1 of a full page 0 leaves five apps. The fifth is
			// re-added at cell 0 of page 1, which repeats this check and creates a page past the
			// end when needed.
			if (appCount > cellsPerPage) {
				ApplicationInfo outgoingApp = page.removeApplicationAt(appCount - 1);
				addApplicationAt(pageIndex + 1, 0, outgoingApp);
			}
		}
		return index;
	}
	
	/** Places a dragged application on the given page without moving any overflow. */
	void placeDragApplication(int pageIndex, int dropIndex, ApplicationInfo appToDrop) {
		
		int pageCount = pages.size();
		/* Drop only into an existing page. */
		if( pageIndex >= 0 && pageIndex < pageCount ) {
			Page$PageInfo page = (Page$PageInfo)pages.get(pageIndex);
			int appCount = page.getCount();
			if (dropIndex < 0 || dropIndex >= appCount) {
				page.addApplication(appToDrop);
			} else {
				page.addApplicationAt(dropIndex, appToDrop);
			}
		} else {
			Log.e("Page", "addDragApp() error page index = " + pageIndex + " pageCount=" + pageCount);
		}
	}
	
	boolean removeApplication(ApplicationInfo app) {
		
		boolean removed = false;
		int pageCount = pages.size();
		// Pages are tried in order, and the loop stops at the first page that reports a removal.
		for (int i = 0; i < pageCount; i++) {
			removed = removeApplicationFromPage(i, app);
			if (removed) {
				break;
			}
		}
		return removed;
	}
	
	boolean removeApplicationFromPage(int pageIndex, ApplicationInfo app) {
		int pageCount = pages.size();
		if (pageCount == 0 || pageIndex < 0 || pageIndex >= pageCount) {
			return false;
		} else {
			Page$PageInfo page = (Page$PageInfo)pages.get(pageIndex);
			return page.removeApplication(app);
		}
	}
	
	ApplicationInfo removeApplicationAt(int pageIndex, int cellIndex) {
		int pageCount = pages.size();
		if (pageCount == 0 || pageIndex < 0 || pageIndex >= pageCount) {
			return null;
		}
		// The cell must be below both cellsPerPage and the page's app count; any failing check
		// returns null instead of throwing.
		if (cellIndex < 0 || cellIndex >= cellsPerPage) {
			return null;
		}
		Page$PageInfo page = (Page$PageInfo)pages.get(pageIndex);
		int appCount = page.getCount();
		if (cellIndex >= appCount) {
			return null;
		} else {
			return page.removeApplicationAt(cellIndex);
		}
	}
	
	void clearPages() {
		pages.clear();
	}
	
	/** 
	 * Runs through the apps on this page and sets their index to
	 * where they are.
	 * @param pageIndex the page number, starting from zero.
	 */
	void assignPageIndices(int pageIndex) {
		
		if( pageIndex < pages.size() && 
				pageIndex >= 0) {
			Page$PageInfo page = (Page$PageInfo)pages.get(pageIndex);
			int num = page.apps.size();
			for( int i = 0; i < num; i++) {
				
				ApplicationInfo app = (ApplicationInfo)page.apps.get(i);
				// Inverse of toCell: position 3 on page 2 at 16 per page becomes 35.
				app.appIndex = (cellsPerPage*pageIndex) + i;
			}
		}
	}
	
	/**
	 * Runs through and assigns application indices for all the pages.
	 */
	void assignAllIndices() {
		int num = pages.size();
		for( int i = 0; i < num; i++) {
			assignPageIndices( i );
		}
	}
	
	ApplicationInfo getApplicationOnPage(int pageIndex, int index) {
		ApplicationInfo app = null;
		if( pageIndex < pages.size() &&
				pageIndex >= 0 ) {
			Page$PageInfo page = (Page$PageInfo)pages.get(pageIndex);
			if( index >= page.getCount() ) {
				
				return null;
			} else {
				app = (ApplicationInfo)page.apps.get(index);
			}
		}
		return app;
	}
	
	ApplicationInfo getApplicationByIndex(int index) {
		if( index < 0 ) {
			return null;
		} else {
			int page = index / cellsPerPage; /* page number */
			int cell = index % cellsPerPage; /* cell number */
			return getApplicationOnPage(page, cell);
		}
	}
	
	Page$PageInfo getPage(int index) {
		if (index >= pages.size() ||
				index < 0)
			return null;
		
		return (Page$PageInfo)pages.get(index);
	}
	
	int getPageCount() {
		return pages.size();
	}
	
	/**
	 * No range check here: an invalid pageIndex makes ArrayList.get throw
	 * IndexOutOfBoundsException.
	 */
	int getAppCount(int pageIndex) {
		return ((Page$PageInfo)pages.get(pageIndex)).getCount();
	}
	
	Page$PageInfo createPage() {
		return new Page$PageInfo(cellsPerPage);
	}
}
