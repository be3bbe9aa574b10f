/*
 * Maps track objects to rows of one SQLite table through hooks the greenDAO base class calls when
 * inserting, loading and updating. Column positions are fixed in four places that must stay in
 * step: the Properties ordinals, the CREATE TABLE column order, the 1-based bind indices and the
 * cursor offsets read back. The track id is the table's integer primary key. An insert without an
 * id therefore lets SQLite choose the row id, which is then written back into the object.
 */
package com.lannerio.android.db.jz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MEDIA_ALBUM_TRACK.
*/
public class MediaAlbumTrackDao extends AbstractDao<MediaAlbumTrack, Long> {

    public static final String TABLENAME = "MEDIA_ALBUM_TRACK";

    /**
     * Properties of entity MediaAlbumTrack.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark this as the primary key; each property's ordinal equals
         * its column position in the table.
         */
        public final static Property Cp_media_track_id = new Property(0, Long.class, "cp_media_track_id", true, "CP_MEDIA_TRACK_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Duration = new Property(2, Integer.class, "duration", false, "DURATION");
        public final static Property Audio_url = new Property(3, String.class, "audio_url", false, "AUDIO_URL");
        public final static Property Play_times = new Property(4, Integer.class, "play_times", false, "PLAY_TIMES");
        public final static Property Updated_at = new Property(5, Integer.class, "updated_at", false, "UPDATED_AT");
        public final static Property Cp_media_album_id = new Property(6, Long.class, "cp_media_album_id", false, "CP_MEDIA_ALBUM_ID");
        public final static Property Media_type = new Property(7, String.class, "media_type", false, "MEDIA_TYPE");
        public final static Property Video_url = new Property(8, String.class, "video_url", false, "VIDEO_URL");
    };


    public MediaAlbumTrackDao(DaoConfig config) {
        super(config);
    }
    
    public MediaAlbumTrackDao(DaoConfig config, JZ_DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists; without it,
        // an existing table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring the id as INTEGER PRIMARY KEY makes it the SQLite row id, which is the value
        // the insert hook copies back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "'MEDIA_ALBUM_TRACK' (" + //
                "'CP_MEDIA_TRACK_ID' INTEGER PRIMARY KEY ," + // 0: cp_media_track_id
                "'TITLE' TEXT," + // 1: title
                "'DURATION' INTEGER," + // 2: duration
                "'AUDIO_URL' TEXT," + // 3: audio_url
                "'PLAY_TIMES' INTEGER," + // 4: play_times
                "'UPDATED_AT' INTEGER," + // 5: updated_at
                "'CP_MEDIA_ALBUM_ID' INTEGER," + // 6: cp_media_album_id
                "'MEDIA_TYPE' TEXT," + // 7: media_type
                "'VIDEO_URL' TEXT);"); // 8: video_url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MEDIA_ALBUM_TRACK'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MediaAlbumTrack entity) {
        // The statement is reused across rows, so old bindings are cleared first. Any null field
        // is then left unbound and goes in as SQL NULL, including a null id, which lets SQLite
        // assign one.
        stmt.clearBindings();
 
        Long cp_media_track_id = entity.getCp_media_track_id();
        if (cp_media_track_id != null) {
            // Bind positions are 1-based, one more than each property's ordinal, so position 1 is
            // the id and position 9 the video URL.
            stmt.bindLong(1, cp_media_track_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        Integer duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(3, duration);
        }
 
        String audio_url = entity.getAudio_url();
        if (audio_url != null) {
            stmt.bindString(4, audio_url);
        }
 
        Integer play_times = entity.getPlay_times();
        if (play_times != null) {
            stmt.bindLong(5, play_times);
        }
 
        Integer updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindLong(6, updated_at);
        }
 
        Long cp_media_album_id = entity.getCp_media_album_id();
        if (cp_media_album_id != null) {
            stmt.bindLong(7, cp_media_album_id);
        }
 
        String media_type = entity.getMedia_type();
        if (media_type != null) {
            stmt.bindString(8, media_type);
        }
 
        String video_url = entity.getVideo_url();
        if (video_url != null) {
            stmt.bindString(9, video_url);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is the cursor column where this entity's columns begin, so the key is the
        // first of them; a NULL id yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MediaAlbumTrack readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, so with offset 0 the duration comes from
        // column 2. NULL columns become null fields rather than the class defaults.
        MediaAlbumTrack entity = new MediaAlbumTrack( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // cp_media_track_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // duration
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // audio_url
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // play_times
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // updated_at
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // cp_media_album_id
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // media_type
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // video_url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MediaAlbumTrack entity, int offset) {
        // Fills an existing object in place instead of creating one; fields with no column, such
        // as the current-playing flag, keep their values.
        entity.setCp_media_track_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDuration(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setAudio_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPlay_times(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setUpdated_at(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setCp_media_album_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setMedia_type(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVideo_url(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MediaAlbumTrack entity, long rowId) {
        // Runs after an insert, so an entity inserted without an id now carries the row id SQLite
        // gave it. That same id is returned as the new row's key.
        entity.setCp_media_track_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MediaAlbumTrack entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getCp_media_track_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows existing rows to be updated from their objects.
        return true;
    }
    
}
