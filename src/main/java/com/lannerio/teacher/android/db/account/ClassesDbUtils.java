/*
 * Queries and upserts class rows through the classes DAO. A row is matched by its class id
 * together with its user id, so updateAndInsertClass and bulkInert update an existing row or
 * insert a new one. The row whose selected flag equals 1 marks the current class, and the first
 * such row is returned.
 */
package com.lannerio.teacher.android.db.account;

import com.lannerio.teacher.android.manager.DBManager;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class ClassesDbUtils {

	private ClassesDao mClassesDao;
	
	public ClassesDbUtils(DBManager dbmanager){
		if(dbmanager!=null)
		mClassesDao=dbmanager.getAccountDaoSession().getClassesDao();
		
	}
	
	
	/**
	 * 根据class_id 和 account_id 查询class
	 * @param class_id
	 * @return
	 */
	private List<Classes> queryClassByClassId(int class_id,int  account_id){
		// A row matches only when both its class id and its user id are equal to the arguments.
		QueryBuilder<Classes> qb = mClassesDao.queryBuilder().where(ClassesDao.Properties.Clase_id.eq(class_id),ClassesDao.Properties.User_id.eq(account_id));
		
		return qb.list();
	}

	
	/**
	 * 根据 account_id 查出所有的classes
	 * @param account_id
	 */
	public ArrayList<Classes> queryClassByUserId(int account_id){
		QueryBuilder<Classes> qb=mClassesDao.queryBuilder().where(ClassesDao.Properties.User_id.eq(account_id));
		return (ArrayList<Classes>) qb.list();
	}
	
	
	/**
	 * 查询当前选择的class
	 * @return
	 */
	public Classes querCurrentSelectedClass(){
		QueryBuilder<Classes> qb=mClassesDao.queryBuilder().where(ClassesDao.Properties.Isselected.eq(1));
		List<Classes> classes=qb.list();
		if(classes!=null&&classes.size()>0){
			return classes.get(0);
		}
		return null;
	}
	
	
	
	/**
	 * 更新或者插入class信息
	 * @param classes
	 */
	public void updateAndInsertClass(Classes classes){
		List<Classes> result=queryClassByClassId(classes.getClase_id(),classes.getUser_id());
		if(result!=null&&result.size()>0){
			// Copying the stored primary key makes update hit the existing row; if several rows
			// match, only the first is used.
			classes.setId(result.get(0).getId());
			mClassesDao.update(classes);
		}else{
			mClassesDao.insert(classes);
		}
	}
	
	/**
	 * 批量更新或者插入account信息中的班级信息
	 * @param allclasses
	 */
	public void bulkInert(List<Classes> allclasses){
		for(Classes classes:allclasses){
			updateAndInsertClass(classes);
		}
	}
	
	
}
