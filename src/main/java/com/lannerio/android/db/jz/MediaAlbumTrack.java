/*
 * Holds one album track as a serializable value object whose fields line up with the columns the
 * track DAO reads and writes. The empty-string and zero defaults apply only to the no-argument and
 * id-only constructors. The full constructor stores whatever it is given, so a row read back with
 * NULL columns yields null fields. Equality and hashing both rest only on the track id.
 */
package com.lannerio.android.db.jz;

import java.io.Serializable;

public class MediaAlbumTrack implements Serializable {
	private static final long serialVersionUID = 1L;
    public Long cp_media_track_id = 0l;//primary key
    public String title = "";
    public Integer duration = 0;
    public String audio_url = "";
    public Integer play_times = 0;
    public Integer updated_at = 0;
    public Long cp_media_album_id = 0l;
    /**
     * Kept only in memory: no column is bound or read for it, so a track built from a row starts
     * with false, and it plays no part in equality.
     */
    public boolean isCurrentPlayingTrack = false;//专辑内：当前播放中的Track flag
    
    private String media_type = "";
    private String video_url = "";

    public MediaAlbumTrack() {
    }

    public MediaAlbumTrack(Long cp_media_track_id) {
        this.cp_media_track_id = cp_media_track_id;
    }

    /**
     * Argument order follows the column order used when a row is read back; any argument may be
     * null.
     */
    public MediaAlbumTrack(Long cp_media_track_id, String title, Integer duration, String audio_url, Integer play_times, Integer updated_at, Long cp_media_album_id, String media_type, String video_url) {
        this.cp_media_track_id = cp_media_track_id;
        this.title = title;
        this.duration = duration;
        this.audio_url = audio_url;
        this.play_times = play_times;
        this.updated_at = updated_at;
        this.cp_media_album_id = cp_media_album_id;
        this.media_type = media_type;
        this.video_url = video_url;
    }

	public Long getCp_media_track_id() {
		return cp_media_track_id;
	}

	public void setCp_media_track_id(Long cp_media_track_id) {
		this.cp_media_track_id = cp_media_track_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public String getAudio_url() {
		return audio_url;
	}

	public void setAudio_url(String audio_url) {
		this.audio_url = audio_url;
	}

	public Integer getPlay_times() {
		return play_times;
	}

	public void setPlay_times(Integer play_times) {
		this.play_times = play_times;
	}

	public Integer getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(Integer updated_at) {
		this.updated_at = updated_at;
	}

	public Long getCp_media_album_id() {
		return cp_media_album_id;
	}

	public void setCp_media_album_id(Long cp_media_album_id) {
		this.cp_media_album_id = cp_media_album_id;
	}

	public String getMedia_type() {
		return media_type;
	}

	public void setMedia_type(String media_type) {
		this.media_type = media_type;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	@Override
	public boolean equals(Object object) {
		// Two distinct objects are equal only when both have non-null track ids with the same
		// value. Two tracks with id 7 but different titles are equal, while two tracks with null
		// ids are not unless they are the same object.
		boolean bool = false;
		if (object != null && object == this) {
			bool = true;
		} else if (object != null && object instanceof MediaAlbumTrack) {
			MediaAlbumTrack mediaAlbumTrack_ = (MediaAlbumTrack) object;
			if (mediaAlbumTrack_.getCp_media_track_id() != null && getCp_media_track_id() != null && mediaAlbumTrack_.getCp_media_track_id().longValue() == getCp_media_track_id()
					.longValue()) {
				bool = true;
			}
		}
		return bool;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which stays consistent with equals since a null-id track equals
		// only itself.
		Long id = getCp_media_track_id();
		return id == null ? 0 : id.hashCode();
	}
}
