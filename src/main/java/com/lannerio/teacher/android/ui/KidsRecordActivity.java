/*
 * Lists the kids of the current class, showing the local database copy first and then the server's
 * copy. initData fills the adapter from KidRecordDbUtils. Every onResume sends a "class/kids"
 * request, whose reply comes back later as a "class_kids" broadcast that onReceive passes to
 * handleResult. That method may put the rows on screen and always saves them to the database on a
 * background task. Switching class reloads from the database and requests again, "cache_clear"
 * empties the list, and tapping a row opens KidInfoActivity with that Kid.
 */
package com.lannerio.teacher.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.db.common.Kid;
import com.lannerio.teacher.android.db.common.KidRecordDbUtils;
import com.lannerio.teacher.android.manager.AppTipsManager;
import com.lannerio.teacher.android.net.hanlder.KidsRecordHandler;
import com.lannerio.teacher.android.ui.adapter.KidsRecordAdapter;
import com.lannerio.teacher.android.utils.ImageLoader;

import java.util.List;

public class KidsRecordActivity extends BaseActivity implements ImageLoader.ImageLoaderProvider, AdapterView.OnItemClickListener, View.OnClickListener
{

	private View view;

	private TextView titleName;

	private ImageButton settingButton;

	private ListView lv_content;

	public ImageLoader mImageLoader;

	private KidsRecordAdapter mAdapter;

	public KidRecordDbUtils mDbUtils;

	private View default_page;

	private AppTipsManager mAppTipsManager;

	@Override
	protected int getLayoutId()
	{
		return (R.layout.activity_kids_record);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// mAdapter has to exist already, so initData must have run first. The tip shown depends on
		// whether rows are already on screen, and a fresh request is sent on every resume either
		// way.
		if (mAdapter.getCount() > 0)
		{
			mAppTipsManager.showTips(4, -1, true);
		}
		else
		{
			mAppTipsManager.showTips(1, R.string.tips_in_loading, true);
		}
		getRecords();
	}

	@Override
	protected void findViewById()
	{
		super.findViewById();
		view = findViewById(R.id.title_bar);
		titleName = (TextView) view.findViewById(R.id.title_name);
		settingButton = (ImageButton) view.findViewById(R.id.setting);
		lv_content = (ListView) findViewById(R.id.lv_content);
		default_page = findViewById(R.id.default_page);
	}

	@Override
	protected void initTitle()
	{
		titleName.setText(R.string.title_kids_record);
		settingButton.setVisibility(View.VISIBLE);
		settingButton.setOnClickListener(this);
	}

	@Override
	protected void initData(final Bundle savedInstanceState)
	{
		mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.image_in_loading);
		mAdapter = new KidsRecordAdapter(mCurrentActivity, mImageLoader);

