package com.lannerio.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.db.common.Media;
import com.lannerio.android.net.hanlder.JsonHandler;
import com.lannerio.android.net.hanlder.MediaHandler;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.NetUtils;
import com.lannerio.android.utils.ThreadPoolManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.TreeMap;

public class UploadService extends Service {

	public static final String TAG = "UploadService";
	ThreadPoolManager mManager = ThreadPoolManager.getInstance();
	AlbumDbUtils mAlbumDbUtils;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.d(TAG, TAG);
		// Upload only when the image switch is on or the network is not mobile
		if (AppContext.getInstance().mSettingManager.getImageSwitchState()
				|| !NetUtils.isConnectedMobile(getApplicationContext())) {
			// Without an intent nothing is queued, not even albums still pending locally.
			if (intent != null) {
				if (mAlbumDbUtils == null) {
					mAlbumDbUtils = new AlbumDbUtils();
				}
				Album album = null;
				if (intent != null) {
					album = (Album) intent.getSerializableExtra("album");
				}
				// Pending local albums plus the passed album. The passed album is added only when
				// contains, i.e. Album.equals, finds no match.
				List<Album> allunuploadalbums = mAlbumDbUtils.queryAlbumByStatusLocal();
				if (album != null && !allunuploadalbums.contains(album)) {
					allunuploadalbums.add(album);
				}
				// Each album gets its own task, so albums upload in parallel as far as the pool
				// allows.
				for (Album uploadalbum : allunuploadalbums) {
					UploadRunnable runable = new UploadRunnable(uploadalbum, mAlbumDbUtils);
					mManager.addTask(runable);
				}
			}
		}
		return Service.START_NOT_STICKY;
	}

	class UploadRunnable implements Runnable {
		private Album mAlbum;
		private AlbumDbUtils mAlbumDbUtils;

		public UploadRunnable(Album album, AlbumDbUtils albumDbUtils) {
			mAlbum = album;
			mAlbumDbUtils = albumDbUtils;
		}

		@Override
		public void run() {
			if (mAlbum == null || mAlbumDbUtils == null) {
				return;
			}
			mAlbumDbUtils.insertAlbum(mAlbum, true);
			List<Media> allmedias = mAlbum.data;
			if (allmedias == null || allmedias.size() <= 0) {
				return;
			}
			for (Media media : allmedias) {
				// Only media with status 0 are uploaded; others are skipped.
				if (media.getStatus() == 0) {
					String result = AppContext.getInstance().mNetManager.uploadMedia("album/upload",
							buildParams(media, mAlbum), media.getLocalpath());
					if (!TextUtils.isEmpty(result)) {
						MediaHandler mediahandler = null;
						// A malformed reply is ignored and this media is left unchanged.
						try {
							mediahandler = new Gson().fromJson(result, MediaHandler.class);
						} catch (JsonSyntaxException e) {
						}
						// The reply counts only if it echoes this media's client album and media
						// ids.
						if (mediahandler != null && mediahandler.code.equalsIgnoreCase("e0000")
								&& mediahandler.data.getClient_album_id().intValue() == media.getClient_album_id().intValue()
								&& mediahandler.data.getClient_media_id().intValue() == media.getClient_media_id().intValue()) {
							media.setG_album_id(mediahandler.data.getG_album_id());
							media.setG_media_id(mediahandler.data.getG_media_id());
							media.setUrl(mediahandler.data.getUrl());
							// The media with client id 1 carries the server album id onto the
							// album record.
							if (media.getClient_media_id() == 1) {
								mAlbum.setG_album_id(mediahandler.data.getG_album_id());
								mAlbumDbUtils.updateAlbumt(mAlbum);
							}
							mAlbumDbUtils.getMediaUtils().updateMedia(media);
							// The album is published after the media whose client id equals the
							// album count, and only once. For example, with numbers 5 it follows
							// media 5, and status 1 blocks a repeat.
							if (media.getClient_media_id().intValue() == mAlbum.getNumbers().intValue() && mAlbum.getStatus() == 0) {
								JsonHandler handler = new Gson().fromJson(publicAlbum(media.getG_album_id()), JsonHandler.class);
								if (handler != null && handler.code.equalsIgnoreCase("e0000")) {
									mAlbum.setStatus(1);
									mAlbumDbUtils.updateAlbumt(mAlbum);
								}
							}

						}
					}
				}
			}
		}

		/**
		 * Title, text and creation time come from the album; a null media gives an empty map.
		 */
		private TreeMap<String, String> buildParams(Media media, Album album) {
			TreeMap<String, String> params = new TreeMap<String, String>();
			if (media != null) {
				params.put("client_album_id", media.getClient_album_id() + "");
				params.put("client_media_id", media.getClient_media_id() + "");
				params.put("type", media.getType());
				params.put("title", album.getTitle());
				params.put("text", album.getText());
				params.put("client_created_at", album.getCreated_at() + "");
			}
			return params;
		}
	}

	/**
	 * Posts to "album/publish" and returns the raw reply, which callers parse themselves.
	 */
	public String publicAlbum(int g_album_id) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("g_album_id", g_album_id + "");
		String result = AppContext.getInstance().mNetManager.sendHttpPostRequest(
				"album/publish", params);
		return result;
	}

}
