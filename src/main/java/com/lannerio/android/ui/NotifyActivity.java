/*
 * Shows the current class's notices in a pull-up list, filling it first from the local notice
 * store and then from the server. Each resume starts RefreshMessageService and runs GetDataTask,
 * which prepends newer cached rows and then requests notices newer than the highest stored id. A
 * pull-up runs GetNextPageTask, which appends older cached rows or, when none remain, requests
 * older ones from the server. Server replies and other events arrive as broadcasts in onReceive,
 * which stores fetched notices, merges them into the adapter at the top or bottom by request type,
 * and updates the tip overlay. The adapter's notices list is the shared state that every path
 * reads and edits.
 */
package com.lannerio.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.Comment;
import com.lannerio.android.db.common.Notice;
import com.lannerio.android.db.common.NoticeDbUtils;
import com.lannerio.android.manager.AppTipsManager;
import com.lannerio.android.net.handler.MessageRrefreshHanlder;
import com.lannerio.android.net.handler.NotifyHandler;
import com.lannerio.android.pulltolistview.PullToRefreshBase;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.service.RefreshMessageService;
import com.lannerio.android.ui.adapter.NotifyAdapter;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;

import java.util.List;
import java.util.TreeMap;

public class NotifyActivity extends BaseActivity implements ImageLoader.ImageLoaderProvider ,
		AdapterView.OnItemClickListener, View.OnClickListener {
	private PullToRefreshListView mPTRListview;
	public ImageLoader mImageLoader;
	private NotifyAdapter mAdapter;
	private List<Notice> notices;
	private NoticeDbUtils mNoticeDbUtils;
	private AppTipsManager mAppTipsManager;
	private View mDefaultPage;
	private boolean isRequestNew = true;
	private View mTitleBar;
	private View mGaoToJz;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_notify;
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		mPTRListview = (PullToRefreshListView) findViewById(R.id.lv_notify);
		mTitleBar = findViewById(R.id.title_bar);
		mDefaultPage = findViewById(R.id.default_page);
		Button sendNoticeBtn = (Button) findViewById(R.id.send_notice);
		sendNoticeBtn.setVisibility(View.VISIBLE);
		sendNoticeBtn.setOnClickListener(this);
		mGaoToJz = (ImageButton) findViewById(R.id.jingzhun);
		mGaoToJz.setVisibility(View.VISIBLE);
		mGaoToJz.setOnClickListener(this);
		// Runs last because it configures mPTRListview, which is only assigned above.
		initListView();
	}
	
	@Override
	protected void initTitle() {
		// Depends on findViewById having run first, since mTitleBar is assigned there.
		TextView titleName = (TextView) mTitleBar.findViewById(R.id.title_name);
		titleName.setText(R.string.title_notify);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mNoticeDbUtils = new NoticeDbUtils();
		mImageLoader = new ImageLoader(mCurrentActivity,-1);
		mImageLoader.setFadeInImage(true);
		mAdapter = new NotifyAdapter(mCurrentActivity, mImageLoader);
		mAppTipsManager = new AppTipsManager(mCurrentActivity);
		mAppTipsManager.init(mDefaultPage);
		// Cached notices go straight into the adapter's list so rows show before any network
		// reply; an empty cache instead shows tip 1 with the loading text.
		List<Notice> cacheNotices = mNoticeDbUtils.queryLatestNotice();
		if (cacheNotices.size() != 0) {
			mAdapter.notices.addAll(cacheNotices);
		} else {
			mAppTipsManager.showTips(1,
					R.string.tips_in_loading, false);
		}
		// The adapter is attached to the inner list view, not to the pull-to-refresh wrapper.
		mPTRListview.getRefreshableView().setAdapter(mAdapter);
	}

	private void initListView() {
		// Only pulling up is enabled, which drives paging to older notices through
		// onPullUpToRefresh.
		mPTRListview.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		PullToRefreshBase.OnRefreshListener2<RefreshListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<RefreshListView> refreshView) {
				setPulltoRefreshTime(refreshView);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<RefreshListView> refreshView) {
				setPulltoRefreshTime(refreshView);
				// Each pull-up starts a new GetNextPageTask; the refresh animation is ended in its
				// onPostExecute or in onReceive when a server reply arrives.
				new GetNextPageTask().execute();
			}

		};
		mPTRListview.setOnRefreshListener(onRefreshListener2);
		mPTRListview.setOnItemClickListener(this);
	}

	// 刷新时间

	private void setPulltoRefreshTime(
			PullToRefreshBase<RefreshListView> refreshView) {
		// Builds a label with both date and time in abbreviated form, taken at the moment of the
		// pull, and shows it as the last-updated text.
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// These actions must match the branches in onReceive; an action left out here never
		// reaches it.
		filter.addAction("notice");
		filter.addAction("switch_classes");
		filter.addAction("message_refresh");
		filter.addAction("message_refresh_discuss");
		filter.addAction("cache_clear");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With rows already shown, tip 4 is shown with no text; with none, the loading tip stays
		// up until a reply arrives.
		if (mAdapter.getCount() > 0) {
			mAppTipsManager.showTips(4, -1, true);
		} else {
			mAppTipsManager.showTips(1,
					R.string.tips_in_loading, true);
		}
		// Every resume, including the first one, restarts the service and reloads, so returning
		// from another screen picks up new notices.
		Intent intent = new Intent(mCurrentActivity , RefreshMessageService.class);
		startService(intent);
		new GetDataTask().execute();
		AppContext.getInstance();
		System.out.println("hahahah");
		
		System.out.println("hahahah");
	}

	@Override
	public void onReceive(String action, int code, Bundle bundle) {
		super.onReceive(action, code, bundle);
		// Any broadcast ends a running pull-up animation, whatever its action.
		mPTRListview.onRefreshComplete();
		if (action.equals("notice") && code != 1048580) {
			NotifyHandler notify = (NotifyHandler) bundle.get("notify");
			List<Notice> datas = notify.data;
			// 1048582 is the request type getNotice uses for notices newer than an id, so the
			// results are stored and prepended at index 0.
			if (code == 1048582) {
				if (notify.code.equals("e0000")) {
					if (datas != null && datas.size() > 0) {
						mNoticeDbUtils.insertNotices(datas);
						mAppTipsManager
								.showTips(4,
										-1, true);
						mAdapter.addData(datas, 0);
						mAdapter.notifyDataSetChanged();
					} else {
						// An empty successful reply shows tip 3; the last argument is true only
						// when rows are already listed.
						if (mAdapter.getCount() > 0) {
							mAppTipsManager.showTips(
									3,
									R.string.tips_data_null, true);
						} else {
							mAppTipsManager.showTips(
									3,
									R.string.tips_data_null, false);
						}
					}
				} else {
					if (mAdapter.getCount() > 0) {
						mAppTipsManager.showTips(
								4, -1, true);
					} else {
						mAppTipsManager.showTips(
								5,
								R.string.tips_server_error, false);
					}
				}
			}
			// 1048583 is the request type for older notices, so the results are stored and
			// appended at the end (index -1); a non-success code only toasts and leaves the tip
			// overlay unchanged.
			if (code == 1048583) {
				if (code == 1048583) {
					if (notify.code.equals("e0000")) {
						if (datas != null) {
							mNoticeDbUtils.insertNotices(datas);
							mAdapter.addData(datas,-1);
							mAdapter.notifyDataSetChanged();
						}
					} else {
							ToastUtils.showLongToast(mCurrentActivity,
									R.string.tips_server_error);
					}
				}
			}
		}else if (action.equalsIgnoreCase("switch_classes")) {
			onSwitchClasses();
		}else if(action.equals("message_refresh")){
			// A missing refresh payload leaves the adapter untouched.
			MessageRrefreshHanlder refresh = (MessageRrefreshHanlder) bundle.getSerializable("message_refresh");
			if(refresh!=null){
				mAdapter.refreshMessageReadsAndDiscusses(refresh.data);
			}
		}else if(action.equalsIgnoreCase("message_refresh_discuss")){
			// NotifyCommentActivity sends this after a comment is posted, carrying the comment
			// data with g_id set to the notice id.
			Comment comment= (Comment) bundle.getSerializable("message_refresh_discuss");
			if(comment!=null){
				mAdapter.refreshMessageDiscusses(comment);
			}
		}else if(action.equalsIgnoreCase("cache_clear")){
			clearCache();
		}
		else {
			// Among the actions added in setBroadcastFilter, only a notice broadcast with code
			// 1048580 reaches this branch; it shows tip 2 with the network-error text.
			if (mAdapter.getCount() > 0) {
				mAppTipsManager.showTips(2,
						R.string.tips_network_error, true);
			} else {
				mAppTipsManager.showTips(2,
						R.string.tips_network_error, false);
			}
		}
	}

	/**
	 * Loads cached notices whose message id is greater than the first (newest) adapter row's id.
	 * It then asks the server for notices newer than the highest cached id.
	 */
	class GetDataTask extends AsyncTask<Void, Void, List<Notice>> {

		@Override
		protected List<Notice> doInBackground(Void... params) {
			List<Notice> list = null;
			long message_id = 0;
			// With an empty adapter the id stays 0, so every cached notice with a positive id is
			// loaded; with a first row id of 120, only cached notices above 120 come back.
			if(mAdapter.getCount()>0){
				message_id = mAdapter.getItem(0)
						.getG_message_id();
			}
			list = mNoticeDbUtils.queryNoticesGtMessageId(message_id);

			return list;
		}

		@Override
		protected void onPostExecute(List<Notice> result) {
			super.onPostExecute(result);
			// addData at index 0 puts the result above the existing rows before the server is
			// asked for anything newer.
			mAdapter.addData(result, 0);
			mAdapter.notifyDataSetChanged();
			getNotice(mNoticeDbUtils.getMaxNoticeId(),
					1048582);
		}
	}

	class GetNextPageTask extends AsyncTask<Void, Void, List<Notice>> {

		@Override
		protected List<Notice> doInBackground(Void... params) {
			List<Notice> list = null;
			// With no rows there is no oldest id to page from, so null is returned and
			// onPostExecute only ends the refresh.
			if (mAdapter.notices != null && mAdapter.getCount() > 0) {
				long message_id = mAdapter.notices
						.get(mAdapter.getCount() - 1).getG_message_id();
				// For example, if the last row's id is 40, the rows returned by queryByIdLess(40)
				// are appended.
				list = getDatasFromDB(message_id);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Notice> result) {
			super.onPostExecute(result);
			mPTRListview.onRefreshComplete();
			if (result != null) {
				if (result.size() > 0) {
					mAdapter.addData(result, -1);
					mAdapter.notifyDataSetChanged();
				} else {
					// An empty cache page means the local store has nothing older, so the server
					// is asked for notices older than the last row; onReceive appends the reply.
					getNotice(
							mAdapter.notices.get(mAdapter.getCount() - 1)
									.getG_message_id(),
									1048583);

				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {	
		// The position is offset by one, so list position 1 maps to adapter item 0.
		Notice notice = mAdapter.getItem(position - 1);
		Intent intent = new Intent(this,
				NotifyDetailActivity.class);
		intent.putExtra("notice_id", notice.getG_message_id());
		intent.putExtra("notice_url", notice.getUrl());
		System.out.println(notice.getUrl());
		intent.putExtra("isNotification", false);
		this.startActivity(intent);
	}

	@Override
	public ImageLoader getImageLoaderInstance() {
		return mImageLoader;
	}

	private List<Notice> getDatasFromDB(long message_id) {

		return mNoticeDbUtils.queryByIdLess(message_id);
	}

	private void getNotice(long g_message_id, int request_type) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// Request type 1048582 sends the id under new and 1048583 under old; any other type sends
		// no id. The same type is passed to sendGetRequest, and onReceive branches on these two
		// values.
		if (request_type == 1048582) {
			params.put("new",
					new StringBuilder(String.valueOf(g_message_id)).toString());
		} else if (request_type == 1048583) {
			params.put("old",
					new StringBuilder(String.valueOf(g_message_id)).toString());
		}
		AppContext.getInstance().mNetManager
				.sendGetRequest("messages", params, request_type);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.send_notice) {
			Intent intent = new Intent(mCurrentActivity,
					SendNoticeActivity.class);
			startActivity(intent);
		}else if(id == R.id.jingzhun){
			Intent intentjz = new Intent(mCurrentActivity,MainTabsFragmentActivity.class);
			intentjz.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UIUtils.startActivityWrapper(mCurrentActivity, intentjz);
		}
	}
	@Override
	protected void onSwitchClasses() {
		super.onSwitchClasses();
		setClassesName(AppContext.getInstance().mAccountManager
				.getCurrentClassesName());
		// The adapter list is cleared before reloading from a new NoticeDbUtils, so no rows of the
		// previous list remain.
		mAdapter.notices.clear();
		mNoticeDbUtils = new NoticeDbUtils();
		List<Notice> cacheNotices = mNoticeDbUtils.queryLatestNotice();
		if (cacheNotices.size() != 0) {
			mAdapter.notices.addAll(cacheNotices);
			mAppTipsManager.showTips(4, -1, true);
		} else {
			mAppTipsManager.showTips(1,
					R.string.tips_in_loading, false);
		}
		mAdapter.notifyDataSetChanged();
		// Then requests server notices newer than the highest stored id, as onResume does through
		// GetDataTask.
		getNotice(mNoticeDbUtils.getMaxNoticeId(),1048582);
	}

	@Override
	public void clearCache() {
		super.clearCache();
		// Only the in-memory rows are emptied here; the tip overlay is left as it is.
		mAdapter.notices.clear();
		mAdapter.notifyDataSetChanged();
	}
	
	private boolean doubleBackToExitPressedOnce; 

	@Override
	public void onBackPressed() {

	    // The first press sets the flag and toasts; a second press within 2000 ms reaches
	    // super.onBackPressed. For example, presses at 0 ms and 1500 ms exit, while presses at 0
	    // ms and 2500 ms only toast twice.
	    if (doubleBackToExitPressedOnce) {
	        super.onBackPressed();
	    } else {
	        this.doubleBackToExitPressedOnce = true;
	        ToastUtils.showShortToast(mCurrentActivity, R.string.jz_twitcexit_app);
	        new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                doubleBackToExitPressedOnce=false;                       
	            }
	        }, 2000);
	    }
	}
}
