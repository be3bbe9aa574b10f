/*
 * Stores Parent rows and treats the pair of kid and role as their identity. Saving a parent whose
 * pair is already stored overwrites that row; any other parent is added as a new row.
 */
package com.lannerio.android.db.common;

import com.lannerio.android.AppContext;

import java.util.List;

public class ParentDbUtils {

	private ParentDao mParentDao;

	public ParentDbUtils() {
		mParentDao = AppContext.getInstance().mDbManager.getCommonDaoSession()
				.getParentDao();
	}
	
	/**插入数据*/
	public void insertParent(Parent parent){
		if (null != parent) {
			Parent mParent=queryParentByParent(parent);
			if (null!=mParent) {
				// Copying the stored id onto the incoming object makes update hit the existing row
				// instead of adding a second one for the same kid and role.
				parent.id=mParent.id;
				mParentDao.update(parent);
			} else {
				mParentDao.insert(parent);
				}
		}
	}

	/**根据Parent查找数据**/
	public Parent queryParentByParent(Parent parent){
		List<Parent> parents=mParentDao.queryBuilder()
				.where(ParentDao.Properties.Kid.eq(parent.kid),
						ParentDao.Properties.Role.eq(parent.role)).list();
		return (null!=parents && parents.size()>0) ?parents.get(0) :null;
	}
	
	/**根据Kid查询全部家长数据**/
	public List<Parent> queryAllParentsByKid(long kid){
		List<Parent> parents=mParentDao.queryBuilder().where(ParentDao.Properties.Kid.eq(kid)).list();
		// No match gives null, not an empty list, so callers must check for null.
		return (null==parents || parents.size()<=0) ?null :parents;
	}
	
	/**批量插入家长数据*/
	public void bulkInsert(List<Parent> parents){
		if(null!=parents && parents.size()>0){
			for (Parent parent : parents) {
				insertParent(parent);
			}
		}
	}

}
