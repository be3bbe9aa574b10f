/*
 * Maps Notice objects to and from the SQLite table NOTICE through greenDAO's AbstractDao, using
 * the server message id as the primary key. bindValues writes a Notice's fields into the insert or
 * update statement, and readKey and the two readEntity methods read a row back starting at a
 * cursor offset. createTable and dropTable own the schema. The Properties ordinals, the SQL column
 * order, the bind indexes (ordinal + 1) and the cursor offsets (offset + ordinal) must stay
 * aligned, since every step works by position.
 */
package com.lannerio.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table NOTICE. The server message id is the key, so a notice from the server can be
 * updated without a local id.
*/
public class NoticeDao extends AbstractDao<Notice, Long> {

    /**
     * Must equal the name in the createTable and dropTable SQL strings.
     */
    public static final String TABLENAME = "NOTICE";

    /**
     * Properties of entity Notice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * G_message_id has ordinal 0 and is the primary key. The same column carries the server id
         * and the SQLite rowid.
         */
        public final static Property G_message_id = new Property(0, Long.class, "g_message_id", true, "G_MESSAGE_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Summary = new Property(2, String.class, "summary", false, "SUMMARY");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property Image_url = new Property(4, String.class, "image_url", false, "IMAGE_URL");
        public final static Property Image_w = new Property(5, Integer.class, "image_w", false, "IMAGE_W");
        public final static Property Image_h = new Property(6, Integer.class, "image_h", false, "IMAGE_H");
        /**
         * Publish_time is stored as an INTEGER column and read back with getInt.
         */
        public final static Property Publish_time = new Property(7, Integer.class, "publish_time", false, "PUBLISH_TIME");
        public final static Property Read = new Property(8, Integer.class, "read", false, "READ");
        public final static Property Unread = new Property(9, Integer.class, "unread", false, "UNREAD");
        public final static Property Discussions = new Property(10, Integer.class, "discussions", false, "DISCUSSIONS");
    };


    public NoticeDao(DaoConfig config) {
        super(config);
    }
    
    public NoticeDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Without IF NOT EXISTS, creating NOTICE a second time raises an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'NOTICE' (" + //
                "'G_MESSAGE_ID' INTEGER PRIMARY KEY ," + // 0: g_message_id
                "'TITLE' TEXT," + // 1: title
                "'SUMMARY' TEXT," + // 2: summary
                "'URL' TEXT," + // 3: url
                "'IMAGE_URL' TEXT," + // 4: image_url
                "'IMAGE_W' INTEGER," + // 5: image_w
                "'IMAGE_H' INTEGER," + // 6: image_h
                "'PUBLISH_TIME' INTEGER," + // 7: publish_time
                "'READ' INTEGER," + // 8: read
                "'UNREAD' INTEGER," + // 9: unread
                "'DISCUSSIONS' INTEGER);"); // 10: discussions
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NOTICE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Notice entity) {
        // The statement is reused across notices. Clearing first makes every field skipped below
        // bind as NULL rather than keep the last notice's value.
        stmt.clearBindings();
 
        // When the notice carries a server id, it becomes the row key. A plain insert of an id
        // already in the table breaks the primary-key constraint, while an update or a replacing
        // insert overwrites that row.
        Long g_message_id = entity.getG_message_id();
        if (g_message_id != null) {
            stmt.bindLong(1, g_message_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(3, summary);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String image_url = entity.getImage_url();
        if (image_url != null) {
            stmt.bindString(5, image_url);
        }
 
        // Integer counters are bound as long and read back with getInt. Because Notice defaults
        // them to 0, they usually store 0 rather than NULL unless a caller set null.
        Integer image_w = entity.getImage_w();
        if (image_w != null) {
            stmt.bindLong(6, image_w);
        }
 
        Integer image_h = entity.getImage_h();
        if (image_h != null) {
            stmt.bindLong(7, image_h);
        }
 
        Integer publish_time = entity.getPublish_time();
        if (publish_time != null) {
            stmt.bindLong(8, publish_time);
        }
 
        Integer read = entity.getRead();
        if (read != null) {
            stmt.bindLong(9, read);
        }
 
        Integer unread = entity.getUnread();
        if (unread != null) {
            stmt.bindLong(10, unread);
        }
 
        Integer discussions = entity.getDiscussions();
        if (discussions != null) {
            // discussions has ordinal 10, so it binds at parameter 11, the last one.
            stmt.bindLong(11, discussions);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at offset + 0. The offset lets the same code read NOTICE
        // columns that follow other columns in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Notice readEntity(Cursor cursor, int offset) {
        // Builds a new Notice through the full constructor. A NULL column gives null, not the 0
        // default that the shorter constructors would set.
        Notice entity = new Notice( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // g_message_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // summary
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // image_url
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // image_w
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // image_h
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // publish_time
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // read
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // unread
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) // discussions
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Notice entity, int offset) {
        // Refreshes an existing Notice in place. Every field is overwritten, so NULL columns
        // replace even the 0 defaults with null.
        entity.setG_message_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSummary(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImage_url(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImage_w(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setImage_h(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPublish_time(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setRead(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setUnread(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setDiscussions(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Notice entity, long rowId) {
        // G_MESSAGE_ID is an INTEGER PRIMARY KEY and so is the rowid. Inserting a notice with id
        // 42 returns row id 42, and 42 is written back. A notice inserted without an id gets
        // whatever rowid SQLite picked.
        entity.setG_message_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Notice entity) {
        // Returns null for a null notice instead of throwing.
        if(entity != null) {
            return entity.getG_message_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that Notice instances can be modified after creation, which the
        // setters used above rely on.
        return true;
    }
    
}
