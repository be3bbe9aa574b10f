/*
 * Reacts to a broadcast by checking the device's active network. When a network is available and
 * the account manager reports a login, it starts four background services in turn: upload,
 * chat-message sending, web socket and pull. It initializes the shared AppContext first if none
 * exists yet, because the login check reads the account manager from it.
 */
package com.lannerio.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lannerio.android.AppContext;
import com.lannerio.android.service.PullService;
import com.lannerio.android.service.SendChatMessageService;
import com.lannerio.android.service.UploadService;
import com.lannerio.android.service.WebSocketService;

public class NetworkChangedReceiver extends BroadcastReceiver{
    private ConnectivityManager connManger;
    
    @Override
    public void onReceive(Context context, Intent intent) {
       // The manager is fetched again on every broadcast, so the field only holds the one from the
       // latest call.
       connManger=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
       if (AppContext.getInstance()==null)
       {
           AppContext.initialize(context);
       }
       NetworkInfo info = connManger.getActiveNetworkInfo();
       // A null NetworkInfo means there is no active network, and isAvailable filters out a
       // network that exists but cannot be used; without a login no service is started at all.
       if(info!=null&&info.isAvailable()&&AppContext.getInstance().mAccountManager.isHasLogined())
       {
           startUploadService(context);
       	   startSendChatMessageService(context);
           startWebSocketService(context);
           startPullService(context);
       }
    }

    private void startUploadService(Context context)
    {
        Intent intent = new Intent(context,UploadService.class);
        context.startService(intent);
    }
    
    private void startSendChatMessageService(Context context)
    {
        Intent intent = new Intent(context,SendChatMessageService.class);
        context.startService(intent);
    }
    
    private void startWebSocketService(Context context)
    {
        Intent intent = new Intent(context,WebSocketService.class);
        context.startService(intent);
    }
 
    private void startPullService(Context context)
    {
        Intent intent = new Intent(context,PullService.class);
        context.startService(intent);
    }
}
