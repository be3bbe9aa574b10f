/*
 * Wraps the kid DAO from the app's common session to insert, update and look up kids by primary
 * key; updateKidInfo acts as an insert-or-update keyed on the kid's id.
 */
package com.lannerio.teacher.android.db.common;

import com.lannerio.teacher.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class KidRecordDbUtils {
    private KidDao mKidDao = AppContext.getInstance().mDbManager.getCommonDaoSession().getKidDao();

    public void insertKid(Kid kid) {
        mKidDao.insert(kid);
    }

    public List<Kid> queryKidByKidId(long number_id) {
        QueryBuilder<Kid> qb = mKidDao.queryBuilder().where(KidDao.Properties.Id.eq(number_id));
        return qb.list();
    }

    public void updateKid(Kid kid) {
        mKidDao.update(kid);
    }

    public List<Kid> queryAllDatas() {
        QueryBuilder<Kid> qb = mKidDao.queryBuilder();
        return qb.list();
    }

    /**
     * Looks up by kid.getId(); with no stored row it inserts, otherwise it updates once for each
     * stored row that is not equal to kid, and an equal row means no write.
     */
    public void updateKidInfo(Kid kid) {
        List<Kid> kids = queryKidByKidId(kid.getId());
        if (kids != null && kids.size() > 0) {
            for (Kid mkid : kids) {
                if (!mkid.equals(kid)) {
                    updateKid(kid);
                }
            }
        } else {
            insertKid(kid);
        }
    }
}
