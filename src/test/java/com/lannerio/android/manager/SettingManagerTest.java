/*
 * Checks SettingManager's bit flags. getSettingCode sets or clears one bit of a code, and the
 * switch setters keep their state as bits of the logged-in account's stored setting. Before each
 * test the AppContext singleton is logged out and re-initialized with this test's application. The
 * second test logs an account in through the account manager before it touches any setting.
 */
package com.lannerio.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.AccountDbUtils;
import com.lannerio.android.db.account.Classes;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingManagerTest {

    @Before
    public void freshAppContext() {
        // the singleton outlives an earlier test's application in the same sandbox
        AppContext.getInstance().loginOut();
        AppContext.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingCodeSetsOrClearsOnlyItsBit() {
        // The arguments are on or off, the bit, and the old code. Turning 8 on in 1 gives 9, and
        // turning it on again still gives 9. Turning 8 off in 41 gives 33, and turning off 32 when
        // it isn't set leaves 2.
        assertEquals(1 | 8, SettingManager.getSettingCode(true, 8, 1));
        assertEquals(1 | 8, SettingManager.getSettingCode(true, 8, 1 | 8));
        assertEquals(1 | 32, SettingManager.getSettingCode(false, 8, 1 | 8 | 32));
        assertEquals(2, SettingManager.getSettingCode(false, 32, 2));
    }

    @Test
    public void switchesAreKeptAsBitsOfTheStoredAccountSetting() {
        Account account = new Account();
        account.setUser_id(7);
        account.setToken("token-7");
        account.classes = new ArrayList<Classes>();
        account.classes.add(new Classes(null, 7, 3, "大一班", 1, "阳光幼儿园", 1));
        AppContext app = AppContext.getInstance();
        // The account is stored with no setting, which is why the default state shows in the next
        // two asserts.
        app.mAccountManager.LoginSuccess(account, false);
        SettingManager settings = app.mSettingManager;

        // no stored setting: the default, image download only
        assertTrue(settings.getImageSwitchState());
        assertFalse(settings.getGroupPushSwitchState());

        settings.setGroupPushSwitchStatus(true);
        settings.setGroupPushSingleSwitchStatus(true);
        settings.setUploadDataSwitchStatus(true);
        settings.setImageSwitchStatus(false);
        settings.setVideoSwitchStatus(false);

        // Three switches turned on and two turned off must leave exactly 44 (8 | 32 | 4) in the
        // database. The default image bit is no longer set among them.
        assertEquals(Integer.valueOf(8 | 32 | 4), new AccountDbUtils(app.mDbManager).getCurrentLoginAccount().getSetting());
        assertTrue(settings.getGroupPushSwitchState());
        assertTrue(settings.getGroupPushSingleSwitchState());
        assertFalse(settings.getImageSwitchState());
    }
}
