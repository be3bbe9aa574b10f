/*
 * Checks that QaDbUtils keeps posts apart by type and pages them ten at a time in descending post
 * id order. Posts 1 to 12 are stored as TYPE_NEWEST and posts 5 and 20 as TYPE_MY, each through a
 * QaDbUtils bound to its type. Post 5 exists under both types, which shows the types don't share
 * rows.
 */
package com.lannerio.android.db.jz;

import static org.junit.Assert.assertEquals;

import com.lannerio.android.db.DbTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QaDbUtilsTest extends DbTest {

    private static Qa qa(long postId, String type) {
        Qa qa = new Qa();
        qa.setQa_post_id(postId);
        qa.setTitle("问题" + postId);
        qa.setType(type);
        return qa;
    }

    private static List<Long> postIds(List<Qa> qas) {
        List<Long> ids = new ArrayList<Long>();
        for (Qa qa : qas) {
            ids.add(qa.getQa_post_id());
        }
        return ids;
    }

    @Test
    public void pagesTenPostsAtATimeWithinTheirType() {
        List<Qa> newest = new ArrayList<Qa>();
        for (long id = 1; id <= 12; id++) {
            newest.add(qa(id, Qa.TYPE_NEWEST));
        }
        new QaDbUtils(Qa.TYPE_NEWEST).bulkInsert(newest);
        new QaDbUtils(Qa.TYPE_MY).bulkInsert(Arrays.asList(qa(5, Qa.TYPE_MY), qa(20, Qa.TYPE_MY)));

        QaDbUtils newestPages = new QaDbUtils(Qa.TYPE_NEWEST);
        List<Qa> first = newestPages.queryFirstPageQa();
        // The first page is the ten highest ids, 12 down to 3. Continuing from 3 returns what is
        // left below it, 2 and 1.
        assertEquals(Arrays.asList(12L, 11L, 10L, 9L, 8L, 7L, 6L, 5L, 4L, 3L), postIds(first));
        assertEquals(Arrays.asList(2L, 1L), postIds(newestPages.queryQasId(3, false)));
        // The test expects the no-argument QaDbUtils to page only the TYPE_MY posts: 20 and 5,
        // with no newest posts mixed in.
        assertEquals(Arrays.asList(20L, 5L), postIds(new QaDbUtils().queryFirstPageQa()));
    }
}
