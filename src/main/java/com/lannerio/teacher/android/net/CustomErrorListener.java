/*
 * Volley error listener that turns a failed request into an app broadcast, with no bundle
 * attached. The URL path given at construction picks the broadcast action. The optional sub action
 * matters only for "messages", where it chooses between two actions. A request whose path matches
 * no branch fails silently, with nothing broadcast.
 */
package com.lannerio.teacher.android.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lannerio.teacher.android.AppContext;

public class CustomErrorListener implements Response.ErrorListener {


	private String mUrl;
	/**
	 * Stays -1 when the one-argument constructor is used; -1 never equals 1048584, so a failed
	 * "messages" request then broadcasts on "notice".
	 */
	private int mSubAction = -1;
	
	public CustomErrorListener(String url) {
		this.mUrl = url;
	}
	
	public CustomErrorListener(String url, int subAction) {
		this(url);
		this.mSubAction =subAction;
	}
	
	
	@Override
	public void onErrorResponse(VolleyError error) {
		handlerError(error);
	}

	// 1048580: 请求失败的广播标志
	private void handlerError(VolleyError error) {
		// Each branch compares the whole path, ignoring case, so "messages/publish" does not match
		// the "messages" branches. The first matching branch wins.
		if(mUrl.equalsIgnoreCase("public/statuses")) {
			AppContext.getInstance()
			.sendBroadcast("albumwall_refresh_success", 
					1048580, null);
		} else if(mUrl.equalsIgnoreCase("auth/request")) {
			AppContext.getInstance()
			.sendBroadcast("auth_request_authcode",
					1048580, null);
		} else if(mUrl.equalsIgnoreCase("auth/token")) {
			AppContext.getInstance()
			.sendBroadcast("auth_check_authcode",
					1048580, null);
		} else if(mUrl.equalsIgnoreCase("auth/login")) {
			AppContext.getInstance()
			.sendBroadcast("auth_login",
					1048580, null);
		}else if(mUrl.equalsIgnoreCase("messages/discussions")) {
			AppContext.getInstance()
			.sendBroadcast("notify_discuss",
					1048580, null);
		}else if(mUrl.equalsIgnoreCase("chat_groups/chats")) {
			AppContext.getInstance()
			.sendBroadcast("groupchat_message",
					1048580, null);
		}else if(mUrl.equalsIgnoreCase("messages") && mSubAction != 1048584) {
			// A failed non-status-update "messages" request is reported on "notice", the
			// action the non-status-update success branch uses.
			AppContext.getInstance()
			.sendBroadcast("notice",
					1048580, null);
		}else if(mUrl.equalsIgnoreCase("class/kids")) {
			AppContext.getInstance()
			.sendBroadcast("class_kids",
					1048580, null);
		}else if(mUrl.equalsIgnoreCase("chat_groups")) {
			AppContext.getInstance()
			.sendBroadcast("chat_groups",
					1048580, null);
		}else if(mUrl.equalsIgnoreCase("album/discussions")) {
			AppContext.getInstance()
			.sendBroadcast("album_discuss",
					1048580, null);
		} else if(mUrl.equalsIgnoreCase("messages")) {
			AppContext.getInstance()
			.sendBroadcast("messages",
					1048580, null);
		} else if(mUrl.equalsIgnoreCase("messages/publish")) {
			AppContext.getInstance()
			.sendBroadcast("publish_messages",
					1048580, null);
		} else if(mUrl.equalsIgnoreCase("messages/upload_att")) {
			AppContext.getInstance()
			.sendBroadcast("messages_upload_att",
					1048580, null);
		} else if(mUrl.equalsIgnoreCase("messages/access_list")) {
			AppContext.getInstance()
			.sendBroadcast("get_parentlist",
					1048580, null);
		}
		
	}

}
