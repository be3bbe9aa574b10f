/*
 * Checks that storing the same kid twice through KidRecordDbUtils leaves one kid with one parent
 * per role, the later insert's parent replacing the earlier one. It also checks that deleting by
 * kid id leaves nothing to query. The kid helper builds the fixture both inserts share, which
 * differs only in the mother's name.
 */
package com.lannerio.android.db.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lannerio.android.db.DbTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KidRecordDbUtilsTest extends DbTest {

    /** A kid as class/kids gives it, with its mother. */
    private static Kid kid(String motherName) {
        Kid kid = new Kid(3001L);
        kid.setName("小明");
        Parent mother = new Parent();
        mother.role = "妈妈";
        mother.name = motherName;
        mother.mobile = "13900000001";
        kid.family_info = new ArrayList<Parent>(Arrays.asList(mother));
        return kid;
    }

    @Test
    public void kidsAreStoredWithTheirParentsOncePerRole() {
        KidRecordDbUtils kids = new KidRecordDbUtils();
        kids.bulkInsertKids(Arrays.asList(kid("小明妈妈")));
        // This insert has the same kid id and the same mother role but another name, so the
        // asserts below show the parent was replaced, not added.
        kids.bulkInsertKids(Arrays.asList(kid("李梅")));

        List<Kid> all = kids.queryAllDatas();
        assertEquals(1, all.size());
        Kid stored = kids.queryKidByKidId(3001);
        assertEquals("小明", stored.getName());
        assertEquals(1, stored.family_info.size());
        assertEquals("李梅", stored.family_info.get(0).getName());
        // The helper never sets the parent's kid field, so this value can only have been filled in
        // from the kid's id when it was stored.
        assertEquals(3001L, stored.family_info.get(0).kid.longValue());

        kids.deleteKid(3001);
        assertNull(kids.queryKidByKidId(3001));
    }
}
