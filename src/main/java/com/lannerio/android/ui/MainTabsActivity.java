/*
 * Hosts the app's main tabbed screen. Four tab activities are embedded one at a time into a
 * content container through the local activity manager, and a camera button opens a separate
 * screen. On creation it starts the upload, pull and websocket services, binds to the websocket
 * service through a pair of Messengers, registers for app-wide DataBroadcast actions and sends
 * several startup network requests. Broadcast actions drive class switching, forced logout, update
 * prompts with an in-app APK download, and syncing of push settings to the bound service. onResume
 * and onPause arm and cancel a ten-minute repeating alarm for the message refresh service, and
 * toggle the flag that lets service callbacks touch the unread indicator.
 */
package com.lannerio.android.ui;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.UpdateInfo;
import com.lannerio.android.bean.WebSocketServiceHelper;
import com.lannerio.android.broadcast.DataBroadcast;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.AccountDbUtils;
import com.lannerio.android.db.common.GroupDbUtils;
import com.lannerio.android.db.common.Groups;
import com.lannerio.android.db.common.PublishScopeDbUtils;
import com.lannerio.android.jboxipnc.HandleJboxIpnc;
import com.lannerio.android.manager.SettingManager;
import com.lannerio.android.net.handler.FilterAlertHandler;
import com.lannerio.android.net.handler.GroupChatSessionHandler;
import com.lannerio.android.net.handler.LoginHandler;
import com.lannerio.android.net.handler.PublishScopeHandler;
import com.lannerio.android.service.ChatRefreshService;
import com.lannerio.android.service.PullService;
import com.lannerio.android.service.RefreshMessageService;
import com.lannerio.android.service.UploadService;
import com.lannerio.android.service.WebSocketService;
import com.lannerio.android.utils.DialogFactory;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.SharePreferenceUtil;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The Integer-keyed tab maps are plain HashMaps, so the SparseArray lint hint is suppressed. The
 * activity is also its own ServiceConnection and broadcast listener, so both callbacks arrive on
 * this instance.
 */
@SuppressLint("UseSparseArrays")
public class MainTabsActivity extends ActivityGroup implements DataBroadcast.DataBroadcasterListener, View.OnClickListener,ServiceConnection {
    /** 主界面广播多种状态 */
    public final static int LOGIN_OUT = 1;
    /** 各个TAB的Activity类名 */
    public static Map<Integer, Class<?>> TAB_ACTIVITY = new HashMap<Integer, Class<?>>();
    /** 各个TAB的Activity标记 */
    public static Map<Integer, String> ACTIVITY_TAG = new HashMap<Integer, String>();
    /** 通知页Tag */
    public final static String TAB_NOTIFY = "tab_nofity";
    /** 相册页Tag */
    public final static String TAB_ALBUMWALL = "tab_albumwall";
    /** 记录页Tag */
    public final static String TAB_BABYRECORD = "tab_babyrecord";
    /** 会话页Tag */
    public final static String TAB_CHAT = "tab_chat";
    /** 通知页 */
    private static final String NOTICE_SCHEME = "chjy-msg";
    /** 相册页 */
    private static final String ALBUM_SCHEME = "chjy-album";
    /** 所要跳转的Tab索引 */
    /** 通知页 */
    private static final int NOTICE_SCHEME_ID = 1;
    /** 相册页 */
    private static final int ALBUM_SCHEME_ID = 0;

    /**
     * Subdirectory of the external cache dir where DownloadTask stores the fetched APK under a
     * fixed file name.
     */
    private static final String DOWNLOAD_APKDIR = "download_apk";

    /**
     * Maps a URI scheme string to a tab id: ALBUM_SCHEME to 0 and NOTICE_SCHEME to 1. It is filled
     * once in the static block below.
     */
    private static Map<String,Integer> sMapScheme = null;

    private ViewGroup mBodyContainers;
    /** 更新提示框 */
    private Dialog mUpdateAlertDialog;
    /** No Permission对话框 */
    private AlertDialog mPermissionDeniedDialog;

    /** 广播接收器 */
    private BroadcastReceiver mReceiver;
    /**
     * Created in initData and replaced on every switch_classes broadcast; the unread checks and
     * the group sync read whichever instance is current.
     */
    private GroupDbUtils mGroupDbUtils ;
    /**
     * Looked up in initView but not otherwise written to by the code shown here.
     */
    private TextView mNotifyCountView;

