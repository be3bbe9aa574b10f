/*
 * Holds one AccountDao and one ClassesDao built from cloned configs, so each session gets its own
 * identity scope of the requested type. Callers reach the DAOs through the getters, and clear
 * drops the cached entities of both.
 */
package com.lannerio.android.db.account;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class AccountDaoSession extends AbstractDaoSession {

	private final DaoConfig accountDaoConfig;
	private final DaoConfig classesDaoConfig;

	private final AccountDao accountDao;
	private final ClassesDao classesDao;

	public AccountDaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// Cloning leaves the master's config untouched when this session sets up its identity
		// scope.
		accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
		accountDaoConfig.initIdentityScope(type);

		classesDaoConfig = daoConfigMap.get(ClassesDao.class).clone();
		classesDaoConfig.initIdentityScope(type);

		accountDao = new AccountDao(accountDaoConfig, this);
		classesDao = new ClassesDao(classesDaoConfig, this);

		registerDao(Account.class, accountDao);
		registerDao(Classes.class, classesDao);
	}

	/**
	 * Only empties the caches; rows in the database are not touched.
	 */
	public void clear() {
		accountDaoConfig.getIdentityScope().clear();
		classesDaoConfig.getIdentityScope().clear();
	}

	public AccountDao getAccountDao() {
		return accountDao;
	}

	public ClassesDao getClassesDao() {
		return classesDao;
	}

}
