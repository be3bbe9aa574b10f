/*
 * A process-wide LRU cache of bitmaps, created lazily through a synchronized getInstance and
 * measured in bytes.
 */
package com.lannerio.android.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The app's one memory cache of decoded pictures, shared by the network loader (ImageLoader) and
 * the local file loader (ImageFetcher). It holds up to an eighth of the heap.
 */
public class BitmapCache implements com.android.volley.toolbox.ImageLoader.ImageCache {

	private static BitmapCache instance;

	private final LruCache<String, Bitmap> mCache;

	private BitmapCache() {
		// A 256 MB heap gives a 32 MB budget; the cap keeps the long within int range.
		int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Bytes per row times rows: a 100x100 ARGB_8888 bitmap counts 400 x 100 = 40,000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	@Override
	public Bitmap getBitmap(String key) {
		return mCache.get(key);
	}

	@Override
	public void putBitmap(String key, Bitmap bitmap) {
		// LruCache rejects null keys and values with an exception, so those are skipped.
		if (key != null && bitmap != null) {
			mCache.put(key, bitmap);
		}
	}

	public void clearCache() {
		mCache.evictAll();
	}
}
