/*
 * Volley success listener that parses a response body away from the callback thread and hands the
 * result to the app as a broadcast. onResponse queues a ParseRunnable on the shared thread pool.
 * The runnable re-decodes the text and calls parseResultAndDeal. That method uses the URL path
 * fixed at construction to pick the Gson model, stores some results in the database, and
 * broadcasts the model in a Bundle. Depending on the branch, the sub action is either passed
 * through as the broadcast flag or, for "messages", chooses between two models.
 */
package com.lannerio.teacher.android.net;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.db.account.AccountDbUtils;
import com.lannerio.teacher.android.db.common.AlbumDbUtils;
import com.lannerio.teacher.android.db.common.GroupsChatDbUtils;
import com.lannerio.teacher.android.net.hanlder.AlbumHandler;
import com.lannerio.teacher.android.net.hanlder.CommentHandler;
import com.lannerio.teacher.android.net.hanlder.GroupChatSessionHandler;
import com.lannerio.teacher.android.net.hanlder.JsonHandler;
import com.lannerio.teacher.android.net.hanlder.KidsRecordHandler;
import com.lannerio.teacher.android.net.hanlder.LoginHandler;
import com.lannerio.teacher.android.net.hanlder.MessageHandler;
import com.lannerio.teacher.android.net.hanlder.NotifyHandler;
import com.lannerio.teacher.android.net.hanlder.ParentListHandler;
import com.lannerio.teacher.android.net.hanlder.UpdateNoticeHandler;
import com.lannerio.teacher.android.utils.ThreadPoolManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.Charset;

public class CustomResponseListener implements Response.Listener<String> {

	private String mUrl;
	/**
	 * Stays -1 with the one-argument constructor. Branches that forward it as the flag then
	 * broadcast -1, and "messages" takes the notice branch.
	 */
	private int mSubAction = -1;
	private ThreadPoolManager mThreadPoolManager = ThreadPoolManager.getInstance();
	
	public CustomResponseListener(String url) {
		this.mUrl = url;
	}
	
	public CustomResponseListener(String url, int subAction) {
		this(url);
		this.mSubAction= subAction;
	}
	
	@Override
	public void onResponse(String response) {
		// Parsing and database writes run on a pool thread rather than the thread that delivered
		// the response, so the broadcasts below are sent from that pool thread.
		mThreadPoolManager.addTask(new ParseRunnable(response));
	}
	
	class ParseRunnable implements Runnable {
		String result = "";
		public ParseRunnable(String result) {
			this.result = result;
		}
		@Override
		public void run() {
			try{
				String utf8String = getUtf8EncodeString(result);
				parseResultAndDeal(utf8String);
			}catch(JsonSyntaxException je) {
				Log.d("JsonSyntax", je.toString());
			}
		}
		
	}
	
	/**
	 * Encodes the string with the platform default charset, then decodes those bytes as UTF-8; the
	 * text comes back unchanged when the default is UTF-8.
	 */
	private String getUtf8EncodeString(String response) {
		return new String(response.getBytes(), Charset.forName("UTF-8"));
	}
	
