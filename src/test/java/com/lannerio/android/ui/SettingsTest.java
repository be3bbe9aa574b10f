/*
 * Exercises the settings screen reached from the kids tab's setting button: the profile display,
 * the avatar upload, switches kept as bits of the stored account's setting, the password reset,
 * outside intents, cache clearing and logout. settingsWithProfile first changes the teacher's
 * record on the server and then waits until the profile the screen fetches reaches the local
 * account. The tests read both sides: the server's user record through teacher, and the local
 * current account through stored, which is null after a logout. Each switch's state is read from
 * its ImageView drawable's level, 1 when on and 0 when off.
 */
package com.lannerio.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lannerio.android.AppContext;
import com.lannerio.android.AppTest;
import com.lannerio.android.R;
import com.lannerio.android.datastatistics.StatisticsAllStudentActivity;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.AccountDbUtils;
import com.lannerio.android.db.common.NoticeDbUtils;
import com.lannerio.android.jboxipnc.SettingBoxIpncActivity;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.service.PullService;
import com.lannerio.android.service.SendChatMessageService;
import com.lannerio.android.service.WebSocketService;
import com.lannerio.android.service.UploadService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The settings screen's jobs, from the kids tab's setting button after the login. */
public class SettingsTest extends AppTest {

    private SettingActivity openSettings() {
        loginAs("13800000001", "123456");
        return settingsFromKidsTab();
    }

    /** Opens the settings and waits until the profile it asks for on resume has come back. */
    private SettingActivity settingsWithProfile() {
        loginAs("13800000001", "123456");
        // Registers the avatar file on the test server and writes its URL, with a new name, into
        // the teacher's record after the login, so that only a later profile fetch can bring them
        // in.
        String avatar = server.fileUrl("face.png", new byte[] {1});
        teacher().addProperty("avatar_url", avatar);
        teacher().addProperty("name", "王芳");
        SettingActivity settings = settingsFromKidsTab();
        // The local account's avatar URL turning into the new one shows that the profile reply was
        // stored.
        waitFor(() -> avatar.equals(stored().getAvatar_url()));
        return settings;
    }

    private SettingActivity settingsFromKidsTab() {
        current().findViewById(R.id.babyrecord_tab).performClick();
        Activity kids = ((ActivityGroup) current()).getLocalActivityManager().getActivity(MainTabsActivity.TAB_BABYRECORD);
        kids.findViewById(R.id.setting).performClick();
        waitFor(() -> current() instanceof SettingActivity);
        return (SettingActivity) current();
    }

    private JsonObject teacher() {
        // The server-side record of user 1001, which the tests read and edit.
        return server.store.find("users", "id", 1001);
    }

    private Account stored() {
        // Reads the current login account from the app's database on each call, so it reflects
        // every write made since; it returns null after a logout.
        return new AccountDbUtils(AppContext.getInstance().mDbManager).getCurrentLoginAccount();
    }

    private int level(Activity a, int id) {
        return ((ImageView) a.findViewById(id)).getDrawable().getLevel();
    }

    @Test
    public void showsTheProfileAndTheVersionAndRefreshesTheAvatarFromTheServer() {
        // the profile asked for on resume brings the avatar and name set on the server after the login
        SettingActivity settings = settingsWithProfile();
        assertEquals("王芳", ((TextView) settings.findViewById(R.id.tv_babyname)).getText().toString());
        assertEquals("13800000001", ((TextView) settings.findViewById(R.id.tv_setting_phone_number)).getText().toString());
        // The version line is the caihong_version string formatted with 1.0.
        assertEquals(settings.getString(R.string.caihong_version, "1.0"),
                ((TextView) settings.findViewById(R.id.tv_setting_version_info)).getText().toString());
    }

