/*
 * Runs a periodic pull of new albums and notices while the user is logged in, raising a
 * notification that summarises whatever arrived. The first qualifying start command registers a
 * receiver for cross_process_switchclass and posts a delayed message. The Handler then queues a
 * PushRunnable on the thread pool, which pulls albums, then notices, and re-posts the message,
 * giving one cycle every ten minutes. mIsStart stops the receiver and loop from being set up
 * twice, and clearing it in onDestroy stops the runnable from re-posting. ALBUMLOCK and NOTICELOCK
 * keep each pull from overlapping the broadcast handler that replaces its database helper.
 */
package com.lannerio.android.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.lannerio.android.AppContext;
import com.lannerio.android.Config;
import com.lannerio.android.bean.PushBean;
import com.lannerio.android.broadcast.DataBroadcast;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.db.common.Notice;
import com.lannerio.android.db.common.NoticeDbUtils;
import com.lannerio.android.net.handler.AlbumHandler;
import com.lannerio.android.net.handler.NotifyHandler;
import com.lannerio.android.net.handler.PushHander;
import com.lannerio.android.utils.ThreadPoolManager;
import com.google.gson.Gson;

import java.util.List;
import java.util.TreeMap;

public class PullService extends Service implements DataBroadcast.DataBroadcasterListener
{
    /**
     * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
     */
    private static final int DURATION = 10 * 60 * 1000;
    private static final int REFRESH_START = 0;
    private String TAG = PullService.class.getSimpleName();
    /**
     * Set once the loop is scheduled; PushRunnable checks it before each cycle, so once onDestroy
     * clears it the next cycle neither pulls nor re-posts.
     */
    private boolean mIsStart = false;
    private Object ALBUMLOCK = new Object();
    private Object NOTICELOCK = new Object();
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case REFRESH_START:
                    // The Handler only queues the task, so the network calls run on a pool thread.
                    mThreadPooManager.addTask(new PushRunnable());
                    break;
                default:
                    break;
            }
        };
    };
    private AlbumDbUtils mAlbumDbUtils = new AlbumDbUtils();
    private NoticeDbUtils mNoticeDbUtils = new NoticeDbUtils();
    private ThreadPoolManager mThreadPooManager = ThreadPoolManager.getInstance();
    private BroadcastReceiver mReceiver;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (AppContext.getInstance() == null)
        {
            AppContext.initialize(getApplicationContext());
        }
        // The first cycle runs only after a full DURATION, not at once; if the user is not logged
        // in nothing is scheduled, and a later start command checks again.
        if (!mIsStart && AppContext.getInstance().mAccountManager.isHasLogined())
        {
            initIntentFilter();
            handler.sendEmptyMessageDelayed(REFRESH_START, DURATION);
            mIsStart = true;
        }
        return START_STICKY;
    }

    private void pullAlbums()
    {
        synchronized (ALBUMLOCK)
        {
            TreeMap<String, String> paramsmap = new TreeMap<String, String>();
            // When the stored maximum is 0 the album request is skipped entirely, so this path
            // never fetches albums into an empty table.
            int global_id = mAlbumDbUtils.getMaxGlobalId(false);
            if (global_id != 0)
            {
                paramsmap.put("album_new", global_id + "");
                String response = AppContext.getInstance().mNetManager.sendHttpGetRequest("public/statuses",
                        paramsmap);
                if (!TextUtils.isEmpty(response))
                {
                    AlbumHandler handler = new Gson().fromJson(response, AlbumHandler.class);
                    if (handler != null && handler.code.equals("e0000")
                            && handler.data != null && handler.data.size() > 0)
                    {
                        mAlbumDbUtils.batchInertAlbum(handler.data);
                        // One new album puts its own title in the notification; several use a
                        // count-prefixed heading and all titles joined with trailing spaces, for
                        // example three albums A, B, C give "A B C ".
                        if (handler.data.size() == 1)
                        {
                            AppContext.getInstance().mNotificationUtils.pushAlbum("新相册 !",
                                    handler.data.get(0).getTitle());
                        }
                        else
                        {
                            AppContext.getInstance().mNotificationUtils.pushAlbum(handler.data.size() + "个新相册 !",
                                    getAllAlbumTitles(handler.data));
                        }
                    }
                }
            }
        }
    }

    private void pullNotices()
    {
        synchronized (NOTICELOCK)
        {
            TreeMap<String, String> params = new TreeMap<String, String>();
            // Unlike albums, notices are requested even when the stored maximum is 0.
            long maxid = mNoticeDbUtils.getMaxNoticeId();
            params.put("new", maxid + "");
            String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("messages", params);
            // Gson yields null for a null or empty string, and the handler != null check below
            // covers that case.
            NotifyHandler handler = new Gson().fromJson(result, NotifyHandler.class);
            if (handler != null && handler.code.equals("e0000") && handler.data != null
                    && handler.data.size() > 0)
            {
                mNoticeDbUtils.insertNotices(handler.data);
                if (handler.data.size() == 1)
                {
                    AppContext.getInstance().mNotificationUtils.pushNotice("新通知 !", handler.data.get(0).getTitle());
                }
                else
                {
                    AppContext.getInstance().mNotificationUtils.pushNotice(handler.data.size() + "条新通知 !",
                            getAllNoticeTitles(handler.data));
                }
            }
        }
    }

    /**
     * Requests the push endpoint with the auth token and current time, and raises a chat
     * notification only when at least one returned item has a chjy-chat URI scheme; the heading
     * counts all returned items, not just those chat ones.
     */
    private void pullChats()
    {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("is_wholeurl", "1");
        params.put("timestamp", System.currentTimeMillis() + "");
        params.put("token", AppContext.getInstance().mAccountManager.getAuthToken() + "");
        String result = AppContext.getInstance().mNetManager.sendHttpGetRequest(
                Config.API_PUSH, params);
        PushHander handler = new Gson().fromJson(result, PushHander.class);
        
        if (handler != null && handler.code.equals("e0000") && handler.data != null
                && handler.data.size() > 0)
        {
            if (handler.data != null && handler.data.size() > 0 && getChatsCount(handler.data) > 0)
            {
                AppContext.getInstance().mNotificationUtils.pushChat(handler.data.size() + "条新消息 !",
                        getAllChats(handler.data));
            }
        }
        
    }

    /**
     * Collects the alert text of each item whose URI scheme matches case-insensitively, each
     * followed by a space; getChatsCount applies the same scheme test, so the count and the text
     * cover the same items.
     */
    public String getAllChats(List<PushBean> allchats)
    {
        StringBuilder buidler = new StringBuilder();
        for (PushBean bean : allchats)
        {
            Uri url = Uri.parse(bean.custom.uri);
            if (url.getScheme().equalsIgnoreCase("chjy-chat"))
            {
                buidler.append(bean.alert + " ");
            }
        }
        return buidler.toString();
    }

    public int getChatsCount(List<PushBean> allchats)
    {
        int count = 0;
        for (PushBean bean : allchats)
        {
            Uri url = Uri.parse(bean.custom.uri);
            if (url.getScheme().equalsIgnoreCase("chjy-chat"))
            {
               count++;
            }
        }
        return count;
    }

    public String getAllAlbumTitles(List<Album> allalbums)
    {
        StringBuilder buidler = new StringBuilder();
        for (Album album : allalbums)
        {
            buidler.append(album.getTitle() + " ");
        }
        return buidler.toString();
    }

    public String getAllNoticeTitles(List<Notice> allnotices)
    {
        StringBuilder buidler = new StringBuilder();
        for (Notice notice : allnotices)
        {
            buidler.append(notice.getTitle() + " ");
        }
        return buidler.toString();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mIsStart = false;
    }

    @Override
    public void onReceive(String action, int state, Bundle data)
    {
        // Replacing the helpers under the same locks as the pulls means a pull already in progress
        // finishes with the old instance and the next pull uses the new one.
        if (action.equalsIgnoreCase("cross_process_switchclass"))
        {
            synchronized (ALBUMLOCK)
            {
                mAlbumDbUtils = new AlbumDbUtils();
            }
            synchronized (NOTICELOCK)
            {
                mNoticeDbUtils = new NoticeDbUtils();
            }
        }
    }

    private DataBroadcast getBroadCast()
    {
        return AppContext.getInstance().getBroadcast();
    }

    private void initIntentFilter()
    {
        // getReceiver is given this service as its DataBroadcasterListener, the interface whose
        // onReceive handles cross_process_switchclass.
        mReceiver = getBroadCast().getReceiver(this);
        IntentFilter filter = new IntentFilter();
        setBroadCastIntenFilter(filter);
        getBroadCast().registerReceiver(mReceiver, filter);
    }

    private void setBroadCastIntenFilter(final IntentFilter intentfilter)
    {
        intentfilter.addAction("cross_process_switchclass");
    }

    class PushRunnable implements Runnable
    {

        @Override
        public void run()
        {
            if (mIsStart)
            {
                pullAlbums();
                pullNotices();
                // Re-posting after both pulls means the next cycle starts DURATION after this one
                // finishes, so the interval drifts by the time the pulls take.
                handler.sendEmptyMessageDelayed(REFRESH_START, DURATION);
            }
        }

    }

}