	// 1048581: 请求成功的广播标志
	private void parseResultAndDeal(String result) throws JsonSyntaxException{
		// Paths are compared whole and ignoring case. A path matching no branch is parsed into no
		// model and broadcasts nothing.
		if(mUrl.equalsIgnoreCase("public/statuses")) {
			AlbumHandler albumhandler = new Gson().fromJson(result, AlbumHandler.class);
			Bundle bundle = new Bundle();
			AlbumDbUtils dbUtils = new AlbumDbUtils();
			// Albums are stored before the broadcast, so a receiver that reads the album table
			// when the broadcast arrives finds the new rows.
			dbUtils.batchInertAlbum(albumhandler.data);
			bundle.putSerializable("albums", albumhandler);
			
			// Forwards the sub action as the flag instead of the success flag, so receivers tell
			// these requests apart by it.
			AppContext.getInstance()
			.sendBroadcast("albumwall_refresh_success",
					this.mSubAction, bundle);
		} else if(mUrl.equalsIgnoreCase("auth/request")) {
			JsonHandler jsonHandler = new Gson().fromJson(result, JsonHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("result_code", jsonHandler);
			
			AppContext.getInstance()
			.sendBroadcast("auth_request_authcode",
					1048581, bundle);
		} else if(mUrl.equalsIgnoreCase("auth/token")) {
			LoginHandler loginHandler = new Gson().fromJson(result, LoginHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("authresult", loginHandler);
			
			AppContext.getInstance()
			.sendBroadcast("auth_check_authcode",
					1048581, bundle);
		} else if(mUrl.equalsIgnoreCase("auth/login")) {
			LoginHandler loginHandler = new Gson().fromJson(result, LoginHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("authresult", loginHandler);
			
			AppContext.getInstance()
			.sendBroadcast("auth_login",
					1048581, bundle);
		}else if(mUrl.equalsIgnoreCase("messages")) {
			System.out.println(result);
			// A sub action of 1048584 selects the UpdateNoticeHandler model and the "messages"
			// action. Any other value parses a NotifyHandler and broadcasts on "notice" with the
			// sub action as the flag.
			if(this.mSubAction == 1048584){
				//处理状态更新
				UpdateNoticeHandler handler = new Gson().fromJson(result, UpdateNoticeHandler.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("update_notice_key", handler);
				AppContext.getInstance()
				.sendBroadcast("messages",
						1048581, bundle);
			}else{
				NotifyHandler notifyhandler = new Gson().fromJson(result, NotifyHandler.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("notify", notifyhandler);
				
				AppContext.getInstance()
				.sendBroadcast("notice",
						this.mSubAction, bundle);
			}
			
		}else if(mUrl.equalsIgnoreCase("messages/discussions")) {
			System.out.println(result);
			CommentHandler commenthandler = new Gson().fromJson(result, CommentHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("notify_discuss", commenthandler);
			
			AppContext.getInstance()
			.sendBroadcast("notify_discuss",
					1048581, bundle);
		}else if(mUrl.equalsIgnoreCase("class/kids")) {
			System.out.println(result);
			KidsRecordHandler kidsRecordHandler = new Gson().fromJson(result, KidsRecordHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("class_kids_key", kidsRecordHandler);
			
			AppContext.getInstance()
			.sendBroadcast("class_kids",
					1048581, bundle);
		}else if(mUrl.equalsIgnoreCase("album/discussions")) {
			System.out.println(result);
			CommentHandler commentHandler = new Gson().fromJson(result, CommentHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("album_discuss", commentHandler);
			
			// Like the album wall and notice branches, this sends the sub action rather than the
			// success flag.
			AppContext.getInstance()
			.sendBroadcast("album_discuss",
					this.mSubAction, bundle);
		}else if(mUrl.equalsIgnoreCase("chat_groups")) {
			System.out.println(result);
			GroupChatSessionHandler groupsChat = new Gson().fromJson(result, GroupChatSessionHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("chat_groups_key", groupsChat);
			
			AppContext.getInstance()
			.sendBroadcast("chat_groups",
					1048581, bundle);
		}else if(mUrl.equalsIgnoreCase("chat_groups/chats")) {
			System.out.println(result);
			GroupsChatDbUtils groupchatDbUtils = new GroupsChatDbUtils();
			MessageHandler messageHandler = new Gson().fromJson(result, MessageHandler.class);
			// Chat messages go into the database before the broadcast, as the albums do above.
			groupchatDbUtils.batchInsertGroupsChat(messageHandler.data);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("group_message", messageHandler);
			
			AppContext.getInstance()
			.sendBroadcast("groupchat_message",
					this.mSubAction, bundle);
		}else if(mUrl.equalsIgnoreCase("profile/set_password")) {
			// Reuses LoginHandler as the model. The error listener has no "profile/set_password"
			// branch, so a failed request of this kind broadcasts nothing.
			LoginHandler handler = new Gson().fromJson(result, LoginHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("password_set", handler);
			
			AppContext.getInstance()
			.sendBroadcast("password_setting",
					1048581, bundle);
		}else if(mUrl.equalsIgnoreCase("messages/publish")) {
			// Uses the same model and bundle key as the 1048584 branch of "messages", but
			// broadcasts on "publish_messages".
			UpdateNoticeHandler handler = new Gson().fromJson(result, UpdateNoticeHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("update_notice_key", handler);
			AppContext.getInstance()
			.sendBroadcast("publish_messages",
					1048581, bundle);
		}else if(mUrl.equalsIgnoreCase("messages/access_list")) {
			ParentListHandler handler = new Gson().fromJson(result, ParentListHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("parent_list", handler);
			AppContext.getInstance()
			.sendBroadcast("get_parentlist",
					1048581, bundle);
		}else if(mUrl.equalsIgnoreCase("profile")) {
			LoginHandler handler = new Gson().fromJson(result, LoginHandler.class);
			Bundle bundle = new Bundle();
			AccountDbUtils utils = new AccountDbUtils(AppContext.getInstance().mDbManager);
			// The stored account is updated from handler.data before the broadcast, so a receiver
			// that reads the account sees the new profile.
			utils.updateAccount(handler.data);
			bundle.putSerializable("profile", handler);
			AppContext.getInstance().sendBroadcast("profile",
					1048581, bundle);
		}
		
	}

}