		mDbUtils = new KidRecordDbUtils();
		mAppTipsManager = new AppTipsManager(mCurrentActivity);
		mAppTipsManager.init(default_page);
		// Rows from the database appear at once, so the list is not blank while the request is
		// pending. A null or empty result shows the loading tip instead.
		List<Kid> kids = mDbUtils.queryAllDatas();
		if (kids != null && kids.size() > 0)
		{
			mAdapter.addDatas(kids, -1);
		}
		else
		{
			mAppTipsManager.showTips(1, R.string.tips_in_loading, false);
		}
		lv_content.setAdapter(mAdapter);
		lv_content.setOnItemClickListener(this);
	}

	protected void setBroadcastFilter(final IntentFilter filter)
	{
		// These are the only actions onReceive handles; any other action is ignored.
		filter.addAction("class_kids");
		filter.addAction("switch_classes");
		filter.addAction("cache_clear");
	}

	@Override
	protected boolean registerReceiver()
	{
		return true;
	}

	@Override
	public void onReceive(final String action, final int type, final Bundle bundle)
	{
		super.onReceive(action, type, bundle);
		if (action.equals("class_kids"))
		{
			// Only type 1048581 is read as a reply carrying a KidsRecordHandler under
			// "class_kids_key". Every other type gets the network-error tip, with the last
			// argument false when the list is empty and true when it has rows.
			if (type == 1048581)
			{
				KidsRecordHandler handler = (KidsRecordHandler) bundle.get("class_kids_key");
				handleResult(handler);
			}
			else
			{
				if (mAdapter.getCount() == 0)
				{
					mAppTipsManager.showTips(2, R.string.tips_network_error, false);
				}
				else
				{
					mAppTipsManager.showTips(2, R.string.tips_network_error, true);
				}

			}
		}
		else if (action.equalsIgnoreCase("switch_classes"))
		{
			onSwitchClasses();
		} 
		else if (action.equalsIgnoreCase("cache_clear"))
		{
			clearCache();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent(KidsRecordActivity.this, KidInfoActivity.class);
		// The Kid goes as a Serializable extra under the same key that KidInfoActivity reads.
		intent.putExtra("kids_info", mAdapter.getItem(position));
		startActivity(intent);
	}

	@Override
	public ImageLoader getImageLoaderInstance()
	{
		return mImageLoader;
	}

	/**
	 * 获取幼儿园小朋友
	 */
	private void getRecords()
	{
		// Nothing is returned here; the reply reaches this screen only as a "class_kids"
		// broadcast.
		AppContext.getInstance().mNetManager.sendGetRequest("class/kids", null);
	}

	private void handleResult(final KidsRecordHandler handler)
	{
		// "e0000" is the success code. If rows are already shown they are left as they are, and
		// the new records reach the screen only when the list is next filled from the database.
		if (handler.code.equals("e0000"))
		{
			if (mAdapter.getCount() > 0)
			{
				mAppTipsManager.showTips(4, -1, false);
				new UpdateDbAsyncTask().execute(handler.data);// 更新数据库
			}
			else
			{
				// With an empty list, server rows are shown directly, or the empty-record tip
				// appears when zero arrive. The database is updated in both cases.
				if (handler.data.size() > 0)
				{
					mAppTipsManager.showTips(4, -1, false);
					mAdapter.addDatas(handler.data, -1);
					mAdapter.notifyDataSetChanged();
				}
				else
				{
					mAppTipsManager.showTips(3, R.string.tips_kidsrecord_null, false);
				}
				new UpdateDbAsyncTask().execute(handler.data);
			}
		}
		else
		{
			// Any other code gets the server-error tip, whose last argument again depends on
			// whether rows are on screen.
			if (mAdapter.getCount() == 0)
			{
				mAppTipsManager.showTips(5, R.string.tips_server_error, false);
			}
			else
			{
				mAppTipsManager.showTips(5, R.string.tips_server_error, true);
			}
		}
	}

	@Override
	public void onClick(final View v)
	{
		if (v.getId() == R.id.setting)
		{
			Intent intent = new Intent(mCurrentActivity, SettingActivity.class);
			startActivity(intent);
		}
	}

	protected void onSwitchClasses()
	{
		super.onSwitchClasses();
		setClassesName(AppContext.getInstance().mAccountManager.getCurrentClassesName());
		// The previous class's rows are dropped before the database is queried again.
		mAdapter.kids.clear();
		mDbUtils = new KidRecordDbUtils();
		List<Kid> kids = mDbUtils.queryAllDatas();
		if (kids != null && kids.size() > 0)
		{
			mAdapter.addDatas(kids, -1);
			mAppTipsManager.showTips(4, -1, true);
		}
		else
		{
			mAppTipsManager.showTips(1, R.string.tips_in_loading, false);
		}
		getRecords();
	}

	private class UpdateDbAsyncTask extends AsyncTask<List<Kid>, Void, Void>
	{
		@Override
		protected Void doInBackground(final List<Kid>... params)
		{
			// Only the first list passed to execute is used, and each Kid is written on the
			// background thread.
			for (Kid item : params[0])
			{
				mDbUtils.updateKidInfo(item);
			}
			return null;
		}
	}

	@Override
	public void clearCache()
	{
		super.clearCache();
		// The list is emptied and redrawn at once; nothing is fetched until the next resume or
		// class switch.
		mAdapter.kids.clear();
		mAdapter.notifyDataSetChanged();
	}
}
