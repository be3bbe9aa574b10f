/*
 * Maps HomeworkArticle beans to the HOMEWORK_ARTICLE SQLite table through greenDAO's AbstractDao,
 * keyed by CP_ESR_HOMEWORK_ARTICLE_ID. The eight columns share one order across the Properties
 * ordinals, the CREATE TABLE text, the bind indices and the cursor offsets, so any change must be
 * made in all four. Saving runs the getters through bindValues into SQLite. Loading runs cursor
 * columns through readEntity into the bean. An insert finishes with updateKeyAfterInsert putting
 * the row id back on the bean.
 */
package com.lannerio.android.db.jz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table HOMEWORK_ARTICLE, linked to HOMEWORK by cp_esr_homework_id.
*/
public class HomeworkArticleDao extends AbstractDao<HomeworkArticle, Long> {

    public static final String TABLENAME = "HOMEWORK_ARTICLE";

    /**
     * Properties of entity HomeworkArticle.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Cp_esr_homework_article_id = new Property(0, Long.class, "cp_esr_homework_article_id", true, "CP_ESR_HOMEWORK_ARTICLE_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Reads = new Property(3, Integer.class, "reads", false, "READS");
        public final static Property Updated_at = new Property(4, Integer.class, "updated_at", false, "UPDATED_AT");
        public final static Property Title_image_url = new Property(5, String.class, "title_image_url", false, "TITLE_IMAGE_URL");
        public final static Property Author = new Property(6, String.class, "author", false, "AUTHOR");
        /**
         * A plain INTEGER column with no foreign-key clause, so the database does not check it
         * against HOMEWORK rows.
         */
        public final static Property Cp_esr_homework_id = new Property(7, Long.class, "cp_esr_homework_id", false, "CP_ESR_HOMEWORK_ID");
    };


    public HomeworkArticleDao(DaoConfig config) {
        super(config);
    }
    
    public HomeworkArticleDao(DaoConfig config, JZ_DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so creating over
        // an existing table does nothing instead of throwing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'HOMEWORK_ARTICLE' (" + //
                "'CP_ESR_HOMEWORK_ARTICLE_ID' INTEGER PRIMARY KEY ," + // 0: cp_esr_homework_article_id
                "'TITLE' TEXT," + // 1: title
                "'URL' TEXT," + // 2: url
                "'READS' INTEGER," + // 3: reads
                "'UPDATED_AT' INTEGER," + // 4: updated_at
                "'TITLE_IMAGE_URL' TEXT," + // 5: title_image_url
                "'AUTHOR' TEXT," + // 6: author
                "'CP_ESR_HOMEWORK_ID' INTEGER);"); // 7: cp_esr_homework_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HOMEWORK_ARTICLE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HomeworkArticle entity) {
        // Clearing is needed because a skipped null field must bind as NULL, and the statement may
        // still hold values from a previous entity.
        stmt.clearBindings();
 
        Long cp_esr_homework_article_id = entity.getCp_esr_homework_article_id();
        // HomeworkArticle defaults its key to 0L, so this branch binds 0 unless the caller set the
        // key to null; only a null key lets SQLite choose the row id.
        if (cp_esr_homework_article_id != null) {
            stmt.bindLong(1, cp_esr_homework_article_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        Integer reads = entity.getReads();
        if (reads != null) {
            // Each index is the ordinal plus one: reads is ordinal 3 and binds at 4, and
            // cp_esr_homework_id is ordinal 7 and binds at 8.
            stmt.bindLong(4, reads);
        }
 
        Integer updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindLong(5, updated_at);
        }
 
        String title_image_url = entity.getTitle_image_url();
        if (title_image_url != null) {
            stmt.bindString(6, title_image_url);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(7, author);
        }
 
        Long cp_esr_homework_id = entity.getCp_esr_homework_id();
        if (cp_esr_homework_id != null) {
            stmt.bindLong(8, cp_esr_homework_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; the isNull check returns null for a NULL cell rather than a
        // number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HomeworkArticle readEntity(Cursor cursor, int offset) {
        // offset lets the entity's columns start anywhere in the cursor, for example after a join;
        // with offset 8, title is column 9 and cp_esr_homework_id is column 15. Each NULL cell
        // becomes null in the bean, not the field default.
        HomeworkArticle entity = new HomeworkArticle( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // cp_esr_homework_article_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // reads
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // updated_at
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title_image_url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // author
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // cp_esr_homework_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HomeworkArticle entity, int offset) {
        // Refills an existing instance with the same column mapping; every field is overwritten,
        // so NULL cells clear the bean's defaults too.
        entity.setCp_esr_homework_article_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReads(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setUpdated_at(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTitle_image_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAuthor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCp_esr_homework_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HomeworkArticle entity, long rowId) {
        // Copies SQLite's row id onto the bean so that its key matches the stored row.
        entity.setCp_esr_homework_article_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HomeworkArticle entity) {
        if(entity != null) {
            // A null entity gives null instead of a NullPointerException.
            return entity.getCp_esr_homework_article_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true because the bean is mutable, so the base class may write keys and reloaded
        // values into existing instances.
        return true;
    }
    
}
