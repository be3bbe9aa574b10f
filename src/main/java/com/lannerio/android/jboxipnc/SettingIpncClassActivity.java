/*
 * Assigns one camera, received as the "box_ipnc" extra, to a class the user picks from the current
 * account's class list, then uploads the result. The camera's class and school fields are filled
 * in, serialized to XML by XMLJBoxIpncConfig and written to a file. That file is uploaded first to
 * a class path and then to a teacher path. A Handler sequences the two uploads: pos says which URL
 * is current, and inum counts retries of the teacher upload. After both succeed, the camera is
 * removed from the local table and "set_ipnc_success" is broadcast so the camera list screen
 * reloads.
 */
package com.lannerio.android.jboxipnc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.Classes;
import com.lannerio.android.db.common.BoxIpncDbUtils;
import com.lannerio.android.manager.AccountManager;
import com.lannerio.android.ui.BaseActivity;
import com.lannerio.android.ui.adapter.ClassListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingIpncClassActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView mTitleName;
	private TextView mTips;
	private ListView mClassList;
	private ClassListAdapter mAdapter;
	private Button mLoginClass;

	private ArrayList<Classes> mClasses;
	private Account mAccount;
	private AccountManager mAccountManager;
	//用于保存摄像机信息的变量
	private IpncInfo ipnc;
	private List<String> list_url;
	private File file;
	private JosephRestClient mJosephRestClient;
	
	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.bt_login_class:
			break;

		default:
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_ipnclist_layout;
	}

	@Override
	protected void findViewById() {
		mTitleName = (TextView) findViewById(R.id.title_name);
		mTips = (TextView) findViewById(R.id.tv_tips);

		mClassList = (ListView) findViewById(R.id.lv_classes_list);
		mClassList.setOnItemClickListener(this);

		mLoginClass = (Button) findViewById(R.id.bt_login_class);
		mLoginClass.setOnClickListener(this);

	}

	@Override
	protected void initTitle() {
		mTitleName.setText(R.string.title_classeslist);
		// mAccount is assigned only in initData, so this depends on initData having run first.
		mTips.setText(getResources().getString(R.string.tips_classeslist,
				mAccount.getName()));
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		boxIpncDbUtils = new BoxIpncDbUtils();
		list_url = new ArrayList<String>();
		mJosephRestClient = JosephRestClient.GetJosephRestClient(mCurrentActivity);
		Intent intent = getIntent();
		mAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
		// Rows in the list view come from this list, so onItemClick can use the tapped position to
		// index it directly.
		mClasses = (ArrayList<Classes>) mAccount.classes;
		//获取传递过来的摄像机信息
		ipnc = (IpncInfo) intent.getSerializableExtra("box_ipnc");
		if (mClasses != null) {
			mAdapter = new ClassListAdapter(mCurrentActivity, mClasses);
			mClassList.setAdapter(mAdapter);
		}
		mAccountManager = AppContext.getInstance().mAccountManager;
	}

	// ----------------------------------------------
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
		//取出页面中所展示的数据信息
		Classes mClass = mClasses.get(position);
		//更新班级信息
		updataData(mClass);
	}
	
	/**
	 * 更新摄像机信息，上传服务器
	 * @param  selectedClasses 选择的班级
	 */
	public void updataData(Classes selectedClasses){
		String class_id = String.valueOf(selectedClasses.getClase_id());
		if(class_id != null && class_id.length() > 0){
			ipnc.setClassID(class_id);
			ipnc.setClassName(selectedClasses.getName());
			ipnc.setSchoolID(String.valueOf(selectedClasses.getSchool_id()));
			ipnc.setSchoolName(selectedClasses.getSchool_name());
			ipnc.setType("jbox");
			//将摄像机信息写成XML字符串
			String result = XMLJBoxIpncConfig.writeContentToString(ipnc);
			//将XML内容写入文件
			file = XMLJBoxIpncConfig.writeToXMLFile(result, ipnc.getCameraID());
			// Uploads start only if the XML file was actually written and is non-empty; otherwise
			// the tap has no visible effect.
			if(file != null && file.exists() && file.length()>0){
				list_url.clear();
				// For class 12 and camera cam1 this gives classUrl_Post + "12/cam1.xml". The
				// teacher URL is built the same way from the camera's teacher field. Index 0
				// (class) must come before index 1 (teacher).
				String url = JProUrls.classUrl_Post + class_id +"/"+ipnc.getCameraID()+".xml";
				list_url.add(url);
				String url_teacher = JProUrls.TeacherUrl_Post + ipnc.getTeacher() +"/"+ipnc.getCameraID()+".xml";
				list_url.add(url_teacher);
				// Starts again at the class URL. inum is not reset here, but it is set to zero
				// when the class upload succeeds.
				pos = 0;
				sendIpncFileToJbox();
			}
		}
		
	}
	
	private int pos = 0;//当前上传使用的URL下标：0 班级，1 老师
	private int inum = 0;//老师URL上传失败的重试次数
	//使用消息机制处理数据
	final Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			{
				//上传服务器成功
				if(pos == 0){
					inum = 0;
					pos = 1;
					sendIpncFileToJbox();
				}else if(pos == 1){
					showDialog("摄像机分配班级成功！", 1);
					boxIpncDbUtils.deleteIpnc(ipnc);
					AppContext.getInstance().sendBroadcast("set_ipnc_success", 1, null);
				}
			}
				break;
			case 2:
			{
				// A failed class upload is not retried. The teacher upload is retried while inum
				// is below 3, so it gets up to four attempts in all.
				if(pos == 0){
					showDialog("摄像机分配班级失败,请重试！", 2);
				}else if(pos == 1){
					//重新上传
					if(inum < 3){
						inum++;
						pos = 1;
						sendIpncFileToJbox();
					}else{
						showDialog("摄像机分配班级失败,请重试！", 2);
					}
				}
			}
				break;
			default:
				break;
			}
		};
	};
	
	public void sendIpncFileToJbox(){
		String url = list_url.get(pos);
		//发送xml文件到服务器端
		mJosephRestClient.UploadXMLFile(file, url, new InfoIDCallBack() {
			
			@Override
			public void OnCallBack(boolean state, int statusCode, int ID) {
				if(state){
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(2);
				}
			}
		});
	}
	
	private AlertDialog mAlertDialog;
	/**
	 * With tag 1, confirming the dialog closes this activity and returns to the camera list. Any
	 * other tag only dismisses the dialog, so another class can be tried.
	 */
	public void showDialog(String msg,final int  tag) {
		mAlertDialog = new AlertDialog.Builder(mCurrentActivity)
				.setTitle(R.string.dialog_title_tips)
				.setMessage(msg)
				.setNegativeButton(R.string.btn_dialog_sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								
								mAlertDialog.dismiss();
								if(tag == 1){
									// 正常退出操作--
									finish();
								}
							}
						}).create();
		mAlertDialog.show();
	}
	//数据库--BoxIpnc存储摄像机数据
	private BoxIpncDbUtils boxIpncDbUtils;
}
