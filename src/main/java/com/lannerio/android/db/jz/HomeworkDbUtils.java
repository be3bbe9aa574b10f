/*
 * Stores homework entries together with their articles and pages them back by category.
 * insertHomework and updateHomework stamp the homework id onto each article, then save the
 * homework row and its articles through HomeworkArticleDbUtils. The two list queries return up to
 * ten homeworks, highest id first, and refill each one's data with a separate article query.
 */
package com.lannerio.android.db.jz;

import com.lannerio.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Homework数据库工具类，处理Homework一些业务
 * 
 */
public class HomeworkDbUtils {
	private HomeworkDao mHomeworkDao;
	private HomeworkArticleDbUtils mHomeworkArticleDbUtils;
	private final static int PAGESIZE =10;

	public HomeworkDbUtils() {
		mHomeworkDao = AppContext.getInstance().mDbManager.getJzDaoSession()
				.getHomeworkDao();
		mHomeworkArticleDbUtils=new HomeworkArticleDbUtils();
	}

	/** 插入 Homework*/
	public void insertHomework(Homework Homework) {
		if (null != Homework) {
			// The stamp must come before batchInertArticle, since the saved articles are later
			// found only by this homework id.
			Homework.resetHomeworkId();//⚠️给作业文章赋值homework_id
            mHomeworkDao.insertOrReplace(Homework);        
            mHomeworkArticleDbUtils.batchInertArticle(Homework.data);
		}
	}
	
	/***更新作业****/
	public void updateHomework(Homework Homework) {
		if (null == Homework)
			return;
		// This lookup matches the stored row in the same category with this id. The
		// update runs only when such a row exists.
		List<Homework> mLocalHomeworks=mHomeworkDao.queryBuilder().where(HomeworkDao.Properties.Cp_esr_homework_id.eq(Homework.cp_esr_homework_id),HomeworkDao.Properties.Category.eq(Homework.category)).list();
        if (null!=mLocalHomeworks && mLocalHomeworks.size()>0) { 
        	Homework.resetHomeworkId();//⚠️给作业文章赋值homework_id
        	mHomeworkDao.update(Homework);
        	mHomeworkArticleDbUtils.batchInertArticle(Homework.data);
		}
	}

	/** 查询作业 */
	public List<Homework> queryFirstPageHomeworksByCategory(String category) {
		QueryBuilder<Homework> mQueryBuilder=mHomeworkDao.queryBuilder().orderDesc(HomeworkDao.Properties.Cp_esr_homework_id)
				.where(HomeworkDao.Properties.Category.eq(category)).limit(PAGESIZE);
		List<Homework> homeworks=mQueryBuilder.list();
		if (null!=homeworks && homeworks.size()>0 ) {
			for (Homework homework : homeworks) {
				// Runs one article query per homework, so a full page costs eleven queries.
				homework.data=mHomeworkArticleDbUtils.queryHomeworkArticleByHomeworkId(homework.cp_esr_homework_id);
			}
			return homeworks;
		} else {
			return homeworks;
		}
	}

	/** 查询ID小于指定值的作业 */
	public List<Homework> queryHomeworkById(int id,String category) {
		// Pass the smallest id of the page already shown, within one category. With 57 as that id,
		// the next page is up to ten homeworks with ids below 57.
		QueryBuilder<Homework> mQueryBuilder=mHomeworkDao.queryBuilder().orderDesc(HomeworkDao.Properties.Cp_esr_homework_id)
				.where(HomeworkDao.Properties.Cp_esr_homework_id.lt(id),HomeworkDao.Properties.Category.eq(category)).limit(PAGESIZE);
		List<Homework> homeworks=mQueryBuilder.list();
		if (null!=homeworks && homeworks.size()>0 ) {
			for (Homework homework : homeworks) {
				homework.data=mHomeworkArticleDbUtils.queryHomeworkArticleByHomeworkId(homework.cp_esr_homework_id);
			}
			return homeworks;
		} else {
			return homeworks;
		}
	}

	/** 批量添加作业 */
	public void batchInertHomework(List<Homework> homeworks) {
		if (null != homeworks) {
			for (Homework homework : homeworks) {
				insertHomework(homework);
			}
		}		
	}

	/** 删除Homework */
	public void deleteHomework(Homework homework) {
		mHomeworkDao.delete(homework);
		// Only the articles held in homework.data are removed. If data is null, only the homework
		// row is deleted.
		mHomeworkArticleDbUtils.batchDelete(homework.data);		 
	}

}