    @Test
    public void uploadsTheCroppedAvatar() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.iv_setting_avatar).performClick();
        // After current() runs, the first entry of otherApps is the gallery pick request; its
        // result is fed back with a content Uri for one image.
        current();
        Intent gallery = otherApps.remove(0);
        shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        current();
        // The crop request comes next, and its result carries a 20 by 20 bitmap in the data extra;
        // the teacher's avatar URL then points at a file named after id 1001.
        Intent crop = otherApps.remove(0);
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        waitFor(() -> teacher().get("avatar_url").getAsString().startsWith(server.baseUrl() + "/files/avatar-1001"));
    }

    @Test
    public void mobileDataSwitchesFlipTheirBitsAndStayAcrossARestart() {
        SettingActivity settings = openSettings();
        // Bits 1, 2 and 4 of the setting belong to image download, video download and upload; one
        // click on each flips all three, so the stored value becomes before ^ 7, for example 5
        // becomes 2.
        int before = stored().getSetting();
        settings.findViewById(R.id.iv_download_image).performClick();
        settings.findViewById(R.id.iv_download_video).performClick();
        settings.findViewById(R.id.iv_uploaddata).performClick();
        assertEquals(before ^ 7, stored().getSetting().intValue());

        // Leaving and reopening settings builds a new screen that reads the stored bits: a switch
        // shows level 1 exactly when its bit is now set, that is when it was clear before.
        back();
        current().findViewById(R.id.babyrecord_tab).performClick();
        ((ActivityGroup) current()).getLocalActivityManager().getActivity(MainTabsActivity.TAB_BABYRECORD)
                .findViewById(R.id.setting).performClick();
        waitFor(() -> current() instanceof SettingActivity && current() != settings);
        assertEquals((before & 1) == 0 ? 1 : 0, level(current(), R.id.iv_download_image));
        assertEquals((before & 4) == 0 ? 1 : 0, level(current(), R.id.iv_uploaddata));
    }

    @Test
    public void pushSwitchesPostTheirSettingAndNeedTheNetwork() {
        SettingActivity settings = settingsWithProfile();
        // After the profile arrives, group push starts on; a click posts 0 to the server's
        // group_chat_push_sw, turns the icon to level 0 and clears bit 8 locally.
        assertEquals(1, level(settings, R.id.iv_gpush_switch));
        settings.findViewById(R.id.iv_gpush_switch).performClick();
        waitFor(() -> teacher().getAsJsonObject("settings").get("group_chat_push_sw").getAsInt() == 0);
        waitFor(() -> level(settings, R.id.iv_gpush_switch) == 0);
        assertEquals(0, stored().getSetting() & 8);

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the single-chat switch only shows the no-network toast; the
        // server value and the icon level both stay at 1.
        shadowOf(cm).setActiveNetworkInfo(null);
        settings.findViewById(R.id.iv_gpush_switch_single).performClick();
        waitFor(() -> settings.getString(R.string.tips_no_network).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, teacher().getAsJsonObject("settings").get("kid_chat_push_sw").getAsInt());
        assertEquals(1, level(settings, R.id.iv_gpush_switch_single));
    }

    @Test
    public void pushSwitchesFollowTheServersProfileAndAreStored() {
        loginAs("13800000001", "123456");
        // the home's own profile reply has stored the server's push bits
        waitFor(() -> (stored().getSetting() & 32) == 32);
        // Turning the switch off on the server is picked up by the profile the settings screen
        // fetches, which clears both the icon and bit 32.
        teacher().getAsJsonObject("settings").addProperty("kid_chat_push_sw", 0);
        SettingActivity settings = settingsFromKidsTab();
        waitFor(() -> level(settings, R.id.iv_gpush_switch_single) == 0);
        waitFor(() -> (stored().getSetting() & 32) == 0);
    }

    @Test
    public void changesThePasswordThroughTheActivationScreenThenLogsOut() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.rl_reset_password).performClick();
        waitFor(() -> current() instanceof RegistActivity);
        Activity regist = current();
        ((EditText) regist.findViewById(R.id.et_regist_phonenumber)).setText("13800000001");
        regist.findViewById(R.id.bt_get_code).performClick();
        // The code for the phone number is read from the server store, where the code request put
        // it.
        waitFor(() -> server.store.find("auth_codes", "mobile", "13800000001") != null);
        String code = server.store.find("auth_codes", "mobile", "13800000001").get("code").getAsString();
        waitFor(() -> regist.findViewById(R.id.ll_checkcode_layout).getVisibility() == View.VISIBLE);
        ((EditText) regist.findViewById(R.id.et_auth_code)).setText(code);
        regist.findViewById(R.id.bt_auth_code).performClick();
        waitFor(() -> regist.findViewById(R.id.ll_passwordset_layout).getVisibility() == View.VISIBLE);
        ((EditText) regist.findViewById(R.id.et_password)).setText("newpass");
        regist.findViewById(R.id.bt_password_set).performClick();
        String done = regist.getString(R.string.tips_password_reset_success);
        // The reset ends in a dialog showing the success message, and confirming it logs out.
        waitFor(() -> done.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> current() instanceof LoginActivity);
        // The logout removed the local account; logging in again with the new password reaches the
        // class list.
        assertNull(stored());
        ((EditText) current().findViewById(R.id.et_login_phone)).setText("13800000001");
        ((EditText) current().findViewById(R.id.et_login_password)).setText("newpass");
        current().findViewById(R.id.bt_login_login).performClick();
        waitFor(() -> current() instanceof ClassListActivity);
    }

    @Test
    public void feedbackHotlineAndTheOtherEntriesOpenTheirScreens() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.tv_setting_feedback_phonenumber).performClick();
        current();
        // The hotline is dialled through ACTION_CALL, and the intent is captured in otherApps
        // rather than started.
        Intent call = otherApps.remove(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getData().toString());

        settings.findViewById(R.id.bt_setting_feedback).performClick();
        current();
        // The feedback button starts nothing outside the app.
        assertTrue(otherApps.isEmpty());

        settings.findViewById(R.id.rl_data_statistics).performClick();
        waitFor(() -> current() instanceof StatisticsAllStudentActivity);
        // back returns to the settings screen, whose jbox entry then opens its own settings
        // screen.
        back();
        settings.findViewById(R.id.bt_setting_jboxipnc).performClick();
        waitFor(() -> current() instanceof SettingBoxIpncActivity);
    }

    @Test
    public void clearsTheCachedNoticesAndTheNoticeTabEmptiesItsList() {
        // Stores a published notice for class 101 on the server before login, so that the notice
        // tab fetches and caches it.
        JsonObject m = new JsonObject();
        m.addProperty("id", 901);
        m.addProperty("g_message_id", 901);
        m.addProperty("class_id", 101);
        m.addProperty("author_id", 1001);
        m.addProperty("title", "春游通知");
        m.addProperty("summary", "春游");
        m.addProperty("content", "春游");
        m.addProperty("cover_image", "");
        m.addProperty("type", "single_text");
        m.addProperty("published", true);
        m.addProperty("publish_time", 1418000000);
        m.addProperty("url", server.fileUrl("notice-901.html", new byte[] {1}));
        server.store.add("messages", m);
        loginAs("13800000001", "123456");
        current().findViewById(R.id.notify_tab).performClick();
        Activity notices = ((ActivityGroup) current()).getLocalActivityManager().getActivity(MainTabsActivity.TAB_NOTIFY);
        // Waits until the notice is cached in the local database.
        waitFor(() -> !new NoticeDbUtils().queryLatestNotice().isEmpty());

        current().findViewById(R.id.babyrecord_tab).performClick();
        ((ActivityGroup) current()).getLocalActivityManager().getActivity(MainTabsActivity.TAB_BABYRECORD)
                .findViewById(R.id.setting).performClick();
        waitFor(() -> current() instanceof SettingActivity);
        Activity settings = current();
        // Clearing the cache empties the cached notices, and the notice tab, still alive, drops to
        // its two pull rows alone.
        settings.findViewById(R.id.bt_setting_deleteCache).performClick();
        waitFor(() -> settings.getString(R.string.cache_clear_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new NoticeDbUtils().queryLatestNotice().isEmpty());
        ListView list = ((PullToRefreshListView) notices.findViewById(R.id.lv_notify)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void logsOutToTheLoginScreenAndTheAppStartsThereAgain() {
        SettingActivity settings = settingsWithProfile();
        // The token is read before logout, so the server's record can be shown to hold a different
        // one afterwards.
        String token = teacher().get("token").getAsString();
        settings.findViewById(R.id.bt_setting_exit).performClick();
        waitFor(() -> current() instanceof LoginActivity);
        assertFalse(token.equals(teacher().get("token").getAsString()));
        assertNull(stored());
        List<String> stopped = new ArrayList<>();
        Intent service;
        // Drains every service stop the shadow app recorded; the four app services must all be
        // among them.
        while ((service = shadowOf(app()).getNextStoppedService()) != null) {
            stopped.add(service.getComponent().getClassName());
        }
        assertTrue(stopped.containsAll(Arrays.asList(UploadService.class.getName(), WebSocketService.class.getName(),
                PullService.class.getName(), SendChatMessageService.class.getName())));

        // A fresh launch with no stored account opens on the login screen.
        assertTrue(launch() instanceof LoginActivity);
    }
}
