/*
 * Bottom-anchored dialog listing the user's classes; tapping one switches to it through the
 * account manager, announces the switch by broadcast and closes. Call showDialog rather than show,
 * because it sets the window animation, position and outside-touch behaviour first; onCreate then
 * builds the list from the data passed to the constructor.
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

public class ClassesListDialog extends AlertDialog implements AdapterView.OnItemClickListener,View.OnClickListener{

    private List<Classes> allClasses;
    private ListView mClassesContainer;
    private ClassListAdapter mAdapter;
    private Context mComtext;

	 public ClassesListDialog(Context context, List<Classes> datas) {
		super(context);
		mComtext = context;
		allClasses = datas;
	}

	@Override
	 protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.dialog_classlist_layout);
	   TextView title_name = (TextView)findViewById(R.id.title_name);
	   title_name.setText(R.string.title_classeslist);
	   Button mDismissButton = (Button)findViewById(R.id.bt_dismiss);
	   mDismissButton.setVisibility(View.VISIBLE);
	   mDismissButton.setOnClickListener(this);
	   Button mOkButton = (Button)findViewById(R.id.bt_ok);
	   mOkButton.setVisibility(View.GONE);
	   mClassesContainer = (ListView) findViewById(R.id.lv_classes_list);
	   mAdapter = new ClassListAdapter(mComtext,allClasses);
	   mClassesContainer.setAdapter(mAdapter);
	   mClassesContainer.setOnItemClickListener(this);

	 }

	 public void showDialog() {
		Window mWindow = getWindow();

	    mWindow.setWindowAnimations(R.style.AnimPull);

		// The bottom offset scales with screen width and is multiplied before dividing, e.g. 1080
		// px wide gives 1080*109/650 = 181 px.
		int height=AppContext.getInstance().mScreenWidth*(int)(109)/650;

		WindowManager.LayoutParams lp = mWindow.getAttributes();

		mWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

		// With bottom gravity, y lifts the window that many pixels above the bottom edge.
		lp.y = height;

		mWindow.setAttributes(lp);

		this.setCanceledOnTouchOutside(false);

		this.show();


	 }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Classes mClasses = allClasses.get(position);
		// Switching is skipped for the class already marked selected, but the refresh, broadcast
		// and dismissal run either way.
		if (mClasses != null && mClasses.getIsselected().intValue() != 1) {
			AppContext.getInstance().mAccountManager.switchClass(mClasses);
		}
		mAdapter.notifyDataSetChanged();
		AppContext.getInstance().sendBroadcast(
				"switch_classes",
				1048581);
		this.dismiss();
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		// Only the dismiss button is wired, since onCreate hides the OK button.
		case R.id.bt_dismiss:
			this.dismiss();
			break;
		default:
			break;
		}
	}

}
