package com.lannerio.android.db.common;

import com.lannerio.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Thin wrapper over the ContactsDao of the application's shared session, fetched once in the
 * constructor.
 */
public class ContactsDbUtils {
	private ContactsDao mContactsDao;

	public ContactsDbUtils() {
		CommonDaoSession mCommonDaoSession = AppContext.getInstance()
				.mDbManager.getCommonDaoSession();
		mContactsDao = mCommonDaoSession.getContactsDao();
	}

	/**
	 * 保存联系人
	 * 
	 * @param contact
	 */
	public void insertContact(Contacts contact) {
		// Plain insert, with no replace on an existing key.
		mContactsDao.insert(contact);
	}

	/**
	 * 更新联系人
	 * 
	 * @param contact
	 */
	public void updateContact(Contacts contact) {
		mContactsDao.update(contact);
	}

	/**
	 * 查询所有联系人
	 * 
	 * @return
	 */
	public List<Contacts> queryAllContacts() {
		List<Contacts> allContacts = mContactsDao.queryBuilder().list();
		return allContacts;
	}

	/**
	 * 根据电话号码查询该联系人是否存在
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public Contacts queryContactsByPhoneNumber(String phoneNumber) {
		QueryBuilder<Contacts> qb = mContactsDao.queryBuilder().where(
				ContactsDao.Properties.Phone_number.eq(phoneNumber));
		List<Contacts> allContacts = qb.list();
		// Returns only the first match when several rows share the number, and null when none do.
		return allContacts.size() > 0 ? allContacts.get(0) : null;
	}
}
