/*
 * Holds one shared player for album tracks. play resets the player, sets the track's URL and
 * prepares it asynchronously; onPrepared then starts playback and broadcasts. pause and start act
 * on that same player.
 */
package com.lannerio.android.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.jz.MediaAlbum;
import com.lannerio.android.db.jz.MediaAlbumTrack;

import java.io.IOException;

/**
 * Plays the tracks of the expert classes' audio albums with one MediaPlayer. When a track starts
 * it sends "display_audiopanel" so the parenting host shows its now-playing panel.
 */
public class MediaPlayManager implements MediaPlayer.OnPreparedListener {

	private static MediaPlayManager sInstance;

	private MediaPlayer mMediaPlayer;

	private MediaAlbum mMediaAlbum;

	private MediaPlayManager() {
	}

	/**
	 * synchronized so two threads asking at once still get one instance.
	 */
	public static synchronized MediaPlayManager getInstance() {
		if (sInstance == null) {
			sInstance = new MediaPlayManager();
		}
		return sInstance;
	}

	public MediaAlbum getMediaAlbum() {
		return mMediaAlbum;
	}

	/**
	 * Marks the track as the album's playing one and plays its audio_url from the start.
	 */
	public void play(MediaAlbum album, MediaAlbumTrack track) {
		mMediaAlbum = album;
		album.setCurrentPlayingTrack(track);
		// The player is created lazily on the first play and reused afterwards.
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnPreparedListener(this);
		}
		// reset returns the player to idle so setDataSource is allowed whatever it was doing
		// before.
		mMediaPlayer.reset();
		try {
			mMediaPlayer.setDataSource(track.getAudio_url());
			// prepareAsync returns at once; playback starts later in onPrepared.
			mMediaPlayer.prepareAsync();
		} catch (IOException e) {
			// On an IOException the track stays marked as playing, but onPrepared never runs, so
			// nothing plays and no broadcast is sent.
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_display_audiopanel", true);
		AppContext.getInstance().sendBroadcast("display_audiopanel", 0, bundle);
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	public void pause() {
		if (isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public void start() {
		// This only checks that play was called once; it resumes the current track from where it
		// was paused.
		if (mMediaPlayer != null && mMediaAlbum != null) {
			mMediaPlayer.start();
		}
	}
}
