/*
 * Searches questions and answers by a typed keyword and shows the results in a list that loads
 * more when pulled from its end. A button click stores the keyword, resets paging and sends a GET
 * request to qa/search. Replies come back as a "qa_search" broadcast to onReceive, which appends
 * them to the adapter and moves the page counter. Pulling from the list end repeats the request
 * for the stored keyword with the load-more type code. The keyword field, the page counter and the
 * adapter's data are shared by the click, pull and receive paths.
 */
package com.lannerio.android.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.jz.Qa;
import com.lannerio.android.net.handler.QaHandler;
import com.lannerio.android.pulltolistview.PullToRefreshBase;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.ui.QaDetailActivity;
import com.lannerio.android.ui.adapter.QaFragmentAdapter;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.JzDefaultPageUtils;
import com.lannerio.android.utils.UIUtils;

import java.util.TreeMap;

public class QaSearchFragment extends BaseFragment implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	private JzDefaultPageUtils mDefaultPageUtils;
	/** 内容下拉刷新 */
	private PullToRefreshListView mQaContentLv;
	private QaFragmentAdapter mAdapter;
	/** 当前页码 */
	private int mCurrentPageNumber = 0;
	
	private View searchLayout;
	private EditText mSearchKeyEt;
	private Button mSearchBtn;
	public QaSearchFragment() {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.jz_fragment_qa;
	}

	@Override
	protected void findViewById(View viewcontainer) {
		mDefaultPageUtils = new JzDefaultPageUtils(mCurrentActivity,
				viewcontainer);
		mQaContentLv = (PullToRefreshListView) viewcontainer
				.findViewById(R.id.jz_lv_qa_content);
		searchLayout = viewcontainer.findViewById(R.id.jz_ll_search);
		mSearchKeyEt = (EditText) viewcontainer.findViewById(R.id.jz_et_search_key);
		mSearchBtn = (Button) viewcontainer.findViewById(R.id.jz_bt_search);
		// The search button stays disabled until the watcher below sees non-blank text, so a click
		// never starts a search with a whitespace-only keyword.
		mSearchBtn.setEnabled(false);
		mSearchBtn.setOnClickListener(this);
		searchLayout.setVisibility(View.VISIBLE);
		mSearchKeyEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Because the text is trimmed, "  " keeps the button disabled while " a" enables
				// it.
				if(s.toString().trim().length()>0){
					mSearchBtn.setEnabled(true);
				}else{
					mSearchBtn.setEnabled(false);
				}
			}
		});
		
		initListView();
	}

	@Override
	protected void initTitle() {
	}
    /**
     * Keyword of the last submitted search. It stays empty until the first click, so a pull before
     * any search only ends the refresh animation.
     */
    private String key = "";
	@Override
	protected void initData(Bundle savedInstanceState) {
		mCurrentActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// The adapter starts with no data; items arrive only through appendQas in onReceive.
		mAdapter = new QaFragmentAdapter(mImageLoader, mCurrentActivity, null);
		mQaContentLv.setAdapter(mAdapter);
	}

	

	private void initListView() {
		// Only pulling from the end is enabled, so a refresh always asks for a following page of
		// the current keyword and never reloads the first page.
		mQaContentLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		PullToRefreshBase.OnRefreshListener<RefreshListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<RefreshListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<RefreshListView> refreshView) {
				if(!TextUtils.isEmpty(key)){
					getQaBySearchKey(key, true);
				}else{
					mQaContentLv.onRefreshComplete();
				}
			}
		};
		mQaContentLv.setOnRefreshListener(onRefreshListener);
		mQaContentLv.setOnItemClickListener(this);
	}

	
	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("qa_search");
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		mDefaultPageUtils.goneALl();
		if ("qa_search".equalsIgnoreCase(action)) {
			mQaContentLv.onRefreshComplete();
			if (bundle != null) {
				QaHandler handler = (QaHandler) bundle
						.get("qa_search");
				if (handler != null
						&& "e0000".equalsIgnoreCase(handler.code)) {
					if (handler.data != null && handler.data.size() > 0) {
						mDefaultPageUtils.goneALl();
						mAdapter.appendQas(handler.data);
						mAdapter.notifyDataSetChanged();
						// Type 1048582 marks a first-page search and 1048583 a load-more, the same
						// codes getQaBySearchKey sends. For example, a search reply sets the
						// counter to 1, a pull then sends p=1, and that reply raises the counter
						// to 2.
						if (type == 1048582) {
							mCurrentPageNumber = 1;
						} else if (type == 1048583) {
							mCurrentPageNumber++;
						}
					} else {
						// A reply with no items leaves the page counter unchanged; the no-question
						// hint is shown only while the list holds nothing.
						if (mAdapter.datas.size() == 0) {
							mDefaultPageUtils
									.showLoadingResult(R.string.jz_tips_default_no_question);
						} else {
							mDefaultPageUtils.showNoNetWork();
						}
					}
				} else {
					mDefaultPageUtils.showNoNetWork();
				}
			}
		}
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions run one ahead of adapter indexes, so tapping row 1 opens adapter item 0.
		Qa qa = (Qa) mAdapter.getItem(position - 1);

		Intent intent = new Intent(mCurrentActivity, QaDetailActivity.class);
		intent.putExtra("qa_id", qa.getQa_post_id().intValue());
		UIUtils.startActivityWrapper(mCurrentActivity, intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.jz_bt_search) {
			key = mSearchKeyEt.getEditableText().toString();
			// a new search starts again from the first page
			mCurrentPageNumber = 0;
			// The request goes out with p=0. The old results are then cleared and a progress view
			// is shown until the broadcast reply reaches onReceive.
			getQaBySearchKey(key, false);
			mAdapter.datas.clear();
			mDefaultPageUtils.showProgressBar();
		} 
	}
	
	/**
	 * Builds sorted query parameters q (the keyword) and p (the current page) and sends them.
	 * isMore picks the type code that onReceive uses to decide whether the page counter resets to
	 * 1 or is incremented.
	 */
	public void getQaBySearchKey(String searchKey,boolean isMore){
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("q", searchKey);
		params.put("p", mCurrentPageNumber+"");
		if(isMore){
			AppContext.getInstance().mNetManager
					.sendGetRequest("qa/search", params, 1048583);
		}else{
			AppContext.getInstance().mNetManager
			.sendGetRequest("qa/search", params, 1048582);
		}

	}
}
