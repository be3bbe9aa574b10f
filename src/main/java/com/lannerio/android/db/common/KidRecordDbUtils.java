/*
 * Keeps Kid rows and their parent rows together: kids go through KidDao, while each kid's
 * family_info list goes through ParentDbUtils. Reads refill family_info from that kid's parent
 * rows. updateKidInfo and bulkInsertKids choose between insert and update by looking up the kid's
 * id first.
 */
package com.lannerio.android.db.common;

import com.lannerio.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 管理孩子记录信息数据库用户表信息
 * 
 */
public class KidRecordDbUtils {
	private KidDao mKidDao;
	private ParentDbUtils mParentDbUtils;

	public KidRecordDbUtils() {
		mKidDao = AppContext.getInstance().mDbManager.getCommonDaoSession()
				.getKidDao();
		mParentDbUtils = new ParentDbUtils();
	}

	public void insertKid(Kid kid) {
		kid.setParentKidId();
		mParentDbUtils.bulkInsert(kid.family_info);
		mKidDao.insert(kid);
	}

	/**
	 * Every matching kid gets its parents loaded, but only the first is returned; the result is
	 * null when none match.
	 */
	public Kid queryKidByKidId(long number_id) {
		QueryBuilder<Kid> qb = mKidDao.queryBuilder().where(
				KidDao.Properties.Id.eq(number_id));
		List<Kid> kids = qb.list();
		if (kids == null || kids.size() == 0) {
			return null;
		} else {
			for (Kid kid : kids) {
				List<Parent> parents = mParentDbUtils.queryAllParentsByKid(kid
						.getId());
				kid.family_info = parents;
			}
			return kids.get(0);
		}
	}

	public void updateKid(Kid kid) {
		mParentDbUtils.bulkInsert(kid.family_info);
		mKidDao.update(kid);
	}

	public List<Kid> queryAllDatas() {
		List<Kid> list = null;
		QueryBuilder<Kid> qb = mKidDao.queryBuilder();
		list = qb.list();
		return list;
	}

	public void updateKidInfo(Kid kid) {
		Kid mLoaclKid = queryKidByKidId(kid.getId());
		if (mLoaclKid != null)
			updateKid(kid);
		else
			insertKid(kid);
	}

	public void bulkInsertKids(List<Kid> kids_info) {
		if (kids_info != null && kids_info.size() > 0) {
			for (Kid kid : kids_info) {
				kid.setParentKidId();
				updateKidInfo(kid);
			}
		}
	}

	/**
	 * Looks the kid up first, so an unknown id does nothing.
	 */
	public void deleteKid(long id) {
		Kid kid = queryKidByKidId(id);
		if (kid != null)
			mKidDao.delete(kid);

	}
}
