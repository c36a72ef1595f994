package com.prinedex.launcher;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Represents an item in the launcher.
 */
class ItemInfo {
	/**
	 * The id of this item
	 */
	long itemId = -1;

	/**
	 * The id of the container that holds this item.
	 */
	long container = -1;

	/**
	 * Indicates the screen in which the shortcut appears.
	 */
	int screen = -1;

	/**
	 * Indicates the X position of the associated cell.
	 */
	int cellX = -1;

	/**
	 * Indicates the Y position of the associated cell.
	 */
	int cellY = -1;

	/**
	 * Indicates the X cell span.
	 */
	int spanX = 1;

	/**
	 * Indicates the Y cell span.
	 */
	int spanY = 1;

	/**
	 * Indicates that the position and span values are not written by
	 * {@link #fillValues(ContentValues)}.
	 */
	boolean skipPosition = false;

	/**
	 * The type of this item.
	 */
	int itemType;

	int flags = 0;
	
	/**
	 * Largest number of cells the item may cover when resized; 0 means no limit.
	 */
	int maxCells = 0;
	
	ItemInfo() {
	}

	/**
	 * Copies every field except skipPosition, which stays false in the copy.
	 */
	ItemInfo(ItemInfo info) {
		itemId = info.itemId;
		cellX = info.cellX;
		cellY = info.cellY;
		spanX = info.spanX;
		spanY = info.spanY;
		screen = info.screen;
		itemType = info.itemType;
		container = info.container;
		flags = info.flags;
		maxCells = info.maxCells;
	}
	
	void reset(){
	}

	/**
	 * Writes this item's column values. When skipPosition is set, only itemType is written, so the
	 * container, screen, cell and span columns are left as they were.
	 */
	void fillValues(ContentValues values) {
		values.put("itemType", itemType);
		if (!skipPosition) {
			values.put("container", container);
			values.put("screen", screen);
			values.put("cellX", cellX);
			values.put("cellY", cellY);
			values.put("spanX", spanX);
			values.put("spanY", spanY);
		}
	}

	/**
	 * Writes only the given coordinates; this item's own cellX and cellY are neither read nor
	 * changed.
	 */
	void fillCellPosition(ContentValues values, int cellX, int cellY) {
		values.put("cellX", cellX);
		values.put("cellY", cellY);
	}

	static byte[] compressIcon(Bitmap bitmap) {
		byte[] data = null;
		// The buffer starts at four bytes per pixel, e.g. 9216 bytes for a 48x48 icon, so it
		// rarely has to grow.
		int bitmapSize = bitmap.getWidth() * bitmap.getHeight() * 4;
		ByteArrayOutputStream os = new ByteArrayOutputStream(bitmapSize);

		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.flush();
			os.close();
			data = os.toByteArray();
		} catch (IOException e) {
			Log.w("Favorite", "Could not write icon");
			data = null;
		}

		return data;
	}

    /**
     * Puts the compressed icon into the values, if there is one.
     */
    static void fillIcon(ContentValues values, Bitmap bitmap) {
        if (bitmap != null) {
            values.put("icon", ItemInfo.compressIcon(bitmap));
        }
    }

	@Override
	public String toString() {
		return "Item(id=" + this.itemId + " type=" + this.itemType + ")";
	}
}
