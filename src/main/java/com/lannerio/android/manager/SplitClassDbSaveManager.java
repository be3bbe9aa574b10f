/*
 * Routes group-chat records to the database of the class each record belongs to. init fills a
 * SparseArray that maps class id to GroupsChatDbUtils for every class of a user.
 * batchInsertGroupsChat only queues records; a single BatchInsertTask, started on the thread pool
 * when the singleton is created, takes them one at a time and inserts each into its class's
 * database. Records whose class has no entry in the map are dropped. The map is rebuilt in init
 * and read by the task, and both do so while holding the singleton's lock.
 */
package com.lannerio.android.manager;

import android.util.SparseArray;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.account.Classes;
import com.lannerio.android.db.account.ClassesDbUtils;
import com.lannerio.android.db.common.CommonDaoSession;
import com.lannerio.android.db.common.GroupsChat;
import com.lannerio.android.db.common.GroupsChatDbUtils;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.ThreadPoolManager;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 专门控制多班级的时候，写到哪个班级的数据库中
 *
 */
public class SplitClassDbSaveManager implements SplitClassDbSave{
    
    private static final String TAG ="SplitClassDbSaveManager";
    
    
    /**
     * Created eagerly, so the consumer task starts running as soon as this class is loaded.
     */
    private static SplitClassDbSaveManager instance = new SplitClassDbSaveManager();// 单例模式
    
    /**
     * Keyed by class id. init clears and rebuilds it, the insert task reads it, and both hold the
     * instance lock while doing so.
     */
    SparseArray<GroupsChatDbUtils> mAllGroupChatDbUtils = new SparseArray<GroupsChatDbUtils>();
    
    /**
     * Unbounded queue: add never blocks producers, and take blocks the consumer while the queue is
     * empty.
     */
    private BlockingQueue<GroupsChat> mCacheDatas= new LinkedBlockingQueue<GroupsChat>();
    
    private ThreadPoolManager mThreadPoolManager;
      
    private BatchInsertTask insertTask;
    
    
    private SplitClassDbSaveManager (){
        mThreadPoolManager = ThreadPoolManager.getInstance();
        //开启批量插入数据库的地方
        insertTask = new BatchInsertTask() ;
        mThreadPoolManager.addTask(insertTask);
    }
    
    public static SplitClassDbSaveManager getInstance(){
        return instance;
    }
    
    class BatchInsertTask implements Runnable {
        private AtomicBoolean flag = new AtomicBoolean(true);
        
        public BatchInsertTask(){
            
        }
        
        public void stop() {
            flag.set(false);
        }
        
        @Override
        public void run() {
            // Loops until stop clears the flag, handling one record per pass. An
            // InterruptedException is logged and the loop carries on.
            while (flag.get()) {
                try {
                    // 阻塞式获取
                    GroupsChat mMemoryChat = mCacheDatas.take(); // 取出一条数据
                    if (mMemoryChat != null) {
                        GroupsChatDbUtils groupdbutils;
                        synchronized (SplitClassDbSaveManager.this) {
                            // The lookup holds the same lock as init, so it never sees the map
                            // halfway through a rebuild.
                            groupdbutils = mAllGroupChatDbUtils.get(mMemoryChat.getClass_id());
                        }
                        if (groupdbutils != null) {
                            groupdbutils.insertGroupsChat(mMemoryChat);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void batchInsertGroupsChat(List<GroupsChat> datas) {
        // Null or empty lists are ignored, and the records are queued in list order.
        if (datas == null || datas.size() <= 0) {
            return;
        }
        for (GroupsChat groupchat : datas) {
            mCacheDatas.add(groupchat);
        }
    }
    
    /**
     * Replaces the whole map with the classes of user uuid. A class whose CommonDaoSession is null
     * gets no entry, so its queued records are skipped. classid is only logged.
     */
    public synchronized void init(int uuid,int classid,DBManager dbmanager){
        LogUtils.d(TAG, "uuid = " + uuid + "classId = " + classid);
        mAllGroupChatDbUtils.clear();
        ClassesDbUtils classesDbUtils = new ClassesDbUtils(dbmanager.getAccountDaoSession().getClassesDao());
        List<Classes> allclases= classesDbUtils.queryClassByUserId(uuid);
        if (allclases != null && allclases.size() > 0) {
            for (Classes classes : allclases) {
                CommonDaoSession session = dbmanager.getCommonDaoSession(classes.getClase_id());
                if (session != null) {
                    GroupsChatDbUtils groupdbutils;
                    groupdbutils = new GroupsChatDbUtils(session.getGroupsChatDao(),session.getImageDao());
                    mAllGroupChatDbUtils.put(classes.getClase_id(), groupdbutils);  
                } 
            }
        }
    }

    public void initCurrentDbStatusByClassesId(int classesId){
        // Switches only when classesId is nonzero and differs from the current class, then
        // broadcasts "switch_classes" with code 1048581.
        if (classesId != 0 && AppContext.getInstance().mAccountManager.getCurrentClassesId() != classesId) {
            AppContext.getInstance().mAccountManager.switchClass(classesId);
            AppContext.getInstance().sendBroadcast("switch_classes", 1048581);
        }
    }
    
    /**
     * 清空各班级数据库中的聊天记录
     */
    public void branchDeleteGroupsChats(){
        if (mAllGroupChatDbUtils != null && mAllGroupChatDbUtils.size() > 0) {
            for (int i = 0; i < mAllGroupChatDbUtils.size(); i++) {
            // Clears the chat data in every class database that init registered.
            mAllGroupChatDbUtils.valueAt(i).clearAllDatas();
            }
        }
    }

    /**
     * Clears the task's flag, which the loop checks before each take.
     */
    public void stopSaveTask() {
        if (insertTask!=null) {
            insertTask.stop();
        }
    }

}
