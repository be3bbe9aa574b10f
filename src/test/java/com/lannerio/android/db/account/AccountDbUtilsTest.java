/*
 * Checks the account and class rows that DbTest's login writes, covering the current account, a
 * repeated login, switching class, a profile update and logout.
 */
package com.lannerio.android.db.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.DbTest;

import org.junit.Test;

public class AccountDbUtilsTest extends DbTest {

    /**
     * Adds up the isselected flags of user 1001's classes; with flags of 0 or 1, a total of 1
     * means exactly one class is selected.
     */
    private int selectedCount() {
        int selected = 0;
        for (Classes clase : accounts.getClassDbUtils().queryClassByUserId(1001)) {
            selected += clase.getIsselected();
        }
        return selected;
    }

    @Test
    public void theSelectedClassMakesTheStoredAccountCurrent() {
        Account current = accounts.getAccountDbUtils().getCurrentLoginAccount();
        assertEquals(1001, current.getUser_id().intValue());
        assertEquals("tk-1", current.getToken());
        assertEquals(2, current.classes.size());
        assertEquals(101, current.getSelectedClassId());
        assertTrue(accounts.isHasLogined());

        // A new login of the same user replaces the row and leaves no class selected.
        accounts.LoginSuccess(teacher("tk-2"), false);
        AccountDao dao = AppContext.getInstance().mDbManager.getAccountDaoSession().getAccountDao();
        // A count of 1 after the second login shows the row was replaced rather than added.
        assertEquals(1, dao.count());
        assertEquals("tk-2", accounts.getAccountDbUtils().queryByUserId(1001, false).getToken());
        assertEquals(2, accounts.getClassDbUtils().queryClassByUserId(1001).size());
        // Null here because the new login cleared the selection, and without a selected class no
        // stored account counts as current.
        assertNull(accounts.getAccountDbUtils().getCurrentLoginAccount());
    }

    @Test
    public void switchingTheClassMovesTheOneSelection() {
        accounts.switchClass(102);

        assertEquals(102, accounts.getCurrentClassesId());
        assertEquals(102, accounts.getClassId());
        assertEquals("小二班", accounts.getCurrentClassesName());
        assertTrue(accounts.isCurrentClass(102));
        assertEquals(1, selectedCount());
        // The database manager's class id follows the switch, so class-scoped data now comes from
        // class 102.
        assertEquals(102, AppContext.getInstance().mDbManager.mCurrentClassId.intValue());
    }

    @Test
    public void updateAccountKeepsTheStoredToken() {
        // The profile carries token "other"; the assertions below expect the stored token tk-1 to
        // survive the update.
        Account profile = teacher("other");
        profile.setName("王老师");
        accounts.getAccountDbUtils().updateAccount(profile);

        Account stored = accounts.getAccountDbUtils().queryByUserId(1001, false);
        assertEquals("王老师", stored.getName());
        assertEquals("tk-1", stored.getToken());
    }

    @Test
    public void logoutDeletesTheAccountAndItsClasses() {
        accounts.getAccountDbUtils().loginOut(accounts.getCurrentAccount());

        assertNull(accounts.getAccountDbUtils().getCurrentLoginAccount());
        assertFalse(accounts.isHasLogined());
        // Logging out removes the user's class rows as well as the account row.
        assertTrue(accounts.getClassDbUtils().queryClassByUserId(1001).isEmpty());
    }
}
