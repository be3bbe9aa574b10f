/*
 * Receives raw string bodies from Volley for one request path and turns each into an app-wide
 * broadcast. onResponse only queues a ParseRunnable on the shared ThreadPoolManager. When the task
 * runs, the body is re-decoded as UTF-8 and parseResultAndDeal picks a branch by comparing the
 * stored path, case-insensitively, against fixed endpoint names. Each branch parses the JSON with
 * Gson into a handler type, for some endpoints first writes the data to a local table, and sends
 * the handler in a Bundle through AppContext.sendBroadcast. The optional sub-action given at
 * construction either selects a parse variant or is forwarded as the broadcast action.
 */
package com.lannerio.android.net;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.lannerio.android.AppContext;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.db.common.GroupsChatDbUtils;
import com.lannerio.android.net.handler.AlbumHandler;
import com.lannerio.android.net.handler.ChatGroupInfoHandler;
import com.lannerio.android.net.handler.CommentHandler;
import com.lannerio.android.net.handler.FilterAlertHandler;
import com.lannerio.android.net.handler.GroupChatSessionHandler;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.net.handler.KidsRecordHandler;
import com.lannerio.android.net.handler.LoginHandler;
import com.lannerio.android.net.handler.MessageHandler;
import com.lannerio.android.net.handler.NotifyHandler;
import com.lannerio.android.net.handler.ParentListHandler;
import com.lannerio.android.net.handler.QaDetailHandler;
import com.lannerio.android.net.handler.QaHandler;
import com.lannerio.android.net.handler.UpdateNoticeHandler;
import com.lannerio.android.utils.ThreadPoolManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.Charset;

public class CustomResponseListener implements Response.Listener<String> {
    /**
     * Endpoint path matched against the fixed names in parseResultAndDeal. It must be a relative
     * path such as "public/statuses", since a full URL would match no branch. It is set once per
     * listener.
     */
    private String mUrl = null;
    /**
     * Stays -1 unless the two-argument constructor sets it. Some branches forward it as the
     * broadcast action, and two branches compare it to pick a different parse type.
     */
    private int mSubAction = -1;//子类型
    /**
     * Singleton fetched once per listener; every response is handed to it rather than parsed
     * inline.
     */
    private ThreadPoolManager mThreadPoolManager = ThreadPoolManager.getInstance();

    public CustomResponseListener(String url) {
        this.mUrl = url;
    }

    /**
     * Use this form when two requests to the same path must be told apart: ("class/kids", 1048582)
     * makes a reply go out as "remove_kid" instead of "class_kids".
     */
    public CustomResponseListener(String url, int action) {
        this(url);
        mSubAction = action;
    }

    /**
     * Only queues the work, so parsing, any database insert and the broadcast all happen when the
     * pool runs the task, not inside this callback.
     */
    @Override
    public void onResponse(String response) {
        mThreadPoolManager.addTask(new ParseRunnable(response));
    }

    /**
     * Inner (non-static) class, so run reads the outer listener's mUrl and mSubAction.
     */
    class ParseRunnable implements Runnable {
        String result = "";

        public ParseRunnable(String result) {
            this.result = result;
        }

        @Override
        public void run() {
            // Only JsonSyntaxException is caught and logged, so a malformed body produces no
            // broadcast at all; any other exception is left uncaught in run.
            try {
                parseResultAndDeal(getUtf8EncodeString(result));
            } catch (JsonSyntaxException e) {
                Log.d("JsonSyntax", e.toString());
            }
        }
    }

    /**
     * Encodes with the platform default charset and decodes the bytes as UTF-8; when the default
     * is UTF-8, as on Android, the string comes back unchanged.
     */
    private String getUtf8EncodeString(String response) {
        return new String(response.getBytes(), Charset.forName("UTF-8"));
    }

