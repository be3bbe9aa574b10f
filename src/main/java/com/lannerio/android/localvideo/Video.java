/*
 * Holds one local video's title, file path and size in bytes, as read from the media library.
 */
package com.lannerio.android.localvideo;

/**
 * 功   能：一个本地视频（媒体库中的一条记录）
 *
 */
public class Video {

	private String title;

	private String path;

	private long size;

	public Video(String title, String path, long size) {
		this.title = title;
		this.path = path;
		this.size = size;
	}

	public String getTitle() {
		return title;
	}

	public String getPath() {
		return path;
	}

	public long getSize() {
		return size;
	}
}
