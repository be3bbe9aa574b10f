/*
 * Maps Album objects to and from the ALBUM table through greenDAO. The thirteen columns are listed
 * four times: as properties, in the CREATE statement, in bindValues and in the two readEntity
 * methods. Each listing uses the same order, so ordinal n is bind parameter n+1 and cursor
 * position offset+n. Adding a column means adding it in all four places, and to the full Album
 * constructor in the same position; a slip shifts every later value into the wrong field. Every
 * column is nullable.
 */
package com.lannerio.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table ALBUM. Columns follow the full constructor of Album; its media list and upload
 * percent are not columns.
*/
public class AlbumDao extends AbstractDao<Album, Long> {

    /**
     * Table name that greenDAO uses in generated SQL; it must match the quoted name in
     * createTable.
     */
    public static final String TABLENAME = "ALBUM";

    /**
     * Properties of entity Album.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property G_album_id = new Property(2, Integer.class, "g_album_id", false, "G_ALBUM_ID");
        public final static Property Client_album_id = new Property(3, Integer.class, "client_album_id", false, "CLIENT_ALBUM_ID");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(5, String.class, "text", false, "TEXT");
        /**
         * CREATED_AT is an Integer, so its range ends at 2147483647: a time in seconds fits, but
         * one in milliseconds would not.
         */
        public final static Property Created_at = new Property(6, Integer.class, "created_at", false, "CREATED_AT");
        public final static Property Numbers = new Property(7, Integer.class, "numbers", false, "NUMBERS");
        public final static Property Clase_id = new Property(8, Integer.class, "clase_id", false, "CLASE_ID");
        public final static Property Total_discussions = new Property(9, Integer.class, "total_discussions", false, "TOTAL_DISCUSSIONS");
        public final static Property Owned = new Property(10, String.class, "owned", false, "OWNED");
        public final static Property Status = new Property(11, Integer.class, "status", false, "STATUS");
        public final static Property Scope = new Property(12, String.class, "scope", false, "SCOPE");
    };


    public AlbumDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Takes CommonDaoSession, the session for the common tables, not AccountDaoSession.
     */
    public AlbumDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running createTable on a database that already has ALBUM leaves
        // the table and its rows unchanged.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ALBUM' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'TYPE' TEXT," + // 1: type
                "'G_ALBUM_ID' INTEGER," + // 2: g_album_id
                "'CLIENT_ALBUM_ID' INTEGER," + // 3: client_album_id
                "'TITLE' TEXT," + // 4: title
                "'TEXT' TEXT," + // 5: text
                "'CREATED_AT' INTEGER," + // 6: created_at
                "'NUMBERS' INTEGER," + // 7: numbers
                "'CLASE_ID' INTEGER," + // 8: clase_id
                "'TOTAL_DISCUSSIONS' INTEGER," + // 9: total_discussions
                "'OWNED' TEXT," + // 10: owned
                "'STATUS' INTEGER," + // 11: status
                "'SCOPE' TEXT);"); // 12: scope
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a missing table does nothing instead of raising an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ALBUM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Album entity) {
        // The compiled statement is reused for each album, so bindings are cleared first;
        // otherwise a null field would keep the previous album's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // An unset id stays unbound, which makes SQLite assign the next rowid as the key on
            // insert.
            stmt.bindLong(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            // String fields use bindString; the index is always the property ordinal plus one,
            // here 1 + 1 = 2 for type.
            stmt.bindString(2, type);
        }
 
        Integer g_album_id = entity.getG_album_id();
        if (g_album_id != null) {
            stmt.bindLong(3, g_album_id);
        }
 
        Integer client_album_id = entity.getClient_album_id();
        if (client_album_id != null) {
            stmt.bindLong(4, client_album_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(6, text);
        }
 
        Integer created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindLong(7, created_at);
        }
 
        Integer numbers = entity.getNumbers();
        if (numbers != null) {
            stmt.bindLong(8, numbers);
        }
 
        Integer clase_id = entity.getClase_id();
        if (clase_id != null) {
            stmt.bindLong(9, clase_id);
        }
 
        Integer total_discussions = entity.getTotal_discussions();
        if (total_discussions != null) {
            stmt.bindLong(10, total_discussions);
        }
 
        String owned = entity.getOwned();
        if (owned != null) {
            stmt.bindString(11, owned);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(12, status);
        }
 
        String scope = entity.getScope();
        if (scope != null) {
            // scope has ordinal 12 and so binds at 13, the last parameter, matching the thirteen
            // columns.
            stmt.bindString(13, scope);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; offset is where this entity's columns start in the cursor
        // row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Album readEntity(Cursor cursor, int offset) {
        // isNull is checked first because getInt and getLong give a number, not null, for a NULL
        // column, and the string columns are checked the same way. The thirteen values go to
        // Album's full constructor, whose parameter order must match the column order.
        Album entity = new Album( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // g_album_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // client_album_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // text
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // created_at
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // numbers
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // clase_id
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // total_discussions
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // owned
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // status
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // scope
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Album entity, int offset) {
        // Refills an existing Album in place through its setters; the media list and upload
        // percent are not read, so they keep what the object already held.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setG_album_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setClient_album_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreated_at(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setNumbers(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setClase_id(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setTotal_discussions(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setOwned(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setScope(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Album entity, long rowId) {
        // ID is an INTEGER PRIMARY KEY and so has the same value as the rowid; storing it in the
        // entity lets later updates and deletes by key reach this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Album entity) {
        // A null entity yields a null key rather than an exception.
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
