/*
 * BoxIpncDbUtils wraps greenDAO's BoxIpncDao from the app's common session to insert, list, look
 * up and delete IpncInfo rows. A lookup by camera id returns the first matching row, or null when
 * none matches.
 */
package com.lannerio.android.db.common;

import com.lannerio.android.AppContext;
import com.lannerio.android.jboxipnc.IpncInfo;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class BoxIpncDbUtils {
	private BoxIpncDao mBoxIpncDao;

	public BoxIpncDbUtils() {
		mBoxIpncDao = AppContext.getInstance().mDbManager.getCommonDaoSession()
				.getBoxIpncDao();
	}

	public void insertIpncInfo(IpncInfo ipnc) {
		// A null argument is ignored rather than passed to the DAO.
		if (ipnc != null) {
				mBoxIpncDao.insert(ipnc);

		}
	}

	public List<IpncInfo> queryAllIpncs() {
		List<IpncInfo> allIpncs = mBoxIpncDao.queryBuilder().list();
		return allIpncs;
	}

	public IpncInfo queryIpncByCameraID(String CamId) {
		QueryBuilder<IpncInfo> qb = mBoxIpncDao.queryBuilder().where(
				BoxIpncDao.Properties.Camera_id.eq(CamId));
		List<IpncInfo> allContacts = qb.list();
		if (allContacts.size() > 0) {
			return allContacts.get(0);
		} else {
			return null;
		}

	}

	public void deleteIpnc(IpncInfo ipnc) {
		mBoxIpncDao.delete(ipnc);
	}
	public void clearAllDatas(){
		mBoxIpncDao.deleteAll();
	}

}
