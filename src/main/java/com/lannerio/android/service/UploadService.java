/*
 * Uploads the media of locally stored albums to the server and publishes each album once all of
 * its media are up. onStartCommand gathers the albums the local database returns as not uploaded,
 * plus an optional "album" extra. It queues one UploadRunnable per album whose client id is not
 * already in sUploadingAlbums, and the runnable frees that id when it ends. Each status-0 media is
 * posted to "album/upload"; a matching success saves the server ids and url, sets status 1 and
 * broadcasts. When no status-0 media remains, the album goes to "album/publish". Over mobile data
 * nothing is queued unless the account's upload switch is on.
 */
package com.lannerio.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.db.common.Media;
import com.lannerio.android.manager.SettingManager;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.net.handler.MediaHandler;
import com.lannerio.android.net.upload.ProgressMultipartEntity.ProgressListener;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.NetUtils;
import com.lannerio.android.utils.ThreadPoolManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class UploadService extends Service {

	public static final String TAG = "UploadService";
	/**
	 * Every UploadRunnable is handed to this one shared manager instance.
	 */
	ThreadPoolManager mManager = ThreadPoolManager.getInstance();
	/**
	 * Created on the first start that gets past the network check, then passed to every runnable,
	 * so all uploads share one instance.
	 */
	AlbumDbUtils mAlbumDbUtils;
	/**
	 * Client ids of the albums being uploaded now, so that a second start while one runs does not
	 * upload that album twice.
	 */
	private static final Set<Integer> sUploadingAlbums = Collections.synchronizedSet(new HashSet<Integer>());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.d(TAG, TAG);
		// Over mobile data only when the account's "upload on mobile" switch is on
		if (!NetUtils.isConnectedMobile(getApplicationContext()) || isMobileUploadOn()) {
			if (intent != null) {
				if (mAlbumDbUtils == null) {
					mAlbumDbUtils = new AlbumDbUtils();
				}
				Album album = null;
				if (intent != null) {
					album = (Album) intent.getSerializableExtra("album");
				}
				// The intent's album is appended only when contains() finds no equal album already
				// in the list, so one start does not list it twice.
				List<Album> allunuploadalbums = mAlbumDbUtils.queryAlbumByStatusLocal();
				if (album != null && !allunuploadalbums.contains(album)) {
					allunuploadalbums.add(album);
				}
				for (Album uploadalbum : allunuploadalbums) {
					// add() returns false when the id is already present, so an album whose
					// runnable has not finished is skipped. For example, a second start while
					// album 5 is still running queues nothing for album 5.
					if (sUploadingAlbums.add(uploadalbum.getClient_album_id())) {
						UploadRunnable runable = new UploadRunnable(uploadalbum, mAlbumDbUtils);
						mManager.addTask(runable);
					}
				}
			}
		}
		return Service.START_NOT_STICKY;
	}

	/**
	 * Returns false when there is no settings manager, no logged-in account or no account setting;
	 * otherwise it returns the MARK_NET_SWITCH_UPLOAD flag.
	 */
	private boolean isMobileUploadOn() {
		SettingManager settingManager = AppContext.getInstance().mSettingManager;
		Account account = settingManager != null ? settingManager.getCurrentLoginAccount() : null;
		return account != null && account.getSetting() != null
				&& settingManager.getPreferenceTag(account.getSetting(), SettingManager.MARK_NET_SWITCH_UPLOAD);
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
			try {
				upload();
			} finally {
				// Runs even when upload() throws, so a later start can queue the album again.
				sUploadingAlbums.remove(mAlbum.getClient_album_id());
			}
		}

		private void upload() {
			if (mAlbum == null || mAlbumDbUtils == null) {
				return;
			}
			// An album with no media returns right after this call, without any upload or publish.
			mAlbumDbUtils.insertAlbum(mAlbum, true);
			List<Media> allmedias = mAlbum.data;
			if (allmedias == null || allmedias.size() <= 0) {
				return;
			}
			for (Media media : allmedias) {
				// Only status-0 media are sent, so a rerun resends just the ones that failed
				// before.
				if (media.getStatus() == 0) {
					String result = AppContext.getInstance().mNetManager.uploadMedia("album/upload",
							buildParams(media, mAlbum), media, new PercentListener(media), mAlbum);
					// An empty result leaves the media at status 0, which also blocks publishing
					// until a later start.
					if (!TextUtils.isEmpty(result)) {
						MediaHandler mediahandler = null;
						try {
							// Malformed JSON is swallowed and leaves mediahandler null, which is
							// handled like a failed upload.
							mediahandler = new Gson().fromJson(result, MediaHandler.class);
						} catch (JsonSyntaxException e) {
						}
						// The reply must echo both client ids of this media; a reply with code
						// "e0000" for any other media changes nothing.
						if (mediahandler != null && mediahandler.code.equalsIgnoreCase("e0000")
								&& mediahandler.data.getClient_album_id().intValue() == media.getClient_album_id().intValue()
								&& mediahandler.data.getClient_media_id().intValue() == media.getClient_media_id().intValue()) {
							media.setG_album_id(mediahandler.data.getG_album_id());
							media.setG_media_id(mediahandler.data.getG_media_id());
							media.setUrl(mediahandler.data.getUrl());
							media.setStatus(1);
							// The server album id is copied onto the album and saved only from the
							// reply for client media 1, and publishing below needs it.
							if (media.getClient_media_id() == 1) {
								mAlbum.setG_album_id(mediahandler.data.getG_album_id());
								mAlbumDbUtils.updateAlbumt(mAlbum);
							}
							mAlbumDbUtils.getMediaUtils().updateMedia(media);
							Bundle bundle = new Bundle();
							bundle.putSerializable("uplaod_success_media", media);
							AppContext.getInstance().sendBroadcast("media_upload_success", 1048581, bundle);
						}
					}
				}
			}
			// The album is published once all its media are up, also when an earlier start
			// uploaded them, and only once: status 1 blocks a repeat.
			for (Media media : allmedias) {
				// Any media still at status 0 ends the run here, and the album stays unpublished
				// until a later start.
				if (media.getStatus() == 0) {
					return;
				}
			}
			// The server album id may come from this run's media 1 or may already be set on the
			// album from an earlier run.
			if (mAlbum.getStatus() == 0 && mAlbum.getG_album_id() > 0) {
				String result = publicAlbum(mAlbum.getG_album_id());
				JsonHandler handler = null;
				try {
					handler = TextUtils.isEmpty(result) ? null : new Gson().fromJson(result, JsonHandler.class);
				} catch (JsonSyntaxException e) {
				}
				// On any other outcome the status stays 0, so the next start retries publishing.
				if (handler != null && handler.code.equalsIgnoreCase("e0000")) {
					mAlbum.setStatus(1);
					mAlbumDbUtils.updateAlbumt(mAlbum);
					Bundle bundle = new Bundle();
					bundle.putInt("upload_success_albumid", mAlbum.getClient_album_id());
					bundle.putInt("upload_success_global_albumid", mAlbum.getG_album_id());
					AppContext.getInstance().sendBroadcast("album_upload_success", 1048581, bundle);
				}
			}
		}

		/**
		 * A video album's percent follows the bytes of its video sent, and goes to the wall by the
		 * "update_videoalbum_uploadpercent" broadcast; a photo album's counts its media uploaded.
		 */
		class PercentListener implements ProgressListener {
			private Media mMedia;
			/**
			 * Starting at -1 makes the first callback broadcast, even at 0%.
			 */
			private int mLastPercent = -1;

			PercentListener(Media media) {
				mMedia = media;
			}

			@Override
			public void transferred(long num) {
				if (!Album.VIDEO_TYPE.equals(mAlbum.getType()) || mMedia.filelength == null
						|| mMedia.filelength <= 0) {
					return;
				}
				// Integer math truncates: 2,500,000 of 10,000,000 bytes gives 25, and 999 of 1000
				// gives 99. min caps the value at 100 if num exceeds the file length.
				int percent = (int) Math.min(100, num * 100 / mMedia.filelength);
				// The broadcast is sent only when the whole percent changes, so at most 101 go out
				// per video.
				if (percent != mLastPercent) {
					mLastPercent = percent;
					mAlbum.uploadpercent.set(percent);
					// The receiver gets a map keyed by client album id holding this album.
					Hashtable<Integer, Album> albums = new Hashtable<Integer, Album>();
					albums.put(mAlbum.getClient_album_id(), mAlbum);
					Bundle bundle = new Bundle();
					bundle.putSerializable("refresh_videoalbum_list", albums);
					AppContext.getInstance().sendBroadcast("update_videoalbum_uploadpercent", 1048581, bundle);
				}
			}
		}

		/**
		 * Title, text, creation time, publish scope and class come from the album; a null media
		 * gives an empty map.
		 */
		private TreeMap<String, String> buildParams(Media media, Album album) {
			// A TreeMap keeps the parameter keys in sorted order.
			TreeMap<String, String> params = new TreeMap<String, String>();
			if (media != null) {
				params.put("client_album_id", media.getClient_album_id() + "");
				params.put("client_media_id", media.getClient_media_id() + "");
				params.put("type", media.getType());
				params.put("title", album.getTitle());
				params.put("text", album.getText());
				params.put("client_created_at", album.getCreated_at() + "");
				// A null scope or clase_id is sent as an empty string.
				params.put("scope", album.getScope() != null ? album.getScope() : "");
				params.put("clase_id", album.getClase_id() != null ? album.getClase_id() + "" : "");
			}
			return params;
		}
	}

	/**
	 * Posts g_album_id to "album/publish" and returns the raw response; upload() does the parsing.
	 */
	public String publicAlbum(int g_album_id) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("g_album_id", g_album_id + "");
		String result = AppContext.getInstance().mNetManager.sendHttpPostRequest(
				"album/publish", params);
		return result;
	}

}
