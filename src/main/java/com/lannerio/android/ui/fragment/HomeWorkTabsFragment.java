/*
 * Lists homework articles for the category picked in a radio group. Switching category shows the
 * cached first page from HomeworkDbUtils at once and fetches the newest page in an AsyncTask.
 * Pulling at the list's end fetches the page older than the last item. Each task remembers its
 * category and merges its result into mHomeworks, the list HomeworkAdapter draws, only if that
 * category is still shown. A row click records a view and opens the first article.
 */
package com.lannerio.android.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.Config;
import com.lannerio.android.R;
import com.lannerio.android.db.jz.Homework;
import com.lannerio.android.db.jz.HomeworkDbUtils;
import com.lannerio.android.net.ApiParams;
import com.lannerio.android.net.handler.HomeworkHandler;
import com.lannerio.android.pulltolistview.PullToRefreshBase;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.ui.ArticleDetailActivity;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.JzDefaultPageUtils;
import com.lannerio.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 培育方案: homework by category (Config.HomeworkCategory), the cached page first, then GET cp
 * (type esr_homework); opening one counts its view with POST cp/add_pv and shows its article.
 */
public class HomeWorkTabsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private PullToRefreshListView mListView;
	private JzDefaultPageUtils mDefaultPageUtils;
	private HomeworkDbUtils mHomeworkDbUtils;
	/**
	 * The category on screen. showCategory sets it before loading, and tasks compare against it
	 * when they finish.
	 */
	private String mCategory = Config.HomeworkCategory.HABIT;
	/**
	 * Shared by the adapter, the click handler and the tasks, which change it only in
	 * onPostExecute on the main thread.
	 */
	private List<Homework> mHomeworks = new ArrayList<Homework>();
	private HomeworkAdapter mAdapter;

	public HomeWorkTabsFragment() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.jz_fragment_homework;
	}

	@Override
	protected void findViewById(View viewcontainer) {
		((TextView) viewcontainer.findViewById(R.id.title_name)).setText(R.string.jz_homework_title);
		mListView = (PullToRefreshListView) viewcontainer.findViewById(R.id.jz_lv_content);
		mDefaultPageUtils = new JzDefaultPageUtils(mCurrentActivity, viewcontainer);
		((RadioGroup) viewcontainer.findViewById(R.id.jz_rg_category)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.jz_rb_life) {
					showCategory(Config.HomeworkCategory.LIFE);
				} else if (checkedId == R.id.jz_rb_outdoor) {
					showCategory(Config.HomeworkCategory.OUTDOOR);
				} else {
					// Any other id, including -1 when the group is cleared, falls back to HABIT.
					showCategory(Config.HomeworkCategory.HABIT);
				}
			}
		});
	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mHomeworkDbUtils = new HomeworkDbUtils();
		mAdapter = new HomeworkAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// Only pulling at the end is enabled, and it loads older pages; the newest page comes from
		// showCategory.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RefreshListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<RefreshListView> refreshView) {
				// The cursor is the id of the last row. With ids 30, 20, 10 listed, it asks for
				// items older than 10; an empty list gives 0, the newest page.
				long lastId = mHomeworks.isEmpty() ? 0 : mHomeworks.get(mHomeworks.size() - 1).getCp_esr_homework_id();
				new LoadHomeworkTask(mCategory).execute(lastId);
			}
		});
		showCategory(mCategory);
	}

	private void showCategory(String category) {
		// Set first, so a task still running for the old category drops its result in
		// onPostExecute.
		mCategory = category;
		mHomeworks.clear();
		// The cached page shows at once, and the network page is merged into it when it arrives.
		mHomeworks.addAll(mHomeworkDbUtils.queryFirstPageHomeworksByCategory(category));
		mAdapter.notifyDataSetChanged();
		mDefaultPageUtils.showProgressBar();
		new LoadHomeworkTask(category).execute(0L);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions run one higher than adapter indices.
		Homework homework = mHomeworks.get(position - 1);
		// The view is counted before opening, even for homework that has no article to open.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put(ApiParams.CP.ID, String.valueOf(homework.getCp_esr_homework_id()));
		params.put(ApiParams.CP.TYPE, Config.CPTYPE.ESR_HOMEWORK);
		AppContext.getInstance().mNetManager.sendPostRequest(Config.API.API_CP_ADD_PV, params);
		// Only the first article's URL is passed on.
		if (homework.data != null && !homework.data.isEmpty()) {
			Intent intent = new Intent(mCurrentActivity, ArticleDetailActivity.class);
			intent.putExtra(Config.IntentKey.ARTICLE_CONTENT_URL, homework.data.get(0).getUrl());
			UIUtils.startActivityWrapper(mCurrentActivity, intent);
		}
	}

	/**
	 * One page of the category's homework older than the given id (0: the newest), stored with
	 * its articles.
	 */
	class LoadHomeworkTask extends AsyncTask<Long, Void, List<Homework>> {
		/**
		 * Fixed at creation, so the result is matched to the category that asked for it.
		 */
		private final String category;

		LoadHomeworkTask(String category) {
			this.category = category;
		}

		@Override
		protected List<Homework> doInBackground(Long... lastId) {
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put(ApiParams.CP.TYPE, Config.CPTYPE.ESR_HOMEWORK);
			params.put(ApiParams.CP.HOMEWORK_CATEGORY, category);
			// getPage adds last_id only when the cursor is above 0.
			HomeworkHandler handler = getPage(Config.API.API_CP, params, ApiParams.CP.LAST_ID, lastId[0], HomeworkHandler.class);
			if (handler == null || handler.data == null) {
				return null;
			}
			// Stored on the worker thread before returning, so a later showCategory for this
			// category can read it from the cache.
			mHomeworkDbUtils.batchInertHomework(handler.data);
			return handler.data;
		}

		@Override
		protected void onPostExecute(List<Homework> homeworks) {
			// These run even for a stale category, so neither the refresh spinner nor the progress
			// bar stays up.
			mListView.onRefreshComplete();
			mDefaultPageUtils.goneALl();
			// a reply for a category no longer shown is dropped
			if (!category.equals(mCategory)) {
				return;
			}
			if (homeworks == null) {
				// A failed load shows the no-network page only when nothing, not even the cached
				// page, is listed.
				if (mHomeworks.isEmpty()) {
					mDefaultPageUtils.showNoNetWork();
				}
				return;
			}
			for (Homework homework : homeworks) {
				// contains uses Homework.equals, so items already shown from the cache are
				// skipped. New ones are appended after them in reply order.
				if (!mHomeworks.contains(homework)) {
					mHomeworks.add(homework);
				}
			}
			if (mHomeworks.isEmpty()) {
				mDefaultPageUtils.showLoadingResult(R.string.jz_tips_default_no_content);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	class HomeworkAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mHomeworks.size();
		}

		@Override
		public Object getItem(int position) {
			return mHomeworks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mCurrentActivity).inflate(R.layout.jz_listitem_professionalclass, null);
			}
			Homework homework = mHomeworks.get(position);
			((TextView) convertView.findViewById(R.id.pc_title)).setText(homework.getTitle());
			((TextView) convertView.findViewById(R.id.pc_author)).setText(homework.getAuthor());
			if (!TextUtils.isEmpty(homework.getCover_url())) {
				mImageLoader.get(homework.getCover_url(), (ImageView) convertView.findViewById(R.id.pc_cover));
			}
			return convertView;
		}
	}
}
