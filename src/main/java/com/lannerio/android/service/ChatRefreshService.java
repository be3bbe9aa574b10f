/*
 * Polls the server for group chat updates in a loop. Each start command posts a message to a
 * Handler, which queues a RefreshRunnable on the shared thread pool. The runnable builds a request
 * from the newest stored chat id of every local group, parses the reply, sums the groups' unread
 * counts and broadcasts that total. It then schedules the next round five seconds later through
 * the same Handler. onDestroy removes pending messages and nulls the Handler, which is what stops
 * the loop.
 */
package com.lannerio.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lannerio.android.AppContext;
import com.lannerio.android.bean.GroupData;
import com.lannerio.android.db.common.GroupDbUtils;
import com.lannerio.android.db.common.Groups;
import com.lannerio.android.db.common.GroupsChat;
import com.lannerio.android.db.common.GroupsChatDbUtils;
import com.lannerio.android.net.handler.GroupChatSessionHandler;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.ThreadPoolManager;
import com.google.gson.Gson;

import java.util.List;
import java.util.TreeMap;

import org.acra.ACRA;

public class ChatRefreshService extends Service
{
    private static int REFRESHCAHT = 0;

    /**
     * Bound to the looper of the thread that creates the service, so handleMessage only hands the
     * network work off to the pool and does none itself.
     */
    Handler mRefreshandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            ThreadPoolManager.getInstance().addTask(new RefreshRunnable());            
            
        }
        
    };
    public GroupDbUtils mDbUtils = new GroupDbUtils();
    private GroupsChatDbUtils mGroupsChatDbUtils = new GroupsChatDbUtils();

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Each start command adds another message, and each handled message schedules its own
        // follow-up, so repeated starts run more than one refresh chain side by side.
        mRefreshandler.sendEmptyMessage(REFRESHCAHT);
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Builds one query parameter per group that has stored chats, keyed "cg_" plus the group id
     * with the newest chat id as value; for example group 12 whose latest chat is 340 yields
     * cg_12=340. Groups with no stored chat (-1) are left out, and a null or empty list sends the
     * request with no parameters.
     */
    private String getChartGroupDatas(List<Groups> datas)
    {
        TreeMap<String, String> params = new TreeMap<String, String>();
        if (datas != null && datas.size() > 0)
        {
            for (Groups group : datas)
            {
                int chat_id = getLastGroupsChatCid(group.getG_cgroup_id());
                if (chat_id != -1)
                {
                    params.put("cg_" + group.getG_cgroup_id(), chat_id + "");
                }
            }
        }
        return AppContext.getInstance().mNetManager.sendHttpGetRequest("chat_groups", params);
    }
    private int getLastGroupsChatCid(Long id)
    {
        GroupsChat mChat = mGroupsChatDbUtils.queryMaxGroupsChat(id.intValue());
        // -1 marks a group with no stored chat so the caller can skip it.
        return mChat != null ? mChat.getG_chat_id().intValue(): -1;
    }
    /**
     * Sums the unread count of every returned group, for example 2 + 0 + 5 = 7; a null handler,
     * null data or an empty group list yields 0.
     */
    private int handlerResult(GroupChatSessionHandler handler){
        int allunreads = 0;
        if(handler!=null&&handler.data!=null)
        {
          GroupData alldata = handler.data;
          if(alldata.data!=null&&alldata.data.size()>0)
          {
              for(Groups group:alldata.data)
              {
                  allunreads += group.getUnread().intValue();
              }
              return allunreads;
          }
        }
        return allunreads;
    }
  
    @Override
    public void onDestroy() {
        super.onDestroy();
        mRefreshandler.removeMessages(REFRESHCAHT);
        // Nulling the field lets a RefreshRunnable still running on the pool see that the service
        // is gone and skip scheduling another round.
        mRefreshandler=null;
    }

    class RefreshRunnable implements Runnable{

        @Override
        public void run() {
            String result = getChartGroupDatas(mDbUtils.queryAllDatas());
            LogUtils.d("RefreshRunnable", "resutl = "+result);
            try {
                GroupChatSessionHandler handler = new Gson().fromJson(result, GroupChatSessionHandler.class);
                Bundle bundle = new Bundle();
                bundle.putInt("groupchat_unreads", handlerResult(handler));
                AppContext.getInstance().getBroadcast().sendBroadcast("groupchat_refresh", 1048577, bundle);
                // The message code 0 equals REFRESHCAHT, so this re-enters handleMessage after
                // 5000 ms and queues the next runnable.
                if (mRefreshandler!=null)
                    mRefreshandler.sendEmptyMessageDelayed(0, 5000L);
            } catch (Exception e) {
                ACRA.getErrorReporter().putCustomData("jsonresult",result);
                ACRA.getErrorReporter().uncaughtException(Thread.currentThread(), e);
            }
            
        }
        
    }

}
