/*
 * Every instance shares one Volley request queue and the BitmapCache singleton, while each keeps
 * its own placeholder, fade and size settings. get tags the view with its URL before any request,
 * and each response is applied only while the tag still matches, which keeps recycled list rows
 * from showing a stale picture. Static helpers give the cache and camera folders.
 */
package com.lannerio.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lannerio.android.R;

import java.io.File;

/**
 * Loads pictures from the network into ImageViews through Volley, with the shared BitmapCache in
 * memory and Volley's disk cache. Each view shows the placeholder until its picture comes; a
 * reused view (list rows) only takes the picture it last asked for.
 */
public class ImageLoader {

	/**
	 * Implemented by the screens that hold a loader for their rows.
	 */
	public interface ImageLoaderProvider {
		ImageLoader getImageLoaderInstance();
	}

	private static RequestQueue sQueue;

	private final Context mContext;
	private final int mPlaceholderRes;
	private final com.android.volley.toolbox.ImageLoader mLoader;
	private boolean mFadeIn;
	private int mMaxImageSize;

	/**
	 * @param placeholderRes drawable shown while loading and on failure, or -1 for none
	 */
	public ImageLoader(Context context, int placeholderRes) {
		mContext = context;
		mPlaceholderRes = placeholderRes;
		// Locking on the class keeps two loaders built at once from making two queues; the
		// application context keeps the queue from holding an activity.
		synchronized (ImageLoader.class) {
			if (sQueue == null) {
				sQueue = Volley.newRequestQueue(context.getApplicationContext());
			}
		}
		mLoader = new com.android.volley.toolbox.ImageLoader(sQueue, BitmapCache.getInstance());
	}

	public ImageLoader setFadeInImage(boolean fadeIn) {
		mFadeIn = fadeIn;
		return this;
	}

	/** Pictures are scaled down to fit this many pixels each way; 0 keeps their size. */
	public void setMaxImageSize(int maxImageSize) {
		mMaxImageSize = maxImageSize;
	}

	public void get(String url, ImageView imageView) {
		get(url, imageView, null);
	}

	/**
	 * Like get(url, imageView), and shows the progress bar while the picture loads.
	 */
	public void get(final String url, final ImageView imageView, final ProgressBar progressBar) {
		// Set first, so a response for this view's earlier URL no longer matches and is dropped.
		imageView.setTag(R.id.tag_image_url, url);
		if (mPlaceholderRes > 0) {
			// The old picture is cleared at once, so a reused row does not show it while loading.
			imageView.setImageResource(mPlaceholderRes);
		} else {
			imageView.setImageDrawable(null);
		}
		if (TextUtils.isEmpty(url)) {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			return;
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		// The size is passed as both max width and max height, and 0 asks Volley not to scale.
		mLoader.get(url, new com.android.volley.toolbox.ImageLoader.ImageListener() {
			@Override
			public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer container,
					boolean isImmediate) {
				Bitmap bitmap = container.getBitmap();
				// Volley answers at once with a null bitmap when the picture is not in memory, so
				// that call only leaves the placeholder; a response for an older URL is ignored
				// too.
				if (bitmap == null || !url.equals(imageView.getTag(R.id.tag_image_url))) {
					return;
				}
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				// Pictures found in memory arrive immediately and are set without fading.
				if (mFadeIn && !isImmediate) {
					fadeIn(imageView, bitmap);
				} else {
					imageView.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the placeholder stays, and only the spinner is hidden.
				if (progressBar != null && url.equals(imageView.getTag(R.id.tag_image_url))) {
					progressBar.setVisibility(View.GONE);
				}
			}
		}, mMaxImageSize, mMaxImageSize);
	}

	private void fadeIn(ImageView imageView, Bitmap bitmap) {
		// With no current drawable, the fade starts from a fully transparent color.
		Drawable from = imageView.getDrawable() != null ? imageView.getDrawable() : new ColorDrawable(0);
		TransitionDrawable drawable = new TransitionDrawable(new Drawable[] { from,
				new BitmapDrawable(mContext.getResources(), bitmap) });
		imageView.setImageDrawable(drawable);
		drawable.startTransition(200);
	}

	/**
	 * The app's cache folder on the external storage, or the internal one when there is none.
	 */
	public static File getExternalCacheDir(Context context) {
		// getExternalCacheDir returns null when external storage is not available.
		File dir = context.getExternalCacheDir();
		return dir != null ? dir : context.getCacheDir();
	}

	public static String getDiskCacheDirPath(Context context) {
		return getExternalCacheDir(context).getPath();
	}

	/**
	 * The camera folder under DCIM, where recorded videos are kept for the gallery; made when
	 * missing.
	 */
	public static String getDCIMPath(Context context) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}
}
