/*
 * Exercises NoticeDbUtils on the test database: inserting notices from batches that repeat ids,
 * paging them newest first by message id, and applying read, unread and discussion counts from
 * MessageRefresh records. Each test builds its notices with notice(id), which sets only the id and
 * a title. It compares pages through ids(), which reduces a page to its message ids in order.
 */
package com.lannerio.android.db.common;

import static org.junit.Assert.assertEquals;

import com.lannerio.android.bean.MessageRefresh;
import com.lannerio.android.db.DbTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NoticeDbUtilsTest extends DbTest {

    private static Notice notice(long id) {
        Notice notice = new Notice(id);
        notice.setTitle("通知" + id);
        return notice;
    }

    private static List<Long> ids(List<Notice> notices) {
        List<Long> ids = new ArrayList<Long>();
        for (Notice notice : notices) {
            ids.add(notice.getG_message_id());
        }
        return ids;
    }

    @Test
    public void pagesNewestFirstByMessageIdWithoutDuplicates() {
        NoticeDbUtils notices = new NoticeDbUtils();
        List<Notice> fromServer = new ArrayList<Notice>();
        for (long id = 1; id <= 12; id++) {
            fromServer.add(notice(id));
        }
        // A second id 12 in the same batch and a later reinsert of id 3 must add no rows, so each
        // id appears once in the pages below.
        fromServer.add(notice(12));
        notices.insertNotices(fromServer);
        notices.insertNotices(Arrays.asList(notice(3)));

        assertEquals(12L, notices.getMaxNoticeId());
        // Pages hold five notices. The latest page is 12 down to 8, queryByIdLess(8) continues
        // with the five ids below 8 (7 to 3), and queryByIdLess(3) returns the short last page, 2
        // and 1.
        assertEquals(Arrays.asList(12L, 11L, 10L, 9L, 8L), ids(notices.queryLatestNotice()));
        assertEquals(Arrays.asList(7L, 6L, 5L, 4L, 3L), ids(notices.queryByIdLess(8)));
        assertEquals(Arrays.asList(2L, 1L), ids(notices.queryByIdLess(3)));
    }

    @Test
    public void bulkRefreshUpdatesTheCountsOfStoredNoticesOnly() {
        NoticeDbUtils notices = new NoticeDbUtils();
        notices.insertNotices(Arrays.asList(notice(5)));
        MessageRefresh stored = new MessageRefresh();
        stored.message_id = 5;
        stored.reads = 3;
        stored.unreads = 2;
        stored.discussions = 1;
        MessageRefresh unknown = new MessageRefresh();
        unknown.message_id = 9;
        unknown.reads = 4;

        notices.bulkRefresh(Arrays.asList(stored, unknown));

        Notice five = notices.queryNoticeById(5).get(0);
        assertEquals(3, five.getRead().intValue());
        assertEquals(2, five.getUnread().intValue());
        assertEquals(1, five.getDiscussions().intValue());
        // The refresh for id 9 matches no stored notice and must create none, so id 5 is the only
        // notice above 0.
        assertEquals(Arrays.asList(5L), ids(notices.queryNoticesGtMessageId(0)));
    }
}
