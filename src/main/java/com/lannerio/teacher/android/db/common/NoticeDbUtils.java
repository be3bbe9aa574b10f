/*
 * Keeps notices keyed by g_message_id through the notice DAO from the app's common session.
 * Notices are read newest first in pages of five: queryLatestNotice gives the first page and
 * queryByIdLess continues below the smallest id shown. Inserts either skip or upsert by message
 * id, and refreshNotice copies read, unread and discussion counts from a MessageRefresh onto the
 * stored notice.
 */
package com.lannerio.teacher.android.db.common;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.bean.MessageRefresh;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class NoticeDbUtils {
    private NoticeDao mNoticeDao = AppContext.getInstance().mDbManager.getCommonDaoSession().getNoticeDao();

    public void insertNotice(Notice notice) {
        mNoticeDao.insert(notice);
    }

    /**
     * 批量插入数据，已存在的跳过
     */
    public void insertNotices(List<Notice> notices) {
        // notices must not be null. Each notice costs one lookup, and a duplicate inside the list
        // is skipped too, since its earlier copy is already stored by then.
        for (Notice notice : notices) {
            List<Notice> mNotices = queryNoticeById(notice.getG_message_id());
            if (mNotices != null && mNotices.size() > 0) {
                continue;
            }
            insertNotice(notice);
        }
    }

    /**
     * 初始查回的前5条数据
     */
    public List<Notice> queryLatestNotice() {
        QueryBuilder<Notice> qb = mNoticeDao.queryBuilder().limit(5).orderDesc(NoticeDao.Properties.G_message_id);
        return qb.list();
    }

    /**
     * 往前最近的5 条数据
     */
    public List<Notice> queryByIdLess(long megssage_id) {
        // Example: after showing ids 30 down to 26, passing 26 returns 25 down to 21.
        QueryBuilder<Notice> qb = mNoticeDao.queryBuilder().where(NoticeDao.Properties.G_message_id.lt(megssage_id)).limit(5).orderDesc(NoticeDao.Properties.G_message_id);
        return qb.list();
    }

    /**
     * Returns 0 when no notice is stored.
     */
    public long getMaxNoticeId() {
        Notice notice = queryMaxNoticeIdNotice();
        return notice != null ? notice.getG_message_id() : 0;
    }


    public Notice queryMaxNoticeIdNotice() {
        List<Notice> maxNotice = mNoticeDao.queryBuilder().orderDesc(NoticeDao.Properties.G_message_id).limit(1).list();
        return maxNotice.size() > 0 ? maxNotice.get(0) : null;
    }


    public List<Notice> queryNoticeById(long message_id) {
        QueryBuilder<Notice> qb = mNoticeDao.queryBuilder().where(NoticeDao.Properties.G_message_id.eq(message_id));
        return qb.list();
    }

    /**
     * Upsert keyed by g_message_id; a null notice or a null id is ignored.
     */
    public void updateNotice(Notice notice) {
        if (notice == null || notice.getG_message_id() == null) {
            return;
        }
        List<Notice> result = queryNoticeById(notice.getG_message_id());
        if (result != null && result.size() > 0) {
            mNoticeDao.update(notice);
        } else {
            mNoticeDao.insert(notice);
        }
    }

    /**
     * 数量刷新
     */
    public void refreshNotice(MessageRefresh messageRefresh) {
        // Ids of 0 or less are ignored, an unknown id changes nothing, and only the first matching
        // row is updated.
        if (messageRefresh == null || messageRefresh.message_id <= 0) {
            return;
        }
        List<Notice> result = queryNoticeById(messageRefresh.message_id);
        if (result != null && result.size() > 0) {
            Notice notice = result.get(0);
            notice.setRead(messageRefresh.reads);
            notice.setUnread(messageRefresh.unreads);
            notice.setDiscussions(messageRefresh.discussions);
            mNoticeDao.update(notice);
        }
    }

    /**
     * A null or empty list does nothing; each entry is applied in order on its own.
     */
    public void bulkRefresh(List<MessageRefresh> allrefreshMessages) {
        if (allrefreshMessages != null && allrefreshMessages.size() > 0) {
            for (MessageRefresh messageRefresh : allrefreshMessages) {
                refreshNotice(messageRefresh);
            }
        }
    }

}
