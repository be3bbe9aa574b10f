/*
 * Maps Account objects to and from the ACCOUNT table through greenDAO. Properties names each
 * column with its ordinal, and createTable and dropTable manage the schema. bindValues writes an
 * entity into a prepared statement, and the two readEntity forms read a cursor row back. Four
 * numberings must stay in step: the property ordinal, the column's place in the CREATE statement,
 * the bind index (ordinal plus one) and the cursor position (offset plus ordinal). Moving a column
 * in one place and not the others puts values into the wrong fields without any error.
 */
package com.lannerio.android.db.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table ACCOUNT. The class list and the push settings are not columns: the classes
 * live in CLASSES, keyed by user id.
*/
public class AccountDao extends AbstractDao<Account, Long> {

    public static final String TABLENAME = "ACCOUNT";

    /**
     * Properties of entity Account.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set makes ID the key that the base class uses to
         * load, update and delete single rows.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property User_id = new Property(1, Integer.class, "user_id", false, "USER_ID");
        public final static Property Token = new Property(2, String.class, "token", false, "TOKEN");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Mobile = new Property(4, String.class, "mobile", false, "MOBILE");
        public final static Property Tel = new Property(5, String.class, "tel", false, "TEL");
        public final static Property Avatar_url = new Property(6, String.class, "avatar_url", false, "AVATAR_URL");
        public final static Property Setting = new Property(7, Integer.class, "setting", false, "SETTING");
    };


    public AccountDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session form places this DAO in AccountDaoSession, the same session type that
     * ClassesDao's constructor takes.
     */
    public AccountDao(DaoConfig config, AccountDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement leaves an existing table and its rows alone, so
        // running it twice is harmless.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ACCOUNT' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' INTEGER," + // 1: user_id
                "'TOKEN' TEXT," + // 2: token
                "'NAME' TEXT," + // 3: name
                "'MOBILE' TEXT," + // 4: mobile
                "'TEL' TEXT," + // 5: tel
                "'AVATAR_URL' TEXT," + // 6: avatar_url
                "'SETTING' INTEGER);"); // 7: setting
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACCOUNT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Account entity) {
        // Clearing first matters because a compiled statement is reused across entities. Without
        // it, a field that is null here would keep the previous entity's bound value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound and so inserts as NULL, which makes SQLite pick a new
            // rowid for the INTEGER PRIMARY KEY column.
            stmt.bindLong(1, id);
        }
 
        Integer user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(2, user_id);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(5, mobile);
        }
 
        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(6, tel);
        }
 
        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(7, avatar_url);
        }
 
        Integer setting = entity.getSetting();
        if (setting != null) {
            stmt.bindLong(8, setting);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; it is 0 for a plain query
        // on ACCOUNT.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Account readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, because getLong and getInt give a number, not
        // null, for a NULL column. The values go to the full constructor in column order.
        Account entity = new Account( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // token
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mobile
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // tel
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // avatar_url
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // setting
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        // Refills an existing object in place; classes and settings are not columns, so they keep
        // whatever the object already held.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMobile(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTel(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAvatar_url(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSetting(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Account entity, long rowId) {
        // Stores the rowid that SQLite assigned into the entity, so a later update or delete by
        // key reaches the same row. For ACCOUNT, the rowid and ID are the same value.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Account entity) {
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
