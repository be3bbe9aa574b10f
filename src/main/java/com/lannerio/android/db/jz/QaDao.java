/*
 * Moves Qa objects in and out of the twelve-column QA table. The ordinals in Properties, the
 * column order in createTable, the bind indexes in bindValues (ordinal plus one) and the cursor
 * offsets in both readEntity overloads describe the same order, and any column change has to be
 * made in all of them together. JZ_DaoMaster calls the static DDL methods; greenDAO's AbstractDao
 * calls the rest while inserting, updating and querying. The key is the local ID column, while the
 * server post id in QA_POST_ID is an ordinary column with no constraint, so it can repeat across
 * rows.
 */
package com.lannerio.android.db.jz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table QA. The local id is the key, so one post can be kept once per type.
*/
public class QaDao extends AbstractDao<Qa, Long> {

    /**
     * This constant matches the table name quoted in the CREATE and DROP statements.
     */
    public static final String TABLENAME = "QA";

    /**
     * Properties of entity Qa.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is the only property flagged true, so greenDAO loads, updates and deletes QA rows
         * by ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * QA_POST_ID has no unique constraint, so insertOrReplace matches rows by ID only; two
         * rows can hold the same post id if their IDs differ.
         */
        public final static Property Qa_post_id = new Property(1, Long.class, "qa_post_id", false, "QA_POST_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(3, String.class, "text", false, "TEXT");
        /**
         * updated_at is an Integer column, bound as long and read back with getInt.
         */
        public final static Property Updated_at = new Property(4, Integer.class, "updated_at", false, "UPDATED_AT");
        public final static Property Post_by = new Property(5, String.class, "post_by", false, "POST_BY");
        public final static Property Avatar_url = new Property(6, String.class, "avatar_url", false, "AVATAR_URL");
        public final static Property Birth = new Property(7, String.class, "birth", false, "BIRTH");
        public final static Property Gender = new Property(8, String.class, "gender", false, "GENDER");
        /**
         * counter is stored as TEXT, so it sorts and compares as a string in queries: for example,
         * "10" sorts before "9".
         */
        public final static Property Counter = new Property(9, String.class, "counter", false, "COUNTER");
        public final static Property Type = new Property(10, String.class, "type", false, "TYPE");
        /**
         * post_by_id is the last column, ordinal 11, bound at index 12 and read from offset+11.
         */
        public final static Property Post_by_id = new Property(11, Integer.class, "post_by_id", false, "POST_BY_ID");
    };


    public QaDao(DaoConfig config) {
        super(config);
    }
    
    public QaDao(DaoConfig config, JZ_DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false this prefix is empty and the CREATE throws if QA already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because ID is an INTEGER PRIMARY KEY, it aliases SQLite's rowid, so a Qa inserted with a
        // null id gets the next id from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'QA' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'QA_POST_ID' INTEGER," + // 1: qa_post_id
                "'TITLE' TEXT," + // 2: title
                "'TEXT' TEXT," + // 3: text
                "'UPDATED_AT' INTEGER," + // 4: updated_at
                "'POST_BY' TEXT," + // 5: post_by
                "'AVATAR_URL' TEXT," + // 6: avatar_url
                "'BIRTH' TEXT," + // 7: birth
                "'GENDER' TEXT," + // 8: gender
                "'COUNTER' TEXT," + // 9: counter
                "'TYPE' TEXT," + // 10: type
                "'POST_BY_ID' INTEGER);"); // 11: post_by_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true a missing table is skipped; without it, DROP throws if the table is
        // not there.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'QA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Qa entity) {
        // The statement is reused between entities, so clearBindings stops a previous row's value
        // from leaking into a field that is null now.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so the key column receives NULL and SQLite picks the id.
            stmt.bindLong(1, id);
        }
 
        Long qa_post_id = entity.getQa_post_id();
        if (qa_post_id != null) {
            stmt.bindLong(2, qa_post_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
 
        Integer updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            // The Integer is widened to long because SQLiteStatement binds integers only as long.
            stmt.bindLong(5, updated_at);
        }
 
        String post_by = entity.getPost_by();
        if (post_by != null) {
            stmt.bindString(6, post_by);
        }
 
        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(7, avatar_url);
        }
 
        String birth = entity.getBirth();
        if (birth != null) {
            stmt.bindString(8, birth);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(9, gender);
        }
 
        String counter = entity.getCounter();
        if (counter != null) {
            stmt.bindString(10, counter);
        }
 
        String type = entity.getType();
        if (type != null) {
            // A null type stays NULL in the row rather than becoming an empty string.
            stmt.bindString(11, type);
        }
 
        Integer post_by_id = entity.getPost_by_id();
        if (post_by_id != null) {
            // Index 12 is post_by_id's ordinal 11 plus one.
            stmt.bindLong(12, post_by_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor, and the key is always the
        // first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Qa readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which must match the column order;
        // each NULL column becomes a null field instead of 0 or an empty string.
        Qa entity = new Qa( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // qa_post_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // text
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // updated_at
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // post_by
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // avatar_url
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // birth
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // gender
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // counter
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // type
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // post_by_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Qa entity, int offset) {
        // This overload fills an existing object in place, for example to refresh a cached entity,
        // instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQa_post_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdated_at(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPost_by(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAvatar_url(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBirth(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGender(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCounter(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPost_by_id(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Qa entity, long rowId) {
        // The id comes from the rowid that insert returns; for example, an entity inserted with
        // null id into an empty table gets id 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Qa entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update() on Qa rows; otherwise the base DAO would reject updates.
        return true;
    }
    
}
