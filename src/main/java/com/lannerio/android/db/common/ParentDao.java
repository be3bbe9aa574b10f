/*
 * Maps Parent objects to and from the SQLite table PARENT through greenDAO's AbstractDao. Each row
 * has a local ID key plus a KID column holding the kid's id and a ROLE string. bindValues, readKey
 * and the two readEntity methods move the six columns by position, so Properties ordinals, the SQL
 * column list, bind indexes (ordinal + 1) and cursor offsets (offset + ordinal) must stay in the
 * same order.
 */
package com.lannerio.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table PARENT. One row per kid and role, matched on both by ParentDbUtils.
*/
public class ParentDao extends AbstractDao<Parent, Long> {

    /**
     * Must match the name in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "PARENT";

    /**
     * Properties of entity Parent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * Holds a kid's id as a Long. The schema declares no foreign key, so nothing in SQLite
         * checks it against the KID table.
         */
        public final static Property Kid = new Property(1, Long.class, "kid", false, "KID");
        public final static Property Role = new Property(2, String.class, "role", false, "ROLE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Mobile = new Property(4, String.class, "mobile", false, "MOBILE");
        public final static Property Avatar = new Property(5, String.class, "avatar", false, "AVATAR");
    };


    public ParentDao(DaoConfig config) {
        super(config);
    }
    
    public ParentDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No unique constraint covers KID and ROLE, so at most one row per pair holds only if
        // callers look a row up before inserting.
        db.execSQL("CREATE TABLE " + constraint + "'PARENT' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'KID' INTEGER," + // 1: kid
                "'ROLE' TEXT," + // 2: role
                "'NAME' TEXT," + // 3: name
                "'MOBILE' TEXT," + // 4: mobile
                "'AVATAR' TEXT);"); // 5: avatar
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PARENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Parent entity) {
        // Clears bindings from the previous Parent, so a null field below is stored as NULL rather
        // than as the old value.
        stmt.clearBindings();
 
        // A null id leaves the key unbound, and SQLite assigns the next rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long kid = entity.getKid();
        if (kid != null) {
            stmt.bindLong(2, kid);
        }
 
        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(3, role);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(5, mobile);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where PARENT's columns begin in the row: 0 for a direct query, or later in a
        // joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Parent readEntity(Cursor cursor, int offset) {
        // Creates a new Parent whose constructor arguments follow the column order. NULL columns
        // become null.
        Parent entity = new Parent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // kid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // role
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mobile
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // avatar
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Parent entity, int offset) {
        // Overwrites every field of an existing Parent, nulling those whose column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setRole(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMobile(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Parent entity, long rowId) {
        // ID is an INTEGER PRIMARY KEY and so is the rowid. The value SQLite assigned on insert is
        // stored back, so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Parent entity) {
        // Gives null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that Parent instances can be updated in place.
        return true;
    }
    
}
