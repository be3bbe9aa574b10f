/*
 * greenDAO entry point for the account database, holding the Account and Classes tables at schema
 * version 2. The static helpers create or drop both tables; OpenHelper creates them for a new
 * database and DevOpenHelper handles upgrades. An AccountDaoMaster registers both DAO classes so
 * that newSession can hand their configs to an AccountDaoSession.
 */
package com.lannerio.android.db.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class AccountDaoMaster extends AbstractDaoMaster {

	/**
	 * Passed to SQLiteOpenHelper, so raising it makes existing databases go through onUpgrade.
	 */
	public static final int SCHEMA_VERSION = 2;

	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		AccountDao.createTable(db, ifNotExists);
		ClassesDao.createTable(db, ifNotExists);
	}

	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		AccountDao.dropTable(db, ifExists);
		ClassesDao.dropTable(db, ifExists);
	}

	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version "
					+ SCHEMA_VERSION);
			createAllTables(db, false);
		}
	}

	/** Migrates a version 1 schema in place; any other old version has all tables dropped and recreated. */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion
					+ " to " + newVersion + " by dropping all tables");
			// Version 1 data survives because only a column is added; the default path loses all
			// stored accounts and classes.
			switch (oldVersion) {
			case 1:
				updateFrom1to2(db);
				break;
			default:
				dropAllTables(db, true);
				// onCreate recreates the tables with ifNotExists false, which works because they
				// were just dropped.
				onCreate(db);
			}
		}
	}

	public AccountDaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(AccountDao.class);
		registerDaoClass(ClassesDao.class);
	}

	@Override
	public AccountDaoSession newSession() {
		// Defaults to a session-wide identity scope, so each row maps to one cached object per
		// session.
		return new AccountDaoSession(db, IdentityScopeType.Session,
				daoConfigMap);
	}

	@Override
	public AccountDaoSession newSession(IdentityScopeType type) {
		return new AccountDaoSession(db, type, daoConfigMap);
	}

	private static void updateFrom1to2(SQLiteDatabase db) {
		String upgradeSQL = "ALTER TABLE CLASSES ADD COLUMN SCHOOL_ID TEXT";
		executeRaw(db, upgradeSQL);
	}

	/**
	 * Runs the SQL text unchanged with execSQL; a failing statement throws out of onUpgrade.
	 */
	public static void executeRaw(SQLiteDatabase db, String upgradeSQL) {
		db.execSQL(upgradeSQL);
	}

}
