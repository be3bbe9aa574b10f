/*
 * Maps Groups entities to the GROUPS SQLite table for greenDAO. The Properties ordinals, the
 * column order in createTable, the bind positions in bindValues (ordinal plus one) and the cursor
 * offsets in readEntity all follow one seven-column order, so adding or moving a column means
 * changing all four together. The key is g_cgroup_id, a Long that SQLite assigns on insert when it
 * is left null.
 */
package com.lannerio.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "GROUPS".
 */
public class GroupsDao extends AbstractDao<Groups, Long> {

	public static final String TABLENAME = "GROUPS";

	/**
	 * Properties of entity Groups.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Each Property gives its ordinal, Java type, entity property name, primary-key flag and
		 * column name; only G_cgroup_id is the key.
		 */
		public final static Property G_cgroup_id = new Property(0, Long.class,
				"g_cgroup_id", true, "G_CGROUP_ID");
		public final static Property Title = new Property(1, String.class,
				"title", false, "TITLE");
		public final static Property Avatar = new Property(2, String.class,
				"avatar", false, "AVATAR");
		public final static Property Unread = new Property(3, Integer.class,
				"unread", false, "UNREAD");
		public final static Property Local_unread = new Property(4,
				Integer.class, "local_unread", false, "LOCAL_UNREAD");
		public final static Property Version = new Property(5, Integer.class,
				"version", false, "VERSION");
		public final static Property P2p = new Property(6, Integer.class,
				"p2p", false, "P2P");
	};


    public GroupsDao(DaoConfig config) {
        super(config);
    }
    
    public GroupsDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so the call can run against a database that already has
        // the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes G_CGROUP_ID an alias of the SQLite rowid, so an insert without
        // a key gets the next rowid.
        db.execSQL("CREATE TABLE " + constraint + "'GROUPS' (" + //
                "'G_CGROUP_ID' INTEGER PRIMARY KEY ," + // 0: g_cgroup_id
                "'TITLE' TEXT," + // 1: title
                "'AVATAR' TEXT," + // 2: avatar
                "'UNREAD' INTEGER," + // 3: unread
                "'LOCAL_UNREAD' INTEGER," + // 4: local_unread
                "'VERSION' INTEGER," + // 5: version
                "'P2P' INTEGER);"); // 6: p2p
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUPS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Groups entity) {
        // The statement is reused across entities, and fields left null are skipped below, so
        // clearing first makes them bind as NULL instead of keeping the previous entity's values.
        stmt.clearBindings();
 
        Long g_cgroup_id = entity.getG_cgroup_id();
        if (g_cgroup_id != null) {
            stmt.bindLong(1, g_cgroup_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }
 
        Integer unread = entity.getUnread();
        if (unread != null) {
            stmt.bindLong(4, unread);
        }
 
        Integer local_unread = entity.getLocal_unread();
        if (local_unread != null) {
            stmt.bindLong(5, local_unread);
        }
 
        Integer version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(6, version);
        }
 
        Integer p2p = entity.getP2p();
        if (p2p != null) {
            stmt.bindLong(7, p2p);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column reads back as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Groups readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, and each NULL column stays null instead of becoming the
        // cursor's 0.
        Groups entity = new Groups( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // g_cgroup_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // avatar
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // unread
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // local_unread
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // version
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // p2p
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Groups entity, int offset) {
        // Fills an existing entity in place from the same offsets, overwriting every field, the
        // key included.
        entity.setG_cgroup_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUnread(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setLocal_unread(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setVersion(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setP2p(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Groups entity, long rowId) {
        // Writes the rowid SQLite assigned back into the entity so later updates and deletes by
        // key find the row.
        entity.setG_cgroup_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Groups entity) {
        // A null entity gives a null key rather than throwing.
        if(entity != null) {
            return entity.getG_cgroup_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets update calls rewrite existing GROUPS rows.
        return true;
    }
    
}
