package com.lannerio.android.db.jz;

import com.lannerio.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class QaDbUtils {
	private static final int PAGESIZE = 10;// 分页时每页条目数量
	private QaDao mQaDao;
	/**
	 * Type used to filter page queries. The no-argument constructor leaves it at TYPE_MY.
	 */
	private String mQaType = Qa.TYPE_MY;

	public QaDbUtils() {
		mQaDao = AppContext.getInstance().mDbManager.getJzDaoSession().getQaDao();
	}

	public QaDbUtils(String type) {
		// Delegates first so the DAO is set before the type is overridden.
		this();
		this.mQaType = type;
	}

	/**
	 * 根据qapostId查询Qa
	 * 
	 * @param qapostId
	 * @return
	 */
	public Qa queryQaById(long qapostId) {
		Qa weatherTip = null;
		// If several rows match, the first one returned is used. The result is null when none
		// match.
		QueryBuilder<Qa> qb = mQaDao.queryBuilder().where(QaDao.Properties.Qa_post_id.eq(qapostId));
		List<Qa> l = qb.list();
		if (l != null && l.size() > 0) {
			// 存在
			weatherTip = qb.list().get(0);
		}
		return weatherTip;

	}

	/**
	 * 查询Qa_post_id 比qapostId 小的PAGESIZE条数据，或者查询最新的PAGESIZE条数据(当首次进入某个栏目的时候执行），
	 * 按Qa_post_id从大到小排列。说明：这里是从数据库缓存中取的
	 * 
	 * @param qapostId
	 *            上一页最后一个条目的ID
	 * @param isFirst
	 *            是否第一页
	 * @return
	 */
	public List<Qa> queryQasId(long qapostId, boolean isFirst) {
		// Keyset paging, newest first: each later page takes up to PAGESIZE posts of the same type
		// with ids below the last shown. For example, a page ending at id 120 is followed by at
		// most 10 ids below 120.
		QueryBuilder<Qa> qb;
		if (isFirst) {
			qb = mQaDao.queryBuilder().limit(PAGESIZE).where(QaDao.Properties.Type.eq(mQaType)).orderDesc(QaDao.Properties.Qa_post_id);
		} else {
			qb = mQaDao.queryBuilder().where(QaDao.Properties.Qa_post_id.lt(qapostId), QaDao.Properties.Type.eq(mQaType)).limit(PAGESIZE).orderDesc(QaDao.Properties.Qa_post_id);
		}
		return qb.list();
	}

	/**
	 * 第一页数据
	 * 
	 * @return
	 */
	public List<Qa> queryFirstPageQa() {
		// The id is ignored when isFirst is true, so 0 has no effect.
		return queryQasId(0l, true);
	}

	/**
	 * 插入一条数据
	 * 
	 * @param qa
	 */
	public void insertQa(Qa qa) {
		if (qa != null) {
			// a question from the server has no type: it is stored under this instance's
			if (qa.type == null) {
				qa.type = mQaType;
			}
			mQaDao.insertOrReplace(qa);
		}
	}

	/**
	 * 批量插入
	 * 
	 * @param qas
	 */
	public void bulkInsert(List<Qa> qas) {
		// A null or empty list does nothing. insertQa skips null elements.
		if ((qas == null) || (qas.size() <= 0)) {
			return;
		} else {
			for (Qa qa : qas) {
				insertQa(qa);
			}
		}

	}

	/**
	 * 单条删除
	 * 
	 * @param qa
	 */
	public void deleteQa(Qa qa) {
		if (qa != null) {
			mQaDao.delete(qa);
		}
	}

}
