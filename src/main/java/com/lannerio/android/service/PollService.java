/*
 * Fetches new messages for a single chat group once per start command. onStartCommand reads the
 * group id from the intent, looks up the highest chat id already stored for it and hands both to a
 * PollRunnable on the shared thread pool. The runnable asks the server for chats newer than that
 * id, broadcasts any it gets and then stores them, so a later poll starts from the new maximum.
 */
package com.lannerio.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.common.GroupsChatDbUtils;
import com.lannerio.android.net.handler.MessageHandler;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.ThreadPoolManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.TreeMap;

public class PollService extends Service
{
    private static final String TAG = PollService.class.getSimpleName();
    ThreadPoolManager mThreadPoolManager = null;
    private GroupsChatDbUtils mGroupsChatDbUtils = new GroupsChatDbUtils();
    private int mGroupId;
    public PollService()
    {
        mThreadPoolManager = ThreadPoolManager.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A sticky restart can deliver a null intent, in which case nothing is polled; a missing
        // group_id extra falls back to 0.
        if(intent!=null)
        {
            mGroupId = intent.getIntExtra("group_id",0);
            int maxchatId=mGroupsChatDbUtils.queryMaxGroupsChatId(mGroupId);
            LogUtils.d(TAG, "maxchatId ="+maxchatId);
            PollRunnable runnable  = new PollRunnable(mGroupId,maxchatId);
            mThreadPoolManager.addTask(runnable);
        }
        return START_STICKY;
    }

    class PollRunnable implements Runnable
    {

        /**
         * Copies taken at start time, so a later start command that overwrites the service's
         * mGroupId does not change a task already queued.
         */
        private int mGroupId;
        private int mMaxChatId;

        public PollRunnable(int groupId,int maxChatId)
        {
            mGroupId = groupId;
            mMaxChatId = maxChatId;
        }

        @Override
        public void run()
        {
            TreeMap<String, String> paramsmap=new TreeMap<String, String>();
            paramsmap.put("cgroup_id",mGroupId+"");
            paramsmap.put("new",mMaxChatId+"");
            String response = AppContext.getInstance().mNetManager.sendHttpGetRequest("chat_groups/chats", paramsmap);
            if(!TextUtils.isEmpty(response))
            {
                MessageHandler handler = new Gson().fromJson(response, MessageHandler.class);
                
                // Only the e0000 code with a non-empty list counts as new data; the broadcast goes
                // out before the rows are inserted.
                if(handler.code.equalsIgnoreCase("e0000")&&handler.data!=null&&handler.data.size()>0)
                {
                    Bundle bundle = new Bundle();
                    // Gson builds List fields as ArrayList, which is what lets this cast to a
                    // Serializable type hold.
                    bundle.putSerializable("group_message",(ArrayList)handler.data);
                    AppContext.getInstance().getBroadcast().sendBroadcast("pollmessage_refresh",1048581,bundle);
                    mGroupsChatDbUtils.batchInsertGroupsChat(handler.data);
                }
            }
        }

    }

}
