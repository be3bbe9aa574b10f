/*
 * Shows one chat group's conversation and keeps it current while the screen is visible. The first
 * page comes from the local database, and pulling down loads older pages, first from the database
 * and then from the server. New messages arrive by four routes: broadcasts, replies from the bound
 * WebSocketService, a PollService fired by a repeating alarm, and the user's own sends. onResume
 * starts the polling alarm and binds the service. onPause cancels the alarm, tells the service the
 * screen is hidden, and unbinds. Sends run on a thread pool, and the UI is updated back on the
 * main thread through mRefreshHandler.
 */
package com.lannerio.android.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.WebSocketServiceHelper;
import com.lannerio.android.db.common.GroupsChat;
import com.lannerio.android.db.common.GroupsChatDbUtils;
import com.lannerio.android.net.handler.MessageHandler;
import com.lannerio.android.net.handler.SendMessageHandler;
import com.lannerio.android.pulltolistview.PullToRefreshBase;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.service.PollService;
import com.lannerio.android.service.WebSocketService;
import com.lannerio.android.ui.adapter.GroupsChatAdapter;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.ThreadPoolManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GroupsChatActivity extends BaseActivity implements View.OnClickListener, ServiceConnection {

    /**
     * Message code used to pass a just-sent GroupsChat from the send worker thread to
     * mRefreshHandler.
     */
    private static final int SENDMESSAGE_REFRESH = 1;
    private PullToRefreshListView mListView;
    private GroupsChatAdapter mAdapter;
    private GroupsChatDbUtils mGroupsChatDbUtils;
    private Button mBtnSend;
    private ImageButton mBtnBack;
    private TextView title_name;
    private ImageLoader mImageLoader;
    private EditText mMessageTextView;
    private String group_name;
    /**
     * Replaced in initData by the "group_id" extra, which defaults to 0 when the extra is absent.
     */
    public int mGroupId = 15393;

    /**
     * Built on the main thread when the activity is created, so it runs on the main looper and may
     * touch the adapter and list.
     */
    private Handler mRefreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case SENDMESSAGE_REFRESH:
                    // Appends the sent message at the bottom, then selects the last row so the
                    // list scrolls to it.
                    mAdapter.appendMessageBottom((GroupsChat) msg.obj);
                    ((RefreshListView) mListView.getRefreshableView()).setSelection(mAdapter.getCount() - 1);
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_groupchat_layout;
    }

    @Override
    protected void findViewById() {
        mListView = (PullToRefreshListView) findViewById(R.id.chat_groupmsg_list);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mMessageTextView = (EditText) findViewById(R.id.message_view);
        mBtnSend.setOnClickListener(this);
        mBtnSend.setEnabled(false);
        // The send button starts disabled and is enabled only while the field holds non-whitespace
        // text.
        mMessageTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.d("s = " + s);
                LogUtils.d("start = " + start);
                LogUtils.d("before = " + before);
                LogUtils.d("count = " + count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means input of only spaces, such as "   ", leaves the button disabled.
                if (s.toString().trim().length() > 0) {
                    mBtnSend.setEnabled(true);
                } else {
                    mBtnSend.setEnabled(false);
                }
            }
        });

        View view = findViewById(R.id.title_bar);
        title_name = (TextView) view.findViewById(R.id.title_name);
        mBtnBack = (ImageButton) view.findViewById(R.id.back);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnBack.setOnClickListener(this);

    }

    @Override
    protected void initTitle() {
        title_name.setText(group_name);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // group_name must be read here, because initTitle shows it.
        group_name = getIntent().getExtras().getString("group_name");
        mGroupId = getIntent().getIntExtra("group_id", 0);
        mGroupsChatDbUtils = new GroupsChatDbUtils();
        mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.photo_thumbnail);
        mAdapter = new GroupsChatAdapter(mCurrentActivity, mImageLoader);
        mListView.setAdapter(mAdapter);
        // Fills the adapter with the newest locally stored page before the first pull-down, so
        // older pages are then prepended with appendMessageTop.
        mAdapter.appendMessageBottom(mGroupsChatDbUtils.queryFirstPageGroupsChat(mGroupId));
        // Only pull-down is enabled, which is why onPullUpToRefresh below does nothing.
        mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mThreadPooManager = ThreadPoolManager.getInstance();

        PullToRefreshBase.OnRefreshListener2<RefreshListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
                // The smallest chat id on screen is the cursor for the next older page, and the
                // oldest message's time bounds the local page.
                GroupsChat oldest = (GroupsChat) mAdapter.getItem(0);
                // The two arguments arrive in doInBackground as params[0] (cursor id) and
                // params[1] (time bound), and an empty list passes 0 as the time.
                new GetNextPageGroupsChat().execute(mAdapter.getMinChatId(),
                        oldest == null ? 0 : oldest.getCreated_at());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
            }
        };

        mListView.setOnRefreshListener(refreshListener);

    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        // groupchat_message carries a single parsed server reply, and pollmessage_refresh carries
        // a list gathered by PollService; onReceive handles each.
        filter.addAction("groupchat_message");
        filter.addAction("pollmessage_refresh");

    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPollService();
        // Binding uses the application context, so onPause must unbind with the same context.
        // mIsBound is set without checking whether bindService succeeded.
        getApplicationContext().bindService(new Intent(this, WebSocketService.class), this, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The alarm is stopped before unbinding, so polling and the service link both end when the
        // screen leaves the foreground.
        stopPollServie();
        if (mIsBound) {
            // Sends what=2 with showing=false before unbinding so the service can resume its own
            // handling for this group. Nothing is sent if the connection never came up.
            tellWebSocketService(2, false);
            getApplicationContext().unbindService(this);
            mIsBound = false;
            // Clearing the messenger makes later tellWebSocketService calls no-ops until the next
            // onServiceConnected.
            mServiceMessenger = null;
        }
    }

    /**
     * While this screen shows, WebSocketService sends the group's pushed messages here (what=7)
     * instead of raising its unread count and showing a notification.
     */
    private final Messenger mMessenger = new Messenger(new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 7) {
                Map<Integer, ArrayList<GroupsChat>> pushDatas = (Map<Integer, ArrayList<GroupsChat>>) msg.getData()
                        .getSerializable("groupschat_push_datas");
                // The pushed map is keyed by group id. Only entries for the open group are shown,
                // and all other groups in the same push are left to the service.
                if (pushDatas != null && pushDatas.get(mGroupId) != null) {
                    mAdapter.appendMessageBottom(pushDatas.get(mGroupId));
                    ((RefreshListView) mListView.getRefreshableView()).setSelection(mAdapter.getCount() - 1);
                }
            }
        }
    });
    /**
     * The service's inbound messenger, non-null only between onServiceConnected and
     * onServiceDisconnected or onPause.
     */
    private Messenger mServiceMessenger;
    private boolean mIsBound;

    /**
     * Sends the service a helper naming this activity, its visibility and the group id. replyTo
     * points at mMessenger so the service can push what=7 messages back. Returns early when not
     * connected.
     */
    private void tellWebSocketService(int what, boolean showing) {
        if (mServiceMessenger == null) {
            return;
        }
        WebSocketServiceHelper helper = new WebSocketServiceHelper();
        helper.activity = GroupsChatActivity.class.getSimpleName();
        helper.activityStatus = showing;
        helper.groupId = mGroupId;
        Message msg = Message.obtain(null, what);
        msg.getData().putSerializable("websocketservice_helper", helper);
        msg.replyTo = mMessenger;
        try {
            mServiceMessenger.send(msg);
        } catch (RemoteException e) {
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mServiceMessenger = new Messenger(service);
        // Sends what=1 with showing=true as soon as the link exists, since onResume cannot send
        // before the binder arrives.
        tellWebSocketService(1, true);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mServiceMessenger = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        super.onReceive(action, type, bundle);
        if (action.equalsIgnoreCase("groupchat_message")) {
            // Only this type is handled for groupchat_message. The data is appended without
            // scrolling, unlike the other routes.
            if (type == 1048584) {
                MessageHandler messagehandler = (MessageHandler) bundle.getSerializable("group_message");
                mAdapter.appendMessageBottom(messagehandler.data);
            }

        } else if (action.equalsIgnoreCase("pollmessage_refresh")) {
            List<GroupsChat> allgroupchats = (List<GroupsChat>) bundle.get("group_message");
            // Null or empty poll results are ignored, so no empty update reaches the adapter.
            if (allgroupchats != null && allgroupchats.size() > 0) {
                mAdapter.appendMessageBottom(allgroupchats);
                ((RefreshListView) mListView.getRefreshableView()).setSelection(mAdapter.getCount() - 1);
            }
        }
    }

    /**
     * Loads the page older than the given chat id off the main thread and prepends it.
     */
    class GetNextPageGroupsChat extends AsyncTask<Integer, Void, List<GroupsChat>> {

        @Override
        protected List<GroupsChat> doInBackground(Integer... params) {
            List<GroupsChat> results = null;
            // A cursor of 0 or less, as when the adapter has no server-assigned ids, skips both
            // lookups and returns null.
            if (params[0] > 0) {
                results = mGroupsChatDbUtils.queryNextPageGroupsChat(mGroupId, params[0], false, false, params[1]);
                // Nothing older cached locally: fetch the previous page from the server
                if (results != null && results.size() == 0) {
                    TreeMap<String, String> paramsmap = new TreeMap<String, String>();
                    paramsmap.put("cgroup_id", mGroupId + "");
                    paramsmap.put("old", "" + params[0]);
                    String response = AppContext.getInstance().mNetManager.sendHttpGetRequest("chat_groups/chats", paramsmap);
                    if (!TextUtils.isEmpty(response)) {
                        Gson gson = new Gson();
                        MessageHandler handler = gson.fromJson(response, MessageHandler.class);
                        // On a success code the page is written to the database on the thread pool
                        // and returned for display at once. Any other code leaves the empty local
                        // result.
                        if (handler.code.equalsIgnoreCase("e0000")) {
                            InsertMsgRunnable runnable = new InsertMsgRunnable(handler.data);
                            mThreadPooManager.addTask(runnable);
                            results = handler.data;
                        }
                    }
                }
            }
            return results;
        }

        @Override
        protected void onPostExecute(List<GroupsChat> result) {
            super.onPostExecute(result);
            int position = 0;
            if (result != null) {
                mAdapter.appendMessageTop(result);
                // Selecting the count of prepended rows keeps the previously top message in view.
                // For example, 20 older messages put the old first row at position 20.
                position = result.size();
            }
            // Must run on every path, including a null result, or the pull-down indicator stays
            // visible.
            mListView.onRefreshComplete();
            ((RefreshListView) mListView.getRefreshableView()).setSelection(position);
        }

    }

    private void getMessages(int cgroup_id, boolean isNew, int g_chat_id) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("cgroup_id", cgroup_id + "");
        params.put((isNew ? "new" : "old"), g_chat_id + "");
        AppContext.getInstance().mNetManager.sendGetRequest("chat_groups/chats", params, 1048584);
    }

    /**
     * Batch-inserts a fetched page into the database on the thread pool. A null or empty page is
     * skipped.
     */
    class InsertMsgRunnable implements Runnable {

        private List<GroupsChat> mGroupsChats;

        public InsertMsgRunnable(List<GroupsChat> GroupsChats) {
            this.mGroupsChats = GroupsChats;
        }

        @Override
        public void run() {
            if (mGroupsChats != null && mGroupsChats.size() > 0) {
                mGroupsChatDbUtils.batchInsertGroupsChat(mGroupsChats);
            }
        }

    }

    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        switch (viewid) {
            case R.id.btn_send:
                String text = mMessageTextView.getText().toString();
                // Clearing the field also disables the send button through afterTextChanged.
                mMessageTextView.setText("");
                // Captures the group id and text now, so later edits or a group change do not
                // affect the queued send.
                SendMessageRunnable runnable = new SendMessageRunnable(mGroupId, text);
                mThreadPooManager.addTask(runnable);
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    class SendMessageRunnable implements Runnable {

        private String mMessage;
        private int mGroupId;

        public SendMessageRunnable(int groupId, String message) {
            this.mGroupId = groupId;
            this.mMessage = message;
        }

        @Override
        public void run() {
            sendMessage(mGroupId, mMessage);
        }

    }

    /**
     * Synchronized on the activity so at most one send runs at a time. The HTTP POST blocks first,
     * so the message reaches the list only after the server answers or fails.
     */
    public synchronized void sendMessage(int groupId, String message) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("cgroup_id", groupId + "");
        params.put("message", message);
        String response = AppContext.getInstance().mNetManager.sendHttpPostRequest("chat_groups/chats", params);
        GroupsChat groupchat = new GroupsChat();
        groupchat.setCg_id(groupId);
        groupchat.setText(message);
        // Stored in whole seconds, so 90,500 ms becomes 90.
        int currenttimemillis = (int) (System.currentTimeMillis() / 1000);
        groupchat.setCreated_at(currenttimemillis);
        // A local id of its own, as the database tells unsent messages (g_chat_id 0) apart by it.
        groupchat.setLocal_id((int) (System.currentTimeMillis() % Integer.MAX_VALUE));
        groupchat.setSender_id(AppContext.getInstance().mAccountManager.getUUid());
        groupchat.setAvatar_url(AppContext.getInstance().mAccountManager.getCurrentAccount().getAvatar_url());

        Message msg = new Message();
        msg.obj = groupchat;
        msg.what = SENDMESSAGE_REFRESH;
        // Posts to the main-thread handler because this runs on a pool thread and may not touch
        // the adapter directly.
        mRefreshHandler.sendMessage(msg);
        // The local row is inserted whatever the server answered. Its row id is then copied onto
        // the server's record.
        long msgId = mGroupsChatDbUtils.insertGroupsChat(groupchat);
        groupchat.setId(msgId);
        if (!TextUtils.isEmpty(response)) {
            Gson gson = new Gson();
            SendMessageHandler handler = gson.fromJson(response, SendMessageHandler.class);
            // On success the server copy takes the local row id, text and group id before
            // updateChatGroup, so it updates the row just inserted. On an empty or failed reply
            // the row stays as it was first inserted.
            if (handler != null && handler.code.equalsIgnoreCase("e0000")) {
                if (handler.data != null) {
                    handler.data.setId(groupchat.getId());
                    handler.data.setText(groupchat.getText());
                    handler.data.setCg_id(groupchat.getCg_id());
                    mGroupsChatDbUtils.updateChatGroup(handler.data);
                }
            }
        }

    }

    // Starts PollService repeatedly every 5 seconds while the chat is visible
    private void startPollService() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        int timeInterval = 5 * 1000;
        Intent intent = new Intent(mCurrentActivity, PollService.class);
        intent.putExtra("group_id", mGroupId);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this intent, so the latest
        // group id extra is used.
        PendingIntent pendingIntent = PendingIntent.getService(mCurrentActivity, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        long triggerAtTime = SystemClock.elapsedRealtime();
        // The first trigger is the current elapsed time, so polling starts at once.
        // ELAPSED_REALTIME does not wake a sleeping device.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime, timeInterval, pendingIntent);
    }

    private void stopPollServie() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Builds the same component intent as startPollService, so AlarmManager.cancel matches the
        // repeating alarm. Extras do not take part in that match.
        Intent intent = new Intent(mCurrentActivity, PollService.class);
        intent.putExtra("group_id", mGroupId);
        PendingIntent pendingIntent = PendingIntent.getService(mCurrentActivity, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        // Stops the service too, in case it is running when the alarm is cancelled.
        stopService(intent);
    }

}
