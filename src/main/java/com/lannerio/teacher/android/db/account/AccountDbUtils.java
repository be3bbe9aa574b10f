/*
 * Reads and writes account rows through the account DAO, and reaches class rows through a
 * ClassesDbUtils built from the same DBManager. The logged-in account is found through the class
 * row marked as selected, whose user id leads back to the account. Logging out clears that mark
 * before the account is deleted. Both insert and update look the account up by user id first, so a
 * matching row is updated instead of a second row being added.
 */
package com.lannerio.teacher.android.db.account;

import com.lannerio.teacher.android.manager.DBManager;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;

public class AccountDbUtils {

	private AccountDao mAccountDao;
	private ClassesDbUtils mClassesDbUtils;
	
	
	public AccountDbUtils(DBManager dbmanager){
		mClassesDbUtils=new ClassesDbUtils(dbmanager);
		if(dbmanager!=null)
		mAccountDao=dbmanager.getAccountDaoSession().getAccountDao();
		
		
	}
	
	
	
	/**
	 * 根据user_id 获取包括班级的账号信息
	 * @param user_id
	 * @return
	 */
	public  Account queryByUserId(int user_id,boolean includeclass){
		// Only the first match is used; with includeclass its classes list is filled from the
		// class rows that share its user id.
		QueryBuilder<Account> qb = mAccountDao.queryBuilder().where(AccountDao.Properties.User_id.eq(user_id));
		ArrayList<Account> result = (ArrayList<Account>) qb.list();
		if(result!=null&&result.size()>0){
			if(includeclass){
			result.get(0).classes=mClassesDbUtils.queryClassByUserId(result.get(0).getUser_id());
			}
			return result.get(0);
		}
		return null;
	}
	
	
	/**
	 * 获取当前登录的账号
	 * @return
	 */
	public Account getCurrentLoginAccount(){
		Classes selectedclass=mClassesDbUtils.querCurrentSelectedClass();
		if(selectedclass!=null)
		return queryByUserId(selectedclass.getUser_id(),true);
		return null;
	}
	
	
	/**
	 * 更新账号信息
	 * 根据 User_id查询如果有则保留原有的 id, setting, token, user_id
	 * @param account
	 */
	public void updateAccount(Account account){
		Account result=queryByUserId(account.getUser_id(),false);
		if(result!=null){
			// Keeps the stored id, setting and token, so only the remaining fields come from the
			// incoming account.
			account.setId(result.getId());
			account.setSetting(result.getSetting());
			account.setToken(result.getToken());
			account.setUser_id(result.getUser_id());
			
			mAccountDao.update(account);
			return;
		}
		mAccountDao.insert(account);
	}
	
	
	
	/**
	 * 插入账号信息
	 * 
	 * @param account
	 * @param isInsertCclass
	 *            是否插入班级信息
	 */
	public void insertAccount(Account account, boolean isInsertCclass) {
		Account result = queryByUserId(account.getUser_id(), false);
		if (result != null) {
			account.setId(result.getId());
			mAccountDao.update(account);
			return;
		} else {
			mAccountDao.insert(account);
			if (isInsertCclass) {
				// Classes are written only when the account is newly inserted, after resetUserId
				// has run on it.
				account.resetUserId();
				if (account.classes != null && account.classes.size() > 0) {
					mClassesDbUtils.bulkInert(account.classes);
				}
			}
		}
	}
	
	/**
	 * 退出登录
	 * @param account 
	 */
	public void loginOut(Account account){
		Classes selectedclass=mClassesDbUtils.querCurrentSelectedClass();
		if(selectedclass!=null){
			selectedclass.setIsselected(0);
			mClassesDbUtils.updateAndInsertClass(selectedclass);
		}
		mAccountDao.delete(account);
	}
	
	
}
