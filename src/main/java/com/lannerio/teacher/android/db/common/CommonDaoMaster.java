/*
 * Registers the six common-schema DAOs with greenDAO, creates or drops their tables, and opens
 * sessions over the shared config map. Schema version 2 is passed both to the master and to the
 * SQLiteOpenHelper. onCreate creates every table if it is absent. The development helper's upgrade
 * drops only the Notice table when going from 1 to 2, otherwise it drops everything, and then
 * recreates the tables.
 */
package com.lannerio.teacher.android.db.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class CommonDaoMaster extends AbstractDaoMaster {
	public static final int SCHEMA_VERSION = 2;

	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		AlbumDao.createTable(db, ifNotExists);
		MediaDao.createTable(db, ifNotExists);
		NoticeDao.createTable(db, ifNotExists);
		KidDao.createTable(db, ifNotExists);
		GroupsDao.createTable(db, ifNotExists);
		GroupsChatDao.createTable(db, ifNotExists);
	}

	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		AlbumDao.dropTable(db, ifExists);
		MediaDao.dropTable(db, ifExists);
		NoticeDao.alertTable(db, ifExists);
		KidDao.dropTable(db, ifExists);
		GroupsDao.dropTable(db, ifExists);
		GroupsChatDao.dropTable(db, ifExists);
	}

	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			// Android compares SCHEMA_VERSION with the stored database version to decide whether
			// onCreate or onUpgrade runs.
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// Passing true lets onCreate also run after a partial drop during upgrade, recreating
			// only the missing tables.
			createAllTables(db, true);
		}
	}

	public CommonDaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(AlbumDao.class);
		registerDaoClass(MediaDao.class);
		registerDaoClass(NoticeDao.class);
		registerDaoClass(KidDao.class);
		registerDaoClass(GroupsDao.class);
		registerDaoClass(GroupsChatDao.class);
	}

	@Override
	public CommonDaoSession newSession() {
		// The no-argument session uses a Session identity scope, so each session caches its own
		// entities.
		return new CommonDaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public CommonDaoSession newSession(IdentityScopeType type) {
		return new CommonDaoSession(db, type, daoConfigMap);
	}

	/**
	 * On upgrade from version 1 to 2 only the Notice table is dropped; otherwise {@link #dropAllTables(SQLiteDatabase, boolean) } is called. The tables are then recreated.
	 */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
			// 从版本1升级到2时只重建 Notice 表
			if (oldVersion == 1 && newVersion == 2) {
				// Only Notice is dropped; onCreate then recreates it, while the other tables are
				// left in place with their data.
				NoticeDao.dropTable(db, true);
			} else {
				dropAllTables(db, true);
			}
			onCreate(db);
		}
	}

}
