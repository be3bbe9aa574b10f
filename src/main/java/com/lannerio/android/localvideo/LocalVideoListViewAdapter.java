/*
 * Shows a list of local videos, one row each with the title, a readable file size and a thumbnail.
 * getView reuses or inflates a row, fills in the text, shows a placeholder image, tags the image
 * view with the video's path and starts a ThumbnailTask. The task decodes the thumbnail off the
 * main thread and sets it only if the view's tag still holds the same path, so a recycled row
 * never shows another video's picture.
 */
package com.lannerio.android.localvideo;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.R;

import java.util.List;

/**
 * 功   能：本地视频列表，每行一个缩略图、标题和大小；缩略图在后台生成
 *
 */
public class LocalVideoListViewAdapter extends BaseAdapter {

	private Context context;

	/**
	 * The caller's list is kept by reference, so later changes to it appear after
	 * notifyDataSetChanged.
	 */
	private List<Video> listVideos;

	public LocalVideoListViewAdapter(Context context, List<Video> listVideos) {
		this.context = context;
		this.listVideos = listVideos;
	}

	@Override
	public int getCount() {
		return listVideos.size();
	}

	@Override
	public Object getItem(int position) {
		return listVideos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position is used as its id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_localvideo, parent, false);
		}
		Video video = listVideos.get(position);
		((TextView) convertView.findViewById(R.id.tv_video_title)).setText(video.getTitle());
		((TextView) convertView.findViewById(R.id.tv_video_size)).setText(Formatter.formatFileSize(context, video.getSize()));
		ImageView thumb = (ImageView) convertView.findViewById(R.id.iv_video_thumb);
		// The placeholder replaces whatever image the recycled row showed until this row's
		// thumbnail arrives.
		thumb.setImageResource(R.drawable.photo_thumbnail);
		// The path tag is what onPostExecute compares against to detect that the row was reused.
		thumb.setTag(video.getPath());
		// A new task starts on every getView, including when a row comes back into view, so the
		// same thumbnail can be decoded more than once.
		new ThumbnailTask(thumb, video.getPath()).execute();
		return convertView;
	}

	/**
	 * Being static, the task holds only the image view and path, not the adapter.
	 */
	private static class ThumbnailTask extends AsyncTask<Void, Void, LoadedImage> {

		private ImageView view;

		private String path;

		ThumbnailTask(ImageView view, String path) {
			this.view = view;
			this.path = path;
		}

		@Override
		protected LoadedImage doInBackground(Void... params) {
			// MINI_KIND asks for the smaller thumbnail size; createVideoThumbnail returns null
			// when the file cannot be decoded.
			return new LoadedImage(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND));
		}

		@Override
		protected void onPostExecute(LoadedImage image) {
			// the row may show another video by now
			if (image.getBitmap() != null && path.equals(view.getTag())) {
				// This runs on the main thread, so the view can be touched directly.
				view.setImageBitmap(image.getBitmap());
			}
		}
	}
}
