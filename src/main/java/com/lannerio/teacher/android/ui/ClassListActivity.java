/*
 * Lets the user pick one of their classes from a list passed in the classes_list intent extra.
 * Tapping a row marks only that class as selected and asks the AccountManager to switch to it. It
 * then opens the main tabs screen and closes this one. No broadcast receiver is registered.
 */
package com.lannerio.teacher.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.db.account.Account;
import com.lannerio.teacher.android.db.account.Classes;
import com.lannerio.teacher.android.manager.AccountManager;
import com.lannerio.teacher.android.ui.adapter.ClassListAdapter;
import com.lannerio.teacher.android.utils.UIUtils;

import java.util.ArrayList;

public class ClassListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView mTitleName;
	private TextView mTips;
	private Button mLoginClass;
	private ListView mClassList;
	private ArrayList<Classes> mClasses;
	private AccountManager mAccountManager;
	private Account mAccount;
	private Account currentAccount;
	private int mCurrentClassId;
	private ClassListAdapter mAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_classlist_layout;
	}

	/**
	 * Overrides the base lookup without calling super, so BaseActivity's class title view setup
	 * does not run on this screen.
	 */
	@Override
	protected void findViewById() {
		mTitleName = (TextView) this.findViewById(R.id.title_name);
		mTips = (TextView) this.findViewById(R.id.tv_tips);
		mClassList = (ListView) this.findViewById(R.id.lv_classes_list);
		mClassList.setOnItemClickListener(this);
		mLoginClass = (Button) this.findViewById(R.id.bt_login_class);
		mLoginClass.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		mTitleName.setText(R.string.title_classeslist);
		// Uses mAccount, which initData sets; the base onCreate calls initData before initTitle,
		// so it is ready here.
		mTips.setText(getResources().getString(R.string.tips_classeslist, mAccount.getName()));
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		mAccount = AppContext.getInstance().mAccountManager
				.getCurrentAccount();
		// If the extra is missing, mClasses stays null and no adapter is set. The list then has no
		// rows, so onItemClick never reads the null list.
		mClasses = (ArrayList<Classes>) intent.getSerializableExtra("classes_list");

		if (mClasses != null) {
			mAdapter = new ClassListAdapter(mCurrentActivity, mClasses);
			mClassList.setAdapter(mAdapter);
		}
		// Kept as this class's own field because BaseActivity's mAccountManager is private to it.
		mAccountManager = AppContext.getInstance().mAccountManager;
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {

	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes mClasses directly, which matches the adapter built from the same list.
		Classes mClass = mClasses.get(position);
		updataData(mClass);
		mAccountManager.switchClass(mClass);
		mAdapter.notifyDataSetChanged();
		Intent intent = new Intent(mCurrentActivity, MainTabsActivity.class);
		UIUtils.startActivityWrapper(mCurrentActivity, intent);
		finish();
	}

	/**
	 * Sets isselected to 1 on each class whose id equals the chosen one's (compared with ==) and
	 * to 0 on the rest. For example, choosing id 7 from ids 3, 7 and 9 gives flags 0, 1 and 0.
	 */
	public void updataData(Classes selectedClasses) {

		for (Classes mClass : mClasses) {

			if (mClass.getClase_id() == selectedClasses.getClase_id()) {
				mClass.setIsselected(1);
			} else {
				mClass.setIsselected(0);
			}
		}
		
	}
}
