/*
 * Maps Homework entities to the HOMEWORK SQLite table through greenDAO's AbstractDao, keyed by
 * CP_ESR_HOMEWORK_ID. Its fifteen columns keep one order shared by the Properties ordinals, the
 * CREATE TABLE text, the 1-based bind indices and the cursor offsets, so adding or moving a column
 * means changing all four together. Writes go from the getters through bindValues into SQLite.
 * Reads go from the cursor through readEntity into the Homework constructor or setters. An insert
 * ends with updateKeyAfterInsert writing the new row id onto the entity. No article rows are read
 * or written by this DAO.
 */
package com.lannerio.android.db.jz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table HOMEWORK. Columns follow the full constructor of Homework; its article list is
 * kept in HOMEWORK_ARTICLE.
*/
public class HomeworkDao extends AbstractDao<Homework, Long> {

    public static final String TABLENAME = "HOMEWORK";

    /**
     * Properties of entity Homework.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is the only property flagged as primary key. Its INTEGER PRIMARY KEY column is
         * SQLite's row id, so a null key lets SQLite choose one.
         */
        public final static Property Cp_esr_homework_id = new Property(0, Long.class, "cp_esr_homework_id", true, "CP_ESR_HOMEWORK_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        /**
         * ONLINE, FREE and DRAFT are Integer columns; this DAO stores whatever number the entity
         * holds and gives them no boolean meaning.
         */
        public final static Property Online = new Property(2, Integer.class, "online", false, "ONLINE");
        public final static Property Free = new Property(3, Integer.class, "free", false, "FREE");
        public final static Property Price_level = new Property(4, Integer.class, "price_level", false, "PRICE_LEVEL");
        /**
         * The age bounds are two separate nullable columns, and nothing here checks that min is
         * below max.
         */
        public final static Property Suitable_age_min = new Property(5, Integer.class, "suitable_age_min", false, "SUITABLE_AGE_MIN");
        public final static Property Suitable_age_max = new Property(6, Integer.class, "suitable_age_max", false, "SUITABLE_AGE_MAX");
        public final static Property Image_w = new Property(7, Integer.class, "image_w", false, "IMAGE_W");
        public final static Property Image_h = new Property(8, Integer.class, "image_h", false, "IMAGE_H");
        public final static Property Attendences = new Property(9, Integer.class, "attendences", false, "ATTENDENCES");
        public final static Property Draft = new Property(10, Integer.class, "draft", false, "DRAFT");
        public final static Property Category = new Property(11, String.class, "category", false, "CATEGORY");
        public final static Property Updated_at = new Property(12, Integer.class, "updated_at", false, "UPDATED_AT");
        public final static Property Cover_url = new Property(13, String.class, "cover_url", false, "COVER_URL");
        public final static Property Author = new Property(14, String.class, "author", false, "AUTHOR");
    };


    public HomeworkDao(DaoConfig config) {
        super(config);
    }
    
    public HomeworkDao(DaoConfig config, JZ_DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'HOMEWORK' (...),
        // so calling it on a database that already has the table does not throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'HOMEWORK' (" + //
                "'CP_ESR_HOMEWORK_ID' INTEGER PRIMARY KEY ," + // 0: cp_esr_homework_id
                "'TITLE' TEXT," + // 1: title
                "'ONLINE' INTEGER," + // 2: online
                "'FREE' INTEGER," + // 3: free
                "'PRICE_LEVEL' INTEGER," + // 4: price_level
                "'SUITABLE_AGE_MIN' INTEGER," + // 5: suitable_age_min
                "'SUITABLE_AGE_MAX' INTEGER," + // 6: suitable_age_max
                "'IMAGE_W' INTEGER," + // 7: image_w
                "'IMAGE_H' INTEGER," + // 8: image_h
                "'ATTENDENCES' INTEGER," + // 9: attendences
                "'DRAFT' INTEGER," + // 10: draft
                "'CATEGORY' TEXT," + // 11: category
                "'UPDATED_AT' INTEGER," + // 12: updated_at
                "'COVER_URL' TEXT," + // 13: cover_url
                "'AUTHOR' TEXT);"); // 14: author
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, execSQL throws when HOMEWORK is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HOMEWORK'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Homework entity) {
        // The statement may carry bindings from an earlier entity; clearing them makes each null
        // field skipped below reach SQLite as NULL.
        stmt.clearBindings();
 