    /**
     * Preferences wrapper; onReceive stores the chat filter alert text under the key
     * ch_filter_alert.
     */
    private SharePreferenceUtil spUtils;
    static {
        // Keys 0 to 3 must stay aligned with ACTIVITY_TAG and with the order of mTabViews, because
        // gotoTab looks up all three by the same index.
        TAB_ACTIVITY.put(0, NotifyActivity.class);
        TAB_ACTIVITY.put(1, AlbumWallActivity.class);
        TAB_ACTIVITY.put(2, KidsRecordActivity.class);
        TAB_ACTIVITY.put(3, GroupsChatSessionActivity.class);
    }
    static {
        // The tag string is the id under which the local activity manager keeps each embedded tab
        // activity, so each index maps to one reusable instance.
        ACTIVITY_TAG.put(0, TAB_NOTIFY);
        ACTIVITY_TAG.put(1, TAB_ALBUMWALL);
        ACTIVITY_TAG.put(2, TAB_BABYRECORD);
        ACTIVITY_TAG.put(3, TAB_CHAT);
    }
    static {
        sMapScheme = new HashMap<String, Integer>();
        sMapScheme.put(ALBUM_SCHEME, ALBUM_SCHEME_ID);
        sMapScheme.put(NOTICE_SCHEME, NOTICE_SCHEME_ID);
    }
    /**
     * Filled in initView in the same index order as TAB_ACTIVITY; gotoTab marks exactly one entry
     * as selected.
     */
    public ImageView[] mTabViews = new ImageView[4];

