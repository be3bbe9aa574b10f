/*
 * A bottom-anchored dialog listing Classes items, where picking one switches the current class
 * through the account manager and closes the dialog. The constructor only stores the context and
 * list. onCreate builds the list view and its adapter when the dialog is first shown, and
 * showDialog sets the window animation and position before calling show.
 */
package com.lannerio.teacher.android.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.db.account.Classes;
import com.lannerio.teacher.android.ui.adapter.ClassListAdapter;

import java.util.List;

public class ClassesListDialog extends AlertDialog implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	
	private Context mComtext;
	private ListView mClassesContainer;
	
	private 	List<Classes> allClasses;
	
	private ClassListAdapter mAdapter;
	
	public ClassesListDialog(Context context, List<Classes> datas) {
		super(context);
		mComtext = context;
	
		allClasses = datas;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_classlist_layout);
		((TextView)findViewById(R.id.title_name)).setText(R.string.title_classeslist);
		Button mDismissButton = (Button) findViewById(R.id.bt_dismiss);
		mDismissButton.setOnClickListener(this);
		mClassesContainer = (ListView) findViewById(R.id.lv_classes_list);
		
		mAdapter = new ClassListAdapter(mComtext, allClasses);
		mClassesContainer.setAdapter(mAdapter);
		mClassesContainer.setOnItemClickListener(this);

	}

	// 显示对话框,
	public void showDialog() {
		Window mWindow = getWindow();
		mWindow.setWindowAnimations(R.style.AnimPull);
		// 根据屏幕宽度计算偏移
		int height = AppContext.getInstance().mScreenWidth * 109 / 650;

		WindowManager.LayoutParams lp = mWindow.getAttributes();
		mWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
		// 设置距离底部的距离
		lp.y = height;
		mWindow.setAttributes(lp);

		// Touches outside do not close the dialog; the dismiss button and a pick do.
		setCanceledOnTouchOutside(false);

		show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
			// The broadcast goes out on every pick, before the selection check.
			AppContext.getInstance().sendBroadcast("switch_classes", 1048581);
		
			Classes mClasses = allClasses.get(position);
			// An item already marked selected, with value 1, is not switched again.
			if(mClasses!=null&&mClasses.getIsselected()!=1){
				
				AppContext.getInstance().mAccountManager.switchClass(mClasses);
				
			}
			// Runs for every pick, whether or not a switch happened, before the dialog closes.
			mAdapter.notifyDataSetChanged();
			dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_dismiss:
			dismiss();
			break;

		default:
			break;
		}
		
	}

}
