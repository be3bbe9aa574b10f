/*
 * Shows the parenting news list as a list that loads more at its end, backed by
 * InformationAdapter. initData wires the list and starts a LoadIssuesTask with id 0 for the first
 * page. Each pull from the end starts another task with the id the adapter returns from
 * getSmallerIssueId. The task fetches the page through getPage on a worker thread and refreshes
 * the article cache in ArticleDbUtils. Back on the main thread it appends the issues, or shows a
 * no-network or no-content page.
 */
package com.lannerio.android.ui.fragment;

import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lannerio.android.Config;
import com.lannerio.android.R;
import com.lannerio.android.db.jz.ArticleDbUtils;
import com.lannerio.android.db.jz.Issue;
import com.lannerio.android.net.ApiParams;
import com.lannerio.android.net.handler.IssueHandler;
import com.lannerio.android.pulltolistview.PullToRefreshBase;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.ui.adapter.InformationAdapter;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.JzDefaultPageUtils;

import java.util.List;
import java.util.TreeMap;

/**
 * 育儿资讯: the issues of articles from GET cp (type issue), newest first; pulling from the end
 * loads the issues older than the oldest shown. The articles of each issue are cached by issue.
 */
public class ParentingInfoFragment extends BaseFragment {

	private PullToRefreshListView mListView;
	private InformationAdapter mAdapter;
	private JzDefaultPageUtils mDefaultPageUtils;
	private ArticleDbUtils mArticleDbUtils;

	public ParentingInfoFragment() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.jz_fragment_list;
	}

	@Override
	protected void findViewById(View viewcontainer) {
		((TextView) viewcontainer.findViewById(R.id.title_name)).setText(R.string.jz_information_title);
		mListView = (PullToRefreshListView) viewcontainer.findViewById(R.id.jz_lv_content);
		// Helper over this layout that switches between the list, the progress bar and the
		// no-network or no-content pages.
		mDefaultPageUtils = new JzDefaultPageUtils(mCurrentActivity, viewcontainer);
	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mArticleDbUtils = new ArticleDbUtils();
		mAdapter = new InformationAdapter(mImageLoader, mCurrentActivity);
		mListView.setAdapter(mAdapter);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RefreshListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<RefreshListView> refreshView) {
				// Passing the adapter's smallest issue id as last_id asks for the page that
				// follows what is already shown.
				new LoadIssuesTask().execute(mAdapter.getSmallerIssueId());
			}
		});
		// The progress bar stays until the first task's onPostExecute hides it with goneALl.
		mDefaultPageUtils.showProgressBar();
		new LoadIssuesTask().execute(0L);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	/**
	 * Loads one page of issues older than the given id (0: the newest), and caches their articles;
	 * an issue that comes without articles shows the cached ones.
	 */
	class LoadIssuesTask extends AsyncTask<Long, Void, List<Issue>> {

		@Override
		protected List<Issue> doInBackground(Long... lastId) {
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put(ApiParams.CP.TYPE, Config.CPTYPE.ISSUE);
			// A null handler or null data counts as a failed request; returning null lets
			// onPostExecute tell that apart from an empty page.
			IssueHandler handler = getPage(Config.API.API_CP, params, ApiParams.CP.LAST_ID, lastId[0], IssueHandler.class);
			if (handler == null || handler.data == null) {
				return null;
			}
			for (Issue issue : handler.data) {
				if (issue.data == null || issue.data.isEmpty()) {
					issue.data = mArticleDbUtils.queryArticleByIssueId(issue.getCp_issue_id());
				} else {
					// resetIssueId is called before the cache is touched; deleting first and then
					// inserting replaces the issue's stored articles instead of adding a second
					// copy.
					issue.resetIssueId();
					mArticleDbUtils.bulkDeleteArticleByIssueId(issue.getCp_issue_id());
					mArticleDbUtils.batchInertArticle(issue.data);
				}
			}
			return handler.data;
		}

		@Override
		protected void onPostExecute(List<Issue> issues) {
			// Always ends the pull animation, whatever the outcome, so the list can be pulled
			// again.
			mListView.onRefreshComplete();
			mDefaultPageUtils.goneALl();
			if (issues == null) {
				// A failure after earlier pages keeps the shown list and says nothing; only an
				// empty list turns into the no-network page.
				if (mAdapter.getCount() == 0) {
					mDefaultPageUtils.showNoNetWork();
				}
			} else if (issues.isEmpty() && mAdapter.getCount() == 0) {
				mDefaultPageUtils.showLoadingResult(R.string.jz_tips_default_no_content);
			} else {
				// Also reached with an empty page when items are already shown, which appends
				// nothing.
				mAdapter.appendIssues(issues);
			}
		}
	}
}
