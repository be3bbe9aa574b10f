/*
 * Persists GroupsChat messages in the GROUPS_CHAT table for the greenDAO base class. bindValues
 * turns an object into statement parameters, and the two readEntity methods rebuild one from a
 * cursor row, either through the 14-argument constructor or through the setters. Every column is
 * nullable and every field is a boxed type, so NULL maps to null in both directions. Integer
 * fields are written with bindLong and read with getInt, and the Boolean FILTERED flag is stored
 * as an INTEGER 0 or 1. The column order in Properties, createTable and both readers must stay
 * identical.
 */
package com.lannerio.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table GROUPS_CHAT. Columns follow the 14-argument constructor of GroupsChat; p2p,
 * progress and image are not columns (the image has its own table).
*/
public class GroupsChatDao extends AbstractDao<GroupsChat, Long> {

    public static final String TABLENAME = "GROUPS_CHAT";

    /**
     * Properties of entity GroupsChat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each property's ordinal n is its cursor offset from the entity's first column; n + 1 is
         * its statement index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property G_chat_id = new Property(1, Integer.class, "g_chat_id", false, "G_CHAT_ID");
        public final static Property Sender = new Property(2, String.class, "sender", false, "SENDER");
        public final static Property Sender_id = new Property(3, Integer.class, "sender_id", false, "SENDER_ID");
        public final static Property Cg_id = new Property(4, Integer.class, "cg_id", false, "CG_ID");
        public final static Property Avatar_url = new Property(5, String.class, "avatar_url", false, "AVATAR_URL");
        public final static Property Created_at = new Property(6, Integer.class, "created_at", false, "CREATED_AT");
        public final static Property Text = new Property(7, String.class, "text", false, "TEXT");
        public final static Property Type = new Property(8, Integer.class, "type", false, "TYPE");
        public final static Property Local_id = new Property(9, Integer.class, "local_id", false, "LOCAL_ID");
        public final static Property Status = new Property(10, Integer.class, "status", false, "STATUS");
        public final static Property Class_id = new Property(11, Integer.class, "class_id", false, "CLASS_ID");
        /**
         * A Boolean property over an INTEGER column; bindValues and readEntity convert it to and
         * from 0/1.
         */
        public final static Property Filtered = new Property(12, Boolean.class, "filtered", false, "FILTERED");
        public final static Property Alert = new Property(13, String.class, "alert", false, "ALERT");
    };


    public GroupsChatDao(DaoConfig config) {
        super(config);
    }
    
    public GroupsChatDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the call does nothing for an existing table; without it, a second call
        // throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY, so an insert with no ID bound gets the next rowid. TEXT is
        // both a column name and a type here, kept apart by the quoting.
        db.execSQL("CREATE TABLE " + constraint + "'GROUPS_CHAT' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'G_CHAT_ID' INTEGER," + // 1: g_chat_id
                "'SENDER' TEXT," + // 2: sender
                "'SENDER_ID' INTEGER," + // 3: sender_id
                "'CG_ID' INTEGER," + // 4: cg_id
                "'AVATAR_URL' TEXT," + // 5: avatar_url
                "'CREATED_AT' INTEGER," + // 6: created_at
                "'TEXT' TEXT," + // 7: text
                "'TYPE' INTEGER," + // 8: type
                "'LOCAL_ID' INTEGER," + // 9: local_id
                "'STATUS' INTEGER," + // 10: status
                "'CLASS_ID' INTEGER," + // 11: class_id
                "'FILTERED' INTEGER," + // 12: filtered
                "'ALERT' TEXT);"); // 13: alert
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUPS_CHAT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupsChat entity) {
        // Clears the reused statement so every null field below binds as NULL rather than the
        // previous message's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Left unbound when null, so SQLite assigns the key on insert.
            stmt.bindLong(1, id);
        }
 
        Integer g_chat_id = entity.getG_chat_id();
        if (g_chat_id != null) {
            // Integer values widen to long for bindLong, and getInt narrows them back on read;
            // this loses nothing for values written here, since they came from an Integer.
            stmt.bindLong(2, g_chat_id);
        }
 
        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(3, sender);
        }
 
        Integer sender_id = entity.getSender_id();
        if (sender_id != null) {
            stmt.bindLong(4, sender_id);
        }
 
        Integer cg_id = entity.getCg_id();
        if (cg_id != null) {
            stmt.bindLong(5, cg_id);
        }
 
        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(6, avatar_url);
        }
 
        Integer created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindLong(7, created_at);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(8, text);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(9, type);
        }
 
        Integer local_id = entity.getLocal_id();
        if (local_id != null) {
            stmt.bindLong(10, local_id);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }
 
        Integer class_id = entity.getClass_id();
        if (class_id != null) {
            stmt.bindLong(12, class_id);
        }
 
        Boolean filtered = entity.getFiltered();
        if (filtered != null) {
            // true is stored as 1 and false as 0, while a null flag stays NULL, so the column has
            // three states.
            stmt.bindLong(13, filtered ? 1l: 0l);
        }
 
        String alert = entity.getAlert();
        if (alert != null) {
            // ALERT, ordinal 13, is the last of the 14 parameters, at index 14.
            stmt.bindString(14, alert);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns in the cursor; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GroupsChat readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin, so the reader also works when they do not
        // start at column 0; with offset 0, TEXT is read from column 7.
        GroupsChat entity = new GroupsChat( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // g_chat_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sender
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // sender_id
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // cg_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // avatar_url
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // created_at
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // text
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // type
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // local_id
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // status
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // class_id
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // filtered
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // alert
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupsChat entity, int offset) {
        // Applies the same mapping as the constructor path to an existing object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setG_chat_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSender(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSender_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCg_id(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setAvatar_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreated_at(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setText(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setLocal_id(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setClass_id(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        // Any nonzero value reads as true, so 1 gives true, 0 gives false and NULL gives null.
        entity.setFiltered(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setAlert(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GroupsChat entity, long rowId) {
        // Stores the rowid SQLite assigned, so a message inserted with a null id has its key
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GroupsChat entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Always true, because GroupsChat objects get their key and refreshed values set in place.
        return true;
    }
    
}
