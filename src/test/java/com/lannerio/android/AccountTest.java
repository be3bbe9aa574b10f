/*
 * Drives the app's account screens under Robolectric against the server that AppTest provides,
 * whose store holds users and auth codes. Helpers act on whatever activity current() reports, and
 * waitFor polls a condition so that network replies and screen changes can finish before anything
 * is asserted. Each test starts from launch() or loginAs(), then checks the screen together with
 * what the account manager, the class database or the server store kept.
 */
package com.lannerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lannerio.android.broadcast.DataBroadcast;
import com.lannerio.android.manager.AccountManager;
import com.lannerio.android.manager.DBManager;
import com.lannerio.android.ui.CheckAuthCodeActivity;
import com.lannerio.android.ui.ClassListActivity;
import com.lannerio.android.ui.InputPhoneNumberActivity;
import com.lannerio.android.ui.LoginActivity;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.ui.RegistActivity;
import com.lannerio.android.ui.widget.ClassesListDialog;
import com.lannerio.android.utils.UIUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The account jobs: log in, activate, reset the password, pick and switch the class. */
public class AccountTest extends AppTest {

    /**
     * Acts on the activity on top, so the id must belong to that screen; otherwise findViewById
     * returns null and the call throws.
     */
    private void type(int id, String text) {
        ((EditText) current().findViewById(id)).setText(text);
    }

    private void click(int id) {
        current().findViewById(id).performClick();
    }

    /**
     * Takes the screen explicitly, so a test can log in again from a login screen it kept while
     * other screens were opened and finished.
     */
    private void login(Activity screen, String mobile, String password) {
        ((EditText) screen.findViewById(R.id.et_login_phone)).setText(mobile);
        ((EditText) screen.findViewById(R.id.et_login_password)).setText(password);
        screen.findViewById(R.id.bt_login_login).performClick();
    }

