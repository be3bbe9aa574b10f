/*
 * Lets the user choose one of the current account's classes and move or copy a kid into it; the
 * mode and kid id come from the launching intent. The list shows copies of the account's classes,
 * so changing the selection marks leaves the account's own objects untouched. Tapping a class not
 * already marked sends class/set_class from an AsyncTask while a progress dialog is shown.
 * onPostExecute shows a toast for the returned code, deletes the local kid record after a
 * successful move, and always closes the screen.
 */
package com.lannerio.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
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
import com.lannerio.android.db.common.KidRecordDbUtils;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.ui.adapter.ClassListAdapter;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * @说明 选择班级类
 *
 */
public class SelectClassActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private  TextView mTitleName;
	public static final String OPERATION_TYPE_REMOVE_OTHER = "remove_to_other_class"; //移入另一所班级
	public static final String OPERATION_TYPE_COPY_OTHER = "copy_to_other_class"; //拷贝到另一所班级
	private String operationType;
    private TextView mTips;
	private ListView mClassList;
	private ClassListAdapter mAdapter;
	private List<Classes> mClasses;
	private Button mLoginClass;
	private KidRecordDbUtils mDbUtils;
	private long mCurrentKidId;
	private Account mAccount;
	private ProgressDialog mProgressDialog;
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.bt_login_class:
			break;
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_classlist_layout;
	}

	@Override
	protected void findViewById() {
		this.mTitleName = (TextView)findViewById(R.id.title_name);
		this.mTips = (TextView)findViewById(R.id.tv_tips);
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		this.mClassList = (ListView)findViewById(R.id.lv_classes_list);
		this.mClassList.setOnItemClickListener(this);
		this.mLoginClass = (Button)findViewById(R.id.bt_login_class);
		mLoginClass.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
        // A missing or unknown operation type leaves the title and tips text as the layout sets
        // them.
        if (OPERATION_TYPE_REMOVE_OTHER.equals(operationType)) {
			mTitleName.setText(R.string.kid_confirm_remove_other);
			mTips.setText(R.string.tips_remove_class_select);
		}else if(OPERATION_TYPE_COPY_OTHER.equals(operationType)) {
			mTitleName.setText(R.string.kid_confirm_copy);
			mTips.setText(R.string.tips_copy_class_select);
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		operationType = intent.getStringExtra("classes_operation_type");
		// The id is -1 when no kid_id extra is passed, and that value is still sent in the
		// request.
		mCurrentKidId = intent.getLongExtra("kid_id", -1);
		mDbUtils = new KidRecordDbUtils();
		mAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
		// copyClassesData never returns null, so the adapter is always set; mAccount.classes,
		// however, must be non-null or the copy loop throws.
		mClasses = copyClassesData(mAccount.classes);
		if(mClasses != null){
			mAdapter = new ClassListAdapter(mCurrentActivity, mClasses);
			mClassList.setAdapter(mAdapter);
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		
	}


	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A class already marked 1 is refused with a toast. Otherwise the marks move to the tapped
		// class before the request starts, so the list redraws with the new choice while the
		// dialog shows.
		Classes mClass = mClasses.get(position);
		if(mClass.getIsselected() == 1){
			ToastUtils.showLongToast(mCurrentActivity,R.string.tips_always_in);
		}else{
			updateClasses(mClass);	
			new KidOperationTask().execute(mClass.getClase_id() + "");
			showTipsDialog();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	class KidOperationTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			String clase_id = params[0];
			String result = setKidClassRequest(clase_id);
			LogUtils.e(result);
			JsonHandler handler;
			try {
				handler = new Gson().fromJson(result, JsonHandler.class);
			} catch (JsonParseException e) {
				return null;
			}
			return handler != null?handler.code:null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Whatever the code, the dialog is closed and the screen finishes, so one tap allows
			// only one attempt.
			dismissTipsDialog();
			if ("e0000".equals(result)) {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_success);
				// Only a move deletes the kid locally and broadcasts set_class_remove; a copy
				// keeps the local record.
				if(OPERATION_TYPE_REMOVE_OTHER.equals(operationType)){
					mDbUtils.deleteKid(mCurrentKidId);
					AppContext.getInstance().sendBroadcast("set_class_remove", 1048578);
				}
			}else if("e2020".equals(result)){
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_set_class_permission_deny);
			}else{
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_server_error);
			}
			finish();
		}
	}
	
	
	
    /**
     * Marks the class whose id matches the chosen one with 1 and every other class with 0, leaving
     * exactly one selected when the ids are unique.
     */
    public void updateClasses(Classes selectedClasses){
		for(Classes mClass:mClasses){
			if(mClass.getClase_id() == selectedClasses.getClase_id()){
				mClass.setIsselected(1);
			}else{
				mClass.setIsselected(0);
			}
		}
	}
	
	/**
	 * dup is 0 for a move and 1 for a copy, and it is left out for any other type. The call
	 * returns the reply text directly and is only called from doInBackground.
	 */
	private String setKidClassRequest(String classId){
		TreeMap<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("t_class_id", classId);
		LogUtils.e("classid" + classId);
		paramsMap.put("kid_id", mCurrentKidId + "");
		if(OPERATION_TYPE_REMOVE_OTHER.equals(operationType)){
			paramsMap.put("dup", "0");
		}else if(OPERATION_TYPE_COPY_OTHER.equals(operationType)){
			paramsMap.put("dup", "1");
		}
		String result = AppContext.getInstance().mNetManager.sendHttpPostRequest("class/set_class", paramsMap);
		return result;
	}
	
	/**
	 * Builds new objects holding only the id, school name, selection mark and name; other fields
	 * are not copied. An empty input gives an empty list.
	 */
	private List<Classes> copyClassesData(List<Classes> datas){
		List<Classes> resultData = new ArrayList<Classes>();
		Classes mCls = null;
		for(Classes cls:datas){
			mCls = new Classes();
			mCls.setClase_id(cls.getClase_id());
			mCls.setSchool_name(cls.getSchool_name());
			mCls.setIsselected(cls.getIsselected());
			mCls.setName(cls.getName());
			resultData.add(mCls);
		}
		return resultData;
	}
	
	/**
	 * The dialog and its message are created once and then reused on later shows.
	 */
	private void showTipsDialog() {
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(mCurrentActivity);
			mProgressDialog.setMessage(getString(R.string.tips_in_setting_clase));
		}
		mProgressDialog.show();
	}
	
	private void dismissTipsDialog(){
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}

}
