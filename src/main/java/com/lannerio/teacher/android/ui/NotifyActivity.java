/*
 * Shows the class's notices in a pull-up list, seeding it from the local notice database and then
 * asking the server for anything newer. onResume and onSwitchClasses send a "new" request using
 * the highest stored notice id. Replies come back through onReceive, which stores them in the
 * database and puts them at the top of the adapter. Pulling up runs GetNextPageTask, which pages
 * older notices out of the database first and asks the server for an "old" page only when the
 * database has none left. The adapter's notices list is the one store shared by every path.
 */
package com.lannerio.teacher.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.db.common.Notice;
import com.lannerio.teacher.android.db.common.NoticeDbUtils;
import com.lannerio.teacher.android.manager.AppTipsManager;
import com.lannerio.teacher.android.net.hanlder.MessageRrefreshHanlder;
import com.lannerio.teacher.android.net.hanlder.NotifyHandler;
import com.lannerio.teacher.android.pulltolistview.PullToRefreshBase;
import com.lannerio.teacher.android.pulltolistview.PullToRefreshListView;
import com.lannerio.teacher.android.service.RefreshMessageService;
import com.lannerio.teacher.android.ui.adapter.NotifyAdapter;
import com.lannerio.teacher.android.ui.widget.RefreshListView;
import com.lannerio.teacher.android.utils.ImageLoader;
import com.lannerio.teacher.android.utils.ToastUtils;

import java.util.List;
import java.util.TreeMap;

/**
 * Also acts as the ImageLoader provider, so adapter rows can reach the loader created in initData.
 */
