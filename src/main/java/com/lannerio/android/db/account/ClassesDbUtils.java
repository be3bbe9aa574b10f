/*
 * Reads and writes Classes rows through ClassesDao, treating the pair of class id and user id as a
 * row's identity. updateAndInsertClass upserts on that pair, bulkInert repeats the upsert and
 * bulkDeleteClassesByUserId deletes row by row. The selected class is a row whose Isselected
 * equals 1, which AccountDbUtils uses to find the logged-in account.
 */
package com.lannerio.android.db.account;

import com.lannerio.android.manager.DBManager;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class ClassesDbUtils {

	private ClassesDao mClassesDao;

	public ClassesDbUtils(DBManager dbmanager) {
		if (dbmanager != null) {
			mClassesDao = dbmanager.getAccountDaoSession().getClassesDao();
		}
	}

	public ClassesDbUtils(ClassesDao classesDao) {
		mClassesDao = classesDao;
	}

	/**
	 * Matches both columns, so the same class id under two users stays two rows.
	 */
	private List<Classes> queryClassByClassId(int class_id, int user_id) {
		QueryBuilder<Classes> qb = mClassesDao
				.queryBuilder()
				.where(ClassesDao.Properties.Clase_id.eq(class_id),
						ClassesDao.Properties.User_id.eq(user_id));
		return qb.list();
	}

	public ArrayList<Classes> queryClassByUserId(int user_id) {
		QueryBuilder<Classes> qb = mClassesDao
				.queryBuilder()
				.where(ClassesDao.Properties.User_id.eq(user_id));
		ArrayList<Classes> result = (ArrayList<Classes>) qb.list();

		return result;
	}

	public Classes querCurrentSelectedClass() {
		QueryBuilder<Classes> qb = mClassesDao
				.queryBuilder()
				.where(ClassesDao.Properties.Isselected.eq(1));
		List<Classes> classes = qb.list();
		if (classes != null && classes.size() > 0) {
			// Prefer a selected class that belongs to a real user (user id 0 means none)
			for (Classes classes2 : classes) {
				if (classes2.getUser_id() != 0) {
					return classes2;
				}
			}
			// When every selected row has user id 0, the first one is returned.
			return classes.get(0);
		}
		return null;
	}

	public void updateAndInsertClass(Classes classes) {
		List<Classes> result = queryClassByClassId(classes.getClase_id(),
				classes.getUser_id());
		if (result != null && result.size() > 0) {
			// Reusing the found row's primary key makes update overwrite that row instead of
			// adding one.
			classes.setId(result.get(0).getId());
			mClassesDao.update(classes);
		} else {
			mClassesDao.insert(classes);
		}
	}

	public void bulkInert(List<Classes> allclasses) {
		// Each class goes through the upsert, so repeating a bulk call does not duplicate rows.
		for (Classes classes : allclasses) {
			updateAndInsertClass(classes);
		}
	}

	public void bulkDeleteClassesByUserId(int user_id) {
		List<Classes> allclasses = queryClassByUserId(user_id);
		if (allclasses != null && allclasses.size() > 0) {
			for (Classes classes : allclasses) {
				mClassesDao.delete(classes);
			}
		}
	}

	public void resetAllClassesStatus() {
		// Only the row querCurrentSelectedClass returns is cleared; other rows with Isselected 1
		// stay as they are.
		Classes classes = querCurrentSelectedClass();
		if (classes == null) {
			return;
		}
		classes.setIsselected(0);
		updateAndInsertClass(classes);
	}

}
