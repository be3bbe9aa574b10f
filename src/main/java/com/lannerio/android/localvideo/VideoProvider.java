/*
 * Reads every video in external storage from the MediaStore, newest first, and returns each as a
 * Video.
 */
package com.lannerio.android.localvideo;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 功   能：从媒体库读取本机视频，最新的在前
 *
 */
public class VideoProvider implements AbstructProvider {

	private Context context;

	public VideoProvider(Context context) {
		this.context = context;
	}

	@Override
	public List<Video> getList() {
		List<Video> list = new ArrayList<Video>();
		// The projection order of title, data path and size fixes the column indexes 0, 1 and 2
		// used below.
		Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE },
				null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
		// A null cursor, for example when the query fails, gives an empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(new Video(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
			}
			cursor.close();
		}
		return list;
	}
}
