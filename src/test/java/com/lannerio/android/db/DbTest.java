/*
 * Base for the database tests: before each test it stores teacher 1001 with token tk-1 and then
 * selects class 101, leaving the AccountManager in a protected field for subclasses.
 */
package com.lannerio.android.db;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.Classes;
import com.lannerio.android.manager.AccountManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Signs a teacher with classes 101 and 102 in through the app's AccountManager, as the login and
 * the class pick do, so the DbUtils open the databases of class 101.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DbTest {

    protected AccountManager accounts;

    @Before
    public void signIn() {
        accounts = AppContext.getInstance().mAccountManager;
        accounts.LoginSuccess(teacher("tk-1"), false);
        // The login leaves no class selected, so this call is what opens class 101's databases.
        accounts.switchClass(101);
    }

    /**
     * Each call builds a fresh account with the same user and classes; only the token changes, so
     * tests can tell a second login apart from the first.
     */
    protected static Account teacher(String token) {
        Account account = new Account();
        account.setUser_id(1001);
        account.setToken(token);
        account.setMobile("13800000001");
        account.setSetting(1);
        account.classes = new ArrayList<Classes>();
        account.classes.add(new Classes(null, 0, 101, "小一班", 1, "阳光幼儿园", 0));
        account.classes.add(new Classes(null, 0, 102, "小二班", 1, "阳光幼儿园", 0));
        return account;
    }
}
