/*
 * Keeps publish scopes with the title as the uniqueness key. Inserting a scope whose title is
 * already stored does nothing, so the stored row is kept, not replaced. Changes go through
 * updatePublishScope, and removeAllScopes clears the table.
 */
package com.lannerio.android.db.common;

import com.lannerio.android.AppContext;

import java.util.List;

public class PublishScopeDbUtils {
	
	private PublishScopeDao mPublishScopeDao;

	public PublishScopeDbUtils() {
		mPublishScopeDao = AppContext.getInstance().mDbManager
				.getCommonDaoSession().getPublishScopeDao();
	}

	/** 插入指定发布范围 */
	public void insertPublishScope(PublishScope scope) {
		List<PublishScope> publishScopes = queryPublishScopeByTitle(scope);
		if (null==publishScopes || publishScopes.size()<=0) {
			mPublishScopeDao.insert(scope);
		}

	}
	
	/**查询所有发布范围**/
	public List<PublishScope> queryAllPublishScope(){
		List<PublishScope> publishScopes=mPublishScopeDao.queryBuilder().list();
		return publishScopes;
	}
	
	/**通过标题查询数据**/
	public List<PublishScope> queryPublishScopeByTitle(PublishScope scope){
		List<PublishScope> datas = mPublishScopeDao.queryBuilder().where(PublishScopeDao.Properties.Title.eq(scope.getTitle())).list();
		return datas;
				
	}
	/**更新指定的PublishScope**/
	public void updatePublishScope(PublishScope scope){
		mPublishScopeDao.update(scope);
	}
	
	/**批量插入发布范围*/
	public void batchInertPublishScope(List<PublishScope> publishScopes){
		if (null!=publishScopes && publishScopes.size()>0) {
			for (PublishScope scope : publishScopes) {
			  	// A title repeated within the list is stored once, since each insert checks the
			  	// rows written by the earlier ones.
			  	insertPublishScope(scope);
			}
		}
	}
	
	public void removeAllScopes(){
		
		mPublishScopeDao.deleteAll();
	}
}
