/*
 * Opens and holds the app's SQLite databases. There is one shared account database, one common
 * database per class of the current user, and one jz database for the current user and class.
 * Handles and sessions live in static fields, so every DBManager instance shares them. init must
 * run for a user and class before the common and jz getters are used; those getters call init
 * themselves with AccountManager's ids when nothing is open. Per-user file names combine user id
 * and class id, so each user and class pair gets its own file.
 */
package com.lannerio.android.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.account.AccountDaoMaster;
import com.lannerio.android.db.account.AccountDaoSession;
import com.lannerio.android.db.account.Classes;
import com.lannerio.android.db.account.ClassesDbUtils;
import com.lannerio.android.db.common.CommonDaoMaster;
import com.lannerio.android.db.common.CommonDaoSession;
import com.lannerio.android.db.jz.JZ_DaoMaster;
import com.lannerio.android.db.jz.JZ_DaoSession;
import com.lannerio.android.utils.LogUtils;

import java.util.HashMap;
import java.util.List;

public class DBManager {
    private static final String TAG = "DBManager";

    /**
     * Keyed by class id; holds the open common databases for the current user's classes.
     */
    public static HashMap<Integer, CommonDBContainer> mAllCommonDBContainers = new HashMap<Integer, CommonDBContainer>();

    /**
     * An inner class so it can use the outer mContext and getDatabaseName when opening its
     * database.
     */
    public class CommonDBContainer {
        public Integer uuId;

        public Integer classId;

        public SQLiteDatabase db;

        public CommonDaoMaster master;

        public CommonDaoSession session;

        public CommonDBContainer(Integer uuId, Integer classId) {
            this.uuId = uuId;
            this.classId = classId;
            CommonDaoMaster.DevOpenHelper commonhelper = new CommonDaoMaster.DevOpenHelper(mContext, getDatabaseName(
                    uuId, classId), null);
            // The file is opened or created at construction, so building a container already
            // touches disk.
            db = commonhelper.getWritableDatabase();
            master = new CommonDaoMaster(db);
            session = master.newSession();
        }

    }

    public Context mContext;

    /**
     * Both ids start at 0 until init sets them.
     */
    public Integer mCurrentClassId = 0;

    public Integer mCurrentUUID = 0;

    public static CommonDaoSession mCommonDaoSession;

    public static SQLiteDatabase mCommonDb;

    public static CommonDaoMaster mCommonDaoMaster;

    public static AccountDaoSession mAccountDaoSession;

    public static SQLiteDatabase mAccountDb;

    public static AccountDaoMaster mAccountDaoMaster;

    public static JZ_DaoMaster mJzDaoMaster;

    public static JZ_DaoSession mJzDaoSession;

    public static SQLiteDatabase mJzDb;

    // 程序账号数据库，不区分用户
    public static final String ACCOUNT_DATABASENAME = "account";

    public DBManager(Context context) {
        this.mContext = context;
    }

    public void init(int uuId, int classId) {
        mCurrentClassId = classId;
        ClassesDbUtils classesDbUtils = new ClassesDbUtils(getAccountDaoSession().getClassesDao());
        // The user's class list is read through getAccountDaoSession, which opens the account
        // database first if needed.
        List<Classes> allclases = classesDbUtils.queryClassByUserId(uuId);
        // Common DBs are rebuilt when the user changes, none are open, or the given class has none.
        // Switching class for the same user otherwise reuses them.
        if (mCurrentUUID != uuId || mAllCommonDBContainers.size() == 0
                || mAllCommonDBContainers.get(classId) == null) {
            if (allclases != null && allclases.size() > 0) {
                for (Classes classes : allclases) {
                    // Opens one container per class of the user and replaces any entry stored
                    // under the same class id. If the user has no classes, the map is left as it
                    // was.
                    CommonDBContainer container = new CommonDBContainer(uuId, classes.getClase_id());
                    mAllCommonDBContainers.put(classes.getClase_id(), container);
                }
            }
        }
        // Assigned after the check so the comparison above sees the previous user. Because uuId is
        // an int, the Integer is unboxed and compared by value.
        mCurrentUUID = uuId;

        // The jz database is reopened on every init call, for the class given.
        JZ_DaoMaster.DevOpenHelper jzhelper = new JZ_DaoMaster.DevOpenHelper(mContext, getJZDatabaseName(uuId, classId),
                null);
        mJzDb = jzhelper.getWritableDatabase();
        mJzDaoMaster = new JZ_DaoMaster(mJzDb);
        mJzDaoSession = mJzDaoMaster.newSession();
    }

    public void initAccountDb() {
        // The account database has one fixed name, not tied to any user or class.
        AccountDaoMaster.DevOpenHelper accounthelper = new AccountDaoMaster.DevOpenHelper(mContext, ACCOUNT_DATABASENAME, null);
        mAccountDb = accounthelper.getWritableDatabase();
        mAccountDaoMaster = new AccountDaoMaster(mAccountDb);
        mAccountDaoSession = mAccountDaoMaster.newSession();
    }

    public AccountDaoSession getAccountDaoSession() {
        if (mAccountDaoSession == null) {
            LogUtils.e(TAG, "AccountDaoSession == null -------------------------------");
            initAccountDb();
        }
        return mAccountDaoSession;
    }

    public CommonDaoSession getCommonDaoSession(Integer classId) {
        // Looks up a given class; returns null when no containers are open at all.
        return mAllCommonDBContainers.size() > 0 ? mAllCommonDBContainers.get(classId).session : null;
    }

    public CommonDaoSession getCommonDaoSession() {
        // When the current class has no container, init runs with AccountManager's ids and also
        // resets mCurrentClassId before the lookup below.
        if (mAllCommonDBContainers.get(mCurrentClassId) == null) {
            LogUtils.e(TAG, "mCommonDaoSession == null ------------------------------");
            init(AppContext.getInstance().mAccountManager.getUUid(), AppContext.getInstance().mAccountManager
                    .getClassId());
        }
        return mAllCommonDBContainers.get(mCurrentClassId).session;
    }

    public JZ_DaoSession getJzDaoSession() {
        if (mJzDaoSession == null) {
            init(AppContext.getInstance().mAccountManager.getUUid(), AppContext.getInstance().mAccountManager
                    .getClassId());
        }
        return mJzDaoSession;
    }

    public String getDatabaseName(int uuId, int classId) {
        StringBuilder builder = new StringBuilder();
        // For user 12 and class 3 this gives "12_3_common". The jz name below follows the same
        // pattern, giving "12_3_jz".
        builder.append(uuId).append("_").append(classId).append("_").append("common");
        return builder.toString();
    }

    private String getJZDatabaseName(int uuId, int classId) {
        StringBuilder builder = new StringBuilder();
        builder.append(uuId).append("_").append(classId).append("_").append("jz");
        return builder.toString();
    }
}
