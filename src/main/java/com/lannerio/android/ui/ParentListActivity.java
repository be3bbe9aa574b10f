/*
 * Shows which parents have and have not read a given notice. Each onResume shows a processing tip
 * and, if the launching intent carries a Notice with a message id, sends a GET request to
 * "messages/access_list". The answer arrives as a "get_parentlist" broadcast in onReceive, which
 * passes a ParentListHandler to handleResult to update the tips and fill the adapter.
 * mAppTipsManager is bound to default_page and shows the loading, empty, network-error and
 * server-error states around the list. Tapping a row converts its Parent into a Kid and opens
 * KidConfirmActivity.
 */
package com.lannerio.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.common.Kid;
import com.lannerio.android.db.common.Notice;
import com.lannerio.android.db.common.Parent;
import com.lannerio.android.manager.AppTipsManager;
import com.lannerio.android.net.handler.ParentListHandler;
import com.lannerio.android.ui.adapter.ParentListAdapter;
import com.lannerio.android.utils.ImageLoader;

import java.util.TreeMap;

public class ParentListActivity extends BaseActivity implements ImageLoader.ImageLoaderProvider, AdapterView.OnItemClickListener, View.OnClickListener {

    private TextView titleName;
    private ImageButton mBackBtn;
    private View mTitleBar;
    private ListView mLv_content;
    private ParentListAdapter mAdapter;
    public ImageLoader mImageLoader;
    private AppTipsManager mAppTipsManager;
    private View default_page;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_parent_list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on first display and again on every return to the screen, so the list is
        // requested again each time. It relies on mAppTipsManager having been created in initData.
        mAppTipsManager.showTips(1, R.string.tips_in_processing, true);
        // If the intent has no notice, or the notice has no message id, getParents sends nothing
        // and the processing tip stays on screen.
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
        // initData uses default_page and mLv_content, which findViewById looks up, so those views
        // must already be found when it runs.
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
            // Any other type for this action is handled as a network failure. The last argument to
            // showTips is false when the list is empty and true when rows are already shown.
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
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(this, KidConfirmActivity.class);
        Parent parent = mAdapter.getItem(position);
        Kid kid = new Kid();
        // The tapped Parent is copied into a new Kid through parseParent, then passed as the
        // "kids_info" extra together with the "from_content" tag.
        kid.parseParent(parent);
        intent.putExtra("kids_info", kid);
        intent.putExtra("kids_confirm_tag", "from_content");
        startActivity(intent);
    }

    @Override
    public ImageLoader getImageLoaderInstance() {
        return mImageLoader;
    }

    /**
     * 请求该通知的家长阅读列表
     *
     * @param notice
     */
    private void getParents(Notice notice) {
        if (notice != null){
            if (notice.getG_message_id() != null){
                TreeMap<String, String> parmas = new TreeMap<String, String>();
                // Appending "" turns the message id into its string form, whatever its type.
                parmas.put("message_id", notice.getG_message_id() + "");
                AppContext.getInstance().mNetManager.sendGetRequest("messages/access_list", parmas);
            }
        }

    }

    private void handleResult(ParentListHandler handler) {
        if (handler.code.equals("e0000")) {
            // When the adapter already holds rows, a successful reply only hides the tips and its
            // data is not applied. setData runs only when the list is still empty. For example, on
            // a second onResume the rows from the first load stay as they are.
            if (mAdapter.getCount() > 0) {
                mAppTipsManager.showTips(4, -1, false);
            } else if (handler.data.reads.size() <= 0 && handler.data.unreads.size() <= 0) {
                mAppTipsManager.showTips(3, R.string.tips_parentlist_null, false);
            } else {// 加载成功
                mAppTipsManager.showTips(4, -1, false);
                mAdapter.setData(handler.data);
            }
        } else {
            // A non-"e0000" code is treated as a server error and split the same way as network
            // errors: the last argument is true only when rows are already showing.
            if (mAdapter.getCount() == 0) {
                mAppTipsManager.showTips(5, R.string.tips_server_error, false);

            } else {
                mAppTipsManager.showTips(5, R.string.tips_server_error, true);
            }

        }
    }

    @Override
    public void onClick(View view) {
        int viewid = view.getId();
        switch (viewid) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }

    }

}
