/*
 * Shows the classes handed in by the launching intent and lets the user pick one. A row click
 * marks that class as the only selected entry and asks the account manager to switch to it. It
 * then opens the main tabs screen and closes this one. initTitle reads mAccount, which only
 * initData assigns, so the title depends on initData having run first.
 */
package com.lannerio.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.Classes;
import com.lannerio.android.manager.AccountManager;
import com.lannerio.android.ui.adapter.ClassListAdapter;
import com.lannerio.android.utils.UIUtils;

import java.util.ArrayList;

public class ClassListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private TextView mTitleName;
	private TextView mTips;
	private Button mLoginClass;
	private ListView mClassList;
	/**
	 * Account taken from the account manager in initData; its name fills the tips line.
	 */
	private Account mAccount;
	
	private AccountManager mAccountManager;
	/**
	 * List read from the "classes_list" extra; it stays null when the extra is missing, and then
	 * no adapter is attached.
	 */
	private ArrayList<Classes> mClasses;
	private ClassListAdapter mAdapter;
	
	private Account currentAccount;
	private int mCurrentClassId;

	public ClassListActivity(){		
	}
	
	 
	
	@Override
	protected int getLayoutId(){
		return R.layout.activity_classlist_layout;
	}
	
	@Override
	protected void findViewById() {

		mTitleName = (TextView) findViewById(R.id.title_name);
		mTips = (TextView) findViewById(R.id.tv_tips);
		mClassList = (ListView) findViewById(R.id.lv_classes_list);
		mClassList.setOnItemClickListener(this);
		mLoginClass = (Button)findViewById(R.id.bt_login_class);
		mLoginClass.setOnClickListener(this);
		
	}

	@Override
	protected void initTitle() {

		mTitleName.setText(R.string.title_classeslist);
		// The tip string is formatted with the account name as its argument.
		mTips.setText(getResources().getString(R.string.tips_classeslist,mAccount.getName()));
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		mAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
		// Unchecked cast: the extra must hold an ArrayList of Classes, or a ClassCastException is
		// thrown here.
		mClasses = (ArrayList<Classes>) intent.getSerializableExtra("classes_list");
		if (mClasses != null) {
			mAdapter = new ClassListAdapter(mCurrentActivity, mClasses);
			mClassList.setAdapter(mAdapter);
		}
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
		switch(v.getId()){
		case R.id.bt_login_class:
			break;
		}
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes straight into mClasses, which matches the rows because the adapter
		// was built from this same list.
		Classes mClass = mClasses.get(position);
		updataData(mClass);
		// The local flags are updated before the switch and the redraw, so the list shows the new
		// selection.
		mAccountManager.switchClass(mClass);
		mAdapter.notifyDataSetChanged();
		Intent intent = new Intent(mCurrentActivity, MainTabsActivity.class);
		UIUtils.startActivityWrapper(mCurrentActivity, intent);
		// Finishing removes this screen, so pressing back from the tabs screen does not return to
		// the class picker.
		finish();
	}

	/**
	 * Sets the flag to 1 on each entry whose class id equals the selected one and to 0 on all
	 * others. For example, ids [3, 5, 8] with 5 selected give flags [0, 1, 0].
	 */
	public void updataData(Classes selectedClasses){
		for (Classes mClass : mClasses) {
			if (mClass.getClase_id() == selectedClasses.getClase_id()) {
				mClass.setIsselected(1);
			} else {
				mClass.setIsselected(0);
			}
		}
	}
}
