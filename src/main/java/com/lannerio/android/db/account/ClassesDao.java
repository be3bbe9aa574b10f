/*
 * Maps Classes objects to and from the CLASSES table through greenDAO, in the same way as the
 * account DAO. For all seven columns, the property ordinal, the CREATE column position, the bind
 * index (ordinal plus one) and the cursor position (offset plus ordinal) must agree. The one
 * mismatch between the Java and SQL types is SCHOOL_ID, which is an Integer in the entity but a
 * TEXT column.
 */
package com.lannerio.android.db.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table CLASSES. SCHOOL_ID is TEXT, as the version 1 to 2 upgrade adds it; SQLite
 * stores the bound number as text and reads it back as a number.
*/
public class ClassesDao extends AbstractDao<Classes, Long> {

    public static final String TABLENAME = "CLASSES";

    /**
     * Properties of entity Classes.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property User_id = new Property(1, Integer.class, "user_id", false, "USER_ID");
        public final static Property Clase_id = new Property(2, Integer.class, "clase_id", false, "CLASE_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property School_id = new Property(4, Integer.class, "school_id", false, "SCHOOL_ID");
        public final static Property School_name = new Property(5, String.class, "school_name", false, "SCHOOL_NAME");
        public final static Property Isselected = new Property(6, Integer.class, "isselected", false, "ISSELECTED");
    };


    public ClassesDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Takes AccountDaoSession, so CLASSES sits in the same database session as ACCOUNT.
     */
    public ClassesDao(DaoConfig config, AccountDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because SCHOOL_ID is TEXT, it sorts as text, so ordering by it places '10' before '9'.
        // An equality filter with a bound number still matches, because SQLite gives the number
        // TEXT affinity before comparing.
        db.execSQL("CREATE TABLE " + constraint + "'CLASSES' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' INTEGER," + // 1: user_id
                "'CLASE_ID' INTEGER," + // 2: clase_id
                "'NAME' TEXT," + // 3: name
                "'SCHOOL_ID' TEXT," + // 4: school_id
                "'SCHOOL_NAME' TEXT," + // 5: school_name
                "'ISSELECTED' INTEGER);"); // 6: isselected
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CLASSES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Classes entity) {
        // Needed because the compiled statement is reused; a null field must not keep the value
        // bound for the previous row.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Left unbound when null, so an insert gets a fresh rowid.
            stmt.bindLong(1, id);
        }
 
        Integer user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(2, user_id);
        }
 
        Integer clase_id = entity.getClase_id();
        if (clase_id != null) {
            stmt.bindLong(3, clase_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        Integer school_id = entity.getSchool_id();
        if (school_id != null) {
            // Example: school_id 12 is bound as the integer 12 and, under the column's TEXT
            // affinity, stored as the text '12'.
            stmt.bindLong(5, school_id);
        }
 
        String school_name = entity.getSchool_name();
        if (school_name != null) {
            stmt.bindString(6, school_name);
        }
 
        Integer isselected = entity.getIsselected();
        if (isselected != null) {
            // isselected is stored as given; Account treats only 1 as selected, so any other
            // number, or NULL, means not selected.
            stmt.bindLong(7, isselected);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Classes readEntity(Cursor cursor, int offset) {
        // isNull keeps an SQL NULL as Java null. Without it the Integer fields would get 0, and a
        // NULL isselected could not be told apart from an explicit 0.
        Classes entity = new Classes( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // clase_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // school_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // school_name
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // isselected
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Classes entity, int offset) {
        // Refills the object in place, overwriting every field, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setClase_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSchool_id(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSchool_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsselected(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Classes entity, long rowId) {
        // ID is an INTEGER PRIMARY KEY, so it equals the rowid copied here; later updates and
        // deletes by key find the row through it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Classes entity) {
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
