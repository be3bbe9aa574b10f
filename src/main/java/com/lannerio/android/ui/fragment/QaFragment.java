/*
 * Lists questions for one tab. mIsMine, read from the fragment tag, picks both the owned flag sent
 * to the server and the cache type in QaDbUtils. initData shows the cached first page, and every
 * onResume starts LoadQaTask with id 0 for the newest page. A pull from the end passes the
 * adapter's smallest qa id instead. Fetched questions are written to the cache before they are
 * appended, and a tap opens QaDetailActivity with the question id.
 */
package com.lannerio.android.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lannerio.android.Config;
import com.lannerio.android.R;
import com.lannerio.android.db.jz.Qa;
import com.lannerio.android.db.jz.QaDbUtils;
import com.lannerio.android.net.ApiParams;
import com.lannerio.android.net.handler.QaHandler;
import com.lannerio.android.pulltolistview.PullToRefreshBase;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.ui.QaDetailActivity;
import com.lannerio.android.ui.adapter.QaFragmentAdapter;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.JzDefaultPageUtils;
import com.lannerio.android.utils.UIUtils;

import java.util.List;
import java.util.TreeMap;

/**
 * The newest questions, or the teacher's own ("mine"): QaTabsFragment adds both with null
 * arguments, so the tab's tag tells them apart. The cached page shows first, then GET qa (owned,
 * last_id); pulling from the end loads the questions older than the oldest shown.
 */
public class QaFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private PullToRefreshListView mQaContentLv;
	private QaFragmentAdapter mAdapter;
	private JzDefaultPageUtils mDefaultPageUtils;
	private QaDbUtils mQaDbUtils;
	/**
	 * True for the tab tagged TAG_TAb_MINE; set in initData and read by the task on its worker
	 * thread.
	 */
	private boolean mIsMine;

	public QaFragment() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.jz_fragment_qa;
	}

	@Override
	protected void findViewById(View viewcontainer) {
		mDefaultPageUtils = new JzDefaultPageUtils(mCurrentActivity, viewcontainer);
		mQaContentLv = (PullToRefreshListView) viewcontainer.findViewById(R.id.jz_lv_qa_content);
	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mIsMine = QaTabsFragment.TAG_TAb_MINE.equals(getTag());
		// The cache is split by type, so the two tabs keep separate rows even for the same post.
		mQaDbUtils = new QaDbUtils(mIsMine ? Qa.TYPE_MY : Qa.TYPE_NEWEST);
		mAdapter = new QaFragmentAdapter(mImageLoader, mCurrentActivity, null);
		mQaContentLv.setAdapter(mAdapter);
		mQaContentLv.setOnItemClickListener(this);
		mQaContentLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mQaContentLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RefreshListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<RefreshListView> refreshView) {
				new LoadQaTask().execute(mAdapter.getSmallestQaId());
			}
		});
		// Shows whatever was cached at once; the network page from onResume is appended after it.
		mAdapter.appendQas(mQaDbUtils.queryFirstPageQa());
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not just once, so returning to the screen fetches the newest page
		// again.
		new LoadQaTask().execute(0L);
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
		Qa qa = (Qa) mAdapter.getItem(position - 1);
		Intent intent = new Intent(mCurrentActivity, QaDetailActivity.class);
		// The id goes as an int extra under QA_ID, so the detail screen must read it as an int.
		intent.putExtra(Config.IntentKey.QA_ID, qa.getQa_post_id().intValue());
		UIUtils.startActivityWrapper(mCurrentActivity, intent);
	}

	/**
	 * One page older than the given id (0: the newest), stored under this tab's type.
	 */
	class LoadQaTask extends AsyncTask<Long, Void, List<Qa>> {

		@Override
		protected List<Qa> doInBackground(Long... lastId) {
			TreeMap<String, String> params = new TreeMap<String, String>();
			// "1" asks for the teacher's own questions, "0" for all of them.
			params.put(ApiParams.QA.OWNED, mIsMine ? "1" : "0");
			QaHandler handler = getPage(Config.API.API_QA, params, ApiParams.QA.LAST_ID, lastId[0], QaHandler.class);
			if (handler == null || handler.data == null) {
				return null;
			}
			String type = mIsMine ? Qa.TYPE_MY : Qa.TYPE_NEWEST;
			for (Qa qa : handler.data) {
				// the row already cached under this tab's type is replaced, not added again
				Qa local = mQaDbUtils.queryQaById(qa.getQa_post_id());
				if (local != null && type.equals(local.type)) {
					qa.setId(local.getId());
				}
				mQaDbUtils.insertQa(qa);
			}
			return handler.data;
		}

		@Override
		protected void onPostExecute(List<Qa> qas) {
			// Always ends the pull animation so the list can be pulled again.
			mQaContentLv.onRefreshComplete();
			mDefaultPageUtils.goneALl();
			if (qas != null) {
				mAdapter.appendQas(qas);
				mAdapter.notifyDataSetChanged();
			}
			// The empty page appears only when nothing is listed: no network on failure, no
			// questions on an empty result.
			if (mAdapter.getCount() == 0) {
				mDefaultPageUtils.showLoadingResult(qas == null ? R.string.jz_tips_default_no_network : R.string.jz_tips_default_no_question);
			}
		}
	}
}
