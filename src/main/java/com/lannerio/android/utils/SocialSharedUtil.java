/*
 * Sends one SharedInfo (title, summary, link and, for QQ, an image link) to QQ or Qzone through
 * the Tencent SDK, or to WeChat as a message with a web page link. The constructor creates both
 * SDK clients and registers the WeChat app id, so every share needs a constructed instance. Both
 * QQ paths pass whatever mListener holds at call time, so setIUiListener must come first for the
 * QQ outcome to reach the caller. isAppInstalled is the check made before a WeChat scene.
 */
package com.lannerio.android.utils;

import android.app.Activity;
import android.os.Bundle;

import com.lannerio.android.AppContext;
import com.lannerio.android.Config;
import com.lannerio.android.bean.SharedInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * Shares an album to QQ, Qzone, a WeChat chat or WeChat moments. QQ answers through the
 * IUiListener; a WeChat request that can't be sent is reported by the "shared_weixin_false"
 * broadcast.
 */
public class SocialSharedUtil {

    /** Lowest WeChat API level that can post to moments. */
    private static final int TIMELINE_SUPPORTED_SDK_INT = 0x21020001;

    /**
     * The activity is held for the object's whole life, because the QQ share calls need it to show
     * their screens.
     */
    private Activity mActivity;
    private Tencent mTencent;
    private IWXAPI mWxApi;
    private IUiListener mListener;

    public SocialSharedUtil(Activity activity) {
        mActivity = activity;
        // The Tencent instance gets the application context, not the activity.
        mTencent = Tencent.createInstance(Config.QQ_APP_ID, activity.getApplicationContext());
        mWxApi = WXAPIFactory.createWXAPI(activity, Config.WX_APP_ID);
        // Registering the app id lets WeChat accept requests sent through mWxApi.
        mWxApi.registerApp(Config.WX_APP_ID);
    }

    public void setIUiListener(IUiListener listener) {
        mListener = listener;
    }

    public void shareToQQ(SharedInfo info) {
        mTencent.shareToQQ(mActivity, buildQQParams(info), mListener);
    }

    public void shareToQzone(SharedInfo info) {
        mTencent.shareToQzone(mActivity, buildQQParams(info), mListener);
    }

    /**
     * @param type 3 WeChat chat, 4 WeChat moments
     */
    public boolean isAppInstalled(int type) {
        if (!mWxApi.isWXAppInstalled()) {
            return false;
        }
        // Type 3, and any type other than 4, needs only the app to be installed. Type 4 also needs
        // the installed app's support level to be at least TIMELINE_SUPPORTED_SDK_INT; below that
        // it gives false.
        return type != 4 || mWxApi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_SDK_INT;
    }

    public void sharedToWxSession(SharedInfo info) {
        sendToWx(info, SendMessageToWX.Req.WXSceneSession);
    }

    public void sharedToFrends(SharedInfo info) {
        sendToWx(info, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * QQ and Qzone share the same keys. imageUrl is passed as a link, not as image data, and
     * appName comes from Config.
     */
    private Bundle buildQQParams(SharedInfo info) {
        Bundle params = new Bundle();
        params.putString("title", info.title);
        params.putString("summary", info.summary);
        params.putString("targetUrl", info.url);
        params.putString("imageUrl", info.imageUrl);
        params.putString("appName", Config.APP_NAME);
        return params;
    }

    private void sendToWx(SharedInfo info, int scene) {
        WXMediaMessage message = new WXMediaMessage();
        message.title = info.title;
        message.description = info.summary;
        message.webpageUrl = info.url;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the current time in milliseconds as text, so each request carries its
        // own tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene;
        // sendReq gives false when the request cannot be handed to WeChat. That case raises the
        // "shared_weixin_false" broadcast with the fixed type value passed here; nothing else is
        // reported back to the caller.
        if (!mWxApi.sendReq(req)) {
            AppContext.getInstance().sendBroadcast("shared_weixin_false", 1048581);
        }
    }
}
