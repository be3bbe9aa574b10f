/*
 * Clears server data cached in three separate stores in one call: albums through AlbumDbUtils,
 * notices through the common DAO session, and chats through the split save manager.
 */
package com.lannerio.android.utils;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.common.AlbumDbUtils;

/**
 * Database chores that span several tables.
 */
public class DbUtils {

	/**
	 * Wipes the cached server data (run off the main thread): the current class's albums that came
	 * from the server, with their media, and its notices, and the chats of every class. Albums
	 * still waiting to be uploaded stay.
	 */
	public static void clearCache() {
		AppContext app = AppContext.getInstance();
		new AlbumDbUtils().deleteUnUploadingAlbum();
		app.mDbManager.getCommonDaoSession().getNoticeDao().deleteAll();
		app.getSplitSaveManager().branchDeleteGroupsChats();
	}
}
