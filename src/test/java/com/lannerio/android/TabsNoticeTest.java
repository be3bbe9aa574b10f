/*
 * Exercises the home screen MainTabsActivity and its notice tab against the in-test server. Tests
 * add rows to the server store, log in as the teacher, drive views, and then wait on adapters,
 * toasts, started intents and local databases. home logs in and returns the tab host, noticeTab
 * shows the notice tab, and adapter unwraps the NotifyAdapter from the pull list's header and
 * footer adapter. Services are only recorded when started, so tests that need one build it by hand
 * from its intent. pullUp fakes the drag that loads the next page.
 */
package com.lannerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lannerio.android.db.account.AccountDbUtils;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.db.common.NoticeDbUtils;
import com.lannerio.android.db.common.PublishScopeDbUtils;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.service.PullService;
import com.lannerio.android.service.RefreshMessageService;
import com.lannerio.android.ui.AlbumWallActivity;
import com.lannerio.android.ui.CameraActivity;
import com.lannerio.android.ui.LoginActivity;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.ui.NotifyActivity;
import com.lannerio.android.ui.NotifyCommentActivity;
import com.lannerio.android.ui.NotifyDetailActivity;
import com.lannerio.android.ui.ParentListActivity;
import com.lannerio.android.ui.SendNoticeActivity;
import com.lannerio.android.ui.adapter.NotifyAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
/** The home screen's tabs and the class notices: list, detail, comments, readers, publishing. */
public class TabsNoticeTest extends AppTest {
    private static final String TEACHER = "13800000001";
    private static final String PASSWORD = "123456";

