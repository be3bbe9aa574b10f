/*
 * Exercises group chat for user 1001 against the server: the chat tab's list of groups, paging and
 * sending within one conversation, messages pushed over the server's websocket, background upload
 * of unsent images, a class's filter words, and the magic box screens. Most tests begin with
 * home(), which logs in and waits until the three chat groups are stored. Local rows are made with
 * localChat and server rows with serverChat, so the app's merging of the two can be checked.
 * Adapters are reached through unwrap, because a list with headers hands out a
 * HeaderViewListAdapter around the real one.
 */
package com.lannerio.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lannerio.android.AppContext;
import com.lannerio.android.AppTest;
import com.lannerio.android.R;
import com.lannerio.android.bean.FilterKey;
import com.lannerio.android.bean.MagicItem;
import com.lannerio.android.db.common.GroupDbUtils;
import com.lannerio.android.db.common.Groups;
import com.lannerio.android.db.common.GroupsChat;
import com.lannerio.android.db.common.GroupsChatDbUtils;
import com.lannerio.android.db.common.Image;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.service.PollService;
import com.lannerio.android.service.SendChatMessageService;
import com.lannerio.android.ui.adapter.GroupChatSessionAdapter;
import com.lannerio.android.ui.adapter.GroupsChatAdapter;

import org.java_websocket.WebSocket;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Group chat: the chat tab, a conversation, pushed messages, unsent images, filter words, the magic box. */
public class ChatTest extends AppTest {
    /**
     * Group 4001 of class 101, titled 小一班家长群 in the server's data; most checks target it.
     */
    private static final int GROUP = 4001;

    /** The home screen after login, once it has stored the class's three chat groups. */
    private MainTabsActivity home() {
        loginAs("13800000001", "123456");
        // The database is read again on every poll, so the wait ends only after the sync that
        // follows login has written all three groups.
        waitFor(() -> new GroupDbUtils().queryAllDatas().size() == 3);
        return (MainTabsActivity) current();
    }

    private GroupsChatSessionActivity chatTab(MainTabsActivity home) {
        home.findViewById(R.id.chat_tab).performClick();
        return (GroupsChatSessionActivity) home.getLocalActivityManager().getCurrentActivity();
    }

    private static ListAdapter unwrap(ListAdapter a) {
        // Returns the inner adapter when the list added headers or footers, and the given adapter
        // otherwise.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private GroupChatSessionAdapter groups(GroupsChatSessionActivity tab) {
        return (GroupChatSessionAdapter) unwrap(((ListView) tab.findViewById(R.id.lv_content)).getAdapter());
    }

    private GroupsChatAdapter messages(Activity chat) {
        PullToRefreshListView list = chat.findViewById(R.id.chat_groupmsg_list);
        return (GroupsChatAdapter) unwrap(list.getRefreshableView().getAdapter());
    }

    private boolean shows(GroupsChatAdapter messages, String text) {
        for (int i = 0; i < messages.getCount(); i++) {
            // Text is compared exactly, and a message with null text simply does not match.
            if (text.equals(((GroupsChat) messages.getItem(i)).getText())) {
                return true;
            }
        }
        return false;
    }

