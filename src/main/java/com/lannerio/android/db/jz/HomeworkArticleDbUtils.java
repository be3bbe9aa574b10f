/*
 * Saves, looks up and removes HomeworkArticle rows through the jz session's DAO. Rows are read
 * either by the owning homework's id, which HomeworkDbUtils uses to fill Homework.data, or by the
 * article's own id. Saving uses insertOrReplace, so re-saving an article with a stored key
 * overwrites it. Null lists and null entries are skipped on both save and delete.
 */
package com.lannerio.android.db.jz;

import com.lannerio.android.AppContext;

import java.util.List;

/**
 * HomeworkArticle数据库工具类，处理HomeworkArticle一些业务
 * 
 */
public class HomeworkArticleDbUtils {
	private HomeworkArticleDao mArticleDao;

	public HomeworkArticleDbUtils() {
		mArticleDao = AppContext.getInstance().mDbManager.getJzDaoSession()
				.getHomeworkArticleDao();
	}

	/** 插入HomeworkArticle */
	public void insertHomeworkArticle(HomeworkArticle article) {
		if (null != article) {
			mArticleDao.insertOrReplace(article);          
		}
	}

	/** 按作业ID查询文章 */
	public List<HomeworkArticle> queryHomeworkArticleByHomeworkId(long id) {
		// Only articles that Homework.resetHomeworkId stamped before saving will match here.
		return mArticleDao.queryBuilder()
				.where(HomeworkArticleDao.Properties.Cp_esr_homework_id.eq(id)).list();
	}
	
	/** 按ＩＤ查询作业文章 */
	public List<HomeworkArticle> queryHomeworkArticleByArticleId(long id) {
		return mArticleDao.queryBuilder()
				.where(HomeworkArticleDao.Properties.Cp_esr_homework_article_id.eq(id)).list();
	}
	
	/** 批量添加作业文章 */
	public void batchInertArticle(List<HomeworkArticle> articles) {
		if (null != articles) {
			for (HomeworkArticle article : articles) {
				insertHomeworkArticle(article);
			}
		}
	}

	public void deleteArticle(HomeworkArticle track) {
		if (null != track) {
			mArticleDao.delete(track);		 
		}
	}

	/** 批量删除 */
	public void batchDelete(List<HomeworkArticle> allArticles) {
		if (null != allArticles && allArticles.size() > 0) {
			for (HomeworkArticle article : allArticles) {
				deleteArticle(article);
			}
		}
	}
	

}
