/*
 * Account persistence on top of AccountDao, with class rows handed to ClassesDbUtils. The
 * logged-in account is found indirectly: the selected class gives a user id, which is then looked
 * up with its classes attached. Writes are upserts keyed by user id, and logout deletes the user's
 * classes before the account.
 */
package com.lannerio.android.db.account;

import com.lannerio.android.manager.DBManager;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;

public class AccountDbUtils {

	private AccountDao mAccountDao;
	private ClassesDbUtils mClassesDbUtils;

	public AccountDbUtils(DBManager dbmanager) {
		mClassesDbUtils = new ClassesDbUtils(dbmanager);
		// With a null manager the account DAO stays unset, so every method below needs a non-null
		// manager.
		if (dbmanager != null) {
			mAccountDao = dbmanager.getAccountDaoSession()
					.getAccountDao();
		}
	}

	public Account queryByUserId(int user_id, boolean includeclass) {
		QueryBuilder<Account> qb = mAccountDao
				.queryBuilder()
				.where(AccountDao.Properties.User_id.eq(user_id));
		ArrayList<Account> result = (ArrayList<Account>) qb.list();
		Account account = null;
		// If several rows share the user id only the first is used; null is returned when none
		// match.
		if (result != null && result.size() > 0) {
			if (includeclass){
				result.get(0).classes = mClassesDbUtils
						.queryClassByUserId(result.get(0).getUser_id());
			}
			account = result.get(0);
		}
		return account;
	}

	public Account getCurrentLoginAccount() {
		Account account = null;
		Classes selectedclass = mClassesDbUtils.querCurrentSelectedClass();
		if (selectedclass != null) {
			account = queryByUserId(selectedclass.getUser_id(), true);
		}
		return account;
	}

	public void updateAccount(Account account) {
		Account result = queryByUserId(account.getUser_id(), false);
		if (result != null) {
			// Id, setting, token and user id are taken from the stored row, so this update cannot
			// change them; every other field comes from the argument.
			account.setId(result.getId());
			account.setSetting(result.getSetting());
			account.setToken(result.getToken());
			account.setUser_id(result.getUser_id());
			mAccountDao.update(account);
		} else {
			mAccountDao.insert(account);
		}
	}

	public void insertAccount(Account account, boolean isInsertclass) {
		Account result = queryByUserId(account.getUser_id(), false);
		if (result != null) {// 如果帐号存在替换掉
			// Unlike updateAccount, only the row id is kept, so every other stored field is
			// replaced.
			account.setId(result.getId());
			mAccountDao.update(account);
		} else {
			mAccountDao.insert(account);
		}
		if (isInsertclass) {
			// resetUserId runs before the classes are upserted.
			account.resetUserId();
			if (account.classes != null && account.classes.size() > 0) {
				mClassesDbUtils.bulkInert(account.classes);
			}
		}
	}

	public void loginOut(Account account) {
		if (account != null) {
			mClassesDbUtils.bulkDeleteClassesByUserId(account.getUser_id());
			mAccountDao.delete(account);
		}
	}

	public int getCurrentSelectedClassesId() {
		Classes selectedclass = mClassesDbUtils.querCurrentSelectedClass();
		// -1 stands for no selected class.
		return selectedclass != null ? selectedclass.getClase_id() : -1;
	}

}
