/*
 * Persists Image objects in the IMAGE table for the greenDAO base class: bindValues fills
 * statements, and the readers rebuild objects from cursor rows. The five columns, ordinals 0 to 4,
 * must keep the same order in Properties, createTable, bindValues and both readers, with each
 * statement index one above its ordinal. NULL columns read back as null, which overrides the 0
 * defaults that Image gives its link ids.
 */
package com.lannerio.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table IMAGE: the picture of an image chat, linked to it by g_chat_id and local_id.
*/
public class ImageDao extends AbstractDao<Image, Long> {

    public static final String TABLENAME = "IMAGE";

    /**
     * Properties of entity Image.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * G_chat_id and Local_id together are the columns ImageDbUtils queries to find a chat's
         * picture.
         */
        public final static Property G_chat_id = new Property(1, Integer.class, "g_chat_id", false, "G_CHAT_ID");
        public final static Property Local_id = new Property(2, Integer.class, "local_id", false, "LOCAL_ID");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property Localpath = new Property(4, String.class, "localpath", false, "LOCALPATH");
    };


    public ImageDao(DaoConfig config) {
        super(config);
    }
    
    public ImageDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists an existing table is kept; without it, creating the table twice throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY, an alias for SQLite's rowid, so an insert with no ID gets the
        // next free one. G_CHAT_ID and LOCAL_ID carry no unique constraint, so several rows may
        // share a pair.
        db.execSQL("CREATE TABLE " + constraint + "'IMAGE' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'G_CHAT_ID' INTEGER," + // 1: g_chat_id
                "'LOCAL_ID' INTEGER," + // 2: local_id
                "'URL' TEXT," + // 3: url
                "'LOCALPATH' TEXT);"); // 4: localpath
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'IMAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Image entity) {
        // Clearing first means any field skipped below binds as NULL rather than the previous
        // image's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Unbound when null, so an insert gets a fresh rowid; with an id set, insertOrReplace
        // overwrites that row.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer g_chat_id = entity.getG_chat_id();
        // An Image built with the no-argument constructor binds 0 here rather than NULL, because
        // its link ids default to 0.
        if (g_chat_id != null) {
            stmt.bindLong(2, g_chat_id);
        }
 
        Integer local_id = entity.getLocal_id();
        if (local_id != null) {
            stmt.bindLong(3, local_id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String localpath = entity.getLocalpath();
        if (localpath != null) {
            stmt.bindString(5, localpath);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the first of this entity's columns; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Image readEntity(Cursor cursor, int offset) {
        // offset is the first cursor column of this entity; with offset 0, URL comes from column
        // 3.
        Image entity = new Image( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // g_chat_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // local_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // localpath
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Image entity, int offset) {
        // Uses the same mapping as the constructor path, to refill an existing object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setG_chat_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setLocal_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLocalpath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Image entity, long rowId) {
        // Copies the assigned rowid into the object, which later deletes and replacements by key
        // rely on.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Image entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
