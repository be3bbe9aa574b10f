/*
 * Holds one audio album: five persisted fields that MediaAlbumDao binds and reads, plus an
 * in-memory track list and the currently playing track. The public fields start at 0 or empty
 * strings, so an album built with the no-argument constructor has no nulls, but rows read back can
 * set any field to null. Equality and hashing use only the album id, so two copies of the same
 * album, for example one from the server and one from the database, match in sets and maps.
 */
package com.lannerio.android.db.jz;

import java.io.Serializable;
import java.util.List;

/**
 * 有声专辑: an expert-class audio album, kept in MEDIA_ALBUM. Its tracks are in
 * MEDIA_ALBUM_TRACK; data and the playing track are not columns. Equal by album id.
 */
public class MediaAlbum implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The id defaults to 0, not null, so an album inserted without setting it is stored under key
	 * 0 rather than getting a key from SQLite.
	 */
	public Long cp_media_album_id = 0L;
	public String title = "";
	public String text = "";
	public String cover_image = "";
	public Integer updated_at = 0;
	/**
	 * The list is not written by the DAO; it stays null until a caller fills it.
	 */
	public List<MediaAlbumTrack> data;
	/**
	 * Private, so changes go through the setter, which keeps each track's isCurrentPlayingTrack
	 * flag in step with this field.
	 */
	private MediaAlbumTrack currentPlayingTrack;

	public MediaAlbum() {
	}

	public MediaAlbum(Long cp_media_album_id) {
		this.cp_media_album_id = cp_media_album_id;
	}

	public MediaAlbum(Long cp_media_album_id, String title, String text,
			String cover_image, Integer updated_at) {
		this.cp_media_album_id = cp_media_album_id;
		this.title = title;
		this.text = text;
		this.cover_image = cover_image;
		this.updated_at = updated_at;
	}

	public Long getCp_media_album_id() {
		return cp_media_album_id;
	}

	public void setCp_media_album_id(Long cp_media_album_id) {
		this.cp_media_album_id = cp_media_album_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCover_image() {
		return cover_image;
	}

	public void setCover_image(String cover_image) {
		this.cover_image = cover_image;
	}

	public Integer getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(Integer updated_at) {
		this.updated_at = updated_at;
	}

	public MediaAlbumTrack getCurrentPlayingTrack() {
		return currentPlayingTrack;
	}

	/**
	 * Marks the track as the one playing and unmarks the one before.
	 */
	public void setCurrentPlayingTrack(MediaAlbumTrack track) {
		// Example: with track A playing, passing B sets A's flag to false and B's to true; passing
		// null clears A's flag and leaves no track playing.
		if (currentPlayingTrack != null) {
			currentPlayingTrack.isCurrentPlayingTrack = false;
		}
		currentPlayingTrack = track;
		if (track != null) {
			track.isCurrentPlayingTrack = true;
		}
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which agrees with equals treating two null-id albums as equal.
		return cp_media_album_id == null ? 0 : cp_media_album_id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		MediaAlbum other = (MediaAlbum) obj;
		// Two albums whose ids are both null count as equal, and a null id never equals a set one.
		return cp_media_album_id == null ? other.cp_media_album_id == null
				: cp_media_album_id.equals(other.cp_media_album_id);
	}

}
