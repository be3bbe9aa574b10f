/*
 * Lists the parents who have or have not read a notice, loading them from the server each time the
 * screen resumes. onResume takes the Notice from the intent and sends a GET to
 * "messages/access_list". The reply arrives later as a "get_parentlist" broadcast, which onReceive
 * routes either to handleResult or to an error tip. AppTipsManager drives the placeholder page
 * shown over an empty or failed list, and tapping a row converts that Parent into a Kid and opens
 * KidInfoActivity.
 */
package com.lannerio.teacher.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.bean.Parent;
import com.lannerio.teacher.android.db.common.Kid;
import com.lannerio.teacher.android.db.common.Notice;
import com.lannerio.teacher.android.manager.AppTipsManager;
import com.lannerio.teacher.android.net.hanlder.ParentListHandler;
import com.lannerio.teacher.android.ui.adapter.ParentListAdapter;
import com.lannerio.teacher.android.utils.ImageLoader;

import java.util.TreeMap;

public class ParentListActivity extends BaseActivity implements ImageLoader.ImageLoaderProvider, AdapterView.OnItemClickListener, View.OnClickListener {

    private ParentListAdapter mAdapter;

    private ListView mLv_content;

    private View mTitleBar;

    private TextView titleName;

    private ImageButton mBackBtn;

    private AppTipsManager mAppTipsManager;

    /**
     * Handed to the adapter through its constructor and returned to ImageLoaderProvider callers,
     * so a single loader serves the whole list.
     */
    public ImageLoader mImageLoader;

    private View default_page;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_parent_list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from KidInfoActivity sends the request again and
        // shows the in-processing tip.
        mAppTipsManager.showTips(1, R.string.tips_in_processing, true);
        Notice notice = (Notice) getIntent().getSerializableExtra("notice");
        getParents(notice);
    }

    @Override
    protected void findViewById() {
        mTitleBar = findViewById(R.id.title_bar);
        titleName = (TextView) mTitleBar.findViewById(R.id.title_name);
        mLv_content = (ListView) findViewById(R.id.lv_content);
        mBackBtn = (ImageButton) findViewById(R.id.back);
        mBackBtn.setVisibility(View.VISIBLE);
        default_page = findViewById(R.id.default_page);
    }

    @Override
    protected void initTitle() {
        titleName.setText(R.string.title_parentlist);
        mBackBtn.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.image_in_loading);
        mAdapter = new ParentListAdapter(mCurrentActivity, mImageLoader);
        mAppTipsManager = new AppTipsManager(mCurrentActivity);
        // The tips manager draws into default_page, so it relies on findViewById having run before
        // this method.
        mAppTipsManager.init(default_page);
        mAppTipsManager.showTips(1, R.string.tips_in_loading, false);
        mLv_content.setAdapter(mAdapter);
        mLv_content.setOnItemClickListener(this);
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("get_parentlist");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        super.onReceive(action, type, bundle);
        if (action.equals("get_parentlist")) {
            // Only a type equal to 1048581 carries a ParentListHandler. Any other type counts as a
            // failure, and its tip gets true as the third argument when rows are already listed
            // and false when the list is empty.
            if (type == 1048581) {
                ParentListHandler handler = (ParentListHandler) bundle.get("parent_list");
                handleResult(handler);
            } else {
                if (mAdapter.getCount() == 0) {
                    mAppTipsManager.showTips(2, R.string.tips_network_error, false);
                } else {
                    mAppTipsManager.showTips(2, R.string.tips_network_error, true);
                }
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> mAdapterView, View view, int position, long arg3) {
        Intent intent = new Intent(this, KidInfoActivity.class);
        Parent parent = mAdapter.getItem(position);
        // KidInfoActivity takes a Kid, so the tapped Parent is converted through Kid.parseParent
        // before being passed as "kids_info".
        Kid kid = new Kid();
        kid.parseParent(parent);
        intent.putExtra("kids_info", kid);
        startActivity(intent);
    }

    @Override
    public ImageLoader getImageLoaderInstance() {
        return mImageLoader;
    }

    private void getParents(Notice notice) {
        // With no notice or no message id nothing is sent, so the tip shown in onResume stays on
        // screen.
        if (null == notice || null == notice.getG_message_id()) {
            return;
        }
        TreeMap<String, String> parmas = new TreeMap<String, String>();
        // The id becomes a string by concatenation, and the TreeMap keeps the request parameters
        // in sorted key order for the net manager.
        parmas.put("message_id", notice.getG_message_id() + "");
        AppContext.getInstance().mNetManager.sendGetRequest("messages/access_list", parmas);
    }

    private void handleResult(ParentListHandler handler) {
        // With code "e0000", data is set only while the adapter is still empty; once rows exist,
        // later replies only hide the tip. For example, a first reply with 2 reads and 1 unread
        // fills the list, and the reply to the next resume leaves those 3 rows as they are even if
        // the server's lists have changed.
        if (handler.code.equals("e0000")) {
            if(mAdapter.getCount()>0){
                mAppTipsManager.showTips(4, -1, false);
            }else{
                // When both lists are empty nobody is listed, so the parentlist-null tip is shown
                // and the adapter is not given data.
                if (handler.data.reads.size() >0 || handler.data.unreads.size()>0) {
                    mAppTipsManager.showTips(4, -1, false);
                    mAdapter.setData(handler.data);
                }else{
                    mAppTipsManager.showTips(3, R.string.tips_parentlist_null, false);
                }
            }
        } else {
            // Any code other than "e0000" shows the server-error tip, with the last argument set
            // by whether rows are already on screen.
            if(mAdapter.getCount()==0){
                mAppTipsManager.showTips(5, R.string.tips_server_error, false);
            }else{
                mAppTipsManager.showTips(5, R.string.tips_server_error, true);
            }
        }
    }

     @Override
     public void onClick(View view) {
         int viewid = view.getId();
         switch (viewid){
             case R.id.back:
                 finish();
                 break;
         }
     }
}
