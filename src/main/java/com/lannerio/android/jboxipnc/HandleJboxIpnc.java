/*
 * Fetches the logged-in account's list of XML config files from a jbox server and downloads each
 * file in turn. Files whose parsed class ID is empty are stored in the local database, and the
 * user is then offered the settings screen. Network callbacks send message codes to the Handler
 * `handle`, which drives the steps. A list success clears the table and fetches file 0. Each
 * finished file moves pos on to the next one, and a list failure retries while inum is below 3.
 * filenamelist, pos, ipnc_num and inum are shared by the callbacks and the handler.
 */
package com.lannerio.android.jboxipnc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.account.AccountDbUtils;
import com.lannerio.android.db.common.BoxIpncDbUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HandleJboxIpnc {
	private String mobile="";		//cell phone num
	private Context mcontext;
	private JosephRestClient mJosephRestClient;		//网络层
	private List<String> filenamelist;	//存放 xml 文件名
	private final static int GETLISTNAME_ZERO=1;
	private final static int GETLISTNAME_SUCCESS=2;
	private final static int GETLISTNAME_FAIL=3;
	private final static int GETIPNCFILE_SUCCESS=4;
	private final static int GETIPNCFILE_FAIL=5;
	private int inum=0;		//查询次数，最多查询 3 次
	/**
	 * Index into filenamelist of the file currently being downloaded.
	 */
	private int pos=0;
	/**
	 * Number of files stored during this pass; if it is above 0 after the last file, the dialog is
	 * shown.
	 */
	private int ipnc_num=0;
	private AccountDbUtils mAccountDbUtils;
	private BoxIpncDbUtils boxIpncDb;
	private String filename;
	private AlertDialog mTips;

	public HandleJboxIpnc(Context context){   
		this.mcontext = context;
		this.mJosephRestClient = JosephRestClient.GetJosephRestClient(mcontext);
		mAccountDbUtils=new AccountDbUtils(AppContext.getInstance().mDbManager);
		boxIpncDb=new BoxIpncDbUtils();
		filenamelist=new ArrayList<String>();
		initData();
	}
	
	private void initData() {
		// Needs a logged-in account; the mobile number becomes part of every request URL.
		mobile=mAccountDbUtils.getCurrentLoginAccount().getMobile();
	}

	public void checkNObelongIpnc(){
		new Thread(){
			public void run(){
				try {
					// Waits 2 s, then checks the account again, because a forced logout may have
					// happened during the wait.
					sleep(2000);
					// logged out meanwhile (forced logout on entering the home screen)
					if (mAccountDbUtils.getCurrentLoginAccount() == null) {
						return;
					}
					// Resets the attempt counter so this run gets the full three tries.
					inum=0; 
					initData();
					getFileList();	
				} catch (InterruptedException e) {
					
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Cancel only shows a toast, while confirm opens SettingBoxIpncActivity.
	 */
	public void showDialog() {
		mTips = new AlertDialog.Builder(mcontext)
				.setTitle(R.string.dialog_title_tips)
				.setMessage(R.string.tips_ipnc_classes) 				
				.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {		
						mTips.dismiss();
						
						String str=mcontext.getResources().getString(R.string.tips_setting_ipnc);
						Toast.makeText(mcontext, str, Toast.LENGTH_LONG).show();
					}
				})
				.setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mTips.dismiss();
							Intent intent =new Intent();
							intent.setClass(mcontext,SettingBoxIpncActivity.class);
							mcontext.startActivity(intent);
							
						}
				}).create();
		mTips.show();
		
	}
	
	/**
	 * Logs in first, and fetches the file list only if the login succeeds; a failed login does
	 * nothing more.
	 */
	public void handleContentJPro(){
		String user_id = "YOUR_USER_ID";
		String mypwd = "YOUR_PASSWORD";
		//用户登陆,并返回家教通服务器所需的Cookie 
		mJosephRestClient.LoginJPullServer(user_id, mypwd,
				new HttpStateCallBack() {
				@Override
				public void OnCallBack(boolean state, int statusCode) {
					if(state){
						 getFileList();
				}}});
	}
	
	public void getFileList(){//从jbox上获取xml文件列表
		// Counts every attempt, the first included. Attempts 1 and 2 can be retried, because inum
		// < 3 in the handler, but after the third failure 3 < 3 is false and the retries stop.
		inum++;	
		String url = JProUrls.TeacherUrl_GetList + mobile;//老师账号获取
		Log.i("chjy", "teacher file list url------ "+ url);
		mJosephRestClient.DownXMLList(url, new IHttpHandlerCallBack() {
					@Override
					public void OnCallBack(boolean state, int statusCode,Object data) {
							if (state) {
								// Emptied before refilling, so a retry does not duplicate names.
								filenamelist.clear();
								byte[] byte_back = (byte[]) data;	
								String strback = BytesUtil.bytesToString(byte_back);
								if (strback == null) {
									handle.sendEmptyMessage(GETLISTNAME_FAIL);  // 再取一次
									return;
								}
									try {
										JSONArray json = new JSONArray(strback);
										int num = json.length();
										if (num != 0) {// 文件列表不为空
											for (int i = 0; i < num; i++) {
												String str = json.getString(i);
												Log.i("chjy", "box xml file name " + str);	
												// Keeps any name that contains ".xml" anywhere in
												// it. A list made only of other names still reports
												// success, and the handler then finds nothing to do.
												if(str.indexOf(".xml")!= -1){
													filenamelist.add(str);
												}
											}
											handle.sendEmptyMessage(GETLISTNAME_SUCCESS);//获取成功
										} else {
											handle.sendEmptyMessage(GETLISTNAME_ZERO);// 文件列表为空
										}
									} catch (JSONException e) {
										e.printStackTrace();
										handle.sendEmptyMessage(GETLISTNAME_FAIL);  // 再取一次
									}
					} else {
								Log.i("chjy", "get teacher ipnc xml file name fail!");
								handle.sendEmptyMessage(GETLISTNAME_FAIL);//获取失败--再取一次
					}
				}
			});
	 }
	
	// 从 jbox 上获取 xml 文件内容
	public void getJBoxConfigFile(String name) {
		String url = JProUrls.TeacherUrl_Get + mobile + "/" + name;
		Log.i("chjy", "file url----------- " + url);
		mJosephRestClient.DownXMLFile(url, new IHttpHandlerCallBack() {
			@Override
			public void OnCallBack(boolean state, int statusCode, Object data) {
				if (state) {
					InputStream inputstream = (InputStream) data;
					if (inputstream != null) {
						try {
							IpncInfo ipnc =XMLJBoxIpncConfig.getPersons(inputstream);
							String class_id = ipnc.getClassID();
							Log.i("chjy", "class id is----- " + class_id);
							// Only configs with an empty class ID are counted and stored.
							if (class_id=="" || class_id.length()<= 0) {
								ipnc_num++;
								// 存入本地数据库中
								boxIpncDb.insertIpncInfo(ipnc);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Sent even when the download or parse fails, so the sequence always moves on; a
				// failed file is simply skipped.
				handle.sendEmptyMessage(GETIPNCFILE_SUCCESS);
			}
		});
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so
	 * construction must happen on a looper thread.
	 */
	final Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case GETLISTNAME_SUCCESS:	// 文件列表获取成功

				if (filenamelist.isEmpty()) {// 列表中没有 xml 文件
					break;
				}
				ipnc_num=0;
				pos = 0;
				filename = filenamelist.get(pos);
				// The local table is cleared only when there is at least one XML name, so an empty
				// or failed list keeps the old rows.
				boxIpncDb.clearAllDatas();
				getJBoxConfigFile(filename);
				break;
			case GETIPNCFILE_SUCCESS: // jbox 内容获取成功
				pos++; 
				if (pos < filenamelist.size()) {// 不是最后一个文件
					filename = filenamelist.get(pos);
					getJBoxConfigFile(filename);
				} else {// 是最后一个文件
					// Reached after the last file; the prompt appears only if at least one config
					// was stored.
					if(ipnc_num>0){	
						showDialog();
					}					
				}
				break;
			// 获取文件列表名字成功，但列表为空 （不处理）
			case GETLISTNAME_ZERO:
				break;
			// 获取文件列表名字失败-- 再取一次
			case GETLISTNAME_FAIL:
				if (inum < 3) {// 最多只取3次。
					getFileList();
				}
				break;

			default:
				break;
			}
		}
	};	
}
