/*
 * Shows every kid across all of the current teacher's classes by requesting them one class at a
 * time. initData loads the account's classes and calls getStudentsData, which resets state and
 * sends the request for class index 0 through HandleAllStudent. Each reply arrives as a
 * 'statistics_all_students' broadcast in onReceive; handleResult appends that class's kids to
 * kid_datas and handleNextData requests the next class, so pos always names the class whose reply
 * is pending. After the last class initListView shows the totals and the list, while a failure
 * state restarts the whole sweep, at most three sweeps in all.
 */
package com.lannerio.android.datastatistics;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.Classes;
import com.lannerio.android.db.common.Kid;
import com.lannerio.android.manager.AppTipsManager;
import com.lannerio.android.net.handler.KidsRecordHandler;
import com.lannerio.android.ui.BaseActivity;
import com.lannerio.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部学生活动
 *
 */
public class StatisticsAllStudentActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton mImageBtnBack;
	private TextView mTitleView;
	private TextView mTitleClass;
	private TextView tv_teacher,tv_student_num;
	private ListView lv_student_desc;
	private Account mAccount;
	private ArrayList<Classes> mClasses;
	private HandleAllStudent mHandleAllStudent;
	
	private AppTipsManager mAppTipsManager;
	private View default_page;
	
	/**
	 * Index into mClasses of the class whose reply is awaited; requests are strictly sequential,
	 * so each reply is matched to a class by this index alone.
	 */
	private int pos=0;
	/**
	 * Count of sweeps started; each getStudentsData call increments it and nothing resets it,
	 * which caps the retries in onReceive.
	 */
	private int inum=0;
	private int num_unconfirm=0;

	/**
	 * Shared by reference with the adapter, so clearing and refilling it changes what the list
	 * shows.
	 */
	private List<KidData> kid_datas;
	private StatisticsAllStudentAdapter mAdapter;
	/**
	 * Pairs a kid with the name of the class it was fetched for, since each row shows both.
	 */
	public class KidData{
		public Kid kid;
		public String class_name;
		public void setClassName(String requestCode){
			this.class_name = requestCode;
		}
		public String getClassName(){
			return class_name;
		}
		public void setKid(Kid kid){
			this.kid = kid;
		}
		public Kid getKid(){
			return kid;
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_statistics_allstudent;
	}

	@Override
	protected void initTitle() {
		// mTitleView is assigned in findViewById below, so it must have run before this.
		mTitleView.setText(R.string.data_statistics);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		mImageBtnBack = (ImageButton) findViewById(R.id.back);
		mImageBtnBack.setVisibility(View.VISIBLE);
		mImageBtnBack.setOnClickListener(this);
		mTitleView = (TextView) findViewById(R.id.title_name);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleClass = (TextView) findViewById(R.id.title_class);
		mTitleClass.setVisibility(View.GONE);
		
		tv_teacher = (TextView)findViewById(R.id.tv_teacher);
		tv_student_num = (TextView)findViewById(R.id.tv_show_num);
		lv_student_desc = (ListView)findViewById(R.id.lv_show_student);
		default_page = findViewById(R.id.default_page);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
		mClasses = (ArrayList<Classes>) mAccount.classes;
		
		mAppTipsManager = new AppTipsManager(mCurrentActivity);
		mAppTipsManager.init(default_page);
		kid_datas = new ArrayList<KidData>();
		
		mHandleAllStudent = new HandleAllStudent(mCurrentActivity);
		
		getStudentsData();
	}
	
	public void initListView(){
		mAppTipsManager.showTips(4, -1, false);
		getDescMsg();
		// The adapter is created only on the first completed sweep; later sweeps refill the same
		// kid_datas list it already wraps.
		if(mAdapter == null){
			mAdapter = new StatisticsAllStudentAdapter(mCurrentActivity,kid_datas);
			lv_student_desc.setAdapter(mAdapter);
		}
		
		
	}
	
	public void getDescMsg(){
		String tel = mAccount.getMobile();
		tv_teacher.setText("老师："+tel);
		// The count is taken after per-class name de-duplication, so a kid listed in two classes
		// counts twice.
		int count = kid_datas.size();
		String desc = "所有班级总人数为："+count;
		tv_student_num.setText(desc);
	}

	public void getStudentsData(){
		mAppTipsManager.showTips(1, R.string.tips_in_loading, false);
		inum++;
		// Clearing before the first request drops partial results from a failed sweep, so a retry
		// does not count any class twice.
		kid_datas.clear();
		pos = 0;
		num_unconfirm = 0;
		// With no classes, no request is sent.
		if(mClasses.size()>0){
			String classid = ""+mClasses.get(pos).getClase_id();
			mHandleAllStudent.sendGetRequest("class/kids",classid);
		}
	}
	
	
	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("statistics_all_students");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		switch (viewId) {
		case R.id.back: {
			finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onReceive(String action, int state, Bundle bundle) {

		super.onReceive(action, state, bundle);
		if (action.equalsIgnoreCase("statistics_all_students")) {
			if (state == 1048581) {
				
				// 拿到数据之后更新学生信息
				KidsRecordHandler result = (KidsRecordHandler) bundle.get("class_kids_key");
				handleResult(result);
				
			} else if(state == 1048580){
				mAppTipsManager.showTips(4, -1, false);
				// inum is 1 after the first sweep; failures retry while it is 1 or 2, so three
				// failed sweeps in a row end in the error toast.
				if(inum<3){
					getStudentsData();
				}else{
					ToastUtils.showLongToast(mCurrentActivity, R.string.data_statistics_err);
				}
				
			}
		}
	}
	
	
	private void handleResult(KidsRecordHandler result) {
		// Codes other than e0000, or a missing data block, skip this class, but the sweep still
		// moves on below.
		if (result.code.equals("e0000") && result.data!=null) {// 成功的时候
	        String class_name = mClasses.get(pos).getName();
	        List <String> name_list = new ArrayList<String>();
			for (Kid unconfirm_rendezvous_manager : result.data.kids) {
				String name = unconfirm_rendezvous_manager.getName();
				// Names are de-duplicated only within this one reply: kids A, B, A in a class
				// yield two entries, while the same name in another class is kept.
				if(!name_list.contains(name)){
					name_list.add(name);
					KidData kid_data = new KidData();
					kid_data.setKid(unconfirm_rendezvous_manager);
					kid_data.setClassName(class_name);
					kid_datas.add(kid_data);
				}
			}
		}
		
		handleNextData();
	}
	
	
	public void handleNextData(){
		// Sends the next class while pos is below the last index; with 3 classes pos goes 0, 1, 2
		// and the reply for index 2 leads to initListView.
		if(pos<mClasses.size()-1){
			pos++;
			String classid = ""+mClasses.get(pos).getClase_id();
			mHandleAllStudent.sendGetRequest("class/kids",classid);
		}else{
			initListView();
		}
	}
}
