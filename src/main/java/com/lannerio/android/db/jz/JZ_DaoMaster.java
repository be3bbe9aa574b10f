/*
 * Builds and versions the SQLite schema for six entity tables, and gives out sessions over one
 * open database. createAllTables and dropAllTables call each DAO's static DDL in turn. OpenHelper
 * creates the tables the first time a database file is opened at SCHEMA_VERSION, and DevOpenHelper
 * rebuilds them on any upgrade. The constructor registers every DAO class, so a DaoConfig for each
 * one lands in daoConfigMap. newSession hands that map to JZ_DaoSession, so a DAO that is not
 * registered here cannot be used from a session.
 */
package com.lannerio.android.db.jz;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1) for the parenting cache of one class: knows all its DAOs.
 */
public class JZ_DaoMaster extends AbstractDaoMaster {
    /**
     * This is passed to SQLiteOpenHelper, so raising it makes Android call onUpgrade on existing
     * files; with DevOpenHelper that empties all six tables.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, each CREATE gets IF NOT EXISTS and does nothing on a table
        // already present; with false, an existing table makes execSQL throw.
        QaDao.createTable(db, ifNotExists);
        ArticleDao.createTable(db, ifNotExists);
        HomeworkDao.createTable(db, ifNotExists);
        HomeworkArticleDao.createTable(db, ifNotExists);
        MediaAlbumDao.createTable(db, ifNotExists);
        MediaAlbumTrackDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, a table missing from an older file is skipped instead of making DROP
        // throw.
        QaDao.dropTable(db, ifExists);
        ArticleDao.dropTable(db, ifExists);
        HomeworkDao.dropTable(db, ifExists);
        HomeworkArticleDao.dropTable(db, ifExists);
        MediaAlbumDao.dropTable(db, ifExists);
        MediaAlbumTrackDao.dropTable(db, ifExists);
    }

    /**
     * It is abstract because onUpgrade is left to subclasses; only table creation is shared.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // SQLiteOpenHelper calls onCreate only for a brand-new database, so the plain CREATE
            // form cannot meet an existing table.
            createAllTables(db, false);
        }
    }

    /** Drops and recreates all tables on any upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The tables only cache server data, so they are rebuilt empty.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS is used because any of the six tables may be missing from the old file.
            dropAllTables(db, true);
            // Reusing onCreate keeps the rebuilt tables identical to a fresh install.
            onCreate(db);
        }
    }

    /**
     * Each registerDaoClass builds a DaoConfig for one DAO and stores it in daoConfigMap under
     * that class; JZ_DaoSession looks up all six by class.
     */
    public JZ_DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(QaDao.class);
        registerDaoClass(ArticleDao.class);
        registerDaoClass(HomeworkDao.class);
        registerDaoClass(HomeworkArticleDao.class);
        registerDaoClass(MediaAlbumDao.class);
        registerDaoClass(MediaAlbumTrackDao.class);
    }

    public JZ_DaoSession newSession() {
        // The Session scope caches each entity by key, so loading the same key twice in one
        // session returns the same object.
        return new JZ_DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * The caller picks the caching mode, for example IdentityScopeType.None to skip the per-key
     * cache.
     */
    public JZ_DaoSession newSession(IdentityScopeType type) {
        return new JZ_DaoSession(db, type, daoConfigMap);
    }

}