    /**
     * Only onClick updates this. Tab switches made by gotoTab from intents or broadcasts leave it
     * unchanged.
     */
    public int mCurrentSelectTabIndex = 0;
    private PublishScopeDbUtils mScopeDbUtils;
    private AccountDbUtils mAccountDbUtils;
    private ImageView mUnReadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because gotoTab inside initData does nothing while
        // mBodyContainers is still null.
        setContentView(R.layout.activity_maintab_layout);
        initView();
        initData();
        initTabIndicateRegion();
        // Passes true only when the launch intent carries a notify_flag extra. The null check on
        // getExtras avoids a crash for plain launches. It runs after initData because pushJump
        // reads mAccountDbUtils, which initData creates.
        pushJump(getIntent().getExtras()==null ? false:getIntent().getExtras().containsKey("notify_flag"));
        // check device belong jbox
        HandleJboxIpnc handleJboxIpnc = new HandleJboxIpnc(this);
        handleJboxIpnc.checkNObelongIpnc();
    }

    /**
     * Routes a notification launch. A flag of 1 opens tab 1 and a flag of 2 opens tab 0. Any other
     * value, including the default 17 when the extra is absent, keeps the tab chosen in initData.
     * With no logged-in account it opens login and finishes instead.
     */
    public void pushJump(boolean ispush){
        if(ispush){
            if(mAccountDbUtils.getCurrentLoginAccount() != null){
                if(getIntent().getIntExtra("notify_flag",17) == 1){
                    gotoTab(1);
                }else if(getIntent().getIntExtra("notify_flag",17) == 2){
                    gotoTab(0);
                }
            }else{
                startLoginActivity();
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        // Restarts the repeating refresh alarm that onPause cancelled, then recomputes the
        // unread-chat indicator from the database.
        super.onResume();
        startMessageRefreshService();
        List<Groups> haveUnReadGroups = mGroupDbUtils.queryHasUnreadChatGroups();
        if(haveUnReadGroups!=null){
            mUnReadView.setVisibility(View.VISIBLE);
        }else{
            mUnReadView.setVisibility(View.GONE);
        }
        // Fetches the group list from the server only when the local table is empty, so this is a
        // network call on first run or after a failed sync.
        updateGroupsSessionDB();
        // Re-enables the unread-indicator updates that IncomingMessageHandler skips while the
        // activity is paused.
        isResumeTag = true;
    }
    private void requestProfile(){
        AppContext.getInstance().mNetManager.sendGetRequest("profile",null);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the alarm and stops the refresh service, so no periodic message refresh runs
        // while this screen is in the background.
        stopMessageRefreshServie();
        isResumeTag = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initIntentFilter. The receiver was registered on the
        // shared DataBroadcast, so it must be removed there or it would keep calling back into
        // this destroyed activity.
        getBroadCast().unregisterReceiver(mReceiver);
        // Safe to call after a logout path already unbound, because doUnbindService checks
        // mIsBound first.
        doUnbindService();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A logout intent tells the service the user is out (message 11) while still bound, then
        // sends the detach message and unbinds. Only after that does it finish and start login
        // from the current embedded activity.
        if(intent.getIntExtra("login_out", 0)==LOGIN_OUT){
            tellWebSocketServiceImOut();
            doUnbindService();
            finish();
            Intent intentlogin = new Intent(this, LoginActivity.class);
            UIUtils.startActivityWrapper(getCurrentActivity(), intentlogin);
        }else if(intent.getIntExtra("notify_flag", 1) == 1){
            gotoTab(1);
        }else if(intent.getIntExtra("notify_flag", 2)  == 2){
            gotoTab(0);
        }else if(intent.getIntExtra("notify_flag", 2) == 3){
            gotoTab(3);
        }
        super.onNewIntent(intent);
    }

    /**
     * 初始化View
     */
    private void initView() {
        mUnReadView = (ImageView)findViewById(R.id.tv_unread_count);
        mUnReadView.setVisibility(View.GONE);
        mBodyContainers = (ViewGroup) findViewById(R.id.content);
        // Sizes the bottom bar from the screen width; onCreate calls the same method again after
        // initData.
        initTabIndicateRegion();
        ImageView tv = (ImageView) findViewById(R.id.camera_tab);
        tv.setOnClickListener(this);
        mNotifyCountView = (TextView) findViewById(R.id.tv_new_msg_count);
        ImageView notifytab = (ImageView) findViewById(R.id.notify_tab);
        notifytab.setOnClickListener(this);
        ImageView albummwalltab = (ImageView) findViewById(R.id.albumwall_tab);
        albummwalltab.setOnClickListener(this);
        ImageView babyrecordtab = (ImageView) findViewById(R.id.babyrecord_tab);
        babyrecordtab.setOnClickListener(this);
        ImageView chattab = (ImageView) findViewById(R.id.chat_tab);
        chattab.setOnClickListener(this);
        ImageView camerabtn = (ImageView) findViewById(R.id.camera_tab);
        camerabtn.setOnClickListener(this);
        mTabViews[0] = notifytab;
        mTabViews[1] = albummwalltab;
        mTabViews[2] = babyrecordtab;
        mTabViews[3] = chattab;
    }
    /**
     * 初始化数据
     */
    private void initData() {
        // The services are started before binding so that they keep running independently of this
        // activity's binding. The receiver is registered before the first tab is shown.
        startWebSocketService();
        startUploadService();
        startPullService();
        doBindService();
        initIntentFilter();
        // The initial tab is the chat tab when the launch flag is 3 and the album wall tab
        // otherwise; pushJump may switch it again right after.
        if(getIntent().getIntExtra("notify_flag",-1) == 3){
            gotoTab(3);
        }else{
            gotoTab(1);
        }
        mScopeDbUtils = new PublishScopeDbUtils();
        mGroupDbUtils = new GroupDbUtils();
        // These helpers are created after the initial gotoTab; nothing in gotoTab depends on them.
        spUtils = new SharePreferenceUtil(getApplicationContext(),"caihong");
        mAccountDbUtils = new AccountDbUtils(AppContext.getInstance().mDbManager);
        // Runs the publish-scope fetch on a background thread. The profile and filter-tips
        // requests below go through mNetManager, and onReceive handles actions with the same
        // names.
        new GetScope().execute();
        postDeviceInfo();
        requestProfile();
        getFilterTips();
    }

    private void initTabIndicateRegion() {
        TableRow tr = (TableRow) findViewById(R.id.tr_bottom_navigation);
        ViewGroup.LayoutParams lp = tr.getLayoutParams();
        // The bar height is scaled from a 640-wide design with a 120-pixel bar. Multiplying before
        // dividing keeps integer precision; for example, a width of 1080 gives 1080*120/640 = 202.
        int hight = AppContext.getInstance().mScreenWidth * 120 / 640;
        lp.height = hight;
        lp.width = AppContext.getInstance().mScreenWidth;
        tr.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        // Tab buttons record the new index and swap the embedded activity. The camera button opens
        // CameraActivity on top without changing the selected tab.
        int viewid = v.getId();
        if(viewid == R.id.notify_tab) {
            mCurrentSelectTabIndex = 0;
            gotoTab(0);
        }else if(viewid == R.id.albumwall_tab){
            mCurrentSelectTabIndex = 1;
            gotoTab(1);
        }else if(viewid == R.id.babyrecord_tab){
            mCurrentSelectTabIndex = 2;
            gotoTab(2);
        }else if(viewid == R.id.chat_tab){
            mCurrentSelectTabIndex = 3;
            gotoTab(3);
        }else if(viewid == R.id.camera_tab){
            Intent intent = new Intent(this, CameraActivity.class);
            UIUtils.startActivityWrapper(this, intent);
        }
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        // After a class switch the upload service is started again and the pull service is stopped
        // and restarted. A fresh GroupDbUtils is created, the unread indicator is recomputed, and
        // the websocket service is told the new class id with message 12.
        if (action.equalsIgnoreCase("switch_classes")) {
            Intent intent = new Intent(this, UploadService.class);
            startService(intent);
            restartPullService();
            mGroupDbUtils = new GroupDbUtils();
            List<Groups> haveUnReadGroups = mGroupDbUtils.queryHasUnreadChatGroups();
            if(haveUnReadGroups!=null){
                mUnReadView.setVisibility(View.VISIBLE);
            }else{
                mUnReadView.setVisibility(View.GONE);
            }
            tellWebSocketSwitchClass(AppContext.getInstance().mAccountManager.getCurrentClassesId());
        } else if ("signature_error".equalsIgnoreCase(action)) {// 签名错误
            // Forced logout: the database record and the account manager are cleared only if
            // someone is logged in. The toast, finish and login screen happen in every case.
            if(mAccountDbUtils.getCurrentLoginAccount() != null){
                mAccountDbUtils.loginOut(mAccountDbUtils.getCurrentLoginAccount());
                AppContext.getInstance().mAccountManager.LoginOut();
            }
            ToastUtils.showLongToast(this, R.string.tips_signature_error_loginout);
            finish();
            startLoginActivity();
        } else if ("send_allbum".equalsIgnoreCase(action)) {// 发送相册上传
            gotoTab(1);
        } else if ("permission_denied".equalsIgnoreCase(action)) {// 权限不足
            if(mAccountDbUtils.getCurrentLoginAccount() != null){
                mAccountDbUtils.loginOut(mAccountDbUtils.getCurrentLoginAccount());
                AppContext.getInstance().mAccountManager.LoginOut();
            }
            ToastUtils.showLongToast(this, R.string.tips_permission_denied);
            finish();
            startLoginActivity();
        }else if("check_update".equalsIgnoreCase(action)) {
            // The bundle must carry an UpdateInfo under updateinfo; each check_update broadcast
            // builds a new dialog.
            UpdateInfo mUpdateInfo = (UpdateInfo) bundle.getSerializable("updateinfo");
            initUpdateDialog(mUpdateInfo);
        } else if("maintab_clear_groupschat_unread_tag".equalsIgnoreCase(action)) {
            mUnReadView.setVisibility(View.GONE);
        } else if("maintab_update_push_setting".equalsIgnoreCase(action)) {
            sendMessageToService();
        } else if("profile".equalsIgnoreCase(action)){
            LoginHandler handler = (LoginHandler)bundle.get("profile");
            // e0000 is the success code checked throughout this class.
            if(handler != null && "e0000".equals(handler.code)){
                if(handler.data != null){
                    Account mAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
                    // The server profile gets the locally stored setting bits first, so
                    // getSettingValue starts from them and changes only the two push-switch codes.
                    handler.data.setSetting(mAccount.getSetting());
                    int settings = getSettingValue(handler.data);
                    mAccount.setSetting(settings);
                    // The merged value is persisted and then pushed to the bound service as
                    // message 9.
                    mAccountDbUtils.updateAccount(mAccount);
                    sendMessageToService();
                }
            }
        } else if("chatgroups_filter_tips".equalsIgnoreCase(action)){
            FilterAlertHandler handler = (FilterAlertHandler)bundle.get("filteralert");
            if(handler != null && "e0000".equalsIgnoreCase(handler.code) && handler.data != null){
                // Only a successful reply with data overwrites the stored alert text; otherwise
                // the previous value is kept.
                spUtils.writeStringValue("ch_filter_alert",handler.data.alert);
            }
        } else if ("activity_info".equalsIgnoreCase(action)){
        }
    }

    private DataBroadcast getBroadCast(){
        return AppContext.getInstance().getBroadcast();
    }
    private void initIntentFilter() {
        // getReceiver(this) wraps this activity as the listener, so matching broadcasts are
        // delivered to onReceive with the action string.
        mReceiver = getBroadCast().getReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        setBroadCastIntenFilter(intentFilter);
        getBroadCast().registerReceiver(mReceiver, intentFilter);
    }

    private void setBroadCastIntenFilter(IntentFilter intentfilter) {
        intentfilter.addAction("switch_classes");
        intentfilter.addAction("groupchat_refresh");
        intentfilter.addAction("send_allbum");
        intentfilter.addAction("permission_denied");
        intentfilter.addAction("signature_error");
        intentfilter.addAction("check_update");
        intentfilter.addAction("push_groupschat");
        intentfilter.addAction("maintab_clear_groupschat_unread_tag");
        intentfilter.addAction("maintab_update_push_setting");
        intentfilter.addAction("profile");
        intentfilter.addAction("chatgroups_filter_tips");
        intentfilter.addAction("activity_info");
    }

    /**
     * Clears the container, starts or resumes the tab activity under its tag, and inserts that
     * activity's decor view as the visible content. The index must be 0 to 3, because both maps
     * and mTabViews are looked up with it.
     */
    private void gotoTab(int index) {
        if (mBodyContainers != null) {
            mBodyContainers.removeAllViews();
            Window window = getLocalActivityManager()
                    .startActivity(ACTIVITY_TAG.get(index),
                            new Intent(this, TAB_ACTIVITY.get(index)));
            View decorview = window.getDecorView();
            if (decorview != null) {
                // Focus is requested on the embedded window so that key input goes to the tab's
                // content rather than the host.
                decorview.setFocusable(true);
                decorview.setFocusableInTouchMode(true);
                decorview.requestFocus();
                mBodyContainers.addView(decorview);
            }
            decorview.requestFocus();
            // Marks only the chosen tab view as selected so the tab images can render their
            // selected state.
            int tabcount = mTabViews.length;
            for (int i = 0; i < tabcount; i++) {
                if (index == i) {
                    mTabViews[i].setSelected(true);
                } else {
                    mTabViews[i].setSelected(false);
                }
            }
        }
    }

    public void startUploadService() {
        Intent uploadservice = new Intent(this, UploadService.class);
        startService(uploadservice);
    }

    /**
     * Starts ChatRefreshService; stopChatRefreshService below sends the matching stop.
     */
    public void startRefreshChatService(){
        Intent chatIntent = new Intent(this,ChatRefreshService.class);
        startService(chatIntent);
    }

    private void startMessageRefreshService(){
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(this,RefreshMessageService.class);
        // Request code 0 and an identical intent make this the same PendingIntent that
        // stopMessageRefreshServie rebuilds, which is what lets AlarmManager.cancel find and
        // remove the alarm.
        PendingIntent pendingIntent = PendingIntent.getService(this,0,i,PendingIntent.FLAG_CANCEL_CURRENT);
        long firstTime = SystemClock.elapsedRealtime();
        // ELAPSED_REALTIME fires first immediately and then every 10*60*1000 = 600000 ms, which is
        // ten minutes. This alarm type does not wake a sleeping device; missed alarms are
        // delivered when it wakes.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime,10*60*1000, pendingIntent);
    }
    /** -关闭启动拉取消息服务 */
    private void stopMessageRefreshServie(){
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(this,RefreshMessageService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this,0,i,PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pendingIntent);
        // Cancelling the alarm only stops future triggers, so the service is also stopped in case
        // a run is in progress.
        stopService(i);
    }
    /** -启动Websock服务 */
    public void startWebSocketService(){
        Intent chatIntent = new Intent(this,WebSocketService.class);
        startService(chatIntent);
    }

    private void startPullService(){
        Intent service = new Intent(this, PullService.class);
        startService(service);
    }

    private void stopPullService(){
        Intent service = new Intent(this, PullService.class);
        stopService(service);
    }

    /**
     * A stop followed by a start makes the pull service restart under the newly selected class.
     */
    private void restartPullService(){
        stopPullService();
        startPullService();
    }

    private void stopChatRefreshService(){
        Intent chatIntent = new Intent(this,ChatRefreshService.class);
        stopService(chatIntent);
    }

    @SuppressLint("HandlerLeak")
    private class IncomingMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, which creates this handler, so it may touch views. Only
            // message 7 is handled; everything else goes to the default handling.
            switch(msg.what){
                case 7:
                    /** 通知页广播 */
                    AppContext.getInstance().sendBroadcast("magic_box", 1048581);
                    // The unread indicator is refreshed only while resumed; onResume recomputes it
                    // anyway when the activity comes back.
                    if(isResumeTag){
                        List<Groups> haveUnReadGroups = mGroupDbUtils.queryHasUnreadChatGroups();
                        if(haveUnReadGroups!=null){
                            mUnReadView.setVisibility(View.VISIBLE);
                        }else{
                            mUnReadView.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
    /** 得到发布范围 */
    private void getScope() {
        // A blocking HTTP call. It is reached only from GetScope.doInBackground, so it stays off
        // the main thread.
        String resultstr = AppContext.getInstance().mNetManager.sendHttpGetRequest("profile/publish_scope", null);
        if(resultstr != null ){
            PublishScopeHandler mHandler = new Gson().fromJson(resultstr,PublishScopeHandler.class);
            if(mHandler !=null && "e0000".endsWith(mHandler.code)){
                // Existing scopes are removed before the new list is inserted, so the table holds
                // only the latest server result and no entries are duplicated.
                mScopeDbUtils.removeAllScopes();
                mScopeDbUtils.batchInertPublishScope(mHandler.data);
            }
        }
    }

    class GetScope extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... arg0) {
            getScope();
            return null;
        }
    }

    private void postDeviceInfo(){
        // The TreeMap keeps the parameters in sorted key order for the POST.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("app_version", UIUtils.getAppVersionName(getApplicationContext()));
        params.put("device_model", UIUtils.getDeviceModel());
        params.put("device_os",UIUtils.getDeviceOs());
        params.put("d", UIUtils.getPhoneUid(getApplicationContext()));
        AppContext.getInstance().mNetManager.sendPostRequest("app_stats", params);
    }

    private void startLoginActivity(){
        Intent intent = new Intent(this, LoginActivity.class);
        UIUtils.startActivityWrapper(this,intent);
    }

    /** 权限不匹配对话框 */
    private void showPermissionDeniedDialog(){
        // The dialog is built and shown only while the field is null; because the field is never
        // cleared, later calls do nothing.
        if (mPermissionDeniedDialog ==  null){
            mPermissionDeniedDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.tips_permission_denied)
                    .setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming logs out as the broadcast handlers do: it clears the
                            // account if one exists, then closes this screen and opens login.
                            if(mAccountDbUtils.getCurrentLoginAccount() != null){
                                mAccountDbUtils.loginOut(mAccountDbUtils.getCurrentLoginAccount());
                                AppContext.getInstance().mAccountManager.LoginOut();
                            }
                            mPermissionDeniedDialog.dismiss();
                            finish();
                            startLoginActivity();
                        }
                    })
                    .create();
            mPermissionDeniedDialog.show();
        }
    }
    private void initUpdateDialog(final UpdateInfo updateInfo) {
        DialogFactory.WarningDialogListener updateWarningListener = new DialogFactory.WarningDialogListener() {

            @Override
            public void onWarningDialogOK(int depth) {
                startDownload(updateInfo);
            }

            @Override
            public void onWarningDialogMiddle(int depth) {
            }

            @Override
            public void onWarningDialogCancel(int depth) {
            }
        };

        mUpdateAlertDialog = DialogFactory.createSureCancleWarningDialog(this, -1,
                getString(R.string.update_title), updateInfo.message, -1, updateWarningListener);
        // A forced update makes the dialog non-cancelable, so back-press cannot dismiss it.
        if (updateInfo != null && updateInfo.force){
            mUpdateAlertDialog.setCancelable(false);
        }
        try {
            if (mUpdateAlertDialog != null && !mUpdateAlertDialog.isShowing()) {
                mUpdateAlertDialog.show();
            }
        } catch(IllegalArgumentException e) {

        } catch (Exception e) {

        } finally {
            // The field is cleared on every path, so each check_update builds and shows its own
            // dialog rather than reusing an old one.
            mUpdateAlertDialog = null;
        }
    }

    private void startDownload(UpdateInfo updateInfo) {
        // Without a URL nothing is downloaded and no notification is created.
        if (updateInfo == null || TextUtils.isEmpty(updateInfo.url)){
            return;
        }
        // The notification is prepared before the task starts so that onProgressUpdate has a
        // notification to update.
        AppContext.getInstance().mNotificationUtils.prepareNotifaction(getString(R.string.app_name),
                getString(R.string.update_downloading), R.drawable.icon);
        new DownloadTask(this).execute(updateInfo.url);
    }

    /**
     * doInBackground returns null on success or when cancelled, and an error string otherwise.
     * onPostExecute relies on that convention to choose between deleting the file and launching
     * the installer.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private String filepath;
        /**
         * Set from Content-Length and read on the UI thread by onProgressUpdate. It is -1 when the
         * server sends no length.
         */
        public int fileLength = 0;

        public DownloadTask(Context context) {
            this.context = context;
            File mAPKDir = new File(ImageLoader.getExternalCacheDir(context)
                    .getAbsolutePath() + File.separator + DOWNLOAD_APKDIR);
            // The directory is created up front because FileOutputStream cannot create missing
            // parent folders.
            if (!mAPKDir.exists()){
                mAPKDir.mkdirs();
            }

            // The fixed name means each download overwrites the previous APK.
            filepath = ImageLoader.getExternalCacheDir(context)
                    .getAbsolutePath()
                    + File.separator + DOWNLOAD_APKDIR + File.separator + "lannerio.apk";
        }

        @Override
        protected String doInBackground(String... sUrl) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running if the screen turns off mid-download. It
            // is released in the finally block on every return path.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,getClass().getName());
            wl.acquire();

            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                /**下载时间统计用于try块中使用*/
                long starttimestamp = System.currentTimeMillis();

                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // Any status other than 200 ends the task with a message such as "Server returned
                // HTTP 404 Not Found", which onPostExecute treats as a failure.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                fileLength = connection.getContentLength();
                input = connection.getInputStream();
                output = new FileOutputStream(filepath);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // 允许用户关闭下载功能
                    if (isCancelled()) {
                        return null;
                    }
                    total += count;

                    long currenttimestamp = System.currentTimeMillis();

                    // Progress is throttled to one report per 1.5 seconds. Each report carries the
                    // cumulative byte count, not a percentage.
                    if (currenttimestamp - starttimestamp > 1500) {
                        //每隔1.5秒报告一下进度
                        publishProgress((int) (total));
                        starttimestamp = currenttimestamp;
                    }
                    output.write(data, 0, count);
                }
                // The size check runs only when the server gave a length. For example, 4800000
                // bytes received against a length of 5000000 returns "Incomplete download:
                // 4800000/5000000".
                if (fileLength > 0 && total != fileLength) {
                    return "Incomplete download: " + total + "/" + fileLength;
                }

            } catch (Exception e) {
                // Any exception, such as a malformed URL or an I/O failure, becomes the error
                // string.
                return e.toString();
            } finally {
                try {
                    // Output is closed before input, and a failure to close either is ignored so
                    // that the connection is still closed and the wake lock still released.
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
                if (connection != null)
                    connection.disconnect();

                wl.release();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Passes the total length and the bytes received so far; the notification helper works
            // out the display.
            AppContext.getInstance().mNotificationUtils.updateDownloadProgress(fileLength, values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress notification is cleared whether the download succeeded or failed.
            AppContext.getInstance().mNotificationUtils.clearNotify();
            if (result != null) {
                // On failure any partial file is deleted, so a truncated APK is never left for the
                // installer.
                File apkFile = new File(filepath);
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                return;
            }
            // ACTION_VIEW with the APK MIME type asks the system package installer to open the
            // downloaded file.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(filepath)), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    /**更新现有学校班所有组会话列表*/
    private void updateGroupsSessionDB(){
        List<Groups> mList=mGroupDbUtils.queryAllDatas();
        // A null or empty table triggers the server fetch; once any group is stored, later resumes
        // skip the network.
        if(mList==null||mList.size()<=0){
            new UpdateGroupsSessionDBTask().execute();
        }
    }


    /**
     * Runs the chat_groups request and the database inserts on a background thread. Any exception,
     * such as a JSON parse error, is swallowed. The table then stays empty, so the next onResume
     * tries again.
     */
    class UpdateGroupsSessionDBTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            TreeMap<String, String> param = new TreeMap<String, String>();
            String result= AppContext.getInstance().mNetManager.sendHttpGetRequest("chat_groups", param);
            try {
                if(!TextUtils.isEmpty(result)){
                    GroupChatSessionHandler handle = new Gson().fromJson(result, GroupChatSessionHandler.class);
                    // Groups are inserted only on success code e0000 with a non-empty list; any
                    // other reply leaves the database unchanged.
                    if(handle!=null&&handle.code.equalsIgnoreCase("e0000")&&handle.data!=null&&handle.data.data.size()>0){
                        for(Groups bean:handle.data.data){
                            mGroupDbUtils.insertGroup(bean);
                        }
                    }
                }

            } catch (Exception e) {

            }
            return null;
        }
    }
    /**
     * 与服务端通信的Messenger
     */
    private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; every send checks it for
     * null, because binding is asynchronous.
     */
    private Messenger mServiceMessenger = null;
    /**
     * The activity itself handles the connection callbacks, and the same object must be passed to
     * both bindService and unbindService.
     */
    private ServiceConnection mConnection = this;
    boolean mIsBound;
    /**
     * Starts true and is flipped by onResume and onPause; IncomingMessageHandler reads it to
     * decide whether to refresh views.
     */
    private boolean isResumeTag = true;
    private void doBindService() {
        // Binds through the application context, so unbinding must also use the application
        // context, as doUnbindService does.
        getApplicationContext().bindService(new Intent(this, WebSocketService.class), mConnection , Context.BIND_AUTO_CREATE);
        // Set as soon as bind is requested, before the connection callback arrives. Until then,
        // sends are skipped because mServiceMessenger is still null.
        mIsBound = true;
    }

    private void doUnbindService() {
        if (mIsBound) {
            // 通知服务我不再跟你聊了！
            if (mServiceMessenger != null) {
                try {
                    // Message 2 with activityStatus false tells the service this screen is going
                    // away. replyTo identifies which client Messenger to drop.
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = mMessenger;
                    WebSocketServiceHelper mWebSocketServiceHelper = new WebSocketServiceHelper();
                    mWebSocketServiceHelper.activity = MainTabsActivity.class.getSimpleName();
                    mWebSocketServiceHelper.activityStatus = false;
                    mWebSocketServiceHelper.groupId = -1;
                    msg.getData().putSerializable("websocketservice_helper",mWebSocketServiceHelper);
                    mServiceMessenger.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }
            // Clearing mIsBound after unbinding makes a second call from onDestroy a no-op, which
            // avoids an exception for an unbind of a connection that is not bound.
            getApplicationContext().unbindService(mConnection);
            mIsBound = false;

        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // This is called when the connection with the service has been established, getService returns
        // the Messenger object to talk to the service from this client
        mServiceMessenger = new Messenger(service);
        try {
            // 变动通告服务当前热聊班ID
            WebSocketServiceHelper mWebSocketServiceHelper = new WebSocketServiceHelper();
            mWebSocketServiceHelper.activity = MainTabsActivity.class.getSimpleName();
            mWebSocketServiceHelper.activityStatus = true;
            //  activity's status : true-开启  false-暂停、停止 、销毁
            mWebSocketServiceHelper.groupId = -1;
            // Message 1 registers this screen as active with groupId -1. replyTo gives the service
            // the Messenger that IncomingMessageHandler listens on.
            Message msg = Message.obtain(null, 1);
            msg.getData().putSerializable("websocketservice_helper",mWebSocketServiceHelper);
            msg.replyTo = mMessenger;
            mServiceMessenger.send(msg);
            // Message 9 carries the current account's setting bits in arg1 so the service starts
            // with the stored push preferences.
            Message msgPush = Message.obtain(null, 9,AppContext.getInstance().mAccountManager.getCurrentAccount().getSetting(),0);
            mServiceMessenger.send(msgPush);
        } catch (RemoteException e) {
            // There is likely a more reliable way to recover from this
        }
    }

    /**
     * Runs only on unexpected loss such as a service crash. mIsBound stays true, so sends are
     * skipped until a reconnect sets the messenger again.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // This is called when the connection with the service has been unexpectedly disconnected
        // i.e. its process crashed
        mServiceMessenger = null;
    }
    /**
     * Sends message 9 with the current setting bits in arg1. It is called after profile merges and
     * after push-setting changes.
     */
    private void sendMessageToService() {
        if (mIsBound) {
            if (mServiceMessenger != null) {
                try {
                    Message msg = Message.obtain(null, 9,AppContext.getInstance().mAccountManager.getCurrentAccount().getSetting(),0);
                    mServiceMessenger.send(msg);
                } catch (RemoteException e) {
                }

            }
        }
    }
    /** -变动通告服务当前热聊班ID */
    private void tellWebSocketSwitchClass(int mClassesId) {
        LogUtils.e("chat","--"+mClassesId);
        if (mIsBound) {
            if (mServiceMessenger != null) {
                try {
                    // Message 12 carries the class id in arg1; nothing is sent while the service
                    // is unbound or disconnected.
                    Message msg = Message.obtain(null, 12, mClassesId, 0);
                    mServiceMessenger.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }
        }
    }
    /** 热聊退出登录,通知服务我不再跟你聊了！ */
    private void tellWebSocketServiceImOut(){
        if (mIsBound) {
            if (mServiceMessenger != null) {
                try {
                    // Message 11 has no payload; onNewIntent sends it before the detach message
                    // and the unbind.
                    Message msg = Message.obtain(null, 11);
                    mServiceMessenger.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }
        }
    }
    /**
     * Starts from the account's current setting value and applies two switches from the server
     * profile. group_chat_push_sw selects true or false for code 8, and kid_chat_push_sw does the
     * same for code 32, each passed to SettingManager.getSettingCode with the running value. For
     * example, switches of 1 and 0 call getSettingCode(true, 8, s) and then getSettingCode(false,
     * 32, result).
     */
    private int getSettingValue(Account mAccount){
        int settings = mAccount.getSetting();
        if(mAccount != null){
            if(mAccount.settings != null){
                if (mAccount.settings.group_chat_push_sw ==1){
                    settings = SettingManager.getSettingCode(true, 8, settings);
                }else{
                    settings = SettingManager.getSettingCode(false, 8, settings);
                }
                if (mAccount.settings.kid_chat_push_sw == 1){
                    settings = SettingManager.getSettingCode(true, 32, settings);
                }else{
                    settings = SettingManager.getSettingCode(false, 32, settings);
                }
            }
        }
        return settings;
    }
    public void getFilterTips(){
        // The reply is handled in onReceive under chatgroups_filter_tips, which stores the alert
        // text in preferences.
        AppContext.getInstance().mNetManager.sendGetRequest("chat_groups/filter_chat_alert",null);
    }
}
