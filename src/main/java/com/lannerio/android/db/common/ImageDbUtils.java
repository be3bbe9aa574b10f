/*
 * Looks up, stores and deletes chat pictures through one ImageDao, matching a picture to its chat
 * by the g_chat_id and local_id pair. insertImage uses that lookup so a chat keeps a single row.
 */
package com.lannerio.android.db.common;

import com.lannerio.android.AppContext;

import java.util.List;

/**
 * Keeps the pictures of image chats; a picture is found by its chat's g_chat_id and local_id.
 */
public class ImageDbUtils {
	private ImageDao mImageDao;

	public ImageDbUtils() {
		// Takes the DAO from the app's shared database session.
		mImageDao = AppContext.getInstance().mDbManager.getCommonDaoSession()
				.getImageDao();
	}

	public ImageDbUtils(ImageDao imageDao) {
		mImageDao = imageDao;
	}

	/**
	 * Returns the first picture of the chat, or null.
	 */
	public Image queryImageByIds(Integer gChatId, Integer localId) {
		List<Image> images = mImageDao.queryBuilder()
				.where(ImageDao.Properties.G_chat_id.eq(gChatId),
						ImageDao.Properties.Local_id.eq(localId)).list();
		// When several rows match, only the first in list order is returned; when none match, null
		// is returned.
		return images.size() > 0 ? images.get(0) : null;
	}

	/**
	 * Inserts the picture, or replaces the stored one of the same chat.
	 */
	public void insertImage(Image image) {
		if (image != null) {
			// A picture with no id takes the id of the picture already stored for the same chat,
			// so insertOrReplace overwrites that row; for example, if id 7 is stored for chat 3,
			// local 2, a new picture for chat 3, local 2 gets id 7. If nothing is stored, the id
			// stays null and a new row is added.
			if (image.getId() == null) {
				Image stored = queryImageByIds(image.getG_chat_id(), image.getLocal_id());
				if (stored != null) {
					image.setId(stored.getId());
				}
			}
			mImageDao.insertOrReplace(image);
		}
	}

	public void deleateImage(Image image) {
		// delete works by key, so a picture without an id is skipped.
		if (image != null && image.getId() != null) {
			mImageDao.delete(image);
		}
	}

}