    /**
     * The wait ends only when the latest toast carries exactly the resource's text.
     */
    private void waitToast(int resId) {
        waitFor(() -> current().getString(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    private void login(String mobile, String password) {
        login(current(), mobile, password);
    }

    /**
     * The latest dialog may already be dismissed, hence the isShowing check before its message is
     * compared with the resource string.
     */
    private void waitDialog(int resId) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && current().getString(resId).equals(
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    /**
     * Waits until the server has recorded a code for the number, then reads it from the store so
     * that the test can type the code a user would receive.
     */
    private String code(String mobile) {
        waitFor(() -> server.store.find("auth_codes", "mobile", mobile) != null);
        return server.store.find("auth_codes", "mobile", mobile).get("code").getAsString();
    }

    private AccountManager accounts() {
        return AppContext.getInstance().mAccountManager;
    }

    @Test
    public void logsInAndStoresTheAccountWithItsClasses() {
        launch();
        assertTrue(current() instanceof LoginActivity);
        login("13800000001", "123456");
        waitFor(() -> current() instanceof ClassListActivity);

        // The token and the two classes are the seed data of user 1001; both the class database
        // and the list adapter must hold the two classes.
        assertEquals("tk-teacher-1001-5f2c", accounts().getAuthToken());
        assertEquals(2, accounts().getClassDbUtils().queryClassByUserId(1001).size());
        assertEquals(2, ((ListView) current().findViewById(R.id.lv_classes_list)).getAdapter().getCount());
    }

    @Test
    public void wrongPasswordShowsTheFailToastAndNoClassesShowTheTips() {
        launch();
        // A wrong password gives the login_fail toast and leaves the login screen on top.
        login("13800000001", "654321");
        waitToast(R.string.login_fail);
        assertTrue(current() instanceof LoginActivity);

        // This account logs in, yet has no class, so a tips dialog is expected and no screen
        // change.
        login("13800000003", "123456");
        waitDialog(R.string.tips_no_classes);
        assertTrue(current() instanceof LoginActivity);
    }

    @Test
    public void activatesAnAccountThroughTheAuthCode() {
        launch();
        click(R.id.bt_login_activate);
        waitFor(() -> current() instanceof RegistActivity);
        type(R.id.et_regist_phonenumber, "13800000002");
        click(R.id.bt_get_code);
        String code = code("13800000002");
        waitFor(() -> current().findViewById(R.id.ll_checkcode_layout).getVisibility() == View.VISIBLE);

        // Builds a wrong code of the same length by changing the first character: a leading 9
        // becomes 0 and anything else becomes 9, so 4821 gives 9821 and 9104 gives 0104, never the
        // real code.
        type(R.id.et_auth_code, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        click(R.id.bt_auth_code);
        // A rejected code is answered with the tips_authcode_overdue toast, and the code step
        // stays visible for a retry.
        waitToast(R.string.tips_authcode_overdue);
        assertEquals(View.VISIBLE, current().findViewById(R.id.ll_checkcode_layout).getVisibility());

        type(R.id.et_auth_code, code);
        click(R.id.bt_auth_code);
        waitFor(() -> current().findViewById(R.id.ll_passwordset_layout).getVisibility() == View.VISIBLE);
        type(R.id.et_password, "abc123");
        click(R.id.bt_password_set);
        waitFor(() -> current() instanceof ClassListActivity);

        // The server must hold UIUtils.sha1Hash of the typed password, and the app must end with
        // user 1002 and the token that the server issued for that user.
        assertEquals(UIUtils.sha1Hash("abc123"), server.store.find("users", "id", 1002).get("password").getAsString());
        assertEquals(1002, accounts().getUUid());
        assertEquals(server.store.find("users", "id", 1002).get("token").getAsString(), accounts().getAuthToken());
    }

    @Test
    public void thePhoneScreenHandsItsNumberToTheCodeScreenThatChecksTheCodeAndBothGoBack() {
        launch();
        // Started from the application context, so it needs FLAG_ACTIVITY_NEW_TASK.
        app().startActivity(new Intent(app(), InputPhoneNumberActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        waitFor(() -> current() instanceof InputPhoneNumberActivity);
        // Both screens are kept so that their back buttons can be pressed later, when they are no
        // longer on top.
        Activity phone = current();
        type(R.id.et_phonenumber, "13800000002");
        // The same button id exists on both screens: here it requests a code, and on the code
        // screen it submits the typed code.
        click(R.id.bt_register_activate);
        String code = code("13800000002");
        click(R.id.tv_2_checkcode);
        waitFor(() -> current() instanceof CheckAuthCodeActivity);
        Activity check = current();
        type(R.id.et_register_code, code);
        click(R.id.bt_register_activate);
        // the code is checked for that number: the server takes the code and makes the token
        waitFor(() -> server.store.find("auth_codes", "mobile", "13800000002") == null);
        assertTrue(server.store.find("users", "id", 1002).has("token"));

        // Back on the code screen finishes only that screen; the phone screen stays until its own
        // back is pressed.
        check.findViewById(R.id.back).performClick();
        assertTrue(check.isFinishing());
        phone.findViewById(R.id.back).performClick();
        assertTrue(phone.isFinishing());
    }

    @Test
    public void anActiveAccountIsNotActivatedAgainAndCodesAreNotAskedTwiceInTwoMinutes() {
        launch();
        Activity login = current();
        click(R.id.bt_login_activate);
        waitFor(() -> current() instanceof RegistActivity);
        type(R.id.et_regist_phonenumber, "13800000001");
        click(R.id.bt_get_code);
        // This number is already active, so activating it again gives the tips_regist_hasregist
        // dialog, and its positive button finishes the activate screen.
        waitDialog(R.string.tips_regist_hasregist);
        Activity regist = current();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(regist::isFinishing);

        login.findViewById(R.id.bt_login_resetpassword).performClick();
        // The reset flow must open a fresh RegistActivity, not reuse the finished one.
        waitFor(() -> current() instanceof RegistActivity && current() != regist);
        type(R.id.et_regist_phonenumber, "13800000001");
        click(R.id.bt_get_code);
        // A second request for this number within the two-minute window is refused with a toast,
        // and no code for the number is left in the server store.
        waitToast(R.string.request_frequent_operation);
        assertEquals(null, server.store.find("auth_codes", "mobile", "13800000001"));
    }

    @Test
    public void resetsAForgottenPasswordAndTheNewOneLogsIn() {
        launch();
        Activity login = current();
        click(R.id.bt_login_resetpassword);
        waitFor(() -> current() instanceof RegistActivity);
        type(R.id.et_regist_phonenumber, "13800000001");
        click(R.id.bt_get_code);
        String code = code("13800000001");
        waitFor(() -> current().findViewById(R.id.ll_checkcode_layout).getVisibility() == View.VISIBLE);
        type(R.id.et_auth_code, code);
        click(R.id.bt_auth_code);
        waitFor(() -> current().findViewById(R.id.ll_passwordset_layout).getVisibility() == View.VISIBLE);
        type(R.id.et_password, "newpass");
        click(R.id.bt_password_set);

        // A reset ends with a success dialog instead of a login; confirming it finishes only the
        // reset screen and leaves no current account.
        waitDialog(R.string.tips_password_reset_success);
        Activity regist = current();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(regist::isFinishing);
        assertTrue(!login.isFinishing());
        assertEquals(null, accounts().getCurrentAccount());

        // The kept login screen is reused: the old password now fails, and the new one reaches the
        // class list.
        login(login, "13800000001", "123456");
        waitToast(R.string.login_fail);
        login(login, "13800000001", "newpass");
        waitFor(() -> current() instanceof ClassListActivity);
    }

    @Test
    public void pickingAClassSelectsItAndOpensTheTabs() {
        launch();
        login("13800000001", "123456");
        waitFor(() -> current() instanceof ClassListActivity);
        Activity list = current();
        ListView classes = (ListView) list.findViewById(R.id.lv_classes_list);
        // Row 1 is class 102 of the seed data; picking it must start MainTabsActivity, finish the
        // list, record the class's id and name, and create a DB container for 102.
        shadowOf(classes).performItemClick(1);

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MainTabsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(list.isFinishing());
        assertEquals(102, accounts().getClassId());
        assertEquals("中二班", accounts().getCurrentClassesName());
        assertEquals(Integer.valueOf(102), DBManager.mAllCommonDBContainers.get(102).classId);
    }

    @Test
    public void switchesTheClassFromTheTitle() {
        loginAs("13800000001", "123456");
        assertEquals(101, accounts().getClassId());
        List<String> heard = new ArrayList<>();
        DataBroadcast broadcast = AppContext.getInstance().getBroadcast();
        // Records each action that the app's DataBroadcast delivers, so the wait below can tell
        // when the switch has been announced.
        BroadcastReceiver receiver = broadcast.getReceiver((action, type, bundle) -> heard.add(action));
        broadcast.registerReceiver(receiver, new IntentFilter("switch_classes"));

        // The home screen is an ActivityGroup; the title showing the class belongs to its current
        // child activity, not to the group.
        Activity tab = ((ActivityGroup) current()).getLocalActivityManager().getCurrentActivity();
        tab.findViewById(R.id.title_class).performClick();
        ClassesListDialog dialog = (ClassesListDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Row 1 of the dialog is class 102; once the switch is broadcast, the dialog is closed,
        // and the account manager, the DB manager and the opened database file all refer to class
        // 102, the file name being built from user 1001 and class 102.
        shadowOf((ListView) dialog.findViewById(R.id.lv_classes_list)).performItemClick(1);
        waitFor(() -> heard.contains("switch_classes"));

        assertTrue(!dialog.isShowing());
        assertEquals(102, accounts().getClassId());
        assertEquals("中二班", accounts().getCurrentClassesName());
        assertEquals(Integer.valueOf(102), AppContext.getInstance().mDbManager.mCurrentClassId);
        assertTrue(DBManager.mJzDb.getPath().endsWith("1001_102_jz"));
        // Removed so that the receiver does not stay on the app-wide broadcast after this test.
        broadcast.unregisterReceiver(receiver);
    }
}
