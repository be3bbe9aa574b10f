/*
 * Stand-in for the WeChat open SDK's message with a web page in it (the WeChat sharing service is
 * not rebuilt). Only the members the app sets.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public String title;
    public String description;
    /**
     * The real SDK keeps the page URL in a WXWebpageObject set as the message's mediaObject, not
     * on this class.
     */
    public String webpageUrl;
}
