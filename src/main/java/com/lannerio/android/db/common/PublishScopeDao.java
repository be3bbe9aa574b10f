/*
 * Maps PublishScope beans to and from the PUBLISH_SCOPE SQLite table for greenDAO's AbstractDao.
 * The column order ID, TITLE, SCOPE is fixed in four places that must agree: the Properties
 * ordinals, the CREATE TABLE text, the 1-based indices in bindValues and the cursor offsets in
 * readEntity. On insert, bindValues fills the statement and SQLite assigns a row id when ID is
 * left NULL. updateKeyAfterInsert then writes that id back, so getKey finds it later.
 */
package com.lannerio.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table PUBLISH_SCOPE: the album publish scopes, one per title.
*/
public class PublishScopeDao extends AbstractDao<PublishScope, Long> {

    public static final String TABLENAME = "PUBLISH_SCOPE";

    /**
     * Properties of entity PublishScope.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Scope = new Property(2, String.class, "scope", false, "SCOPE");
    };


    public PublishScopeDao(DaoConfig config) {
        super(config);
    }
    
    public PublishScopeDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'PUBLISH_SCOPE'
        // (...), so a second call does nothing instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PUBLISH_SCOPE' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'SCOPE' TEXT);"); // 2: scope
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PUBLISH_SCOPE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PublishScope entity) {
        // The statement may be reused between entities, so clearing it first makes every field
        // skipped below as null go in as SQL NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Each binding index is the ordinal plus one, so id, title and scope go to 1, 2 and 3.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String scope = entity.getScope();
        if (scope != null) {
            stmt.bindString(3, scope);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PublishScope readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin; with offset 2, title is
        // read from column 3 and scope from column 4.
        PublishScope entity = new PublishScope( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // scope
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PublishScope entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setScope(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PublishScope entity, long rowId) {
        // rowId is the value SQLite returned for the insert; storing it on the entity keeps the
        // bean and the row in step.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PublishScope entity) {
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
