/*
 * Starts the system gallery and image cropper for a picture, and writes a Bitmap to a JPEG file.
 * The Uri in the gallery result is what startActivityCropImage takes. The crop result carries the
 * Bitmap that saveImage writes. saveImage returns a path, which is what scanFile takes. Both
 * request codes come back unchanged in the caller's onActivityResult.
 */
package com.lannerio.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * The tag is the simple class name, so saveImage failures are logged as "ImageUtils".
	 */
	private static final String TAG = ImageUtils.class.getSimpleName();

	/** Side of a cropped picture (avatars), in pixels. */
	private static final int CROP_SIZE = 200;

	/** Opens the gallery to pick a picture; the result carries its Uri. */
	public static void startActivityGallery(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, requestCode);
	}

	/** Opens the cropper on the picture; the result carries the square crop as the "data" Bitmap. */
	public static void startActivityCropImage(Activity activity, int requestCode, Uri uri) {
		// This action is not a public platform constant, so startActivityForResult throws
		// ActivityNotFoundException when no installed app answers it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 aspect ratio together with a 200 by 200 output makes the returned Bitmap a
		// 200-pixel square.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIZE);
		intent.putExtra("outputY", CROP_SIZE);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Writes the picture as a JPEG into the app's cache folder and gives its path, or null when it
	 * cannot be written.
	 */
	public static String saveImage(Bitmap bitmap, Context context) {
		// The file name is the current time in milliseconds, so each save makes a new file in the
		// cache folder.
		File file = new File(ImageLoader.getExternalCacheDir(context), System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			// Opening throws FileNotFoundException, an IOException, when the cache folder cannot
			// be written; that path gives the null result.
			out = new FileOutputStream(file);
			// The quality is 90 on the 0 to 100 JPEG scale.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file.getPath();
		} catch (IOException e) {
			LogUtils.e(TAG, e.toString());
			return null;
		} finally {
			// out is still null when opening failed, so only a stream that was opened gets closed.
			// A failing close is ignored, because the path or null has already been chosen.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Adds the file to the media store so the gallery shows it. */
	public static void scanFile(Context context, String path) {
		// Null MIME types let the scanner judge the type from the ".jpg" extension. The null
		// callback means the call returns before the scan ends.
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	/**
	 * Passes the arguments unchanged to UIUtils.setImageViewSize, keeping the height-before-width
	 * order.
	 */
	public static void setImageViewSize(ImageView view, Integer imageHeight, Integer imageWidth, int width) {
		UIUtils.setImageViewSize(view, imageHeight, imageWidth, width);
	}
}