    /**
     * Branches are tested top to bottom and the first case-insensitive match wins; a path that
     * matches none is dropped without any broadcast. Several branches share one pattern. Codes
     * "e1000" and "e1006" produce a bare "signature_error" or "permission_denied" broadcast with
     * action 1048580 and no bundle. Anything else counts as success, including a null code,
     * because the literal is the receiver of equalsIgnoreCase.
     */
    private void parseResultAndDeal(String result) throws JsonSyntaxException {
        Log.i("chjy", "receive result------- " + mUrl);

        if (this.mUrl.equalsIgnoreCase("public/statuses")) {
            AlbumHandler handler = new Gson().fromJson(result, AlbumHandler.class);
            Bundle bundle = new Bundle();
            if ("e1000".equalsIgnoreCase(handler.code)) {
                AppContext.getInstance().sendBroadcast(
                        "signature_error",
                        1048580, null);
            }else if("e1006".equalsIgnoreCase(handler.code)){//e1006 权限不足，禁止访问
                AppContext.getInstance().sendBroadcast(
                        "permission_denied",
                        1048580, null);
            } else {
                // On success the albums are stored before the broadcast is sent; on either error
                // code nothing is written.
                AlbumDbUtils dbUtils = new AlbumDbUtils();
                dbUtils.batchInertAlbum(handler.data);
                bundle.putSerializable("albums", handler);
                // Sent with mSubAction, so a listener built with the one-argument constructor
                // broadcasts action -1 here.
                AppContext.getInstance().sendBroadcast(
                        "albumwall_refresh_success", mSubAction,
                        bundle);
            }
        } else if (this.mUrl.equalsIgnoreCase("auth/register")) {
            JsonHandler handler = new Gson().fromJson(result, JsonHandler.class);
            Bundle bundle = new Bundle();
            // Parsed only as the base JsonHandler type, with no error-code check.
            bundle.putSerializable("result_code", handler);
            AppContext.getInstance().sendBroadcast("auth_request_authcode",
                    1048581, bundle);
        } else if (this.mUrl.equalsIgnoreCase("auth/token")) {
            // auth/token and auth/login parse the same LoginHandler under the same key
            // "authresult"; only the broadcast name tells receivers which request replied.
            LoginHandler handler = new Gson().fromJson(result,
                    LoginHandler.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("authresult", handler);
            AppContext.getInstance().sendBroadcast("auth_check_authcode",
                    1048581, bundle);
        } else if (this.mUrl.equalsIgnoreCase("auth/login")) {
            LoginHandler handler = new Gson().fromJson(result,
                    LoginHandler.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("authresult", handler);
            AppContext.getInstance().sendBroadcast("auth_login",
                    1048581, bundle);
        } else if (this.mUrl.equalsIgnoreCase("messages")) {
            // With sub-action 1048584 the reply is read as an UpdateNoticeHandler and goes out as
            // "messages" with a fixed action, skipping the error-code checks. Any other sub-action
            // takes the notice path below.
            if (mSubAction == 1048584) {
                UpdateNoticeHandler handler = new Gson().fromJson(result, UpdateNoticeHandler.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("update_notice_key", handler);
                AppContext.getInstance().sendBroadcast("messages", 1048581, bundle);

            } else {
                NotifyHandler handler = new Gson().fromJson(result,
                        NotifyHandler.class);
                if ("e1000".equalsIgnoreCase(handler.code)) {
                    AppContext.getInstance().sendBroadcast(
                            "signature_error",
                            1048580, null);
                }else if("e1006".equalsIgnoreCase(handler.code)){//e1006 权限不足，禁止访问
                    AppContext.getInstance().sendBroadcast(
                            "permission_denied",
                            1048580, null);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("notify", handler);
                    // Unlike most success broadcasts, the action here is the caller's sub-action.
                    AppContext.getInstance().sendBroadcast("notice",
                            mSubAction, bundle);
                }
            }

        } else if (this.mUrl.equalsIgnoreCase("messages/discussions")) {
            CommentHandler handler = new Gson().fromJson(result,
                    CommentHandler.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("notify_discuss", handler);
            AppContext.getInstance().sendBroadcast("notify_discuss",
                    1048581, bundle);
        } else if (this.mUrl.equalsIgnoreCase("class/kids")) {
            if (mSubAction == 1048582){
                //删除班级孩子,该方法不返回KidsRecordHandler
                JsonHandler handler = new Gson().fromJson(result, JsonHandler.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("class_kids_key", handler);
                // This variant skips the e1000/e1006 checks, and its action is always 1048582
                // because it repeats mSubAction.
                AppContext.getInstance().sendBroadcast("remove_kid", mSubAction, bundle);

            } else {
                KidsRecordHandler handler = new Gson().fromJson(result,
                        KidsRecordHandler.class);
                if ("e1000".equalsIgnoreCase(handler.code)) {
                    AppContext.getInstance().sendBroadcast(
                            "signature_error",
                            1048580, null);
                } else if("e1006".equalsIgnoreCase(handler.code)){//e1006 权限不足，禁止访问
                    AppContext.getInstance().sendBroadcast(
                            "permission_denied",
                            1048580, null);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("class_kids_key", handler);
                    AppContext.getInstance().sendBroadcast("class_kids",
                            1048581, bundle);
                }
            }
        } else if (this.mUrl.equalsIgnoreCase("album/discussions")) {
            CommentHandler handler = new Gson().fromJson(result,
                    CommentHandler.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("album_discuss", handler);
            AppContext.getInstance().sendBroadcast("album_discuss",
                    mSubAction, bundle);
        } else if (this.mUrl.equalsIgnoreCase("chat_groups")) {
            GroupChatSessionHandler handler = new Gson().fromJson(result,
                    GroupChatSessionHandler.class);
            if ("e1000".equalsIgnoreCase(handler.code)) {
                AppContext.getInstance().sendBroadcast(
                        "signature_error",
                        1048580, null);
            }else if("e1006".equalsIgnoreCase(handler.code)){//e1006 权限不足，禁止访问
                AppContext.getInstance().sendBroadcast(
                        "permission_denied",
                        1048580, null);
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("chat_groups_key", handler);
                AppContext.getInstance().sendBroadcast(
                        "chat_groups",
                        1048581, bundle);
            }
        } else if (this.mUrl.equalsIgnoreCase("chat_groups/chats")) {
            // Messages are inserted for every reply, with no e1000/e1006 check, and before the
            // broadcast is sent.
            GroupsChatDbUtils groupchatDbUtils = new GroupsChatDbUtils();
            MessageHandler handler = new Gson().fromJson(result, MessageHandler.class);
            groupchatDbUtils.batchInsertGroupsChat(handler.data);
            Bundle bundle = new Bundle();
            bundle.putSerializable("group_message", handler);
            AppContext.getInstance().sendBroadcast("groupchat_message", mSubAction, bundle);
        } else if (this.mUrl.equalsIgnoreCase("profile/set_password")) {
            // Reuses LoginHandler for the password reply; receivers read it under "password_set".
            LoginHandler handler = new Gson().fromJson(
                    result,
                    LoginHandler.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("password_set", handler);
            AppContext.getInstance().sendBroadcast(
                    "password_setting",
                    1048581, bundle);
        } else if (this.mUrl.equalsIgnoreCase("messages/publish")) {
            // Same handler type and bundle key as the 1048584 "messages" case, but broadcast as
            // "publish_messages".
            UpdateNoticeHandler handler = new Gson().fromJson(result, UpdateNoticeHandler.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("update_notice_key", handler);
            AppContext.getInstance().sendBroadcast("publish_messages", 1048581, bundle);
        } else if (this.mUrl.equalsIgnoreCase("messages/access_list")) {
            ParentListHandler handler = new Gson().fromJson(result, ParentListHandler.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("parent_list", handler);
            AppContext.getInstance().sendBroadcast("get_parentlist", 1048581, bundle);
        } else if (this.mUrl.equalsIgnoreCase("profile")) {
            // profile also parses into LoginHandler, keyed and broadcast as "profile".
            LoginHandler handler = new Gson().fromJson(result,
                    LoginHandler.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("profile", handler);
            AppContext.getInstance().sendBroadcast(
                    "profile",
                    1048581, bundle);
        } else if (this.mUrl.equalsIgnoreCase("kids/leave") || this.mUrl.equalsIgnoreCase("class/kid")) {
            // 这两个接口的响应不做处理
        } else if (this.mUrl.equalsIgnoreCase("qa/replies")) {
            // qa/replies and qa/search forward mSubAction as the action rather than a fixed value.
            QaDetailHandler handler = new Gson().fromJson(result, QaDetailHandler.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("qa_replies", handler);
            AppContext.getInstance().sendBroadcast("qa_detail",
                    mSubAction, bundle);
        } else if (this.mUrl.equalsIgnoreCase("qa/search")) {
            QaHandler handler = new Gson().fromJson(result, QaHandler.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("qa_search", handler);
            AppContext.getInstance().sendBroadcast("qa_search",
                    mSubAction, bundle);
        } else if (this.mUrl.equalsIgnoreCase("chat_groups/filter_chat_alert")) {
            // Both chat-group extras use fixed action 1048581 and no error-code check.
            FilterAlertHandler handler = new Gson().fromJson(result, FilterAlertHandler.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("filteralert", handler);
            AppContext.getInstance().sendBroadcast("chatgroups_filter_tips",
                    1048581, bundle);
        } else if (this.mUrl.equalsIgnoreCase("chat_groups/info")) {
            ChatGroupInfoHandler handler = new Gson().fromJson(result, ChatGroupInfoHandler.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("chat_groups_info", handler);
            AppContext.getInstance().sendBroadcast("get_chat_groups_info",
                    1048581, bundle);
        }
    }
}
