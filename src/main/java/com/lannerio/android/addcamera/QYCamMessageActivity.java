/*
 * Lets the user bind a camera, identified by a typed ID, to one of the current account's classes.
 * Pressing the add button downloads that camera's XML config; the download callback parses it into
 * the shared ipnc field and posts a message to the handler. The handler then writes the
 * description, selected class, school and the account's phone into ipnc, saves it as an XML file
 * and uploads it under the class ID path. Each stage reports back as a handler message that shows
 * a toast. The handler's GET_FILE_SUCCESS branch relies on ipnc having been set before that
 * message is sent.
 */
package com.lannerio.android.addcamera;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.Classes;
import com.lannerio.android.jboxipnc.IHttpHandlerCallBack;
import com.lannerio.android.jboxipnc.InfoIDCallBack;
import com.lannerio.android.jboxipnc.IpncInfo;
import com.lannerio.android.jboxipnc.JProUrls;
import com.lannerio.android.jboxipnc.JosephRestClient;
import com.lannerio.android.jboxipnc.XMLJBoxIpncConfig;
import com.lannerio.android.ui.BaseActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class QYCamMessageActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton mImageBtnBack;

	/**
	 * mTitleClass is hidden in findViewById, so only mTitleView shows a title.
	 */
	private TextView mTitleView,mTitleClass;
	/**
	 * 摄像头的id号
	 */
	private EditText et_cam_id;
	/**
	 * 摄像头的描述
	 */
	private EditText et_cam_desc;
	/**
	 * 班级的id号
	 */
	private Spinner sp_classid;
	/**
	 * 添加按钮
	 */
	private Button btn_add;
	/**
	 * Obtained in initData and used for both the download and the upload requests.
	 */
	private JosephRestClient mJosephRestClient;
	
	private Account mAccount;
	/**
	 * The account's classes in spinner order, so a spinner position indexes straight into this
	 * list.
	 */
	private ArrayList<Classes> mClasses;
	/**
	 * Filled by the download callback just before GET_FILE_SUCCESS is sent, then overwritten field
	 * by field and serialized by the handler.
	 */
	private IpncInfo ipnc;
	/**
	 * Starts at 0 and changes only in onItemSelected, so without any selection the first class is
	 * used.
	 */
	private int pos_classid = 0;
	
	/**
	 * Message codes that the network callbacks post to handle.
	 */
	private static final int GET_FILE_SUCCESS = 0x1;
	private static final int GET_FILE_FAIL = 0x2;
	private static final int SEND_FILE_SUCCESS = 0x3;
	private static final int SEND_FILE_FAIL = 0x4;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_qycam_message;
	}

	@Override
	protected void initTitle() {
		mTitleView.setText(R.string.qycam_msg_title);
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
		et_cam_id = (EditText) findViewById(R.id.ed_cam_id);
		et_cam_desc = (EditText) findViewById(R.id.ed_cam_desc);
		sp_classid= (Spinner) findViewById(R.id.sp_classid);
		btn_add= (Button) findViewById(R.id.bt_add_qycam_msg);
		btn_add.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mJosephRestClient =JosephRestClient.GetJosephRestClient(mCurrentActivity); 
		mAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
		// The cast assumes the account's class list is an ArrayList and throws ClassCastException
		// otherwise; it must run before initSpinner, which reads mClasses.
		mClasses = (ArrayList<Classes>) mAccount.classes;
		initSpinner();
	}

	private void initSpinner(){
		// Built in the same index order as mClasses, so position 2 in the spinner is
		// mClasses.get(2).
		List<String> class_names= new ArrayList<String>();
		String name;
		for(int i=0;i<mClasses.size();i++){
			name = mClasses.get(i).getName();
			class_names.add(name);
		}
		//创建一个数组适配器 
		@SuppressWarnings("unchecked")
		ArrayAdapter adapter = new ArrayAdapter(this, 
		  android.R.layout.simple_spinner_item, class_names); 
		//设置下拉列表的风格 
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//将adapter 添加到spinner中
		sp_classid.setAdapter(adapter); 
		sp_classid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			@Override 
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Only the position is kept; the handler looks up the Classes object when the
				// upload is prepared.
				pos_classid = pos;
			}
			@Override 
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
	}
	
	@Override
	protected void setBroadcastFilter(IntentFilter mFilter) {

	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	public void onClick(View v) {
		
		int viewid = v.getId(); 
		switch (viewid) {
		case R.id.back:
			finish();
			break;
		case R.id.bt_add_qycam_msg:
			handleData();
			break;
		default:
			break;
		}
	}

	/**
	 * Only a non-empty ID starts the download; empty input does nothing and shows no message.
	 */
	public void handleData(){
		String camid = et_cam_id.getText().toString();
		if(camid!=null&&camid.length()>0){
			getJBoxConfigFile(camid);
		}
	}
	
	/**
	 * Created with the activity on its thread, so handleMessage can read the EditTexts and show
	 * toasts even though the network callbacks post from elsewhere.
	 */
	final Handler handle = new Handler() {  
		  
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            switch (msg.what) {  
            case GET_FILE_SUCCESS:  
            	// Guards an empty class list: with zero classes, position 0 equals size 0 and the
            	// branch stops without uploading or showing a toast.
            	if(pos_classid>=mClasses.size()){
            		break;
            	}
            	Classes class_Selected = mClasses.get(pos_classid);
            	String camid = et_cam_id.getText().toString();
            	
        		// Only these fields are replaced; everything else in the downloaded config is
        		// written back as it was received.
        		ipnc.setCameraID(camid);
        		String cam_desc = et_cam_desc.getText().toString();
        		ipnc.setDesc(cam_desc);
        		String classid = class_Selected.getClase_id()+"";
        		ipnc.setClassID(classid);
        		String classname = class_Selected.getName();
        		ipnc.setClassName(classname);
        		String schoolid = class_Selected.getSchool_id()+"";
        		ipnc.setSchoolID(schoolid);
        		String schoolname = class_Selected.getSchool_name();
        		ipnc.setSchoolName(schoolname);
        		String teacher = mAccount.getTel();
        		ipnc.setTeacher(teacher);
        		// Fixed to "qianyan"; CameraInfo treats any other type value as "jbox".
        		ipnc.setType("qianyan");

        		String result = XMLJBoxIpncConfig.writeContentToString(ipnc);
        		File file = XMLJBoxIpncConfig.writeToXMLFile(result,camid);
        		// Uploads only when a non-empty file was written; otherwise the flow ends
        		// silently.
        		if(file!=null&&file.exists()&&file.length()>0){
        			sendIpncFileToJbox(file,classid,camid);
        		}
                break;  
            case GET_FILE_FAIL:
            	Toast.makeText(mCurrentActivity, "获取数据失败！", Toast.LENGTH_LONG).show();
                break;  
            case SEND_FILE_SUCCESS:  
            	Toast.makeText(mCurrentActivity, "设置千衍摄像机成功！", Toast.LENGTH_LONG).show();
                break;  
            case SEND_FILE_FAIL:  
            	Toast.makeText(mCurrentActivity, "上传数据失败！", Toast.LENGTH_LONG).show();
            default:  
                break;  
            }  
        }  
    };  
	
    public void getJBoxConfigFile(String name){
    	
    	// For example, ID "abc" requests cameraUrl_Get followed by "abc.xml".
    	String url = JProUrls.cameraUrl_Get + name+".xml";
    	Log.i("chjy","get file url----------- "+url);
    	mJosephRestClient.DownXMLFile(url, new IHttpHandlerCallBack() {

			@Override
			public void OnCallBack(boolean state, int statusCode, Object data) {
				// Every failure path (request failed, null stream, parse exception) ends in
				// GET_FILE_FAIL.
				if(state){
					InputStream inputstream=(InputStream) data;
					if(inputstream!=null){
		        		try {
							ipnc =  XMLJBoxIpncConfig.getPersons(inputstream);
							handle.sendEmptyMessage(GET_FILE_SUCCESS);
						} catch (Exception e) {
							e.printStackTrace();
							handle.sendEmptyMessage(GET_FILE_FAIL);
						}
		             }else{
		            	 handle.sendEmptyMessage(GET_FILE_FAIL);
		             }
				}else{
					handle.sendEmptyMessage(GET_FILE_FAIL);
				}
			}
		});
	}
    
    public void sendIpncFileToJbox(File file, String classid,String camid){
    	// For example, class 12 and camera "abc" post to classUrl_Post followed by "12/abc.xml".
    	String url = JProUrls.classUrl_Post + classid+"/"+ camid+".xml";
    	Log.i("chjy","set file url----------- "+url);
    	
    	mJosephRestClient.UploadXMLFile(file,url, new InfoIDCallBack(){

			@Override
			public void OnCallBack(boolean state, int statusCode, int ID) {
				// The returned ID is ignored; only state chooses the success or failure message.
				if(state){
					handle.sendEmptyMessage(SEND_FILE_SUCCESS);
				}else{
					handle.sendEmptyMessage(SEND_FILE_FAIL);
				}
			}
		});
    }
}
