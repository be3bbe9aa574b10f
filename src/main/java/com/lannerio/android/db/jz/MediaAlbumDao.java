/*
 * Moves MediaAlbum objects in and out of the five-column MEDIA_ALBUM table. The ordinal of each
 * Property, the column order in createTable, the 1-based bind index in bindValues and the cursor
 * offset in readEntity all refer to the same column order, so a column can only be added or moved
 * in all four places together. JZ_DaoMaster calls createTable and dropTable; the greenDAO base
 * class calls bindValues for inserts and updates, readEntity and readKey for queries, and
 * updateKeyAfterInsert once an insert has produced a row id.
 */
package com.lannerio.android.db.jz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MEDIA_ALBUM. The tracks are kept in MEDIA_ALBUM_TRACK; the playing track is not
 * a column.
*/
public class MediaAlbumDao extends AbstractDao<MediaAlbum, Long> {

    /**
     * This name matches the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "MEDIA_ALBUM";

    /**
     * Properties of entity MediaAlbum.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks the primary key; ordinal 0 is both cursor offset+0 and bind index 1.
         */
        public final static Property Cp_media_album_id = new Property(0, Long.class, "cp_media_album_id", true, "CP_MEDIA_ALBUM_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
        public final static Property Cover_image = new Property(3, String.class, "cover_image", false, "COVER_IMAGE");
        /**
         * updated_at is an Integer, stored in an INTEGER column and read back with getInt.
         */
        public final static Property Updated_at = new Property(4, Integer.class, "updated_at", false, "UPDATED_AT");
    };


    public MediaAlbumDao(DaoConfig config) {
        super(config);
    }
    
    public MediaAlbumDao(DaoConfig config, JZ_DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // This prefix is empty when ifNotExists is false, so CREATE fails if the table is already
        // there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because the key is an INTEGER PRIMARY KEY, it is an alias for SQLite's rowid, so
        // inserting a row with a NULL key makes SQLite assign the next id.
        db.execSQL("CREATE TABLE " + constraint + "'MEDIA_ALBUM' (" + //
                "'CP_MEDIA_ALBUM_ID' INTEGER PRIMARY KEY ," + // 0: cp_media_album_id
                "'TITLE' TEXT," + // 1: title
                "'TEXT' TEXT," + // 2: text
                "'COVER_IMAGE' TEXT," + // 3: cover_image
                "'UPDATED_AT' INTEGER);"); // 4: updated_at
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MEDIA_ALBUM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MediaAlbum entity) {
        // The insert statement can be reused, so clearBindings wipes the previous entity's values;
        // a field that is null is then skipped and stays NULL.
        stmt.clearBindings();
 
        Long cp_media_album_id = entity.getCp_media_album_id();
        if (cp_media_album_id != null) {
            // Bind indexes are the property ordinal plus one, for example ordinal 0 binds at 1.
            stmt.bindLong(1, cp_media_album_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
 
        String cover_image = entity.getCover_image();
        if (cover_image != null) {
            stmt.bindString(4, cover_image);
        }
 
        Integer updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            // The Integer is widened to long because SQLiteStatement only binds integers as long.
            stmt.bindLong(5, updated_at);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets this table's columns start partway through a wider cursor, such as a joined
        // query; the key is always the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MediaAlbum readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL column becomes a null field instead
        // of 0 or an empty string.
        MediaAlbum entity = new MediaAlbum( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // cp_media_album_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // text
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cover_image
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // updated_at
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MediaAlbum entity, int offset) {
        // This overload fills an existing object in place, for example when refreshing an entity
        // that is already cached, instead of creating a new one.
        entity.setCp_media_album_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCover_image(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdated_at(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MediaAlbum entity, long rowId) {
        // The key column is the rowid, so rowId equals the bound id when one was given; for
        // example, inserting id 42 returns 42 and sets it again.
        entity.setCp_media_album_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MediaAlbum entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getCp_media_album_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update() on MediaAlbum rows; with false the base DAO would refuse
        // updates.
        return true;
    }
    
}
