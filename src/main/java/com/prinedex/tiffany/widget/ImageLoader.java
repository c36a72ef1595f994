/*
 * Background thread that turns queued keys into bitmaps through a listener and keeps the results
 * in an optional LRU cache. Other threads call get, which returns a cached bitmap or queues the
 * key once and wakes the thread; the first wake-up starts it. The thread waits on this object's
 * monitor until the queue has work or quit sets the stop flag, then loads one key per pass and
 * reports it to the listener. The cache is read and written only while holding this monitor,
 * except in clearCache.
 */
package com.prinedex.tiffany.widget;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ImageLoader extends Thread {

	/**
	 * Null when cacheSize is not positive; every get then misses and queues the key unless it is
	 * already pending.
	 */
	LruCache cache;
	private ConcurrentLinkedQueue pendingQueue;
	private volatile boolean stopped;
	private final ImageLoaderListener listener;

	ImageLoader(int cacheSize, ImageLoaderListener listener) {
		if (listener == null) throw new IllegalArgumentException("TFImageLoader: listener is a null.");

		this.listener = listener;
		pendingQueue = new ConcurrentLinkedQueue();

		if (cacheSize > 0) {
			cache = new LruCache(cacheSize);
		}
	}

	/**
	 * A hit also makes the key the most recently used in the access-ordered cache. A repeated miss
	 * for a key that is still pending does not wake the thread again.
	 */
	public synchronized Bitmap get(Object key) {
		Bitmap bitmap = null;

		if (cache != null && cache.containsKey(key)) {
			bitmap = (Bitmap) cache.get(key);
		} else {
			if (enqueue(key)) {
				wakeUp();
			}
		}

		return bitmap;
	}

	/**
	 * Thread.start may run only once, so the NEW state check starts the thread on first use and
	 * later calls just notify the waiting loop.
	 */
	public synchronized void wakeUp() {
		if (getState() == State.NEW) {
			start();
		} else {
			notify();
		}
	}

	public synchronized void quit() {
		// A thread waiting on an empty queue is notified so it sees the flag and leaves the loop.
		stopped = true;
		notify();
	}

	/**
	 * Returns true only when the key was added; a key already waiting is refused, so one pending
	 * request loads it once.
	 */
	public synchronized boolean enqueue(Object key) {
		return pendingQueue.contains(key) ? false : pendingQueue.add(key);
	}

	public synchronized boolean isCached(Bitmap bitmap) {
		return (cache == null) ? false : cache.containsValue(bitmap);
	}

	/**
	 * When isRecyle is true each cached bitmap is recycled before the map is emptied.
	 */
	public void clearCache(boolean isRecyle) {
		if (cache != null) {
			if (isRecyle) {
				Bitmap b;
				for (Object item : cache.values()) {
					b = (Bitmap) item;
					b.recycle();
				}
			}
			cache.clear();
		}
	}

	@Override
	public void run() {
		try {
			while (!stopped) {
				synchronized (this) {
					// Looping on the condition covers spurious wake-ups and notifies that arrive
					// while the queue is still empty.
					while (pendingQueue.isEmpty() && !stopped) {
						wait();
					}
				}
				// After quit, keys still queued are dropped without loading.
				if (stopped) break;

				Object key = null;
				synchronized (pendingQueue) {
					key = pendingQueue.poll();
				}

				// The load runs on this thread outside the monitor, so get and enqueue are not
				// blocked while it works.
				Bitmap bitmap = listener.loadBitmap(key);

				// A null bitmap is still reported to the listener but never cached.
				if (bitmap != null && cache != null) {
					synchronized (this) {
						cache.put(key, bitmap);
					}
				}
				
				// The listener callback also runs on this loader thread.
				listener.onImageLoaded(key, bitmap);

			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
