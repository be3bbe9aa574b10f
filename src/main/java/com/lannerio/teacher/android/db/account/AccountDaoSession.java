/*
 * Builds a greenDAO session that exposes the account DAO and the classes DAO. The constructor
 * clones each DAO's config from the shared map and gives the clone an identity scope of the
 * requested type. It then creates each DAO and registers it against this session. clear empties
 * both identity scopes, so entities cached by this session are dropped.
 */
package com.lannerio.teacher.android.db.account;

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

    public AccountDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map's config is shared, so each session works on a clone and its identity scope
        // stays private to that session.
        accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
        accountDaoConfig.initIdentityScope(type);

        classesDaoConfig = daoConfigMap.get(ClassesDao.class).clone();
        classesDaoConfig.initIdentityScope(type);

        accountDao = new AccountDao(accountDaoConfig, this);
        classesDao = new ClassesDao(classesDaoConfig, this);

        registerDao(Account.class, accountDao);
        registerDao(Classes.class, classesDao);
    }
    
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
