/*
 * Keeps an ordered list of category rows for the app drawer, each a header band over a list of
 * apps, and stacks them vertically: a row's offsetY is the sum of the heights of the rows above
 * it. Geometry shared by every row (cellWidth, cellHeight, columnCount) is static. prepareHeader
 * must run before rows are added, because it sets cellHeight and creates the header bitmap every
 * row uses as its icon. Adding, merging, swapping and sorting rows each re-chain the offsets, and
 * updatePositions also writes each row's index into its apps' category field.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

final class Category {

	/**
	 * Shared by all instances. They stay -1 until prepareHeader sets them, with cellHeight fixed
	 * at 80.
	 */
	public static int cellWidth;
	public static int cellHeight;

	static Drawable defaultIcon;
	static boolean shadowEnabled = true;

	public static int heightOf(CategoryInfo category) {
		return computeHeight(category.getAppCount());
	}
	
	/**
	 * Header height plus columnCount for each started group of four apps. With cellHeight 80 and
	 * columnCount 6: 0 apps gives 80, 8 apps gives 2 groups and 92, and 9 apps gives 3 groups and
	 * 98.
	 */
	private static int computeHeight(int count) {
		int height = cellHeight;
		int extra = count % 4 == 0 ? 0 : 1;
		int multiplier = count == 0 ? 0 : count / 4 + extra;
		height += multiplier * columnCount;
		return height;
	}
	
	/**
	 * Each row after startPosition starts where the previous row ends. The start row's own offsetY
	 * is not touched, so the caller must already have set it.
	 */
	private void updatePositionsFrom(int startPosition) {
		for (int i = startPosition + 1; i < categories.size(); i++) {
			Category.CategoryInfo category = getCategory(i);
			Category.CategoryInfo prev = getCategory(i - 1);
			if (prev != null) {
				category.offsetY = prev.offsetY + prev.height;
			}
		}
	}

	/**
	 * Renumbers each row's position to its list index, copies that index into every app's
	 * category, then chains offsets from 0: heights 80, 98 and 80 give offsets 0, 80 and 178.
	 * Expects at least one row, since it reads categories.get(0).
	 */
	private void updatePositions() {
		int count = categories.size();
		for (int i = 0; i < count; i++) {
			Category.CategoryInfo category = (CategoryInfo) categories.get(i);
			category.position = i;
			Iterator j = category.getApps().iterator();
			while (j.hasNext()) {
				ApplicationInfo info = (ApplicationInfo) j.next();
				info.category = i;
			}
		}
		
		Category.CategoryInfo firstCategory = (Category.CategoryInfo) categories.get(0);
		firstCategory.offsetY = 0;
		
		for (int i = 0; i < categories.size() - 1; i++) {
			Category.CategoryInfo category = getCategory(i);
			Category.CategoryInfo next = (CategoryInfo) categories.get(i + 1);
			next.offsetY = category.offsetY + category.height;
		}
	}
	
	ArrayList categories = new ArrayList();
	private int selectedIndex = -1;
	private Bitmap headerBitmap;
	private Context context;
	/**
	 * Static, so the value from the latest constructor call is shared by every instance and by
	 * computeHeight.
	 */
	private static int columnCount = 0;

	Category(Context context, int columnCount) {
		this.columnCount = columnCount;
		
		Category.cellWidth = -1;
		Category.cellHeight = -1;
		
		this.context = context;
		Resources res = context.getResources();
		
		defaultIcon	= res.getDrawable(2130837803);
	}

	/**
	 * Moves every app of the row with this id into the first type-1 row if the app's flags have
	 * the low bit set, and otherwise into the first type-2 row. It then drops the row from the
	 * list and from LauncherModel, and renumbers and lays out the rows that remain. Apps already
	 * in the target row are skipped by addApp.
	 */
	public final void mergeAndRemoveCategory(long id) {
		// first category of type 1
		Category.CategoryInfo p1 = null;
		Iterator i = categories.iterator();
		while (i.hasNext()) {
			Category.CategoryInfo category = (Category.CategoryInfo) i.next();
			if (category.type == 1) {
				p1 = category;
				break;
			}
		}
		
		// first category of type 2
		Category.CategoryInfo p2 = null;
		i = categories.iterator();
		while (i.hasNext()) {
			Category.CategoryInfo category = (Category.CategoryInfo) i.next();
			if (category.type == 2) {
				p2 = category;
				break;
			}
		}

		// find category
		Category.CategoryInfo category = null;
		i = categories.iterator();
		while (i.hasNext()) {
			Category.CategoryInfo cat = (Category.CategoryInfo) i.next();
			if (cat.id == (int) id) {
				category = cat;
				break;
			}
		}
		
		int count = category.getAppCount();
		for (int j = 0; j < count; j++) {
			ApplicationInfo info = (ApplicationInfo)category.getAppAt(j);
			if ((info.flags & 1) != 0) {
				info.category = p1.position;
				info.position = p1.getAppCount();
				p1.addApp(info);
			} else {
				info.category = p2.position;
				info.position = p2.getAppCount();
				p2.addApp(info);
			}
		}
		
		categories.remove(category);

		LauncherModel.deleteCategory(context, category.id);

		updatePositions();
		layoutAll();
		
		// The reset comes last so that the apps list is not cleared while the loop above reads it.
		category.reset();
	}
	
	/*package*/ final void clearCategories() {
		Iterator j = categories.iterator();
		while (j.hasNext()) {
			Category.CategoryInfo category = (CategoryInfo) j.next();
			category.reset();
		}

		categories.clear();
	}

	/**
	 * A new row starts collapsed at cellHeight, takes the next position and sits below the last
	 * row. It shares headerBitmap, which sets its icon grid size.
	 */
	public final void addCategory(long id, int type, String name) {
		CategoryInfo newInfo = new CategoryInfo(id, name, categories.size(), headerBitmap);
		newInfo.type = type;
		
		if (categories.size() == 0) {
			newInfo.offsetY = 0;
			newInfo.height = cellHeight;
		} else {
			CategoryInfo lastInfo = (CategoryInfo) categories.get(categories.size() - 1);
			newInfo.offsetY = lastInfo.offsetY + lastInfo.height;
			newInfo.height = cellHeight;
		}
		categories.add(newInfo);
		updatePositions();

		updatePositions();
	}

	/**
	 * categoryId is a list index, not a row id. A position from 0 to the app count inserts at that
	 * index, where equal to the count means the end. Any other position, such as -1, goes through
	 * addApp, which puts the app first. Returns the index used, or -1 for a negative index or a
	 * duplicate app.
	 */
	public final int addApplication(int categoryId, int position, ApplicationInfo info) {
		if (categoryId < 0) {
			return -1;
		}
		CategoryInfo category = (CategoryInfo) categories.get(categoryId);
		int count = category.getAppCount();
		if (position >= 0 && count >= position) {
			position = category.insertApp(position, info);
		} else {
			position = category.addApp(info);
		}
		return position;
	}
	
	public final void removeAppAt(int categoryId, int position) {
		if (position != -1 && categoryId != -1) {
			ApplicationInfo info = getApplication(categoryId, position);
			if (info != null) {
				// The app is removed from every row, not just the one at categoryId.
				removeApplication(info);
			}
		}
	}

	public final void removeApplication(ApplicationInfo info) {
		Iterator j = categories.iterator();
        while (j.hasNext()) {
        	Category.CategoryInfo category = (Category.CategoryInfo) j.next();
        	category.removeApp(info);
        }
	}

	public final ApplicationInfo getApplication(int categoryIndex, int position) {
		ApplicationInfo info = null;
		try {
			CategoryInfo category = (CategoryInfo) categories.get(categoryIndex);
			info = (ApplicationInfo)category.getAppAt(position);
		} catch (IndexOutOfBoundsException e) {
		}
		return info;
	}

	/**
	 * After the swap, the first row is moved to offset 0 and the rest are re-chained. Position
	 * fields and the apps' category indexes keep their old values until updatePositions runs.
	 */
	public final boolean swapCategories(int a, int b) {
		int s = categories.size() - 1;
		if (s < 0 || a > s || b > s)
            return false;
        
		Collections.swap(categories, a, b);
		getCategory(0).offsetY = 0;
		updatePositionsFrom(0);
		return true;
	}

	final void setSelectedIndex(int i) {
		selectedIndex = i;
	}
	
	/**
	 * Works through the row's id, so the row's apps are merged into the type-1 or type-2 row
	 * before it is removed.
	 */
	public final void clearCategoryAt(int categoryIndex) {
		CategoryInfo category = getCategory(categoryIndex);
		mergeAndRemoveCategory(category.id);
		category.reset();
	}

	final void disableShadows() {
		for (int i = 0; i < categories.size(); i++) {
			CategoryInfo cat = getCategory(i);
			cat.open = false;
		}
	}
	
	final void sortCategories() {
		Collections.sort(categories, new CategoryInfo.SortCategoryInfoByPos());
		updatePositions();
	}

	/**
	 * Writes the row's position and each app's index into the app. Only a row already taller than
	 * the header is resized, so a collapsed row keeps cellHeight. The rows below are then
	 * re-chained.
	 */
	final void layoutCategory(int categoryIndex) {
		Category.CategoryInfo h = getCategory(categoryIndex);
		for (int j = 0; j < h.getVisibleCount(); j++) {
			ApplicationInfo info = (ApplicationInfo)h.getAppAt(j);
			info.category = h.position;
			info.position = j;
		}
		if (h.height > cellHeight) {
			h.height = computeHeight(h.getVisibleCount());
		}
		updatePositionsFrom(categoryIndex);
	}

	final void layoutAll() {
		for (int i = 0; i < categories.size(); i++) {
			layoutCategory(i);
		}
	}

	public final int getCategoryCount() {
		return categories.size();
	}
	
	public final int pageCount() {
		int pages = -1;
		Iterator j = categories.iterator();
		while (j.hasNext()) {
			CategoryInfo h = (CategoryInfo) j.next();
			if (pages < h.position) {
				pages = h.position;
			}
		}
		
		// categories start at pos 0
		pages += 1;
		return pages;
	}

	public final CategoryInfo getCategory(int i) {
		if (i < 0 || categories.size() - 1 < i) return null;
		return (Category.CategoryInfo)categories.get(i);
	}

	public final boolean isNameUnique(String val) {
		Iterator j = categories.iterator();
		while (j.hasNext()) {
			CategoryInfo t = (CategoryInfo) j.next();
			if (t.title != null && t.title.equals(val)) {
				return false;
			}
		}
		return true;
	}

	final void setCategoryName(int category, String name) {
		CategoryInfo info = (CategoryInfo) categories.get(category);
		info.title = name;
	}
	
	/**
	 * Sets cellWidth to w2 and cellHeight to 80, then paints the default header drawable across
	 * the bitmap. The bitmap is created only on the first call and then reused, so every row built
	 * from it shares the same pixels.
	 */
	public final void prepareHeader(int w2) {
		Resources res = context.getResources();
		Drawable d1 = res.getDrawable(R.drawable.default_category_header);

		cellWidth = w2;
		cellHeight = 80;
		if (headerBitmap == null) {
			headerBitmap = Bitmap.createBitmap(cellWidth, cellHeight, Bitmap.Config.ARGB_8888);
		}
		Canvas c = new Canvas(headerBitmap);
		
		d1.setBounds(0, 0, cellWidth, cellHeight);
		d1.draw(c);
	}
	
	/*package*/ static class CategoryInfo {
		/**
		 * The constructor sets 3; mergeAndRemoveCategory moves apps only into rows of type 1 or 2.
		 */
		int type;
		long id;
		int position;
		public int offsetY;
		public int height;
		String title;
		private int color;
		private int textColor;
		private int gap;
		private int iconSize;
		private int columns;
		private Bitmap icon;
		private Paint fillPaint;
		private Path shapePath;
		private int headerWidth;
		private int padding;
		private int flags;
		
		/**
		 * visibleApps points at this same list, so the visible and full counts match.
		 */
		ArrayList apps;
		private ArrayList backupApps;
		private ArrayList visibleApps;
		
		boolean open;

		/**
		 * Icons fill the right half of the header in two rows of six. For a 480x80 bitmap, w is
		 * 240 and h is 40, so iconSize is min(40, 40) - 4 = 36 and gap is (240 - 216) / 7 = 3. A
		 * null bitmap leaves both at 0.
		 */
		CategoryInfo(long id, String title, int position, Bitmap icon) {
			padding = 8;
			headerWidth = 150;
			color = 0xFF000000;
			textColor = 0xFFFFFFFF;
			columns = 6;
			flags = 2;
			
			this.id = id;
			this.position = position;
			this.title = title;
			type = 3;
			this.icon = icon;

			apps = new ArrayList();
			backupApps = new ArrayList();
			visibleApps = apps;
			
			color = randomColor();

	        if (icon != null) {
	        	Bitmap bitmap = icon;
				// icons fill the right half of the header, two rows high
				int w = bitmap.getWidth() / 2;
				int h = bitmap.getHeight() / 2;
				iconSize = Math.min(w / columns, h) - 4;
				gap = (w - iconSize * columns) / (columns + 1);
			}
		}

		/**
		 * Returns -1 and leaves the list unchanged when an equal app is already present. Otherwise
		 * it inserts at position, which must lie within 0 to size.
		 */
		final int insertApp(int position, ApplicationInfo info) {
			Iterator i = apps.iterator();
			while (i.hasNext()) {
				ApplicationInfo cur = (ApplicationInfo) i.next();
				if (info.equals(cur)) {
					return -1;
				}
			}
			
			apps.add(position, info);
			return position;
		}
		
		final int addApp(ApplicationInfo info) {
			Iterator i = apps.iterator();
			while (i.hasNext()) {
				ApplicationInfo cur = (ApplicationInfo) i.next();
				if (info.equals(cur)) {
					return -1;
				}
			}
			
			apps.add(0, info);
			return 0;
		}
		
		final int getAppCount() {
			return apps.size();
		}
		
		final int getVisibleCount() {
			return visibleApps.size();
		}
		
		final ApplicationInfo getAppAt(int pos) {
			return (ApplicationInfo)apps.get(pos);
		}
		
		final ApplicationInfo getVisibleApp(int pos) {
			return (ApplicationInfo)visibleApps.get(pos);
		}

		final ArrayList getVisibleApps() {
			return visibleApps;
		}

		final ArrayList getApps() {
			return apps;
		}
		
		final boolean removeApp(ApplicationInfo info) {
			boolean r = apps.remove(info);
			return r;
		}

		final void reset() {
			position = 0;
			offsetY = 0;
			height = 0;
			apps.clear();
		}

		static class SortCategoryInfoByPos implements Comparator {
			public int compare(Object o1, Object o2) {
				CategoryInfo c1 = (CategoryInfo)o1;
				CategoryInfo c2 = (CategoryInfo)o2;
				if (c1.offsetY < c2.offsetY) {
					return -1;
				} else if (c1.offsetY == c2.offsetY) {
					return 0;
				} else {
					return 1;
				}
			}
		}

		/**
		 * Each channel is 120 plus a truncated random part of 135, so from 120 to 254. For
		 * example, channels 200, 150 and 130 give 0xFFC89682.
		 */
		private static int randomColor() {
			// opaque alpha, then three light color channels
			int color = 0xFF;
			for (int i = 0; i < 3; i++) {
				int rand = (int)(120 + Math.random() * 135);
				color = (color << 8) | rand;
			}
			return color;
		}

		final int getIconSize() {
			return iconSize;
		}

		/**
		 * Adds the offset of icon slot index using the same grid as draw. With the 480x80 example,
		 * shadows on and index 7 (column 1, row 1), x grows by 240 + 39 = 279 and y by 8 + 40 + 2
		 * = 50.
		 */
		final void offsetPosition(int index, int[] pos) {
	        Bitmap bitmap = icon;
	        int w = bitmap.getWidth();
	        int h = bitmap.getHeight();
	        final int side = iconSize + gap;
	        final int shadow = shadowEnabled ? 8 : 0;
	        float x;
	        float y;
	        
	        x = w / 2 + (index % 6) * side;
	        y = shadow + index / 6 * (h/2) + (h/2 - iconSize)/2;
	        
	        pos[0] += x;
	        pos[1] += y;
		}
		
		/**
		 * A titled row gets either a colored tab shape or the header bitmap, with the title drawn
		 * on top. An untitled row gets the header bitmap with defaultIcon centered on it.
		 */
		final void draw(Canvas canvas, Paint paint) {
			// draw background
			if (title != null) {
				if (shadowEnabled) {
			        if (fillPaint == null) {
			        	fillPaint = new Paint();
						fillPaint.setColor(color);
				        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			        }
					if (shapePath == null)
						shapePath = new Path();
					shapePath.reset();
					// The outline runs along the top from the left edge, steps up by padding into
					// a tab headerWidth wide, steps back down, goes across and down by height,
					// then returns to the left edge.
					shapePath.moveTo(0, offsetY + padding);
					shapePath.rLineTo(30, 0);
					shapePath.rLineTo(padding, -padding);
					shapePath.rLineTo(headerWidth, 0); // header
					shapePath.rLineTo(padding, padding);
					shapePath.rLineTo(canvas.getWidth()-headerWidth, 0);
					shapePath.rLineTo(0, height);
					shapePath.lineTo(0, offsetY + height + padding);
					shapePath.close();
					
					canvas.drawPath(shapePath, fillPaint);
				}
				else {
					canvas.drawBitmap(icon, 0, offsetY, null);
				}
				
				canvas.drawText(title, 40, offsetY + 50, paint);
			}
			else {
				canvas.drawBitmap(icon, 0, offsetY, null);
				Drawable drawable = defaultIcon;
		        drawable.setBounds(0, 0, 0 + drawable.getIntrinsicWidth(), 0 + drawable.getIntrinsicHeight());
		        canvas.save();
		        canvas.translate((icon.getWidth()-drawable.getIntrinsicWidth())/2, offsetY + (icon.getHeight()-drawable.getIntrinsicHeight())/2);
				drawable.draw(canvas);
		        canvas.restore();
			}
			
			if (height == cellHeight) {
		        Bitmap bitmap = icon;
		        int w = bitmap.getWidth();
		        int h = bitmap.getHeight();
				final int side = iconSize;
		        final int shadow = shadowEnabled ? 8 : 0;
		        int max = 12;
		        // App icons are drawn only while the row is collapsed to cellHeight, at most 12 in
		        // two rows of six. Each icon is scaled so its width becomes iconSize, and save and
		        // restore keep each translate and scale from carrying over to the next icon.
		        for (int i = 0; i < max && i < apps.size(); i++) {
		        	canvas.save();
		        	
		        	ApplicationInfo info = getAppAt(i);
		    		Bitmap appIcon = info.icon;
		        	float x;
		        	float y;
		        	
		        	x = w / 2 + (i % 6) * (iconSize + gap);
		        	y = shadow + i / 6 * (h/2) + (h/2 - side)/2;
		        	
		        	float scaleTo = side;
		            float scale = scaleTo / appIcon.getWidth();
		            canvas.translate(x, offsetY + y);
		            canvas.scale(scale, scale);
					canvas.drawBitmap(appIcon, 0, 0, null);
		        	
		        	canvas.restore();
		        }
			}
		}
	}

}
