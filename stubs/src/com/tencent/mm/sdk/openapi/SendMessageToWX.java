/*
 * Stand-in for the WeChat open SDK's share request (the WeChat sharing service is not rebuilt).
 * Only the members the app sets.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
