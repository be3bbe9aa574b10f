/*
 * Maps IpncInfo objects to rows of the BOX_IPNC table and back for the greenDAO base class. The
 * base class calls bindValues to fill its insert and update statements, and the readEntity methods
 * to turn query cursors into objects. Column order is the contract shared by Properties,
 * createTable, bindValues and both readers: column ordinal n is bound at statement index n + 1 and
 * read at cursor offset + n. Writing keeps null fields as SQL NULL, but reading turns every NULL
 * text into "", so a null field comes back as "" after a round trip; only the id stays null.
 */
package com.lannerio.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lannerio.android.jboxipnc.IpncInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table BOX_IPNC: the cameras of the class box. IpncInfo's accessors do not follow the
 * field names, so rows are read through its setters, and a NULL text reads as "" as the
 * box's XML writer expects.
*/
public class BoxIpncDao extends AbstractDao<IpncInfo, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "BOX_IPNC";

    /**
     * Properties of entity IpncInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals give each column's position and must follow the CREATE TABLE order, so ID
         * is 0 and LAST_UPDATE is 12; only Id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Camera_id = new Property(1, String.class, "camera_id", false, "CAMERA_ID");
        public final static Property Teacher = new Property(2, String.class, "teacher", false, "TEACHER");
        public final static Property Classid = new Property(3, String.class, "classid", false, "CLASSID");
        /**
         * Maps to DESC, an SQL keyword, which is one reason every identifier in the generated SQL
         * is quoted.
         */
        public final static Property Desc = new Property(4, String.class, "desc", false, "DESC");
        public final static Property Sessionid = new Property(5, String.class, "sessionid", false, "SESSIONID");
        public final static Property Play_url = new Property(6, String.class, "play_url", false, "PLAY_URL");
        public final static Property Online = new Property(7, String.class, "online", false, "ONLINE");
        public final static Property Type = new Property(8, String.class, "type", false, "TYPE");
        public final static Property School_name = new Property(9, String.class, "school_name", false, "SCHOOL_NAME");
        public final static Property School_id = new Property(10, String.class, "school_id", false, "SCHOOL_ID");
        public final static Property Class_name = new Property(11, String.class, "class_name", false, "CLASS_NAME");
        public final static Property Last_update = new Property(12, String.class, "last_update", false, "LAST_UPDATE");
    };


    /**
     * Builds the DAO from the table configuration alone, without a session.
     */
    public BoxIpncDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also keeps the CommonDaoSession this DAO belongs to.
     */
    public BoxIpncDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists; without it,
        // an existing table makes execSQL throw an SQLException.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY, so it aliases SQLite's rowid, and an insert with no ID bound
        // gets the next rowid.
        db.execSQL("CREATE TABLE " + constraint + "'BOX_IPNC' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'CAMERA_ID' TEXT," + // 1: camera_id
                "'TEACHER' TEXT," + // 2: teacher
                "'CLASSID' TEXT," + // 3: classid
                "'DESC' TEXT," + // 4: desc
                "'SESSIONID' TEXT," + // 5: sessionid
                "'PLAY_URL' TEXT," + // 6: play_url
                "'ONLINE' TEXT," + // 7: online
                "'TYPE' TEXT," + // 8: type
                "'SCHOOL_NAME' TEXT," + // 9: school_name
                "'SCHOOL_ID' TEXT," + // 10: school_id
                "'CLASS_NAME' TEXT," + // 11: class_name
                "'LAST_UPDATE' TEXT);"); // 12: last_update
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BOX_IPNC'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, IpncInfo entity) {
        // The statement is reused across entities; clearing it first makes every field left
        // unbound below NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so the insert gets a new rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String camera_id = entity.getCameraID();
        // The getter names differ from the column names, so the index alone decides the column:
        // CAMERA_ID is ordinal 1 and is therefore bound at index 2.
        if (camera_id != null) {
            stmt.bindString(2, camera_id);
        }
 
        String teacher = entity.getTeacher();
        if (teacher != null) {
            stmt.bindString(3, teacher);
        }
 
        String classid = entity.getClassID();
        if (classid != null) {
            stmt.bindString(4, classid);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(5, desc);
        }
 
        String sessionid = entity.getsessionid();
        if (sessionid != null) {
            stmt.bindString(6, sessionid);
        }
 
        String play_url = entity.getPlayURL();
        if (play_url != null) {
            stmt.bindString(7, play_url);
        }
 
        String online = entity.getOnline();
        if (online != null) {
            stmt.bindString(8, online);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(9, type);
        }
 
        String school_name = entity.getSchoolName();
        if (school_name != null) {
            stmt.bindString(10, school_name);
        }
 
        String school_id = entity.getSchoolID();
        if (school_id != null) {
            stmt.bindString(11, school_id);
        }
 
        String class_name = entity.getClassName();
        if (class_name != null) {
            stmt.bindString(12, class_name);
        }
 
        String last_update = entity.getLastUpdate();
        if (last_update != null) {
            // LAST_UPDATE, ordinal 12, is the last parameter, at index 13.
            stmt.bindString(13, last_update);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first of this entity's columns; a NULL ID gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public IpncInfo readEntity(Cursor cursor, int offset) {
        // Builds an empty IpncInfo and fills it through the three-argument reader, so new and
        // refilled objects get the same "" defaults.
        IpncInfo entity = new IpncInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, IpncInfo entity, int offset) {
        // offset is the cursor column where this entity's columns start; with offset 0, ID is
        // column 0 and LAST_UPDATE is column 12.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Here and in every line below, NULL becomes "", because the isNull check runs before
        // getString.
        entity.setCameraID(cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1));
        entity.setTeacher(cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2));
        entity.setClassID(cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3));
        entity.setDesc(cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4));
        entity.setsessionid(cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5));
        entity.setPlayURL(cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6));
        entity.setOnline(cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8));
        entity.setSchoolName(cursor.isNull(offset + 9) ? "" : cursor.getString(offset + 9));
        entity.setSchoolID(cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10));
        entity.setClassName(cursor.isNull(offset + 11) ? "" : cursor.getString(offset + 11));
        entity.setLastUpdate(cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(IpncInfo entity, long rowId) {
        // Writes the rowid SQLite assigned back into the object, so an entity inserted with a null
        // id knows its key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(IpncInfo entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Always true, because IpncInfo objects are changed in place, both by updateKeyAfterInsert
        // and by the three-argument readEntity.
        return true;
    }
    
}
