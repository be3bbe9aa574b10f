/*
 * Each load tags the ImageView with a cache key made from the file's key and the wanted size. A
 * cache hit is shown at once. Otherwise the placeholder is shown and a decode is queued on
 * ThreadPoolManager. The worker decodes with a power-of-two sample size, stores the result in the
 * cache, and posts it back. The post draws only if the view's tag still equals the key, so a view
 * reused for another file keeps its newer request. setImageCache and setImageFadeIn are read at
 * load and show time, so they affect later calls.
 */
package com.lannerio.android.utils.localcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lannerio.android.R;
import com.lannerio.android.utils.BitmapCache;
import com.lannerio.android.utils.ThreadPoolManager;

/**
 * Loads pictures from local files into ImageViews: decoded on a pool thread, scaled down to a
 * thumbnail (or to the screen for the source picture), kept in the BitmapCache, and shown on the
 * main thread when the view still asks for that file.
 */
public class ImageFetcher {

	/** Longest side of a decoded thumbnail, in pixels. */
	private static final int THUMBNAIL_SIZE = 256;

	/**
	 * Read on the worker thread for display metrics, and on the main thread for the BitmapDrawable
	 * resources.
	 */
	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * May stay null. Every lookup and store checks it, and without it every load decodes again.
	 */
	private BitmapCache mImageCache;
	private boolean mFadeIn;

	public ImageFetcher(Context context) {
		mContext = context;
	}

	public void setImageCache(BitmapCache cache) {
		mImageCache = cache;
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeIn = fadeIn;
	}

	public void loadImage(String path, ImageView imageView, int loadingRes) {
		loadImage(path, imageView, loadingRes, false);
	}

	public void loadImage(String path, ImageView imageView, int loadingRes, boolean isDisplaySourceImage) {
		load(path, imageView, loadingRes, null, isDisplaySourceImage);
	}

	public void loadImage(String path, ImageView imageView, Bitmap loadingBitmap) {
		loadImage(path, imageView, loadingBitmap, false);
	}

	/**
	 * @param isDisplaySourceImage true to show the picture as large as the screen, false for a
	 *            thumbnail
	 */
	public void loadImage(String path, ImageView imageView, Bitmap loadingBitmap, boolean isDisplaySourceImage) {
		load(path, imageView, 0, loadingBitmap, isDisplaySourceImage);
	}

	private void load(String path, final ImageView imageView, int loadingRes, Bitmap loadingBitmap,
			boolean isDisplaySourceImage) {
		// ImageData is built from the path. A null key means there is nothing to load.
		final ImageData data = new ImageData(path);
		if (data.key == null) {
			// Clearing the tag stops any earlier decode still running for this view from drawing
			// over the placeholder.
			imageView.setTag(R.id.tag_image_url, null);
			// A positive loadingRes wins. Otherwise the bitmap is used, and the Bitmap overloads
			// pass 0 here; a null bitmap leaves the view empty.
			if (loadingRes > 0) {
				imageView.setImageResource(loadingRes);
			} else {
				imageView.setImageBitmap(loadingBitmap);
			}
			return;
		}
		data.isDiaplaySourceImage = isDisplaySourceImage;
		// The size is part of the key, so one file can be cached both as a thumbnail and at screen
		// size. For example, key "k" gives "k_thumb" or "k_source".
		final String cacheKey = data.key + (isDisplaySourceImage ? "_source" : "_thumb");
		// The tag is set before the cache check, so the latest call for a view always owns it.
		imageView.setTag(R.id.tag_image_url, cacheKey);
		Bitmap cached = mImageCache != null ? mImageCache.getBitmap(cacheKey) : null;
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (loadingRes > 0) {
			imageView.setImageResource(loadingRes);
		} else {
			imageView.setImageBitmap(loadingBitmap);
		}
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(data);
				// A failed decode caches nothing and leaves the placeholder in place.
				if (bitmap == null) {
					return;
				}
				if (mImageCache != null) {
					mImageCache.putBitmap(cacheKey, bitmap);
				}
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread. A view that was rebound to another key, or to
						// null, meanwhile is left alone.
						if (cacheKey.equals(imageView.getTag(R.id.tag_image_url))) {
							show(imageView, bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap decode(ImageData data) {
		int maxSize = THUMBNAIL_SIZE;
		// For the source picture, the limit is the screen's longer side, whatever the orientation.
		if (data.isDiaplaySourceImage) {
			maxSize = Math.max(mContext.getResources().getDisplayMetrics().widthPixels,
					mContext.getResources().getDisplayMetrics().heightPixels);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass reads only the picture's size and allocates no pixels.
		BitmapFactory.decodeFile(data.localpath, options);
		int sampleSize = 1;
		// The sample size doubles while halving again would still reach maxSize on either side.
		// For example, a 4000x3000 picture with limit 256 stops at 8 (500x375). With a 1920 screen
		// it stops at 2 (2000x1500).
		while (options.outWidth / (sampleSize * 2) >= maxSize || options.outHeight / (sampleSize * 2) >= maxSize) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		try {
			return BitmapFactory.decodeFile(data.localpath, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private void show(ImageView imageView, Bitmap bitmap) {
		if (!mFadeIn) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// ColorDrawable(0) is transparent, so a view with no placeholder fades in from nothing.
		Drawable from = imageView.getDrawable() != null ? imageView.getDrawable() : new ColorDrawable(0);
		TransitionDrawable drawable = new TransitionDrawable(new Drawable[] { from,
				new BitmapDrawable(mContext.getResources(), bitmap) });
		imageView.setImageDrawable(drawable);
		// The fade from the old drawable to the picture takes 200 ms.
		drawable.startTransition(200);
	}
}
