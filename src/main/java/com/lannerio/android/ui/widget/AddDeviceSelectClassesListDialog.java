/*
 * A dialog anchored to the bottom of the screen that lets the user pick one class from a list and
 * reports the choice as a broadcast. The constructor finds the first class marked selected. A row
 * click moves that single selection and refreshes the adapter. The OK button broadcasts the
 * selected class under "add_device_selclass" and closes the dialog. The list passed to the
 * constructor is the same list the adapter shows and whose selection flags are changed.
 */
package com.lannerio.android.ui.widget;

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

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.account.Classes;
import com.lannerio.android.ui.adapter.ClassListAdapter;

import java.util.List;

public class AddDeviceSelectClassesListDialog extends AlertDialog implements AdapterView.OnItemClickListener,View.OnClickListener{

	private Context mComtext;
	private ListView mClassesContainer;
	private List<Classes> allClasses;
	private ClassListAdapter mAdapter;
	/**
	 * Index of the selected class. It stays 0 when no class in the list is marked selected.
	 */
	private int mCurrentSelectPosition = 0;
	public AddDeviceSelectClassesListDialog(Context context,List<Classes> datas) {
		super(context);
		mComtext = context;
		allClasses = datas;
		for(int i=0;i<allClasses.size();i++){
			if(allClasses.get(i).getIsselected()==1){
				mCurrentSelectPosition = i;
				break;
			}
		}
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_classlist_layout);
        
        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(R.string.title_classeslist);
        Button mDismissButton = (Button) findViewById(R.id.bt_dismiss);
        Button mOkButton = (Button) findViewById(R.id.bt_ok);
        mOkButton.setOnClickListener(this);
        mDismissButton.setOnClickListener(this);
        mClassesContainer = (ListView) findViewById(R.id.lv_classes_list);
        mAdapter = new ClassListAdapter(mComtext, allClasses);
        mClassesContainer.setAdapter(mAdapter);
        mClassesContainer.setOnItemClickListener(this);
	}
	
	/**
	 * Animation, gravity and offset are set before show(), so the dialog first appears with them.
	 * For example, a screen width of 1080 gives an offset of 1080*109/650 = 181 pixels above the
	 * bottom.
	 */
	public void showDialog() {
		Window mWindow = this.getWindow();
		mWindow.setWindowAnimations(R.style.AnimPull);
		int height = AppContext.getInstance().mScreenWidth*109/650;
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		mWindow.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		lp.y = height;
		mWindow.setAttributes(lp);
		setCanceledOnTouchOutside(false);
		show();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mCurrentSelectPosition = position;
		int length = allClasses.size();
		// Every other flag is cleared, so exactly one class has isselected set to 1 after a click.
		for(int i=0;i<length;i++){
			if(i==mCurrentSelectPosition){
				allClasses.get(i).setIsselected(1);
			}else{
				allClasses.get(i).setIsselected(0);
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.bt_dismiss){
			dismiss();
		}else{
			// Any button other than dismiss is handled as OK.
			Classes mClasses = allClasses.get(mCurrentSelectPosition);
			Bundle bundle = new Bundle();
			bundle.putSerializable("add_device_selclass", mClasses);
			AppContext.getInstance().getBroadcast().sendBroadcast("add_device_selclass", 1048576, bundle);
			dismiss();
		}
	}
	/**
	 * Back is ignored and showDialog turns off outside touches, so only the two buttons close the
	 * dialog.
	 */
	@Override
	public void onBackPressed() {
	}
}