public class NotifyActivity extends BaseActivity implements
        ImageLoader.ImageLoaderProvider, AdapterView.OnItemClickListener, View.OnClickListener {
    private NotifyAdapter mAdapter;
    public ImageLoader mImageLoader;
    private PullToRefreshListView lv_notify;
    private AppTipsManager mAppTipsManager;
    private View title_bar, default_page;
    private NoticeDbUtils mNoticeDbUtils;
    private List<Notice> notices;

    private boolean isRequestNew = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notify;
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        lv_notify = (PullToRefreshListView) findViewById(R.id.lv_notify);
        title_bar = findViewById(R.id.title_bar);
        default_page = findViewById(R.id.default_page);
        Button send_notice = (Button) findViewById(R.id.send_notice);
        send_notice.setVisibility(View.VISIBLE);
        send_notice.setOnClickListener(this);

        // Must run after lv_notify is assigned above, because initListView attaches its listeners
        // to it.
        initListView();
    }

    @Override
    protected void initTitle() {
        TextView title_name = (TextView) title_bar.findViewById(R.id.title_name);
        title_name.setText(R.string.title_notify);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mNoticeDbUtils = new NoticeDbUtils();

        // The -1 is passed where NotifyCommentActivity passes a placeholder drawable.
        mImageLoader = new ImageLoader(mCurrentActivity, -1);
        mImageLoader.setFadeInImage(true);

        mAdapter = new NotifyAdapter(mCurrentActivity, mImageLoader);

        mAppTipsManager = new AppTipsManager(mCurrentActivity);
        // Uses default_page, so it relies on findViewById having already run.
        mAppTipsManager.init(default_page);

        // Fills the list from the database before any network reply. The loading tip appears only
        // when the cache is empty.
        List<Notice> cacheNotices = mNoticeDbUtils.queryLatestNotice();
        if (cacheNotices.size() != 0) {
            mAdapter.notices.addAll(cacheNotices);
        } else {
            mAppTipsManager.showTips(1,
                    R.string.tips_in_loading, false);
        }

        lv_notify.getRefreshableView().setAdapter(mAdapter);
    }

    private void initListView() {
        // Only the pull-up gesture is enabled, so the list loads older entries at the bottom and
        // never reloads from the top.
        lv_notify.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

        PullToRefreshBase.OnRefreshListener2<RefreshListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
                // 设置最后一次刷新时间
                setPulltoRefreshTime(refreshView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
                // 设置最后一次刷新时间
                setPulltoRefreshTime(refreshView);
                // The database lookup runs on a background thread. Its result is handled on the UI
                // thread in onPostExecute.
                new GetNextPageTask().execute();

            }
        };

        lv_notify.setOnRefreshListener(onRefreshListener2);
        lv_notify.setOnItemClickListener(this);
    }

    /**
     * 设置刷新时间
     */
    private void setPulltoRefreshTime(PullToRefreshBase<RefreshListView> refreshView) {
        // Builds a short date and time label, such as an abbreviated month, the day and the time,
        // for the loading header.
        String label = DateUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);

        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        // Subscribes to the four actions that onReceive branches on.
        filter.addAction("notice");
        filter.addAction("switch_classes");
        filter.addAction("message_refresh");
        filter.addAction("cache_clear");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears the tip when cached rows are already showing, and keeps the loading tip
        // otherwise.
        if (mAdapter.getCount() > 0) {
            mAppTipsManager.showTips(4, -1, true);
        } else {
            mAppTipsManager.showTips(1, R.string.tips_in_loading, true);
        }
        
        // 开启服务
        Intent intent = new Intent(mCurrentActivity, RefreshMessageService.class);
        startService(intent);
        // Asks for notices newer than the highest id stored locally. The reply arrives in
        // onReceive under the same code, 1048582.
        getNotice(mNoticeDbUtils.getMaxNoticeId(), 1048582);
    }

    @Override
    public void onReceive(String action, int code, Bundle params) {
        super.onReceive(action, code, params);

        // Ends any running pull animation whatever the action, so a failed or unrelated broadcast
        // does not leave the spinner stuck.
        lv_notify.onRefreshComplete();
        // A "notice" broadcast with code 1048580 fails this test and matches none of the later
        // actions. It therefore lands in the final else and shows the network-error tip.
        if (action.equals("notice") && code != 1048580) {// 消息通知
            NotifyHandler handler = (NotifyHandler) params.get("notify");
            List<Notice> datas = handler.data;
            if (code == 1048582) {// 向服务端请求最新的数据
                // "e0000" is the only response code treated as success here.
                if (handler.code.equals("e0000")) {
                    if (datas != null && datas.size() > 0) {
                        mNoticeDbUtils.insertNotices(datas);
                        mAppTipsManager.showTips(4, -1, true);
                        // Newer notices go in at index 0, above what is already listed. They are
                        // also written to the database, so the next max-id request starts past
                        // them.
                        mAdapter.addData(datas, 0);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // The empty-result tip is the same either way. Only the boolean differs,
                        // depending on whether rows are already visible.
                        if (mAdapter.getCount() > 0) {
                            mAppTipsManager.showTips(3,
                                    R.string.tips_data_null, true);
                        } else {
                            mAppTipsManager.showTips(3,
                                    R.string.tips_data_null, false);
                        }
                    }
                } else {
                    // If the request fails while rows are showing, the tip is just hidden. The
                    // server-error page appears only over an empty list.
                    if (mAdapter.getCount() > 0) {
                        mAppTipsManager.showTips(4, -1, true);
                    } else {
                        mAppTipsManager.showTips(5,
                                R.string.tips_server_error, false);
                    }
                }
            }

            if (code == 1048583) {// 向服务端请求之前的数据
                if (code == 1048583) {

                    if (handler.code.equals("e0000")) {
                        if (datas != null) {
                            mNoticeDbUtils.insertNotices(datas);
                            // Older server pages are appended at the end (index -1) and cached
                            // too, so a later pull-up can find them in the database.
                            mAdapter.addData(datas, -1);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.showLongToast(mCurrentActivity, R.string.tips_server_error);
                    }
                }

            }

        } else if (action.equalsIgnoreCase("switch_classes")) {// 切换班级
            onSwitchClasses();
        } else if (action.equals("message_refresh")) {
            // Updates the read and discussion counts on rows already listed, without changing
            // which notices are shown.
            MessageRrefreshHanlder handler = (MessageRrefreshHanlder) params.getSerializable(
                    "message_refresh");
            if (handler != null) {
                mAdapter.refreshMessageReadsAndDiscusses(handler.data);
            }
        } else if (action.equalsIgnoreCase("cache_clear")) {
            clearCache();
        } else {
            if (mAdapter.getCount() > 0) {
                mAppTipsManager.showTips(2,
                        R.string.tips_network_error, true);
            } else {
                mAppTipsManager.showTips(2,
                        R.string.tips_network_error, false);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> mAdapterView, View view, int position, long id) {
        // Subtracts one, so list position 1 maps to adapter index 0. Position 0 is not an adapter
        // row.
        Notice notice = mAdapter.getItem(position - 1);
         Intent intent = new Intent(this, NotifyDetailActivity.class);
         // Opens the detail screen with the notice id and url. isNotification is false because the
         // user came from the list.
         intent.putExtra("notice_id", notice.getG_message_id());
         intent.putExtra("notice_url", notice.getUrl());
         System.out.println(notice.getUrl());
         intent.putExtra("isNotification", false);
         startActivity(intent);
    }

    @Override
    public ImageLoader getImageLoaderInstance() {
        return mImageLoader;
    }

    private List<Notice> getDatasFromDB(long message_id) {
        // Reads locally stored notices whose id is below message_id, which are the page older than
        // the last row shown.
        return mNoticeDbUtils.queryByIdLess(message_id);
    }

    private void getNotice(long g_message_id, int type) {

        TreeMap<String, String> params = new TreeMap<String, String>();
        // The request key depends on the type. "new" is sent for 1048582 and "old" for 1048583,
        // both carrying the id as a string. Any other type sends no id parameter.
        if (type == 1048582) {
            params.put("new", g_message_id + "");
        } else if (type == 1048583) {
            params.put("old", g_message_id + "");
        }
        // The type is passed as the request code. onReceive uses it to tell a newest-page reply
        // from an older-page reply.
        AppContext.getInstance().mNetManager.sendGetRequest("messages", params, type);
    }

    /**
     * 点击发布通知的处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_notice:
                Intent intent = new Intent(mCurrentActivity, SendNoticeActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onSwitchClasses() {
        super.onSwitchClasses();

        setClassesName(AppContext.getInstance().mAccountManager.getCurrentClassesName());

        // Empties the list before reloading so one class's notices are not mixed with another's. A
        // fresh NoticeDbUtils is then made to query the cache again.
        mAdapter.notices.clear();
        mNoticeDbUtils = new NoticeDbUtils();
        List<Notice> cacheNotices = mNoticeDbUtils.queryLatestNotice();
        if (cacheNotices.size() != 0) {
            mAdapter.notices.addAll(cacheNotices);
            mAppTipsManager.showTips(4, -1, true);
        } else {
            mAppTipsManager.showTips(1, R.string.tips_in_loading, false);
        }
        mAdapter.notifyDataSetChanged();

        // After a switch, the request for newer notices again starts from the highest stored id.
        getNotice(mNoticeDbUtils.getMaxNoticeId(), 1048582);
    }

    @Override
    public void clearCache() {
        super.clearCache();
        // Only the on-screen list is emptied here. Nothing in this method queries the server
        // again.
        mAdapter.notices.clear();
        mAdapter.notifyDataSetChanged();
    }

    class GetNextPageTask extends AsyncTask<Void, Void, List<Notice>> {

        @Override
        protected List<Notice> doInBackground(Void... params) {
            List<Notice> datas = null;
            // Returns null when the list is empty, since there is no last id to page from.
            // onPostExecute then only stops the refresh.
            if (mAdapter.notices != null && mAdapter.getCount() > 0) {
                // The id of the bottom row is the boundary for the next older page.
                long message_id = mAdapter.notices.get(mAdapter.getCount() - 1).getG_message_id();
                datas = getDatasFromDB(message_id);
            }
            return datas;
        }

        @Override
        protected void onPostExecute(List<Notice> result) {
            super.onPostExecute(result);

            lv_notify.onRefreshComplete();
            if (result != null) {
                if (result.size() > 0) {
                    mAdapter.addData(result, -1);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // If the database has nothing older, the server is asked for the page before
                    // that same bottom id. For example, a bottom row with id 120 and an empty
                    // result sends "old"=120 with code 1048583.
                    getNotice(mAdapter.notices.get(mAdapter.getCount() - 1).getG_message_id(),
                            1048583);
                }
            }
        }
    }

}
