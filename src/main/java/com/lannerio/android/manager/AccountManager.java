/*
 * Holds the logged-in account and the class selected within it, backed by the account and classes
 * tables. The account is cached in a static field and loaded lazily from the database.
 * LoginSuccess and switchClass pass the user and class ids to DBManager, so the per-user databases
 * follow the current login. Lookups return 0, -1, an empty string or a fallback token when no
 * account or class is found.
 */
package com.lannerio.android.manager;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.AccountDbUtils;
import com.lannerio.android.db.account.Classes;
import com.lannerio.android.db.account.ClassesDbUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountManager {
    private AccountDbUtils mAccountDbUtils;

    private ClassesDbUtils mClassesDbUtils;

    /**
     * Returned by getAuthToken only while there is no current account.
     */
    private String mAuthToken = "YOUR_AUTH_TOKEN";

    /**
     * Static, so every AccountManager instance sees the same cached account.
     */
    private static Account mCurrentAccount;

    public AccountManager(DBManager dbManager) {
        mAccountDbUtils = new AccountDbUtils(dbManager);
        mClassesDbUtils = new ClassesDbUtils(dbManager);
    }

    public ClassesDbUtils getClassDbUtils() {
        if (mClassesDbUtils == null) {
            // Rebuilt from the application's DBManager if the field is null.
            mClassesDbUtils = new ClassesDbUtils(AppContext.getInstance().mDbManager);
        }
        return mClassesDbUtils;
    }

    public AccountDbUtils getAccountDbUtils() {
        if (mAccountDbUtils == null) {
            mAccountDbUtils = new AccountDbUtils(AppContext.getInstance().mDbManager);
        }
        return mAccountDbUtils;
    }

    public Account getCurrentAccount() {
        if (mCurrentAccount == null) {
            mCurrentAccount = getAccountDbUtils().getCurrentLoginAccount();
        }
        return mCurrentAccount;
    }

    public String getAuthToken() {
        // The first call may query the database through getCurrentAccount; later calls read the
        // cache.
        return getCurrentAccount() != null ? getCurrentAccount().getToken() : mAuthToken;
    }

    public int getUUid() {
        return getCurrentAccount() != null ? getCurrentAccount().getUser_id().intValue() : 0;
    }

    public int getClassId() {
        return getCurrentAccount() != null ? getCurrentAccount().getSelectedClassId() : 0;
    }

    public void LoginSuccess(Account account, boolean isLogined) {
        if (account != null) {
            // Set before the ids are read below, so getUUid and getClassId return the new
            // account's values.
            mCurrentAccount = account;
            if (!isLogined && account != null) {
                // The account is stored only when it was not already logged in, and true is passed
                // through to insertAccount.
                mAccountDbUtils.insertAccount(account, true);
            }
            AppContext.getInstance().mDbManager.init(getUUid(), getClassId());
            // This receives the same user and class ids, after DBManager has been re-initialised
            // for them.
            AppContext.getInstance().getSplitSaveManager().init(getUUid(), getClassId(),
                    AppContext.getInstance().mDbManager);
            // A fresh SettingManager replaces the previous one on every successful login.
            AppContext.getInstance().mSettingManager = new SettingManager();
        }
    }

    public void switchClass(int classId) {
        // Requires a current account. The new selection is saved by writing the account's whole
        // classes list before the databases are reopened for the new class.
        getCurrentAccount().setSelectedId(classId);
        getClassDbUtils().bulkInert(getCurrentAccount().classes);
        AppContext.getInstance().mDbManager.init(getUUid(), getClassId());
    }

    public void switchClass(Classes clase) {
        if (clase != null && clase.getClase_id() != null)
            switchClass(clase.getClase_id().intValue());
    }

    public void LoginOut() {
        // Only clears the cache; the next getCurrentAccount call loads whatever account the
        // database reports as logged in.
        mCurrentAccount = null;
    }

    public String getCurrentClassesName() {
        // This and the two methods below read the selected class from the table each time, not
        // from the cached account.
        Classes mClasses = mClassesDbUtils.querCurrentSelectedClass();
        return mClasses != null ? mClasses.getName() : "";
    }

    public String getCurrentSchoolName() {
        Classes mClasses = mClassesDbUtils.querCurrentSelectedClass();
        return mClasses != null ? mClasses.getSchool_name() : "";
    }

    public int getCurrentClassesId() {
        Classes mClasses = mClassesDbUtils.querCurrentSelectedClass();
        return mClasses != null ? mClasses.getClase_id().intValue() : -1;
    }

    public boolean isCurrentClass(int classId) {
        return (mAccountDbUtils != null && mAccountDbUtils.getCurrentSelectedClassesId() == classId);
    }

    public boolean isHasLogined() {
        boolean result = false;
        // Reads from the database rather than the cache, and counts as logged in only if the
        // account has at least one class.
        Account currentaccount = mAccountDbUtils.getCurrentLoginAccount();
        if (currentaccount != null && currentaccount.classes != null && currentaccount.classes.size() > 0) {
            result = true;
        }
        return result;
    }

    public List<Classes> getAllClassesByLoginUser() {
        List<Classes> datas = new ArrayList<Classes>();
        for (Classes classes : getCurrentAccount().classes) {
            // Each entry is a new Classes built from the original's fields, so changes to the
            // returned list leave the account's own list untouched.
            Classes clase = new Classes(classes.getId(), classes.getUser_id(), classes.getClase_id(), classes.getName(),
                    classes.getSchool_id(), classes.getSchool_name(), classes.getIsselected());
            datas.add(clase);
        }
        return datas;
    }

}
