/*
 * Singleton that maps a magic item's type string to the activity that handles it, and starts that
 * activity. The map is filled once, in the private constructor, before getInstance can return the
 * instance.
 */
package com.lannerio.android.manager;

import android.content.Context;
import android.content.Intent;

import com.lannerio.android.bean.MagicItem;
import com.lannerio.android.db.common.Groups;
import com.lannerio.android.ui.GroupsChatActivity;
import com.lannerio.android.ui.SettingActivity;

import java.util.HashMap;
import java.util.Map;

public class MagicBoxManager {

	private static MagicBoxManager instance = new MagicBoxManager();

	private boolean flag = true;
	
	private MagicBoxManager() {
		initClassDatas();
	}

	public static MagicBoxManager getInstance() {
		return instance;
	}

	private Map<String,Class> handlerClassDatas = new HashMap<String,Class>();

	private void initClassDatas() {
		handlerClassDatas.put("settings", SettingActivity.class);
		handlerClassDatas.put("groups",GroupsChatActivity.class);
	}

	public void startMagicItemActivity(Context mContext, MagicItem item) {
		// item.itemType must exactly match a key, "settings" or "groups", for a target class to be
		// found.
		Intent intent = new Intent(mContext,handlerClassDatas.get(item.itemType));
		// For groups, the item's data must be a Groups object. Its id, title and p2p value go into
		// the intent as extras.
		if(flag && item.itemType.equalsIgnoreCase("groups")) {
			Groups group = (Groups)item.data;
			intent.putExtra("group_id", group.getG_cgroup_id().intValue());
			intent.putExtra("group_name", group.getTitle());
			intent.putExtra("group_p2p", group.getP2p());
		}
		mContext.startActivity(intent);
	}
}
