/*
 * Maps Kid objects to and from the SQLite table KID through greenDAO's AbstractDao. createTable
 * and dropTable manage the schema, and bindValues turns a Kid into statement arguments for inserts
 * and updates. readKey and the two readEntity methods turn a cursor row back into a key or a Kid.
 * Each step finds a field by position, not by name, so the column order in Properties, in the
 * CREATE TABLE text, in the bind indexes and in the cursor offsets must stay the same everywhere.
 */
package com.lannerio.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table KID. The server kid id is the key; confirmed and family_info are not columns.
*/
public class KidDao extends AbstractDao<Kid, Long> {

    /**
     * Must equal the table name written out in the createTable and dropTable SQL strings.
     */
    public static final String TABLENAME = "KID";

    /**
     * Properties of entity Kid.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position. bindValues uses ordinal plus one because SQLite
         * parameters count from 1, and the readers use offset plus ordinal. Only Id is flagged as
         * the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Nick = new Property(2, String.class, "nick", false, "NICK");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Birth = new Property(4, String.class, "birth", false, "BIRTH");
        public final static Property Ethnic = new Property(5, String.class, "ethnic", false, "ETHNIC");
        public final static Property Address = new Property(6, String.class, "address", false, "ADDRESS");
        public final static Property Health = new Property(7, String.class, "health", false, "HEALTH");
        public final static Property Guardian = new Property(8, String.class, "guardian", false, "GUARDIAN");
        public final static Property Guardian_mobile = new Property(9, String.class, "guardian_mobile", false, "GUARDIAN_MOBILE");
        /**
         * Held as Integer although SQLite stores up to 64 bits. Values only arrive through Integer
         * setters, so they still fit when read back with getInt.
         */
        public final static Property Cgroup_id = new Property(10, Integer.class, "cgroup_id", false, "CGROUP_ID");
    };


    public KidDao(DaoConfig config) {
        super(config);
    }
    
    public KidDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Without IF NOT EXISTS, SQLite raises an error when KID already exists, so pass true when
        // the call may run against an existing database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'KID' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'NICK' TEXT," + // 2: nick
                "'AVATAR' TEXT," + // 3: avatar
                "'BIRTH' TEXT," + // 4: birth
                "'ETHNIC' TEXT," + // 5: ethnic
                "'ADDRESS' TEXT," + // 6: address
                "'HEALTH' TEXT," + // 7: health
                "'GUARDIAN' TEXT," + // 8: guardian
                "'GUARDIAN_MOBILE' TEXT," + // 9: guardian_mobile
                "'CGROUP_ID' INTEGER);"); // 10: cgroup_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'KID'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Kid entity) {
        // The statement is reused for many rows. Clearing it first makes every field skipped below
        // bind as NULL instead of keeping the previous Kid's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, and SQLite then assigns a fresh rowid to the INTEGER
        // PRIMARY KEY column on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String nick = entity.getNick();
        if (nick != null) {
            stmt.bindString(3, nick);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
 
        String birth = entity.getBirth();
        if (birth != null) {
            stmt.bindString(5, birth);
        }
 
        String ethnic = entity.getEthnic();
        if (ethnic != null) {
            stmt.bindString(6, ethnic);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(7, address);
        }
 
        String health = entity.getHealth();
        if (health != null) {
            stmt.bindString(8, health);
        }
 
        String guardian = entity.getGuardian();
        if (guardian != null) {
            stmt.bindString(9, guardian);
        }
 
        // Worked index: Guardian_mobile has ordinal 9, so it binds at 10 here and is read at
        // offset + 9.
        String guardian_mobile = entity.getGuardian_mobile();
        if (guardian_mobile != null) {
            stmt.bindString(10, guardian_mobile);
        }
 
        Integer cgroup_id = entity.getCgroup_id();
        if (cgroup_id != null) {
            stmt.bindLong(11, cgroup_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row. It is 0 for a plain query on KID
        // and larger when these columns follow another table's columns in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Kid readEntity(Cursor cursor, int offset) {
        // Builds a new Kid through the full constructor, whose argument order must match the
        // column order. A NULL column becomes null, not 0 or an empty string.
        Kid entity = new Kid( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nick
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // birth
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // ethnic
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // address
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // health
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // guardian
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // guardian_mobile
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) // cgroup_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Kid entity, int offset) {
        // Refills an existing Kid in place. Every setter runs, so a NULL column also clears a
        // value the object already held.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNick(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBirth(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEthnic(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAddress(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setHealth(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGuardian(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGuardian_mobile(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCgroup_id(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Kid entity, long rowId) {
        // ID is an INTEGER PRIMARY KEY, so it is the rowid. With a preset id of 17, the row id is
        // 17 and the same number is written back.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Kid entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that Kid instances may be changed after creation, which the setters
        // used above allow.
        return true;
    }
    
}
