/*
 * Lists the cameras stored in the local BoxIpncDbUtils table and lets the user pick one to assign
 * to a class. Tapping a row passes that camera to SettingIpncClassActivity. When that screen
 * finishes an assignment, it broadcasts "set_ipnc_success". This activity is registered for that
 * action, so it re-queries the list and refreshes the adapter.
 */
package com.lannerio.android.jboxipnc;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.db.common.BoxIpncDbUtils;
import com.lannerio.android.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingBoxIpncActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageButton mImageBtnBack;
	private TextView mTitleView;
	
	private TextView mTitleClass;
	private TextView mTVdefault;
	private ListView mListView;
	private SettingBoxIpncAdapter mSettingBoxIpncAdapter;
	private List<IpncInfo> ipncs;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_cameralist_layout;
	}

	@Override
	protected void initTitle() {
		mTitleView.setText(R.string.setting_jbox_ipnc);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		mImageBtnBack = (ImageButton) findViewById(R.id.back);
		mImageBtnBack.setVisibility(View.VISIBLE);
		mImageBtnBack.setOnClickListener(this);
		
		mTitleView = (TextView) findViewById(R.id.title_name);
		mTitleView.setVisibility(View.VISIBLE);
		
		mTitleClass = (TextView) findViewById(R.id.title_class);
		mTitleClass.setVisibility(View.GONE);
		
		mTVdefault = (TextView) findViewById(R.id.default_page);
		mTVdefault.setVisibility(View.GONE);
		
		mListView = (ListView) findViewById(R.id.camera_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions line up with this list because the adapter is built from it, and it is
				// passed to the adapter again after every reload.
				IpncInfo ipnc_click = ipncs.get(position);
				Intent intent= new Intent();
				intent.setClass(SettingBoxIpncActivity.this, SettingIpncClassActivity.class);
				intent.putExtra("box_ipnc", ipnc_click);
				startActivity(intent);
			}
			
		});
	}

	private BoxIpncDbUtils boxIpncDbUtils;
	@Override
	protected void initData(Bundle savedInstanceState) {
		ipncs = new ArrayList<IpncInfo>();
		boxIpncDbUtils = new BoxIpncDbUtils();
		// Must run before the adapter is built, because initDbData replaces ipncs with a new list
		// and the adapter keeps whatever reference it is given.
		initDbData();
		mSettingBoxIpncAdapter = new SettingBoxIpncAdapter(this,ipncs);
		mListView.setAdapter(mSettingBoxIpncAdapter);
	}
	
	private void initDbData(){
		ipncs.clear();
		// Replaces the field with the list returned by the query. An adapter still holding the
		// earlier list will not see the change until updateListData is called.
		ipncs = boxIpncDbUtils.queryAllIpncs();
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		if (viewid == R.id.back) {
			finish();
		}
	}
	
	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("set_ipnc_success");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		if (
				action.equalsIgnoreCase("set_ipnc_success")
			) {
			//重新加载数据并刷新adapter
			initDbData();
			// The new list has to be handed over explicitly because initDbData swapped in a new
			// list object.
			mSettingBoxIpncAdapter.updateListData(ipncs);
			mSettingBoxIpncAdapter.notifyDataSetChanged();
		}
	}
	
	

}
