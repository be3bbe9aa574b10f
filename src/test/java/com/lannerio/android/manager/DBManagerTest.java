/*
 * Checks how per-class databases behave across sign-ins. A class database left at schema version 7
 * without the camera table gains that table on sign-in. A class added when the same teacher logs
 * in again gets its own empty database. DbTest's signIn is overridden here to prepare the old
 * database file before the real sign-in runs.
 */
package com.lannerio.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.lannerio.android.db.DbTest;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.Classes;
import com.lannerio.android.db.common.BoxIpncDao;
import com.lannerio.android.db.common.BoxIpncDbUtils;
import com.lannerio.android.db.common.CommonDaoMaster;
import com.lannerio.android.db.common.KidRecordDbUtils;
import com.lannerio.android.jboxipnc.IpncInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class DBManagerTest extends DbTest {

    /** Class 101's database of the teacher as the version before the cameras left it, then the sign-in. */
    @Override
    public void signIn() {
        // The file is created under the name the sign-in opens for class 101, so the sign-in finds
        // this prepared database instead of making a new one.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("1001_101_common");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        CommonDaoMaster.createAllTables(db, false);
        // All tables are created, then the camera table is dropped and version 7 stamped. Opening
        // at the current version must therefore recreate that table before the camera insert below
        // can work.
        BoxIpncDao.dropTable(db, false);
        db.setVersion(7);
        db.close();
        // The sign-in runs only after the database is closed, so it opens the prepared file
        // itself.
        super.signIn();
    }

    @Test
    public void aDatabaseOfTheVersionBeforeTheCamerasGetsTheirTable() {
        IpncInfo camera = new IpncInfo();
        camera.setCameraID("cam-1");
        new BoxIpncDbUtils().insertIpncInfo(camera);
        assertEquals("cam-1", new BoxIpncDbUtils().queryIpncByCameraID("cam-1").getCameraID());
    }

    @Test
    public void aClassAddedWhenTheSameTeacherSignsInAgainGetsItsDatabase() {
        Account again = teacher("tk-2");
        // Class 103 was not among the first login's classes, so switching to it needs a database
        // made during this second login. The empty kid list shows that database exists and is new.
        again.classes.add(new Classes(null, 0, 103, "小三班", 1, "阳光幼儿园", 0));
        accounts.LoginSuccess(again, false);
        accounts.switchClass(103);
        assertTrue(new KidRecordDbUtils().queryAllDatas().isEmpty());
    }
}
