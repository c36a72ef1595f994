/*
 * Access-ordered LinkedHashMap that evicts its least recently accessed entry whenever an insertion
 * pushes the size past maxSize.
 */
package com.prinedex.tiffany.widget;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache extends LinkedHashMap {

	private int maxSize;

	public LruCache(int maximumSize) {
		// Initial capacity maxSize + 1 with load factor 1 holds the largest size reached before
		// eviction; true selects access order.
		super(maximumSize + 1, 1, true);
		maxSize = maximumSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry eldest) {
		return size() > maxSize;
	}
}
