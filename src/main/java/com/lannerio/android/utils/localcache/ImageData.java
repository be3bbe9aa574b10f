/*
 * Pairs an image path with a key derived from it by UIUtils.hashKeyForDisk, plus a display flag
 * that starts false.
 */
package com.lannerio.android.utils.localcache;

import android.text.TextUtils;

import com.lannerio.android.utils.UIUtils;

public class ImageData {
    public String key;
    public String localpath;
    public boolean isDiaplaySourceImage=false;

    public ImageData(String imagePath) {
        // A null or empty path leaves key null, while localpath still stores the given value.
        if (!TextUtils.isEmpty(imagePath)) {
            key = UIUtils.hashKeyForDisk(imagePath);
        }
        this.localpath = imagePath;
    }
}