    /** A published notice of class 101, as the teacher's publish leaves it. */
    private JsonObject notice(long id, String title) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        // g_message_id equals id, so list order and paging by g_message_id follow the ids passed
        // in.
        m.addProperty("g_message_id", id);
        m.addProperty("class_id", 101);
        m.addProperty("author_id", 1001);
        m.addProperty("title", title);
        m.addProperty("summary", title + "的内容");
        m.addProperty("content", title + "的内容");
        m.addProperty("cover_image", "");
        m.addProperty("type", "single_text");
        m.addProperty("published", true);
        // publish_time grows with id, so a higher id is a newer notice.
        m.addProperty("publish_time", 1418000000 + id);
        // The server serves a page whose body is the title, and the detail screen is expected to
        // load this url.
        m.addProperty("url", server.fileUrl("notice-" + id + ".html", title.getBytes()));
        return server.store.add("messages", m);
    }

    private MainTabsActivity home() {
        loginAs(TEACHER, PASSWORD);
        return (MainTabsActivity) current();
    }

    private NotifyActivity noticeTab(MainTabsActivity home) {
        // The notice activity is read back as the group's current activity, which the
        // ActivityGroup shadow takes from the LocalActivityManager.
        home.findViewById(R.id.notify_tab).performClick();
        return (NotifyActivity) home.getCurrentActivity();
    }

    private NotifyAdapter adapter(NotifyActivity tab) {
        PullToRefreshListView list = tab.findViewById(R.id.lv_notify);
        // The pull list adds a header and a footer row, so its adapter is a HeaderViewListAdapter;
        // the wrapped adapter holds only the notices.
        return (NotifyAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter())
                .getWrappedAdapter();
    }

    private void pullUp(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        // the last row; the footer after it is the pull-up row
        lv.setSelection(lv.getCount() - 2);
        // Idling 100 ms lets the selection scroll and lay out, so the list sees its end before the
        // drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // Both events share down time t; a drag from y 400 up to y 100 over 100 ms, sent to the
        // wrapper view, is the pull-up gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    private void waitToast(int resId) {
        // The toast follows an async reply, so its text is waited on rather than checked once.
        waitFor(() -> app().getString(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void homeShowsTheAlbumTabSwitchesTabsAndStartsItsWork() throws Exception {
        MainTabsActivity home = home();
        // After login the album tab is the one shown and selected.
        assertTrue(home.getCurrentActivity() instanceof AlbumWallActivity);
        assertTrue(home.findViewById(R.id.albumwall_tab).isSelected());

        NotifyActivity tab = noticeTab(home);
        assertNotNull(tab);
        assertTrue(home.findViewById(R.id.notify_tab).isSelected());
        assertFalse(home.findViewById(R.id.albumwall_tab).isSelected());

        // its background work: the services, device stats, publish scopes, the chat filter alert
        ArrayList<String> services = new ArrayList<>();
        Intent started;
        // getNextStartedService removes each recorded start, so the loop empties the queue and
        // collects the short class names.
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            services.add(started.getComponent().getShortClassName());
        }
        // containsAll lets other services start too; the list is the failure message.
        assertTrue(services.toString(), services.containsAll(Arrays.asList(".service.WebSocketService",
                ".service.UploadService", ".service.PullService")));
        waitFor(() -> server.store.find("app_stats", "user_id", 1001) != null);
        waitFor(() -> new PublishScopeDbUtils().queryAllPublishScope().size() == 2);
        waitFor(() -> "消息含有不文明用语，已被过滤".equals(app().getSharedPreferences("caihong", 0)
                .getString("ch_filter_alert", null)));

        // The camera tab starts CameraActivity instead of switching the group's tab.
        home.findViewById(R.id.camera_tab).performClick();
        assertEquals(CameraActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // singleTask, so the settings' logout intent reaches this instance
        ActivityInfo info = app().getPackageManager().getActivityInfo(new ComponentName(app(), MainTabsActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // A new intent with the login_out extra makes home finish and leaves LoginActivity
        // showing.
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(home, new Intent(app(), MainTabsActivity.class).putExtra("login_out", 1));
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class, current().getClass());
    }

    @Test
    public void noticeListShowsTheNewestPageThenOlderOnPullUp() {
        for (int i = 1; i <= 12; i++) {
            notice(i, "通知" + i);
        }
        NotifyActivity tab = noticeTab(home());
        NotifyAdapter adapter = adapter(tab);
        // The first page holds 10 notices, newest first: g_message_id 12 down to 3, and the same
        // 10 are stored locally.
        waitFor(() -> adapter.getCount() == 10);
        assertEquals(12L, (long) adapter.getItem(0).getG_message_id());
        assertEquals(3L, (long) adapter.getItem(9).getG_message_id());
        assertEquals(10, new NoticeDbUtils().queryNoticesGtMessageId(0).size());

        pullUp(tab.findViewById(R.id.lv_notify));
        // Pulling up loads the two older notices, so id 1 ends the list and all 12 are stored.
        waitFor(() -> adapter.getCount() == 12);
        assertEquals(1L, (long) adapter.getItem(11).getG_message_id());
        assertEquals(12, new NoticeDbUtils().queryNoticesGtMessageId(0).size());
    }

    private File photo(String name) throws IOException {
        // A 40x30 PNG in the cache dir; its width of 40 comes back later as the notice's image_w.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void publishesANoticeWithPhotosAndListsIt() throws Exception {
        MainTabsActivity home = home();
        NotifyActivity tab = noticeTab(home);
        tab.findViewById(R.id.send_notice).performClick();
        SendNoticeActivity send = (SendNoticeActivity) current();

        // an empty title only shows its toast
        ((EditText) send.findViewById(R.id.et_text)).setText("明天春游，请带水壶。");
        send.findViewById(R.id.send).performClick();
        waitToast(R.string.tips_title_null);
        // Without a title nothing reaches the server.
        assertEquals(0, server.store.table("messages").size());

        // two photos from the camera in its notice mode
        send.findViewById(1).performClick();
        Intent camera = shadowOf(app()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("SendNoticeActivity", camera.getStringExtra("camera_tag"));
        assertEquals(4, camera.getIntExtra("available_count", 0));
        ArrayList<String> pics = new ArrayList<>(Arrays.asList(photo("a.png").getPath(), photo("b.png").getPath()));
        // The camera's result is fed back by hand, with the two file paths under
        // sendnotice_insert_pics.
        shadowOf(send).receiveResult(camera, Activity.RESULT_OK, new Intent().putStringArrayListExtra("sendnotice_insert_pics", pics));

        ((EditText) send.findViewById(R.id.et_title)).setText("春游通知");
        send.findViewById(R.id.send).performClick();
        // A good publish closes the screen. The server message is published, has two attachments
        // and takes the first attachment's filename as its cover. Its content is the text followed
        // by img tags pointing at the local server.
        waitFor(send::isFinishing);
        assertEquals(app().getString(R.string.tips_notice_send_success), ShadowToast.getTextOfLatestToast());
        JsonObject m = server.store.find("messages", "title", "春游通知");
        assertTrue(m.get("published").getAsBoolean());
        assertEquals(2, server.store.table("attachments").size());
        assertEquals(server.store.table("attachments").get(0).getAsJsonObject().get("filename").getAsString(),
                m.get("cover_image").getAsString());
        assertTrue(m.get("content").getAsString().startsWith("明天春游，请带水壶。<img src=http://127.0.0.1:"));

        // back on the notices, the new one is listed
        Instrumentation host = ShadowInstrumentation.getInstrumentation();
        // The host is taken through restart, start and resume by hand, as on returning from the
        // send screen, so the notice tab fetches the list again.
        host.callActivityOnRestart(home);
        host.callActivityOnStart(home);
        host.callActivityOnResume(home);
        NotifyAdapter adapter = adapter(tab);
        waitFor(() -> adapter.getCount() == 1);
        assertEquals("春游通知", adapter.getItem(0).getTitle());
        // image_w 40 is the width of the photos written by photo().
        assertEquals(40, (int) adapter.getItem(0).getImage_w());
    }

    @Test
    public void aRefusedNoticeShowsTheFailToastAndStaysForAnotherTry() {
        NotifyActivity tab = noticeTab(home());
        tab.findViewById(R.id.send_notice).performClick();
        SendNoticeActivity send = (SendNoticeActivity) current();
        // a blank title passes the screen's check; the server refuses it
        ((EditText) send.findViewById(R.id.et_title)).setText("   ");
        ((EditText) send.findViewById(R.id.et_text)).setText("明天春游。");
        send.findViewById(R.id.send).performClick();
        // The refused publish shows the fail toast, the latest dialog is not left showing, and the
        // screen stays open for another try.
        waitToast(R.string.tips_notice_send_false);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(send.isFinishing());
        assertEquals(0, server.store.table("messages").size());
    }

    @Test
    public void commentsListAndPostRaiseTheNoticeCount() {
        notice(7, "开学通知");
        for (String text : new String[] {"收到", "好的"}) {
            JsonObject d = new JsonObject();
            // Ids come from the store's nextId, and the comment posted later in the test is found
            // as id 3.
            long id = server.store.nextId("discussions");
            d.addProperty("id", id);
            d.addProperty("discussion_id", id);
            d.addProperty("message_id", 7);
            d.addProperty("name", "小明妈妈");
            d.addProperty("avatar", "");
            d.addProperty("text", text);
            d.addProperty("created_at", 1418000000);
            d.addProperty("flag", false);
            server.store.add("discussions", d);
        }
        NotifyActivity tab = noticeTab(home());
        NotifyAdapter adapter = adapter(tab);
        waitFor(() -> adapter.getCount() == 1);
        // The list row's comment count is 2, from the stored discussions.
        assertEquals(2, (int) adapter.getItem(0).getDiscussions());
        ListView lv = ((PullToRefreshListView) tab.findViewById(R.id.lv_notify)).getRefreshableView();
        // The comment link on a detached row view still starts NotifyCommentActivity, which
        // becomes current().
        adapter.getView(0, null, lv).findViewById(R.id.tv_comment).performClick();

        NotifyCommentActivity comments = (NotifyCommentActivity) current();
        ListView list = ((PullToRefreshListView) comments.findViewById(R.id.lv_content)).getRefreshableView();
        // Two comments plus the comment list's pull header and footer rows.
        waitFor(() -> list.getAdapter().getCount() == 2 + 2);
        ((EditText) comments.findViewById(R.id.et_sendmessage)).setText("谢谢老师\n\n");
        comments.findViewById(R.id.btn_send).performClick();
        waitFor(() -> server.store.table("discussions").size() == 3);
        waitFor(() -> list.getAdapter().getCount() == 3 + 2);
        assertEquals("谢谢老师", server.store.find("discussions", "id", 3).get("text").getAsString());
        // The notice's comment count becomes 3 in the local database and then in the tab's
        // adapter.
        assertEquals(3, (int) new NoticeDbUtils().queryNoticeById(7).get(0).getDiscussions());
        waitFor(() -> adapter.getItem(0).getDiscussions() == 3);
    }

    @Test
    public void commentPagesLoadOnPullUpUntilNoneAreLeft() {
        notice(7, "开学通知");
        // Twelve comments on notice 7, with ids 1 to 12 and created_at rising with the id.
        for (int i = 1; i <= 12; i++) {
            JsonObject d = new JsonObject();
            d.addProperty("id", i);
            d.addProperty("discussion_id", i);
            d.addProperty("message_id", 7);
            d.addProperty("name", "小明妈妈");
            d.addProperty("text", "评论" + i);
            d.addProperty("created_at", 1418000000 + i);
            server.store.add("discussions", d);
        }
        NotifyActivity tab = noticeTab(home());
        NotifyAdapter adapter = adapter(tab);
        waitFor(() -> adapter.getCount() == 1);
        ListView lv = ((PullToRefreshListView) tab.findViewById(R.id.lv_notify)).getRefreshableView();
        adapter.getView(0, null, lv).findViewById(R.id.tv_comment).performClick();
        NotifyCommentActivity comments = (NotifyCommentActivity) current();
        PullToRefreshListView list = comments.findViewById(R.id.lv_content);
        // newest first, a page of 10 (with the pull rows), then the 2 older ones
        waitFor(() -> list.getRefreshableView().getCount() == 10 + 2);
        // The first pull up brings the 2 older comments.
        pullUp(list);
        waitFor(() -> list.getRefreshableView().getCount() == 12 + 2);
        // an empty page: no more, and pulling stops
        pullUp(list);
        waitToast(R.string.response_pulltorefresh_no_more);
        // With toasts reset, any toast seen now would come from the third pull; none appears
        // because pulling has stopped.
        ShadowToast.reset();
        pullUp(list);
        // One second of main-looper time gives a third request room to answer before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aSignatureOrPermissionErrorLogsOut() {
        MainTabsActivity home = home();
        // the token was changed elsewhere: the next notice request is refused as e1000
        server.store.find("users", "id", 1001).addProperty("token", "tk-other");
        noticeTab(home);
        // The refusal finishes home, shows the signature toast, clears the stored login account
        // and leaves LoginActivity showing.
        waitFor(home::isFinishing);
        waitToast(R.string.tips_signature_error_loginout);
        assertNull(new AccountDbUtils(AppContext.getInstance().mDbManager).getCurrentLoginAccount());
        assertEquals(LoginActivity.class, current().getClass());

        // the class was taken from the teacher: e1006
        server.reset();
        // Logging in again after the reset signs with a token the server accepts, so only the
        // emptied class_ids makes the next request fail.
        home = home();
        server.store.find("users", "id", 1001).add("class_ids", new JsonArray());
        noticeTab(home);
        MainTabsActivity finishing = home;
        waitFor(finishing::isFinishing);
        // Losing the class also finishes home, with the permission toast, and clears the stored
        // account.
        waitToast(R.string.tips_permission_denied);
        assertNull(new AccountDbUtils(AppContext.getInstance().mDbManager).getCurrentLoginAccount());
    }

    @Test
    public void aRowOpensItsPageWhoseReplyOpensTheComments() {
        JsonObject m = notice(5, "家长会");
        NotifyActivity tab = noticeTab(home());
        NotifyAdapter adapter = adapter(tab);
        waitFor(() -> adapter.getCount() == 1);
        ListView lv = ((PullToRefreshListView) tab.findViewById(R.id.lv_notify)).getRefreshableView();

        // position 1: the first row after the pull header
        lv.performItemClick(null, 1, 1);
        NotifyDetailActivity detail = (NotifyDetailActivity) current();
        // The detail screen puts a page view inside fl_content, and that page's first child is the
        // WebView.
        ViewGroup page = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.fl_content)).getChildAt(0);
        WebView web = (WebView) page.getChildAt(0);
        // The WebView loads the notice's url, and a loading dialog shows until the page reports
        // finished.
        assertEquals(m.get("url").getAsString(), shadowOf(web).getLastLoadedUrl());
        // the engine reports the page loaded: the loading dialog goes
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // onPageFinished is called by hand on the WebViewClient the screen set, which closes the
        // dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, m.get("url").getAsString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        detail.findViewById(R.id.ll_notify_reply).performClick();
        // The reply bar starts the comments screen with notice_id 5.
        Intent reply = shadowOf(app()).getNextStartedActivity();
        assertEquals(NotifyCommentActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(5L, reply.getLongExtra("notice_id", 0));
    }

    @Test
    public void theReadCountOpensTheUnreadThenTheReadParents() {
        notice(5, "家长会");
        JsonObject read = new JsonObject();
        read.addProperty("message_id", 5);
        read.addProperty("user_id", 2001);
        // One read by user 2001, so the notice counts as read by one of its two parents.
        server.store.add("message_reads", read);
        NotifyActivity tab = noticeTab(home());
        NotifyAdapter adapter = adapter(tab);
        waitFor(() -> adapter.getCount() == 1);
        ListView lv = ((PullToRefreshListView) tab.findViewById(R.id.lv_notify)).getRefreshableView();
        TextView hasread = adapter.getView(0, null, lv).findViewById(R.id.tv_hasread);
        // The label is notice_hasread formatted with 1 read and 2 in all; clicking it opens the
        // readers list.
        assertEquals(app().getString(R.string.notice_hasread, 1, 2), hasread.getText().toString());
        hasread.performClick();

        ParentListActivity readers = (ParentListActivity) current();
        ListView list = readers.findViewById(R.id.lv_content);
        // Two rows: the unread parent first, under the unreads title with count 1, then the read
        // parent, under the hasreads title with count 1.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("小红爸爸", ((TextView) first.findViewById(R.id.tv_kid_name)).getText().toString());
        assertEquals(app().getString(R.string.title_parentlist_unreads, 1),
                ((TextView) first.findViewById(R.id.title)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("小明妈妈", ((TextView) second.findViewById(R.id.tv_kid_name)).getText().toString());
        assertEquals(app().getString(R.string.title_parentlist_hasreads, 1),
                ((TextView) second.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void theRefreshServiceBringsReadAndCommentCounts() {
        notice(5, "家长会");
        NotifyActivity tab = noticeTab(home());
        NotifyAdapter adapter = adapter(tab);
        waitFor(() -> adapter.getCount() == 1);
        // The notice starts with 0 reads; the read and the comment below are added only after
        // listing.
        assertEquals(0, (int) adapter.getItem(0).getRead());

        JsonObject read = new JsonObject();
        read.addProperty("message_id", 5);
        read.addProperty("user_id", 2002);
        server.store.add("message_reads", read);
        JsonObject d = new JsonObject();
        d.addProperty("id", 1);
        d.addProperty("discussion_id", 1);
        d.addProperty("message_id", 5);
        d.addProperty("text", "收到");
        server.store.add("discussions", d);
        // the service the notice tab started on resume
        Intent started;
        // The loop skips other recorded starts until the RefreshMessageService intent, leaving
        // started null if there is none.
        while ((started = shadowOf(app()).getNextStartedService()) != null
                && !started.getComponent().getClassName().equals(RefreshMessageService.class.getName())) {
            // the other services started meanwhile
        }
        assertNotNull(started);
        // Robolectric only records startService, so the service is created and given a start
        // command with the recorded intent.
        Robolectric.buildService(RefreshMessageService.class, started).create().startCommand(0, 1);
        // The service brings read 1, unread 1 and one comment to the adapter item, and the read
        // count reaches the local database too.
        waitFor(() -> adapter.getItem(0).getRead() == 1);
        assertEquals(1, (int) adapter.getItem(0).getUnread());
        assertEquals(1, (int) adapter.getItem(0).getDiscussions());
        waitFor(() -> new NoticeDbUtils().queryNoticeById(5).get(0).getRead() == 1);
    }

    @Test
    public void pullServiceNotifiesNewAlbumsAndNoticesAndTheTapOpensTheirTab() {
        JsonObject album = new JsonObject();
        album.addProperty("id", 1);
        album.addProperty("g_album_id", 1);
        album.addProperty("clase_id", 101);
        album.addProperty("title", "运动会");
        album.addProperty("type", "photo_album");
        album.addProperty("created_at", 1418000000);
        album.add("data", new JsonArray());
        server.store.add("albums", album);
        MainTabsActivity home = home();
        // At login the home screen fetches album 1, so the local max global album id is 1.
        waitFor(() -> new AlbumDbUtils().getMaxGlobalId() == 1);

        // A copy with id 2 is the album newer than the one stored locally.
        JsonObject newer = album.deepCopy();
        newer.addProperty("id", 2);
        newer.addProperty("g_album_id", 2);
        newer.addProperty("title", "春游");
        server.store.add("albums", newer);
        notice(1, "放假通知");
        // PullService is built by hand and started once; it is destroyed at the end so its work
        // stops.
        ServiceController<PullService> pull = Robolectric.buildService(PullService.class).create().startCommand(0, 1);
        // Advancing the main looper ten minutes runs any work the service posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification for the new album and one for the new notice, with the local notice and
        // album stores updated.
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 2);
        assertEquals(1, new NoticeDbUtils().queryNoticesGtMessageId(0).size());
        assertEquals(2, new AlbumDbUtils().getMaxGlobalId());

        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // The notification's PendingIntent keeps the intent it wraps, which is delivered to
            // home by hand.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(MainTabsActivity.class.getName(), tap.getComponent().getClassName());
            ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(home, tap);
            // The content title tells the notice notification from the album one; notify_flag is 2
            // for the notice and 1 for the album, and home switches to the matching tab.
            boolean notice = "新通知 !".equals(shadowOf(n).getContentTitle().toString());
            assertEquals(notice ? 2 : 1, tap.getIntExtra("notify_flag", 0));
            assertEquals(notice ? NotifyActivity.class : AlbumWallActivity.class, home.getCurrentActivity().getClass());
        }
        pull.destroy();
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() {
        NotifyActivity tab = noticeTab(home());
        tab.onBackPressed();
        // The first back only shows the press-again toast.
        assertEquals(app().getString(R.string.jz_twitcexit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(tab.isFinishing());
        // Waiting 2.1 s lets the two-second window pass, so the next back only shows the toast
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        tab.onBackPressed();
        assertFalse(tab.isFinishing());
        // the tab finishes, and Android finishes its ActivityGroup with it (Robolectric's
        // finish stops at the tab)
        tab.onBackPressed();
        // The third back comes within the window of the second, so the tab finishes.
        assertTrue(tab.isFinishing());
    }

    @Test
    public void theUpdateDialogDownloadsTheApkAndOpensTheInstaller() throws Exception {
        loginAs(TEACHER, PASSWORD);
        byte[] apk = "PK-new-version".getBytes();
        JsonObject version = new JsonObject();
        version.addProperty("version", "9.9");
        version.addProperty("message", "修复了一些问题");
        version.addProperty("url", server.fileUrl("lannerio.apk", apk));
        version.addProperty("force", false);
        // A stored version 9.9 that is not forced shows a dialog the user can answer.
        server.store.add("versions", version);

        // the next start checks for the update; the home screen shows it
        launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复了一些问题", shadowOf(dialog).getMessage().toString());
        // The positive button starts the download of the served bytes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The installer intent starts only after the download, so the queue is peeked without
        // being consumed until an ACTION_VIEW appears.
        waitFor(() -> {
            Intent next = shadowOf(app()).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(app()).getNextStartedActivity();
        // The intent carries the package-archive MIME type and a file URI whose file holds exactly
        // the served bytes.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("PK-new-version", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
    }
}
