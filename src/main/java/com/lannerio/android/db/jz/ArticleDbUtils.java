/*
 * Saves and removes Article rows through the jz DAO session and groups them by cp_issue_id. Saving
 * uses insertOrReplace, so an article whose key is already stored is overwritten, not duplicated.
 * Null entries are skipped.
 */
package com.lannerio.android.db.jz;

import com.lannerio.android.AppContext;

import java.util.List;

/**
 * Article数据库工具类，处理Article一些业务
 * 
 */
public class ArticleDbUtils {
	private ArticleDao mArticleDao;

	public ArticleDbUtils() {
		mArticleDao = AppContext.getInstance().mDbManager.getJzDaoSession()
				.getArticleDao();
	}

	/** 插入Article */
	public void insertArticle(Article article) {
		if (null != article) {
			mArticleDao.insertOrReplace(article);          
		}
	}

	/** 按精选集查询文章 */
	public List<Article> queryArticleByIssueId(long id) {
		return mArticleDao.queryBuilder()
				.where(ArticleDao.Properties.Cp_issue_id.eq(id)).list();
	}
	
	/** 批量添加精选文章 */
	public void batchInertArticle(List<Article> articles) {
		if (null != articles) {
			for (Article article : articles) {
				insertArticle(article);
			}
		}
	}

	public void deleteArticle(Article track) {
		if (null != track) {
			mArticleDao.delete(track);		 
		}
	}

	/** 批量删除 */
	public void batchDelete(List<Article> allArticles) {
		if (null != allArticles && allArticles.size() > 0) {
			for (Article article : allArticles) {
				deleteArticle(article);
			}
		}
	}
	
	//按精选集ID删除文章
	public void bulkDeleteArticleByIssueId(long issueId) {
		// Reads the issue's articles first, then deletes them one by one. An issue with no stored
		// articles leaves the table unchanged.
		batchDelete(queryArticleByIssueId(issueId));
	}

}
