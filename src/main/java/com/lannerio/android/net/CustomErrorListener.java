/*
 * Maps a failed Volley request to an app-wide broadcast chosen from the request's relative URL and
 * an optional sub action. Volley calls onErrorResponse, which passes to handlerError, where the
 * first matching branch sends its action name through AppContext with the same code, 1048580. The
 * error itself is never examined, and a URL that matches no branch sends nothing.
 */
package com.lannerio.android.net;

import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lannerio.android.AppContext;
import com.lannerio.android.net.handler.JsonHandler;

/**
 * Class describing CustomErrorListener object which implements Response.ErrorListener
 * interface onErrorResponse method.
 *
 */
public class CustomErrorListener implements Response.ErrorListener {

    /**
     * Compared case-insensitively against each branch; a null URL throws NullPointerException on
     * the first comparison.
     */
    private String mUrl;

    /**
     * -1 means no sub action was given, and it matches neither the "messages" exclusion nor the
     * "class/kids" check.
     */
    private int mSubAction = -1;

    public CustomErrorListener(String url) {
        mUrl = url;
    }

    public CustomErrorListener(String url, int action) {
        this(url);
        mSubAction = action;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        handlerError(error);
    }

    /**
     * Handle {@link VolleyError} method.
     *
     * @param error The arguments to {@link VolleyError}
     */
    private void handlerError(VolleyError error) {

        // Branch order matters: only the first match fires, so narrower URL and action pairs must
        // stay above the general branch for the same URL.
        if (mUrl.equalsIgnoreCase("public/statuses")) {
            AppContext.getInstance().sendBroadcast("albumwall_refresh_success",
                    1048580, null);
        } else if (mUrl.equalsIgnoreCase("auth/register")) {
            AppContext.getInstance().sendBroadcast("auth_request_authcode",
                    1048580, null);
        } else if (mUrl.equalsIgnoreCase("auth/token")) {
            AppContext.getInstance().sendBroadcast("auth_check_authcode",
                    1048580, null);
        } else if (mUrl.equalsIgnoreCase("auth/login")) {
            AppContext.getInstance().sendBroadcast("auth_login",
                    1048580, null);
        } else if (mUrl.equalsIgnoreCase("messages/discussions")) {
            AppContext.getInstance().sendBroadcast("notify_discuss",
                    1048580, null);
        } else if (mUrl.equalsIgnoreCase("chat_groups/chats")) {
            AppContext.getInstance().sendBroadcast("groupchat_message",
                    1048580, null);
        } else if (mUrl.equalsIgnoreCase("messages") && mSubAction != 1048584) {
            AppContext.getInstance().sendBroadcast("notice",
                    1048580, null);
        } else if (mUrl.equalsIgnoreCase("class/kids") && mSubAction == 1048582) {
            // KidConfirmActivity reads the handler's code, so the failed removal carries one
            // without a code.
            Bundle bundle = new Bundle();
            bundle.putSerializable("class_kids_key", new JsonHandler());
            AppContext.getInstance().sendBroadcast("remove_kid",
                    1048580, bundle);
        } else if (mUrl.equalsIgnoreCase("class/kids")) {
            AppContext.getInstance().sendBroadcast("class_kids",
                    1048580, null);
        } else if (mUrl.equalsIgnoreCase("chat_groups")) {
            AppContext.getInstance().sendBroadcast("chat_groups",
                    1048580, null);
        } else if (mUrl.equalsIgnoreCase("album/discussions")) {
            AppContext.getInstance().sendBroadcast("album_discuss",
                    1048580, null);
        } else if (mUrl.equalsIgnoreCase("messages")) {
            AppContext.getInstance().sendBroadcast("messages",
                    1048580, null);
        } else if (mUrl.equalsIgnoreCase("messages/publish")) {
            AppContext.getInstance().sendBroadcast("publish_messages",
                    1048580, null);
        } else if (mUrl.equalsIgnoreCase("messages/upload_att")) {
            AppContext.getInstance().sendBroadcast("messages_upload_att",
                    1048580, null);
        } else if (mUrl.equalsIgnoreCase("messages/access_list")) {
            AppContext.getInstance().sendBroadcast("get_parentlist",
                    1048580, null);
        } else if (mUrl.equalsIgnoreCase("class/kid")) {
            AppContext.getInstance().sendBroadcast("get_parentlist",
                    1048580, null);
        } 

    }
}
