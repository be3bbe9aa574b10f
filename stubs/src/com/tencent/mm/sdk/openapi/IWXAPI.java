/*
 * Stand-in for the WeChat open SDK's API (the WeChat sharing service is not rebuilt). Only the
 * members the app calls.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean sendReq(SendMessageToWX.Req req);
}