    private Groups group(GroupChatSessionAdapter adapter, long id) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Searched by group id rather than by position, since rows can be reordered when the
            // server's list arrives; null until the group is present.
            if (adapter.getItem(i).getG_cgroup_id() == id) {
                return adapter.getItem(i);
            }
        }
        return null;
    }

    /** A message of a seed parent kept by the server, as its POST keeps one. */
    private JsonObject serverChat(long id, String text) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("g_chat_id", id);
        c.addProperty("sender", "小明妈妈");
        c.addProperty("sender_id", 2001);
        c.addProperty("cg_id", GROUP);
        c.addProperty("avatar_url", "");
        // The id also serves as g_chat_id and offsets created_at, so a larger id is also a later
        // message: id 5 gets 1418000005.
        c.addProperty("created_at", 1418000000 + id);
        c.addProperty("text", text);
        c.addProperty("type", 0);
        c.addProperty("class_id", 101);
        c.addProperty("p2p", 0);
        return server.store.add("chats", c);
    }

    private GroupsChat localChat(long id, String text) {
        GroupsChat c = new GroupsChat();
        // The same message as the app stores it, written straight to the local database; g_chat_id
        // and created_at are narrowed to int.
        c.setG_chat_id((int) id);
        c.setCg_id(GROUP);
        c.setSender_id(2001);
        c.setCreated_at((int) (1418000000 + id));
        c.setText(text);
        return c;
    }

    /** Posts as a seed parent through the replacement, signed with the parent's own token. */
    private String postAsParent(String path, Map<String, String> params) throws Exception {
        StringBuilder query = new StringBuilder();
        // Keys are sorted by TreeMap and values are URL-encoded with %20 in place of +, so
        // cgroup_id 4001 and message "a b" give cgroup_id=4001&message=a%20b; this exact string is
        // both signed and sent.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8").replace("+", "%20"));
        }
        // HMAC-SHA1 keyed with the parent's token over the API path, a question mark and the
        // query, Base64-encoded and then URL-encoded into the KS-Sig header after the d, c and t
        // fields.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("tk-parent-2001-a1d3".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String sig = Base64.getEncoder().encodeToString(
                mac.doFinal(("/api/1403t/" + path + "?" + query).getBytes(StandardCharsets.UTF_8)));
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/1403t/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("KS-Sig", "d=1,c=parent,t=2001,sig=" + URLEncoder.encode(sig, "UTF-8"));
        try (OutputStream out = c.getOutputStream()) {
            out.write(query.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response sends the request and returns its body; readAllBytes needs Java 9
        // or later.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private int teacherSockets() {
        int n = 0;
        // Counts open sockets whose attachment is user id 1001, with the server's private ws field
        // read by reflection.
        for (WebSocket s : ((WebSocketServer) ReflectionHelpers.getField(server, "ws")).getConnections()) {
            n += Long.valueOf(1001).equals(s.getAttachment()) && s.isOpen() ? 1 : 0;
        }
        return n;
    }

    private void pullDown(PullToRefreshListView list) {
        // scrolled back to the top, where a pull starts
        list.getRefreshableView().scrollListBy(-100000);
        // Runs the pending main-looper tasks so that the scroll has taken effect before the touch
        // begins.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // A down at y 100 and an up at y 400, 100 ms later, make a 300-pixel downward drag, which
        // the pull list treats as a request for older messages.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void chatTabListsStoredGroupsThenTheServersWithNewestMessageAndUnread() {
        MainTabsActivity home = home();
        GroupDbUtils db = new GroupDbUtils();
        Groups stored = db.queryGroupByGroupId(GROUP);
        // A stale title and 2 unread are stored before the tab opens, so the first render of local
        // data can be told apart from the later refresh.
        stored.setTitle("旧的群名");
        stored.setLocal_unread(2);
        db.updateGroup(stored);
        // A single stored message, which becomes the group's preview.
        new GroupsChatDbUtils().insertGroupsChat(localChat(5, "明天见"));

        GroupsChatSessionActivity tab = chatTab(home);
        GroupChatSessionAdapter adapter = groups(tab);
        assertEquals("旧的群名", group(adapter, GROUP).getTitle());

        // class 101's groups from chat_groups, stored, the stored unread count kept
        waitFor(() -> "小一班家长群".equals(group(adapter, GROUP).getTitle()));
        assertEquals(3, adapter.getCount());
        ListView list = tab.findViewById(R.id.lv_content);
        // The row comes from the adapter's groups list, because positions are not fixed.
        int row = adapter.groups.indexOf(group(adapter, GROUP));
        // Binding with no convertView shows the newest stored message as the preview and the
        // stored unread count, which the server refresh left unchanged.
        View view = adapter.getView(row, null, list);
        assertEquals("明天见", ((TextView) view.findViewById(R.id.tv_content_preview)).getText().toString());
        assertEquals("2", ((TextView) view.findViewById(R.id.tv_unread_count)).getText().toString());

        // a row opens its conversation and its unread count goes
        list.performItemClick(view, row, GROUP);
        Activity chat = current();
        assertTrue(chat instanceof GroupsChatActivity);
        assertEquals(GROUP, chat.getIntent().getIntExtra("group_id", 0));
        assertEquals(0, db.queryGroupByGroupId(GROUP).getLocal_unread().intValue());
    }

    @Test
    public void conversationShowsStoredPagesOlderFromServerSendsAndPolls() throws Exception {
        MainTabsActivity home = home();
        GroupsChatDbUtils chats = new GroupsChatDbUtils();
        // The server holds messages 1 to 25 and only 14 to 25 are stored locally, so the screen
        // first pages through stored rows and then fetches the older ones.
        for (int id = 1; id <= 25; id++) {
            serverChat(id, "消息" + id);
            if (id >= 14) {
                chats.insertGroupsChat(localChat(id, "消息" + id));
            }
        }
        GroupsChatSessionActivity tab = chatTab(home);
        GroupChatSessionAdapter adapter = groups(tab);
        waitFor(() -> group(adapter, GROUP) != null);
        ListView list = tab.findViewById(R.id.lv_content);
        int row = adapter.groups.indexOf(group(adapter, GROUP));
        list.performItemClick(adapter.getView(row, null, list), row, GROUP);
        GroupsChatActivity chat = (GroupsChatActivity) current();
        GroupsChatAdapter messages = messages(chat);
        // the newest stored page, then the older stored ones, then the server's older ones
        assertEquals(10, messages.getCount());
        // The first page is the ten newest stored messages, 16 to 25, in ascending order, so index
        // 9 is 25.
        assertEquals("消息25", ((GroupsChat) messages.getItem(9)).getText());
        PullToRefreshListView pull = chat.findViewById(R.id.chat_groupmsg_list);
        pullDown(pull);
        // The first pull adds the two remaining stored messages, 14 and 15, for 12; the second
        // fetches 1 to 13 from the server, for 25.
        waitFor(() -> messages.getCount() == 12);
        pullDown(pull);
        waitFor(() -> messages.getCount() == 25);
        assertEquals("消息1", ((GroupsChat) messages.getItem(0)).getText());
        // Messages fetched from the server are also written to the local database.
        waitFor(() -> chats.queryGroupsChatListByChatId(1).size() == 1);

        // an empty message can't be sent; a typed one is posted, shown and stored with its id
        EditText input = chat.findViewById(R.id.message_view);
        // Whitespace alone leaves the send button disabled; any non-blank text enables it.
        input.setText("   ");
        assertFalse(chat.findViewById(R.id.btn_send).isEnabled());
        input.setText("今天很开心");
        assertTrue(chat.findViewById(R.id.btn_send).isEnabled());
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> messages.getCount() == 26);
        waitFor(() -> server.store.find("chats", "text", "今天很开心") != null);
        // The server assigns the sent message's g_chat_id and records sender 1001; the local
        // maximum id must reach that value, so the app stores the server's id.
        int sentId = server.store.find("chats", "text", "今天很开心").get("g_chat_id").getAsInt();
        assertEquals(1001, server.store.find("chats", "text", "今天很开心").get("sender_id").getAsInt());
        waitFor(() -> chats.queryMaxGroupsChatId(GROUP) == sentId);

        // while open, the 5 s alarm starts PollService, which fetches the newer messages
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Activity.ALARM_SERVICE));
        // An open conversation keeps a repeating alarm every 5000 ms whose PendingIntent starts
        // PollService for this group.
        ShadowAlarmManager.ScheduledAlarm alarm = pollAlarm(alarms);
        assertNotNull(alarm);
        assertEquals(5000, alarm.interval);
        Intent poll = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(GROUP, poll.getIntExtra("group_id", 0));
        serverChat(sentId + 1, "家长的新消息");
        // The alarm is only recorded, so the service is started by hand with its saved intent,
        // after a newer message has been added on the server.
        Robolectric.buildService(PollService.class, poll).create().startCommand(0, 1);
        waitFor(() -> shows(messages, "家长的新消息"));
        waitFor(() -> chats.queryMaxGroupsChatId(GROUP) == sentId + 1);

        // leaving the conversation stops the polling
        back();
        // Leaving must cancel the alarm, so that no PollService alarm remains.
        assertEquals(null, pollAlarm(alarms));
    }

    private ShadowAlarmManager.ScheduledAlarm pollAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Alarms with no operation are skipped; the first alarm aimed at PollService is
            // returned, or null when there is none.
            if (a.operation != null && PollService.class.getName()
                    .equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void pushedMessagesAreStoredCountedAndNotifiedUnlessTheirGroupShows() throws Exception {
        // Taken before login, so a higher count later shows that the app's own socket has
        // connected.
        int before = teacherSockets();
        MainTabsActivity home = home();
        GroupDbUtils db = new GroupDbUtils();
        Groups stored = db.queryGroupByGroupId(GROUP);
        stored.setTitle("旧的群名");
        db.updateGroup(stored);
        GroupsChatSessionActivity tab = chatTab(home);
        GroupChatSessionAdapter adapter = groups(tab);
        // the tab's own refresh of the groups is done
        waitFor(() -> "小一班家长群".equals(group(adapter, GROUP).getTitle()));
        // Posting only after the socket is up ensures the app is connected when the server pushes.
        waitFor(() -> teacherSockets() > before);

        Map<String, String> params = new TreeMap<>();
        params.put("cgroup_id", "" + GROUP);
        params.put("message", "老师您好");
        // The parent posts to the group; the pushed message must be stored, raise the group's
        // unread count to 1 in both adapter and database, and produce one notification with the
        // group's title.
        postAsParent("chat_groups/chats", params);
        GroupsChatDbUtils chats = new GroupsChatDbUtils();
        waitFor(() -> chats.queryMaxGroupsChat(GROUP) != null);
        assertEquals("老师您好", chats.queryMaxGroupsChat(GROUP).getText());
        waitFor(() -> group(adapter, GROUP).getLocal_unread() == 1);
        assertEquals(1, db.queryGroupByGroupId(GROUP).getLocal_unread().intValue());
        NotificationManager nm = (NotificationManager) app().getSystemService(Activity.NOTIFICATION_SERVICE);
        assertEquals(1, chatNotifications(nm));

        // opening the group clears its notification; with its conversation showing, a push goes
        // there: no unread, no notification
        ListView list = tab.findViewById(R.id.lv_content);
        int row = adapter.groups.indexOf(group(adapter, GROUP));
        // Opening the group clears its notification; a second push while the conversation shows is
        // added to the message list with no unread count and no notification.
        list.performItemClick(adapter.getView(row, null, list), row, GROUP);
        GroupsChatActivity chat = (GroupsChatActivity) current();
        assertEquals(0, chatNotifications(nm));
        params.put("message", "收到了吗");
        postAsParent("chat_groups/chats", params);
        GroupsChatAdapter messages = messages(chat);
        waitFor(() -> shows(messages, "收到了吗"));
        assertEquals(0, db.queryGroupByGroupId(GROUP).getLocal_unread().intValue());
        assertEquals(0, chatNotifications(nm));
    }

    private int chatNotifications(NotificationManager nm) {
        int n = 0;
        for (Notification shown : shadowOf(nm).getAllNotifications()) {
            // Only notifications titled with this group's name are counted.
            n += "小一班家长群".equals(String.valueOf(shadowOf(shown).getContentTitle())) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void unsentImageMessagesAreUploadedWithProgressAndMarkedSent() throws Exception {
        home();
        File picture = new File(app().getCacheDir(), "photo.jpg");
        // A 64 KiB picture whose first byte is 7 and the rest 0.
        byte[] bytes = new byte[64 * 1024];
        bytes[0] = 7;
        Files.write(picture.toPath(), bytes);
        // An image message from user 1001 with a local id and a local path but no server id;
        // status 1 keeps it among queryUnuploadChat's results until it is sent, after which status
        // is 0.
        GroupsChat unsent = localChat(0, "");
        unsent.setLocal_id(3);
        unsent.setType(GroupsChat.TYPE_IMAGE);
        unsent.setStatus(1);
        unsent.setSender_id(1001);
        unsent.image = new Image();
        unsent.image.setLocalpath(picture.getPath());
        GroupsChatDbUtils chats = new GroupsChatDbUtils();
        chats.insertGroupsChat(unsent);
        List<Integer> percents = new ArrayList<>();
        // Records the progress of the first message in each upload-percent broadcast's map; a 100
        // in the list shows that the final update arrived.
        AppContext.getInstance().getBroadcast().registerReceiver(AppContext.getInstance().getBroadcast()
                .getReceiver(new com.lannerio.android.broadcast.DataBroadcast.DataBroadcasterListener() {
                    @Override
                    public void onReceive(String action, int type, Bundle bundle) {
                        Map<?, ?> list = (Map<?, ?>) bundle.getSerializable("refresh_filechat_list");
                        percents.add(((GroupsChat) list.values().iterator().next()).progress.get());
                    }
                }), new IntentFilter("update_filechat_uploadpercent"));

        // One start of the service sends every queued row; the wait ends when none are left
        // unsent.
        Robolectric.buildService(SendChatMessageService.class).create().startCommand(0, 1);
        waitFor(() -> chats.queryUnuploadChat().isEmpty());
        // The server's type 1 chat is the uploaded image: sender 1001, and an image url that the
        // local row must also hold.
        JsonObject posted = server.store.find("chats", "type", 1);
        assertEquals(1001, posted.get("sender_id").getAsInt());
        GroupsChat sent = chats.queryGroupsChatListByChatId(posted.get("g_chat_id").getAsInt()).get(0);
        assertEquals(0, sent.getStatus().intValue());
        String url = posted.getAsJsonObject("image").get("url").getAsString();
        assertEquals(url, chats.queryGroupsChat(sent).image.getUrl());
        waitFor(() -> percents.contains(100));
    }

    private void waitToast(int resId) {
        // The string is resolved through the application, so it does not depend on which activity
        // is on top.
        waitFor(() -> app().getString(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void filterWordsAreListedAddedOnceAndDeletedByLongPress() {
        home();
        int classId = AppContext.getInstance().mAccountManager.getClassId();
        JsonObject word = new JsonObject();
        word.addProperty("class_id", classId);
        word.addProperty("name", "笨蛋");
        // The seeded word belongs to the current class, so the filter screen lists exactly one
        // word at first.
        server.store.add("filter_words", word);
        app().startActivity(new Intent(app(), AddFilterActivity.class).putExtra("group_name", "小一班家长群")
                .putExtra("group_id", GROUP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity screen = current();
        ListView list = screen.findViewById(R.id.filter_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(app().getString(R.string.add_filter_list_tips),
                ((TextView) screen.findViewById(R.id.filter_list_tips)).getText().toString());

        ((EditText) screen.findViewById(R.id.et_filter)).setText("傻瓜");
        // A new word is posted, listed first, and the server then holds two for the class.
        screen.findViewById(R.id.bt_commit_filter).performClick();
        waitToast(R.string.add_filter_filter_success);
        assertEquals("傻瓜", ((FilterKey) list.getAdapter().getItem(0)).name);
        assertEquals(2, server.store.all("filter_words", "class_id", classId).size());

        ((EditText) screen.findViewById(R.id.et_filter)).setText("笨蛋");
        // Adding the seeded word again is refused with filter_word_exists, and the list stays at
        // two.
        screen.findViewById(R.id.bt_commit_filter).performClick();
        waitToast(R.string.filter_word_exists);
        assertEquals(2, list.getAdapter().getCount());

        // A long press on row 1, now the seeded word; confirming deletes it on the server and
        // leaves only the new word.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast(R.string.add_filter_filter_del_success);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("傻瓜", server.store.all("filter_words", "class_id", classId).get(0).get("name").getAsString());
    }

    @Test
    public void magicBoxesListTheGroupsAndRouteItems() {
        home();
        app().startActivity(new Intent(app(), CPMagicBoxActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity box = current();
        ListView list = box.findViewById(R.id.lv_content);
        // the stored groups, 教育相关 4, 休闲娱乐 2, 其他项目 2
        waitFor(() -> list.getAdapter().getCount() == 11);
        // Row 0 is the first stored group, carrying the groups section header; clicking it opens
        // that group's conversation with its id and name.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("小一班家长群", ((TextView) first.findViewById(R.id.tv_magic_name)).getText().toString());
        assertEquals(app().getString(R.string.header_title_groups),
                ((TextView) first.findViewById(R.id.tv_magic_item_title)).getText().toString());
        list.performItemClick(first, 0, 0);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(GroupsChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(GROUP, started.getIntExtra("group_id", 0));
        assertEquals("小一班家长群", started.getStringExtra("group_name"));
        // Row 9 is the settings item, and clicking it opens SettingActivity.
        assertEquals("我的设置", ((MagicItem) list.getAdapter().getItem(9)).name);
        list.performItemClick(list.getAdapter().getView(9, null, list), 9, 9);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        app().startActivity(new Intent(app(), MagicBoxActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ListView plain = current().findViewById(R.id.lv_content);
        waitFor(() -> plain.getAdapter().getCount() >= 1);
        // the group's avatar goes to the row's icon, not to its split line
        View row = plain.getAdapter().getView(0, null, plain);
        assertEquals(((MagicItem) plain.getAdapter().getItem(0)).iconUrl,
                row.findViewById(R.id.iv_magic_icon).getTag(R.id.tag_image_url));
        assertEquals(null, row.findViewById(R.id.iv_split_line).getTag(R.id.tag_image_url));
        // The plain box's first row also opens a group conversation.
        plain.performItemClick(row, 0, 0);
        assertEquals(GroupsChatActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
