/*
 * Keeps local Notice rows through a greenDAO NoticeDao, using G_message_id to spot duplicates and
 * to order results. insertNotices adds server notices and skips ids already stored. The list reads
 * five at a time, newest id first: queryLatestNotice gives the first page and queryByIdLess each
 * later one. Read, unread and discussion counts arrive separately as MessageRefresh objects, and
 * refreshNotice and bulkRefresh write them onto stored rows.
 */
package com.lannerio.android.db.common;

import com.lannerio.android.AppContext;
import com.lannerio.android.bean.MessageRefresh;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 通知
 * 
 * 
 */
public class NoticeDbUtils {
	
	private NoticeDao mNoticeDao;
	
	public NoticeDbUtils(){
		// The DAO is fetched once here from the app context's common session and reused by every
		// method.
		mNoticeDao=AppContext.getInstance().mDbManager.getCommonDaoSession().getNoticeDao();
	}

	/**插入通知*/
	public void insertNotice(Notice notice){
		mNoticeDao.insert(notice);
	}
	
	/**批量插入通知*/
	public void insertNotices(List<Notice> notices){
		//有重复数据，本地剔除，过滤和服务器的重复通知
		for (Notice notice : notices) {
			// The check runs before each insert, so a message id repeated inside the same list is
			// stored only once, because the second copy finds the first.
			List<Notice> mNotices=queryNoticeById(notice.getG_message_id());
			if (null!=mNotices && mNotices.size()>0) {
				continue;
			}
			insertNotice(notice);
		}
	}
	
	/**查询最近的5个notice--> 第一次*/
	public List<Notice> queryLatestNotice(){
		QueryBuilder<Notice> qb=mNoticeDao.queryBuilder()
			.limit(5).orderDesc(NoticeDao.Properties.G_message_id);
		return qb.list();
	}
	
	/**模拟分页****/
	public List<Notice> queryByIdLess(long megssage_id){
		QueryBuilder<Notice> qb=mNoticeDao.queryBuilder()
				.where(NoticeDao.Properties.G_message_id.lt(megssage_id))
				.limit(5).orderDesc(NoticeDao.Properties.G_message_id);
		return qb.list();
	}
	
	public long getMaxNoticeId(){
		Notice notice=queryMaxNoticeIdNotice();
		// An empty table yields 0, so a later "newer than" query with it returns every notice.
		return (null==notice) ?0 :notice.getG_message_id();
	}
	
	/**查询最大信息ID的Notice**/
	public Notice queryMaxNoticeIdNotice(){
		List<Notice> maxNotice=mNoticeDao.queryBuilder()
			.orderDesc(NoticeDao.Properties.G_message_id).limit(1).list();
		return (maxNotice.size()>0) ?maxNotice.get(0) :null;
	}
	
	/**通过ID获取notice***/
	public List<Notice> queryNoticeById(long message_id){
		QueryBuilder<Notice> qb=mNoticeDao.queryBuilder()
			.where(NoticeDao.Properties.G_message_id.eq(message_id));
		return qb.orderDesc(NoticeDao.Properties.G_message_id).list();
	}
	
	/**通过大于指定ID的Notice集合*/
	public List<Notice> queryNoticesGtMessageId(long message_id){
		QueryBuilder<Notice> qb=mNoticeDao.queryBuilder()
			.where(NoticeDao.Properties.G_message_id.gt(message_id));
		return qb.orderDesc(NoticeDao.Properties.G_message_id).list();
	}
	
	/**更新指定的notice**/
	public void updateNotice(Notice notice){
		if(null !=notice && null!=notice.getG_message_id()){
			// Works as an upsert: a notice with no message id is ignored, a stored one is updated
			// and any other is inserted.
			List<Notice> result=queryNoticeById(notice.getG_message_id());
			if (null!=result && result.size()>0) { //更新
		        mNoticeDao.update(notice);
			} else { //不存在，插入数据
				mNoticeDao.insert(notice);
			}
		}
	}
	
	/**刷新阅读数/未阅读数*/
	public void refreshNotice(MessageRefresh messageRefresh){
		if (null !=messageRefresh && messageRefresh.message_id>0) {
			// Only the first matching row changes. A refresh for a message not stored here, or
			// with an id of 0 or below, is dropped.
			List<Notice> result=queryNoticeById(messageRefresh.message_id);
			if (null!=result && result.size()>0) {
				Notice notice=result.get(0);
				notice.setRead(messageRefresh.reads);
				notice.setUnread(messageRefresh.unreads);
				notice.setDiscussions(messageRefresh.discussions);
		        mNoticeDao.update(notice);
			} 
		}
	}
	
	/**批量刷新阅读/未阅读/讨论数据**/
	public void bulkRefresh(List<MessageRefresh> allrefreshMessages){
		if (null!=allrefreshMessages && allrefreshMessages.size()>0) {
			for (MessageRefresh messageRefresh : allrefreshMessages) {
				refreshNotice(messageRefresh);
			}
		}
	}
}
