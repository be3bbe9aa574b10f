/*
 * CommonDaoMaster defines schema version 8 of the common greenDAO database, which spans eleven
 * DAO-backed tables. It creates and drops them as a set, registers the DAOs, and opens sessions
 * over daoConfigMap. OpenHelper creates every table on a fresh database, and DevOpenHelper
 * upgrades older databases by chaining one-step migrations up to version 8. Any version outside 1
 * to 7 has all its tables dropped and rebuilt.
 */
package com.lannerio.android.db.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 8): knows all DAOs.
 */
public class CommonDaoMaster extends AbstractDaoMaster {
    /**
     * Raising this requires adding a migration step, appending that step to every case in
     * onUpgrade, and adding a case for the version being replaced.
     */
    public static final int SCHEMA_VERSION = 8;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        NoticeDao.createTable(db, ifNotExists);
        KidDao.createTable(db, ifNotExists);
        ContactsDao.createTable(db, ifNotExists);
        MediaDao.createTable(db, ifNotExists);
        GroupsDao.createTable(db, ifNotExists);
        AlbumDao.createTable(db, ifNotExists);
        PublishScopeDao.createTable(db, ifNotExists);
        GroupsChatDao.createTable(db, ifNotExists);
        ImageDao.createTable(db, ifNotExists);
        ParentDao.createTable(db, ifNotExists);
        BoxIpncDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        NoticeDao.dropTable(db, ifExists);
        KidDao.dropTable(db, ifExists);
        ContactsDao.dropTable(db, ifExists);
        MediaDao.dropTable(db, ifExists);
        GroupsDao.dropTable(db, ifExists);
        AlbumDao.dropTable(db, ifExists);
        PublishScopeDao.dropTable(db, ifExists);
        GroupsChatDao.dropTable(db, ifExists);
        ImageDao.dropTable(db, ifExists);
        ParentDao.dropTable(db, ifExists);
        BoxIpncDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only on a database that SQLiteOpenHelper
            // has just created.
            createAllTables(db, false);
        }
    }
    
    /** Migrates known old versions step by step; unknown versions drop and recreate all tables. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Each case runs every step from oldVersion up to 8 in order; for example, version 3
            // runs 3to4, 4to5, 5to6, 6to7 and 7to8.
            switch(oldVersion){
            case 1:
            	updateFrom1to2(db);
            	updateFrom2to3(db);
            	updateFrom3to4(db);
            	updateFrom4to5(db);
            	updateFrom5to6(db);
            	updateFrom6to7(db);
            	updateFrom7to8(db);
            	break;
            case 2:
            	updateFrom2to3(db);
            	updateFrom3to4(db);
            	updateFrom4to5(db);
                updateFrom5to6(db);
                updateFrom6to7(db);
                updateFrom7to8(db);
            	break;
            case 3:
            	updateFrom3to4(db);
            	updateFrom4to5(db);
                updateFrom5to6(db);
                updateFrom6to7(db);
                updateFrom7to8(db);
            	break;
            case 4:
            	updateFrom4to5(db);
                updateFrom5to6(db);
                updateFrom6to7(db);
                updateFrom7to8(db);
            	break;
            case 5:
            	updateFrom5to6(db);
                updateFrom6to7(db);
                updateFrom7to8(db);
            	break;
            case 6:
            	updateFrom6to7(db);
            	updateFrom7to8(db);
            	break;
            case 7:
            	updateFrom7to8(db);
            	break;
            default:
            	// Old versions not listed, such as 0 or 8 and above, lose all stored data here and
            	// restart with empty tables.
            	dropAllTables(db, true);
            	onCreate(db);
            	break;
            }
           
        }
    }
    
    private static void updateFrom1to2(SQLiteDatabase db) {
       // Rebuilds the notice table, which discards its existing rows.
       NoticeDao.dropTable(db, true);
       NoticeDao.createTable(db, true);
    }

    private static void updateFrom2to3(SQLiteDatabase db) {
    	PublishScopeDao.createTable(db,true);
    	// ADD COLUMN fails if SCOPE already exists, so this step must run only once, which the
    	// version chain ensures.
    	String sql="ALTER TABLE ALBUM ADD COLUMN SCOPE TEXT";
    	CommonDaoMaster.executeRaw(db, sql);
    }

    private static void updateFrom3to4(SQLiteDatabase db) {
    	ParentDao.createTable(db, true);
    }
    
    private static void updateFrom4to5(SQLiteDatabase db) {
    	ContactsDao.createTable(db, true);
    }
    
    private static void updateFrom5to6(SQLiteDatabase db){
    	// ifNotExists is true, so this is a no-op when updateFrom2to3 has already created the
    	// table.
    	PublishScopeDao.createTable(db, true);  
    	String sql="ALTER TABLE ALBUM ADD COLUMN CLASE_ID INTEGER";
    	CommonDaoMaster.executeRaw(db, sql);
    }
    
    private static void updateFrom6to7(SQLiteDatabase db) {
		ImageDao.createTable(db, true);
		// Groups and group chat tables are dropped and recreated, which loses their rows but gives
		// them the current columns.
		GroupsDao.dropTable(db, true);
		GroupsDao.createTable(db, true);
		GroupsChatDao.dropTable(db, true);
		GroupsChatDao.createTable(db, true);
	}

	private static void updateFrom7to8(SQLiteDatabase db) {
		BoxIpncDao.createTable(db, true);
	}
    
    public static void executeRaw(SQLiteDatabase db, String sql) {
    	db.execSQL(sql);
    }

    public CommonDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(NoticeDao.class);
        registerDaoClass(KidDao.class);
        registerDaoClass(ContactsDao.class);
        registerDaoClass(MediaDao.class);
        registerDaoClass(GroupsDao.class);
        registerDaoClass(AlbumDao.class);
        registerDaoClass(PublishScopeDao.class);
        registerDaoClass(GroupsChatDao.class);
        registerDaoClass(ImageDao.class);
        registerDaoClass(ParentDao.class);
        registerDaoClass(BoxIpncDao.class);
    }
    
    public CommonDaoSession newSession() {
        // Session identity scope lets greenDAO return the same cached entity object for a row
        // loaded twice within one session.
        return new CommonDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public CommonDaoSession newSession(IdentityScopeType type) {
        return new CommonDaoSession(db, type, daoConfigMap);
    }
    
}
