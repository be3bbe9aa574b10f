/*
 * Holds one Bitmap, given at construction and returned unchanged by getBitmap.
 */
package com.lannerio.android.localvideo;

import android.graphics.Bitmap;

public class LoadedImage {
	Bitmap mBitmap;
	public LoadedImage(Bitmap bitmap) {
		mBitmap = bitmap;
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}
}
