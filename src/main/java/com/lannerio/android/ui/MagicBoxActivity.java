/*
 * Lists the chat groups stored in the local database as tappable items, and at the same time asks
 * the server for a fresh group list that is written back to the database. initData sets up the
 * adapter, sends the chat_groups request and starts a background task. That task turns each stored
 * group into a MagicItem and hands the list to the adapter on the UI thread. Tapping an item
 * passes it to MagicBoxManager, which decides what to open.
 */
package com.lannerio.android.ui;

import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.MagicItem;
import com.lannerio.android.db.common.GroupDbUtils;
import com.lannerio.android.db.common.Groups;
import com.lannerio.android.manager.MagicBoxManager;
import com.lannerio.android.net.handler.GroupChatSessionHandler;
import com.lannerio.android.ui.adapter.MagicBoxAdapter;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MagicBoxActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	private TextView mTitleName;
	private ListView mContentLv;
	private MagicBoxAdapter mAdapter;
	private MagicBoxManager mMagicBoxManager;
	public GroupDbUtils mDbUtils;
	private List<MagicItem> mMagicDatas;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_magicbox;
	}

	@Override
	protected void initTitle() {
		mTitleName.setText(R.string.title_magicbox);
	}
    
	@Override
	protected void initData(Bundle savedInstanceState) {
		mMagicBoxManager = MagicBoxManager.getInstance();
        ImageLoader mImageLoader=new ImageLoader(mCurrentActivity, -1);
		mAdapter = new MagicBoxAdapter(mCurrentActivity,mImageLoader);
	    mContentLv.setAdapter(mAdapter);
		mContentLv.setOnItemClickListener(this);
		mDbUtils = new GroupDbUtils();
		mMagicDatas = new ArrayList<MagicItem>();
		// The network request and the database load run independently. The list shows whatever the
		// database held when the task read it.
		getChartGroupDatas();
		new LoadMagicDatasTask().execute();
	}
	
	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("chat_groups");
		filter.addAction("cache_clear");
		filter.addAction("groupchat_refresh");
		filter.addAction("update_groups_session");
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	protected void findViewById() {
		mTitleName = (TextView)findViewById(R.id.title_name);
        mContentLv = (ListView)findViewById(R.id.lv_content);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		MagicItem item = (MagicItem) mAdapter.getItem(position);
		mMagicBoxManager.startMagicItemActivity(mCurrentActivity, item);
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		// 1048581: 网络响应
	    if(action.equals("chat_groups") && type == 1048581){
	    	GroupChatSessionHandler handler = (GroupChatSessionHandler) bundle.get("chat_groups_key");
	    	if("e0000".equals(handler.code)){
	    		mDbUtils.branchInsert(handler.data.data);
	    		ToastUtils.showLongToast(mCurrentActivity, "ok ");
	    	}	
	    }
		
	}
	
	//从数据库中获取数据
	private void getDatasFromDb(){
		List<Groups> mGroups = mDbUtils.queryAllDatas();
		for(int i=0; i < mGroups.size(); i++){
			Groups group = mGroups.get(i);
			MagicItem item = new MagicItem();
			// Only the first item carries a title string; every later item leaves title unset.
			if(i == 0){
				item.title = "及时消息";
			}
			item.iconUrl = group.getAvatar();
			item.itemType = "groups";
			item.name = group.getTitle();
			// The unread count comes from the group's local counter. The Groups row itself rides
			// along in data for use when the item is tapped.
			item.unread = group.getLocal_unread();
			item.data = group;
			mMagicDatas.add(item);
		}
	}
	
	private void getChartGroupDatas() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		AppContext.getInstance().mNetManager.sendGetRequest("chat_groups", params);
	}
	
	/**
	 * Reads the database in doInBackground, off the UI thread. It touches the adapter only in
	 * onPostExecute, which runs on the UI thread.
	 */
	class LoadMagicDatasTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			getDatasFromDb();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mAdapter.setMagicItemDatas(mMagicDatas);
		}
	}

}
