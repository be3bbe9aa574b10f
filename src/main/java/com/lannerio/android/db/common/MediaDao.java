/*
 * Maps Media objects to and from the SQLite table MEDIA via greenDAO's AbstractDao. bindValues
 * writes a Media into the insert or update statement in column order. readKey and the readEntity
 * pair rebuild or refill a Media from a cursor row starting at a given offset. createTable and
 * dropTable own the schema. The Properties ordinals, the CREATE TABLE column list, the 1-based
 * bind indexes and the cursor offsets form one shared order, and changing one without the others
 * silently shifts data into the wrong fields.
 */
package com.lannerio.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MEDIA. Columns follow the full constructor of Media; filelength is not a column.
*/
public class MediaDao extends AbstractDao<Media, Long> {

    /**
     * Must match the name spelled out in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "MEDIA";

    /**
     * Properties of entity Media.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal gives the column position used by the binder (ordinal + 1) and by the
         * readers (offset + ordinal). Id is the only key column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property G_album_id = new Property(1, Integer.class, "g_album_id", false, "G_ALBUM_ID");
        public final static Property Client_album_id = new Property(2, Integer.class, "client_album_id", false, "CLIENT_ALBUM_ID");
        public final static Property G_media_id = new Property(3, Integer.class, "g_media_id", false, "G_MEDIA_ID");
        public final static Property Client_media_id = new Property(4, Integer.class, "client_media_id", false, "CLIENT_MEDIA_ID");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
        public final static Property Localpath = new Property(6, String.class, "localpath", false, "LOCALPATH");
        /**
         * Kept as a Boolean on the entity but as an INTEGER column, because SQLite has no boolean
         * type.
         */
        public final static Property Pickable = new Property(7, Boolean.class, "pickable", false, "PICKABLE");
        public final static Property Discussions = new Property(8, Integer.class, "discussions", false, "DISCUSSIONS");
        public final static Property Cover_url = new Property(9, String.class, "cover_url", false, "COVER_URL");
        public final static Property Type = new Property(10, String.class, "type", false, "TYPE");
        /**
         * Status has the last ordinal, 11, so it binds at parameter 12 and is read at offset + 11.
         */
        public final static Property Status = new Property(11, Integer.class, "status", false, "STATUS");
    };


    public MediaDao(DaoConfig config) {
        super(config);
    }
    
    public MediaDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, SQLite fails if MEDIA already exists, so pass true when the
        // table may be there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MEDIA' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'G_ALBUM_ID' INTEGER," + // 1: g_album_id
                "'CLIENT_ALBUM_ID' INTEGER," + // 2: client_album_id
                "'G_MEDIA_ID' INTEGER," + // 3: g_media_id
                "'CLIENT_MEDIA_ID' INTEGER," + // 4: client_media_id
                "'URL' TEXT," + // 5: url
                "'LOCALPATH' TEXT," + // 6: localpath
                "'PICKABLE' INTEGER," + // 7: pickable
                "'DISCUSSIONS' INTEGER," + // 8: discussions
                "'COVER_URL' TEXT," + // 9: cover_url
                "'TYPE' TEXT," + // 10: type
                "'STATUS' INTEGER);"); // 11: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MEDIA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Media entity) {
        // Clears bindings left from the previous entity, so a null field below stays NULL instead
        // of inheriting the earlier row's value.
        stmt.clearBindings();
 
        // A null id leaves the key unbound, and SQLite picks a new rowid on insert. A set id is
        // used as the row key as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Integer values are widened to long for binding. They come back through getInt, which is
        // lossless because they started as Integer.
        Integer g_album_id = entity.getG_album_id();
        if (g_album_id != null) {
            stmt.bindLong(2, g_album_id);
        }
 
        Integer client_album_id = entity.getClient_album_id();
        if (client_album_id != null) {
            stmt.bindLong(3, client_album_id);
        }
 
        Integer g_media_id = entity.getG_media_id();
        if (g_media_id != null) {
            stmt.bindLong(4, g_media_id);
        }
 
        Integer client_media_id = entity.getClient_media_id();
        if (client_media_id != null) {
            stmt.bindLong(5, client_media_id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
 
        String localpath = entity.getLocalpath();
        if (localpath != null) {
            stmt.bindString(7, localpath);
        }
 
        Boolean pickable = entity.getPickable();
        if (pickable != null) {
            // Stores true as 1 and false as 0. A null Boolean is skipped and stays NULL, so
            // "unknown" is kept apart from false.
            stmt.bindLong(8, pickable ? 1l: 0l);
        }
 
        Integer discussions = entity.getDiscussions();
        if (discussions != null) {
            stmt.bindLong(9, discussions);
        }
 
        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(10, cover_url);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(11, type);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(12, status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of the ID column in the row: 0 for a plain MEDIA query, or later
        // when MEDIA columns follow another table's columns in a join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Media readEntity(Cursor cursor, int offset) {
        // Creates a new Media from the full constructor, whose parameter order must match the
        // column order. Pickable is read as getShort != 0, so 1 gives true, 0 gives false and any
        // other nonzero value also gives true.
        Media entity = new Media( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // g_album_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // client_album_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // g_media_id
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // client_media_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // localpath
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // pickable
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // discussions
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // cover_url
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // type
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Media entity, int offset) {
        // Overwrites every field of an existing Media, including setting fields to null where the
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setG_album_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setClient_album_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setG_media_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setClient_media_id(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLocalpath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPickable(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setDiscussions(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setCover_url(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Media entity, long rowId) {
        // ID is an INTEGER PRIMARY KEY and therefore the rowid, so the inserted row id is the
        // entity's id and is stored back on it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Media entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that Media objects can be modified in place, as the setters called
        // above require.
        return true;
    }
    
}