        Long cp_esr_homework_id = entity.getCp_esr_homework_id();
        if (cp_esr_homework_id != null) {
            // Because the key is bound only when non-null, a new Homework with a null key gets its
            // id from SQLite.
            stmt.bindLong(1, cp_esr_homework_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        Integer online = entity.getOnline();
        if (online != null) {
            stmt.bindLong(3, online);
        }
 
        Integer free = entity.getFree();
        if (free != null) {
            stmt.bindLong(4, free);
        }
 
        Integer price_level = entity.getPrice_level();
        if (price_level != null) {
            // The index is the ordinal plus one throughout: price_level is ordinal 4 and binds at
            // 5.
            stmt.bindLong(5, price_level);
        }
 
        Integer suitable_age_min = entity.getSuitable_age_min();
        if (suitable_age_min != null) {
            stmt.bindLong(6, suitable_age_min);
        }
 
        Integer suitable_age_max = entity.getSuitable_age_max();
        if (suitable_age_max != null) {
            stmt.bindLong(7, suitable_age_max);
        }
 
        // image_w and image_h bind at 8 and 9, one past their ordinals 7 and 8.
        Integer image_w = entity.getImage_w();
        if (image_w != null) {
            stmt.bindLong(8, image_w);
        }
 
        Integer image_h = entity.getImage_h();
        if (image_h != null) {
            stmt.bindLong(9, image_h);
        }
 
        Integer attendences = entity.getAttendences();
        if (attendences != null) {
            // attendences, ordinal 9, binds at 10; the Integer is widened to long for bindLong.
            stmt.bindLong(10, attendences);
        }
 
        Integer draft = entity.getDraft();
        if (draft != null) {
            stmt.bindLong(11, draft);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            // category is TEXT, so it uses bindString at index 12, between the integer columns on
            // either side.
            stmt.bindString(12, category);
        }
 
        Integer updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindLong(13, updated_at);
        }
 
        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(14, cover_url);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            // author is the last column, ordinal 14, so it binds at index 15; a new column would
            // come next at 16.
            stmt.bindString(15, author);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, giving null for a NULL cell rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Homework readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity begins; with offset 0 draft is read from
        // column 10, and with offset 3 from column 13. Each cell is checked for NULL first, so
        // Integer and String fields can come back as null.
        Homework entity = new Homework( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // cp_esr_homework_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // online
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // free
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // price_level
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // suitable_age_min
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // suitable_age_max
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // image_w
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // image_h
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // attendences
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // draft
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // category
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // updated_at
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // cover_url
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // author
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Homework entity, int offset) {
        // Applies the same column mapping as the constructor form to an existing instance; every
        // field is overwritten, so NULL cells set fields to null.
        entity.setCp_esr_homework_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOnline(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setFree(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setPrice_level(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSuitable_age_min(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setSuitable_age_max(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setImage_w(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setImage_h(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setAttendences(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setDraft(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setCategory(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUpdated_at(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setCover_url(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAuthor(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Homework entity, long rowId) {
        // Copies the row id SQLite returned onto the entity, so later updates and getKey refer to
        // the stored row.
        entity.setCp_esr_homework_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Homework entity) {
        if(entity != null) {
            // Returns the entity's key as is, which is null for a null entity or for an unsaved
            // one with no key.
            return entity.getCp_esr_homework_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true because Homework has setters, so the base class may write keys and reloaded
        // values into existing instances.
        return true;
    }
    
}
