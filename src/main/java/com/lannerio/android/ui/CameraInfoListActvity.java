/*
 * Lists the user's cameras and drives per-camera actions: playback, renaming, stream and audio
 * settings, switching the device on or off, live on/off, unregistering and deleting. On start and
 * on each resume, camera records come from the app server through AsyncTasks, and extra entries
 * come from XML files on a separate REST service. Device commands are packed into cmsCmdStruct
 * objects, sent through the pcs client on worker threads, and answered through Handlers on the UI
 * thread. The pcs access token fetched by CheckBDPcsTokenTask must be present before any device
 * command runs. mCurrentSelectedInfo, set on an item click, is the camera every dialog listener
 * acts on.
 */
package com.lannerio.android.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.baiducam.camapi.BaiduCam;
import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.addcamera.CamTypeListActivity;
import com.lannerio.android.bean.CameraInfo;
import com.lannerio.android.db.account.Classes;
import com.lannerio.android.jboxipnc.BytesUtil;
import com.lannerio.android.jboxipnc.HttpStateCallBack;
import com.lannerio.android.jboxipnc.IHttpHandlerCallBack;
import com.lannerio.android.jboxipnc.IpncInfo;
import com.lannerio.android.jboxipnc.JProUrls;
import com.lannerio.android.jboxipnc.JosephRestClient;
import com.lannerio.android.jboxipnc.XMLJBoxIpncConfig;
import com.lannerio.android.net.handler.BDPcsTokenHandler;
import com.lannerio.android.net.handler.CameraInfoHandler;
import com.lannerio.android.net.handler.CameraInfosHandler;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.ui.adapter.CameraListAdapter;
import com.lannerio.android.ui.widget.AddDeviceSelectClassesListDialog;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;
import com.cms.iermu.Settings;
import com.cms.iermu.baidu.pcs.pcs;
import com.cms.iermu.baidu.pcsErr;
import com.cms.iermu.cms.cmsCmdStruct;
import com.cms.iermu.cmsUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Anonymous Handlers are created as inner objects throughout, so the lint warning about Handler
 * leaks is suppressed for the whole class.
 */
@SuppressLint("HandlerLeak")
public class CameraInfoListActvity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = CameraInfoListActvity.class
			.getSimpleName();

	/**
	 * MSG_IERM_OK is 0, the same value getDevData returns on success, so some callers pass that
	 * return value straight through as a message code.
	 */
	private static final int MSG_IERM_FAIL = -1;
	private static final int MSG_IERM_OK = 0;

	ImageButton mImageBtnBack;
	TextView mTitleView;
	EditText mInputCameraNameView;

	Dialog mInputCameraNameDialog;
	Dialog mQuitDialog;

	ListView mListView;
	CameraListAdapter mAdapter;
	TextView mBottomView;

	/**
	 * Filled by CheckBDPcsTokenTask after decryption; device-command methods return at once or
	 * fail while it is empty.
	 */
	public String mAccessToken;

	Dialog mInputStreamValueDialog;
	EditText inputValueView;

	protected ProgressDialog mInitProgressDialog;
	protected ProgressDialog mAddDeviceProgressDialog;
	protected ProgressDialog mOpenDeviceProgressDialog;
	protected ProgressDialog mControlDeviceProgressDialog;

	private TextView mDefaultPage;

	private ImageLoader mImageLoader;

	private Button mAddDevice;

	private AlertDialog mCloseCameraDialog;

	LinearLayout layout_2;

	/**
	 * Set on each list click and read by every context-menu listener and dialog button, so those
	 * actions always work on the most recently clicked row.
	 */
	CameraInfo mCurrentSelectedInfo = null;

	/**
	 * Filled from the "scan_dev" and "scan_dev_streamid" intent extras; both must be non-empty for
	 * the class-picker dialog to open, and onReceive later uses them to build the new camera.
	 */
	String mStrScanDevID = "";
	String mStrSCanDevName = "";

	private TextView mTitleClass;
	/**
	 * Holds the last stream-settings reply from getVideoStreamValue; setVideoLiveStream edits and
	 * resends this same object, so it must have been read first.
	 */
	private cmsCmdStruct mResultCmdData = null;
	private AlertDialog mAudioSettingDialog;

	private View mAudioSwitchLayout;
	/**
	 * Local view of the device's audio switch, set from byte 13 of the settings reply and flipped
	 * by the switch icon; CloseAudioTask writes it back.
	 */
	private boolean m_bAudioOn = true;

	private ImageView mSwitchIv;
	private cmsCmdStruct m_audiocmsData;
	private DialogInterface.OnClickListener mAvailableLisnerer;
	private DialogInterface.OnClickListener mUnavailableLisnerer;
	private DialogInterface.OnClickListener mOpenDeviceLisnerer;
	private DialogInterface.OnClickListener mOtherCameraLisnerer;

	private ProgressDialog mLoadingDialog;
	
	Settings mSettings;
	SharedPreferences mPrefs;
	private AlertDialog dialog;
	private JosephRestClient mJosephRestClient = JosephRestClient.GetJosephRestClient(mCurrentActivity);

	private String classid;
	private List<String> filenamelist = new ArrayList<String>();
	/**
	 * False until the server camera list has been applied. XML-sourced cameras that arrive before
	 * then are buffered in box_ipnc_list; later ones go straight to the adapter.
	 */
	private boolean isGetChjy = false;
	/**
	 * Buffer of XML-sourced cameras; LoadCameraListTask merges it into the adapter after the
	 * server list arrives.
	 */
	private List<CameraInfo> box_ipnc_list = new ArrayList<CameraInfo>();
	
	private int imark=0;     //1jbox删除，2qianyan删除，3老师删除
	/**
	 * Counts attempts at deleting the teacher XML file: it is set to 1 before the first attempt,
	 * and the handler retries while it is below 4.
	 */
	private int inum=0;
	
	BaiduCam mRtmpCmdCH;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_cameralist_layout;
	}

	/**
	 * The audio-switch layout is inflated once here and reused by the audio dialog, so its icon
	 * keeps its click listener across shows.
	 */
	@Override
	protected void findViewById() {
		super.findViewById();
		mImageBtnBack = (ImageButton) findViewById(R.id.back);
		mTitleView = (TextView) findViewById(R.id.title_name);
		mImageBtnBack.setVisibility(View.VISIBLE);
		mTitleView.setVisibility(View.VISIBLE);
		mImageBtnBack.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.camera_listview);
		mTitleClass = (TextView) findViewById(R.id.title_class);
		mTitleClass.setVisibility(View.GONE);
		mListView.setOnItemClickListener(this);
		mDefaultPage = (TextView) findViewById(R.id.default_page);
		mDefaultPage.setVisibility(View.GONE);
		mAddDevice = (Button) findViewById(R.id.add_device);
		mAddDevice.setVisibility(View.VISIBLE);
		mAddDevice.setOnClickListener(this);

		mAudioSwitchLayout = View.inflate(mCurrentActivity,
				R.layout.dialog_audio_setting_layout, null);
		mSwitchIv = (ImageView) mAudioSwitchLayout
				.findViewById(R.id.iv_audio_setting);
		mSwitchIv.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		mTitleView.setText(R.string.camera_livelist);
	}

	/**
	 * Builds every dialog and listener once and reuses them. It then checks the intent for a
	 * scanned device and starts the token fetch, which device commands depend on.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		// Each progress dialog is created only if absent, but its message is reset here;
		// setVideoLiveStream changes the message of mInitProgressDialog when it shows it.
		if (mControlDeviceProgressDialog == null) {
			mControlDeviceProgressDialog = new ProgressDialog(mCurrentActivity);
			mControlDeviceProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mControlDeviceProgressDialog
					.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mControlDeviceProgressDialog.setCanceledOnTouchOutside(false);
			mControlDeviceProgressDialog.setIndeterminate(true);
		}

		mImageLoader = new ImageLoader(mCurrentActivity,
				R.drawable.photo_thumbnail);
		mImageLoader.setMaxImageSize(512);
		mImageLoader.setFadeInImage(true);
		mAdapter = new CameraListAdapter(mCurrentActivity, mImageLoader);

		if (mInitProgressDialog == null) {
			mInitProgressDialog = new ProgressDialog(mCurrentActivity);
			mInitProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mInitProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mInitProgressDialog.setCanceledOnTouchOutside(false);
			mInitProgressDialog.setIndeterminate(true);
		}
		mInitProgressDialog.setMessage(getString(R.string.camera_loaddata));

		if (mAddDeviceProgressDialog == null) {
			mAddDeviceProgressDialog = new ProgressDialog(mCurrentActivity);
			mAddDeviceProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mAddDeviceProgressDialog
					.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mAddDeviceProgressDialog.setCanceledOnTouchOutside(false);
			mAddDeviceProgressDialog.setIndeterminate(true);
		}
		mAddDeviceProgressDialog
				.setMessage(getString(R.string.camera_adddevice_process));

		if (mOpenDeviceProgressDialog == null) {
			mOpenDeviceProgressDialog = new ProgressDialog(mCurrentActivity);
			mOpenDeviceProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mOpenDeviceProgressDialog
					.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mOpenDeviceProgressDialog.setCanceledOnTouchOutside(false);
			mOpenDeviceProgressDialog.setIndeterminate(true);
		}
		mOpenDeviceProgressDialog
				.setMessage(getString(R.string.camera_opendevice_loading));

		// Confirmation dialog for unregistering. OK only starts UnRegisterTask when a camera is
		// selected and a token is present, so a tap before the token arrives does nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (mCurrentSelectedInfo != null
								&& !TextUtils.isEmpty(mAccessToken))
							new UnRegisterTask().execute(mCurrentSelectedInfo);
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setMessage(R.string.camera_unregister_content);
		mQuitDialog = builder.create();

		AlertDialog.Builder builderInputStream = new AlertDialog.Builder(
				mCurrentActivity);
		builderInputStream.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						m_audiocmsData = null;
					}
				});
		builderInputStream.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				m_audiocmsData = null;
			}
		});

		builderInputStream.setTitle(R.string.camera_streamvalue_setting_title);
		layout_2 = (LinearLayout) getLayoutInflater().inflate(
				R.layout.dialog_input_streamvalue_layout, null);
		builderInputStream.setView(layout_2);

		inputValueView = ((EditText) layout_2.findViewById(R.id.input_streamvalue));
		builderInputStream.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Text that doesn't parse as an integer becomes 0, which fails the 50..500
						// range check and shows the range toast; for example "abc" gives 0 and
						// "300" gives 300, which is sent.
						int streamvalue;
						try {
							streamvalue=Integer.valueOf(inputValueView.getText().toString());
						} catch (NumberFormatException e) {
							streamvalue=0;
						}
						if(streamvalue>=50&&streamvalue<=500){
							
							setVideoLiveStream(mCurrentSelectedInfo, streamvalue);
						}else{
							ToastUtils.showLongToast(mCurrentActivity,
									R.string.camera_setvideostreamvalue_range_alert);
						}
					}
				});
		builderInputStream.setCancelable(true);
		mInputStreamValueDialog = builderInputStream.create();

		AlertDialog.Builder builderInputCameraName = new AlertDialog.Builder(
				mCurrentActivity);
		builderInputCameraName
				.setTitle(R.string.camera_cameraname_setting_title);
		LinearLayout cameranamelayout = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.dialog_input_cameraname_layout, null);
		builderInputCameraName.setView(cameranamelayout);

		mInputCameraNameView = (EditText) cameranamelayout
				.findViewById(R.id.input_cameraname);
		builderInputCameraName.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The rename is keyed by the selected camera's device id; the new name is
						// read from mInputCameraNameView inside the task.
						new ModifyNameTask().execute(new String[] { mCurrentSelectedInfo.device_id });
					}
				});
		builderInputCameraName.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		mInputCameraNameDialog = builderInputCameraName.create();

		mListView.setAdapter(mAdapter);

		// Item indexes match the order of R.array.camera_available_contextmenu: 0 play, 1 rename,
		// 2 audio, 3 stream value, 4 live on/off confirm, 5 device on/off, 6 unregister. Changing
		// the array means changing these cases.
		mAvailableLisnerer = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent(CameraInfoListActvity.this,
							VideoViewPlayingActivity.class);
					intent.putExtra("camerainfo", mCurrentSelectedInfo);
					// Only this playback path passes the access token along with the camera; the
					// other playback paths send the camera alone.
					intent.putExtra("ierm_access_token", mAccessToken);
					startActivity(intent);
					break;
				case 1:
					showModifyCameraNameDialog();
					break;
				case 2:
					getAudioStatus(mCurrentSelectedInfo);
					break;
				case 3:
					getVideoStreamValue(mCurrentSelectedInfo);
					break;
				case 4:
					showCloseCameraDialog();
					break;
				case 5:
					openOrCloseDevice(mCurrentSelectedInfo);
					break;
				case 6:
					if (!mQuitDialog.isShowing()) {
						mQuitDialog.show();
					}
					break;
				default:
					break;
				}
			}
		};

		// Indexes follow R.array.camera_unavailable_contextmenu: play, stream value, toggle live
		// through ModifyTask, rename, unregister.
		mUnavailableLisnerer = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent(CameraInfoListActvity.this,
							VideoViewPlayingActivity.class);
					intent.putExtra("camerainfo", mCurrentSelectedInfo);
					startActivity(intent);
					break;
				case 1:
					getVideoStreamValue(mCurrentSelectedInfo);
					break;
				case 2:
					new ModifyTask().execute(new CameraInfo[] { mCurrentSelectedInfo });
					break;
				case 3:
					showModifyCameraNameDialog();
					break;
				case 4:
					if (!mQuitDialog.isShowing()) {
						mQuitDialog.show();
					}
					break;
				default:
					break;
				}
			}
		};

		// Used for cameras whose device_sw is 0: switch on, rename, unregister.
		mOpenDeviceLisnerer = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					openOrCloseDevice(mCurrentSelectedInfo);
					break;
				case 1:
					showModifyCameraNameDialog();
					break;
				case 2:
					if (!mQuitDialog.isShowing()) {
						mQuitDialog.show();
					}
					break;
				default:
					break;
				}
			}
		};
		
		// Used for "jbox" and "qianyan" cameras: play, or delete their XML config through
		// deleteIpnc.
		mOtherCameraLisnerer = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent(CameraInfoListActvity.this,
							VideoViewPlayingActivity.class);
					intent.putExtra("camerainfo", mCurrentSelectedInfo);
					startActivity(intent);
					break;
				case 1:
					deleteIpnc(mCurrentSelectedInfo);
					break;
				default:
					break;
				}
			}
		};

		mStrScanDevID = getIntent().getStringExtra("scan_dev");
		mStrSCanDevName = getIntent().getStringExtra("scan_dev_streamid");
		// Opens the class picker only when both scan extras are present; the chosen class comes
		// back as the "add_device_selclass" broadcast handled in onReceive.
		if (!(TextUtils.isEmpty(mStrScanDevID) || TextUtils
				.isEmpty(mStrSCanDevName))) {

			List<Classes> allclasses = AppContext.getInstance().mAccountManager
					.getAllClassesByLoginUser();
			// Appends one entry per distinct school to the user's classes, so the picker offers
			// whole schools as well as classes.
			allclasses.addAll(filterSchool(allclasses));

			AddDeviceSelectClassesListDialog dialog = new AddDeviceSelectClassesListDialog(
					mCurrentActivity, allclasses);
			dialog.showDialog();
		}

		// Fetching the token here, once per creation, is what allows the later device commands to
		// run.
		new CheckBDPcsTokenTask().execute();
	}

	/**
	 * Forces the stored start screen to MAIN_VIEW, initialises the SDK, and stores the current
	 * access token in shared preferences, saving after each change.
	 */
	private void initIErMSdk(String appId, String apiKey, String sKey,
			String pcsKey) {
		mPrefs = getSharedPreferences("SharedPrefs", MODE_PRIVATE);
		mSettings = Settings.createFromSharedPreferences(mPrefs);

		if (mSettings.getStartActivity() != Settings.START_ACTIVITY.MAIN_VIEW) {
			mSettings.setStartActivity(Settings.START_ACTIVITY.MAIN_VIEW);
			mSettings.saveToSharedPreferences(mPrefs);
		}

		cmsUtils.cmsInitSDK(getApplicationContext(), "YOUR_APP_ID",
				"YOUR_API_KEY", "YOUR_SECRET_KEY",
				"YOUR_PCS_KEY", "0");

		mSettings.setAccessToken(mAccessToken);

		mSettings.saveToSharedPreferences(mPrefs);
	}

	/**
	 * Builds one school entry per distinct school id, in first-seen order. For example classes (A,
	 * school 1), (B, school 1), (C, school 2) give two entries, for schools 1 and 2. An empty or
	 * null list returns an empty list.
	 */
	public List<Classes> filterSchool(List<Classes> allclasses) {
		List<Classes> allschools = new ArrayList<Classes>();
		Map<Integer, Classes> hashschools = new HashMap<Integer, Classes>();
		if (allclasses != null && allclasses.size() > 0) {
			for (Classes classes : allclasses) {
				// The map keyed by school id is what skips repeat schools; each new entry copies
				// the school name into its name field.
				if (hashschools.get(classes.getSchool_id()) == null) {
					Classes clase = new Classes();
					clase.setName(classes.getSchool_name());
					clase.setSchool_id(classes.getSchool_id());
					clase.setSchool_name(classes.getSchool_name());
					hashschools.put(classes.getSchool_id(), clase);
					allschools.add(clase);
				}
			}
		}
		return allschools;
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// "add_device_selclass" carries the class picked for a scanned device, and "camera_empty"
		// switches to the empty-page view.
		filter.addAction("add_device_selclass");
		filter.addAction("camera_empty");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	/**
	 * Reloads both camera sources on every resume. Resetting isGetChjy first sends XML cameras to
	 * the buffer until the new server list has replaced the adapter contents.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isGetChjy = false;
		new LoadCameraListTask().execute();
		getJBoxIpnc();
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		if (action.equalsIgnoreCase("add_device_selclass")) {

			Classes selclass = (Classes) bundle
					.getSerializable("add_device_selclass");
			if (selclass != null) {
				CameraInfo camerainfo = new CameraInfo();
				camerainfo.device_id = mStrScanDevID;
				camerainfo.desc = mStrSCanDevName;
				camerainfo.audio_sw = 1;
				camerainfo.device_sw = 1;
				// A non-zero class id adds the camera at class scope; 0 means a school entry from
				// filterSchool, so it is added at school scope with class_id 0.
				if (selclass.getClase_id().intValue() != 0) {
					camerainfo.class_id = selclass.getClase_id();
					camerainfo.scope = "class";
					camerainfo.school_id = selclass.getSchool_id();
				} else {
					camerainfo.school_id = selclass.getSchool_id();
					camerainfo.class_id = 0;
					camerainfo.scope = "school";
				}
				// Shows the loading dialog; AddDeviceTask.onPostExecute calls the same toggle to
				// hide it.
				switchLoadingDialog(R.string.tips_in_loading);
				new AddDeviceTask().execute(camerainfo);
			}
		} else if (action.equalsIgnoreCase("camera_empty")) {
			mListView.setVisibility(View.GONE);
			mDefaultPage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		if (viewid == R.id.back) {
			finish();
		} else if (viewid == R.id.add_device) {
			startAddDeviceActivity();
		} else if (viewid == R.id.iv_audio_setting) {
			audioOnOrOff();
		}
	}

	/**
	 * Picks the context menu from the camera's type and state. "jbox" and "qianyan" get the short
	 * menu. Otherwise, switched on and online gives the available or unavailable menu, switched on
	 * but offline only shows a toast, and device_sw 0 gives the switch-on menu.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		mCurrentSelectedInfo = mAdapter.getItem(position);
		if (mCurrentSelectedInfo != null) {
			String type = mCurrentSelectedInfo.cam_type;
			// cam_type must be non-null here, since equals is called on it directly.
			if (type.equals("jbox") || type.equals("qianyan")) {
				String[] choices = getResources().getStringArray(
						R.array.other_camera_contextmenu);
				AlertDialog dialog = new AlertDialog.Builder(mCurrentActivity)
				.setTitle(mCurrentSelectedInfo.desc)
				.setItems(choices, mOtherCameraLisnerer).create();
				dialog.show();
			} else {
				if(mCurrentSelectedInfo.device_sw == 1&&mCurrentSelectedInfo.is_online==true){
					if (mCurrentSelectedInfo.available) {
						String[] choices = getResources().getStringArray(
								R.array.camera_available_contextmenu);
						dialog = new AlertDialog.Builder(mCurrentActivity)
						.setTitle(mCurrentSelectedInfo.desc)
						.setItems(choices, mAvailableLisnerer).create();
						dialog.show();
					} else {
						String[] choices = getResources().getStringArray(
								R.array.camera_unavailable_contextmenu);
						AlertDialog dialog = new AlertDialog.Builder(mCurrentActivity)
						.setTitle(mCurrentSelectedInfo.desc)
						.setItems(choices, mUnavailableLisnerer).create();
						dialog.show();
					}
				}else if(mCurrentSelectedInfo.device_sw == 1&&mCurrentSelectedInfo.is_online==false){
					ToastUtils.showLongToast(mCurrentActivity,
							R.string.camera_device_offlinealert);
				}else if(mCurrentSelectedInfo.device_sw == 0){
					String[] choices = getResources().getStringArray(
							R.array.camera_opendevice_contextmenu);
					AlertDialog dialog = new AlertDialog.Builder(mCurrentActivity)
					.setTitle(mCurrentSelectedInfo.desc)
					.setItems(choices, mOpenDeviceLisnerer).create();
					dialog.show();
				}
			}
		}
	}

	/**
	 * Finishes this screen after launching the add-camera flow; onResume reloads the list if the
	 * user comes back to a new instance.
	 */
	private void startAddDeviceActivity() {
		Intent intent = new Intent(this, CamTypeListActivity.class);
		startActivity(intent);
		finish();
	}

	// setting video stream value
	private void setVideoLiveStream(final CameraInfo camerainfo,final int streamValue) {

		// Needs both the token and a prior stream read (mResultCmdData); without the read there
		// are no settings bytes to edit, so it shows a toast and stops.
		if (TextUtils.isEmpty(mAccessToken)) {
			return;
		}

		if (mResultCmdData == null) {
			ToastUtils.showLongToast(mCurrentActivity,
					R.string.tips_stream_set_err);
			return;
		}

		// Turns the int into a Short through its decimal string, so 300 becomes 300; the range
		// check in the dialog keeps values inside short range.
		final Short iStream = Short.decode(new StringBuilder(String.valueOf(streamValue)).toString());
		
		// Bytes 8..11 hold the new value big-endian with the top two bytes zero: 300 = 0x012C
		// gives bParams[10] = 0x01 and bParams[11] = 0x2C.
		mResultCmdData.bParams[8] = (byte) 0;
		mResultCmdData.bParams[9] = (byte) 0;
		mResultCmdData.bParams[10] = (byte) ((iStream >> 8) & 0xFF);
		mResultCmdData.bParams[11] = (byte) (iStream & 0xFF);

		// The stored reply is resent with its main command changed from the read command 0x4a to
		// 0x4b.
		mResultCmdData.cmsMainCmd = (byte) 0x4b;

		if (!mInitProgressDialog.isShowing()) {
			mInitProgressDialog.setMessage(getResources().getString(R.string.tips_stream_setting));
			mInitProgressDialog.show();
		}

		// Only this handler closes the progress dialog and shows the result, and it hears from
		// setStreamThread alone.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mInitProgressDialog.cancel();
				if (msg.what == MSG_IERM_FAIL) {
					ToastUtils.showLongToast(mCurrentActivity, R.string.camera_setvideostreamvalue_fail);
				} else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.camera_setvideostreamvalue_success);
				}
			}
		};

		// Sends the edited settings and then command 0x41/0x03, and reports success only if both
		// return 0.
		setStreamThread(handler,camerainfo);
		
		
		// A second, independent thread sends 0x4b/0x2d with a 6-byte payload. Its result is not
		// reported, and the two threads run without ordering between them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				cmsCmdStruct cmsDataAdj = new cmsCmdStruct();
				cmsDataAdj.cmsMainCmd = (byte) 0x4b;
				cmsDataAdj.cmsSubCmd = 0x2d;
				// fps
				int iFps = cmsUtils.decodeShort(mResultCmdData.bParams, 6);
				// Payload layout: bytes 0-1 stay zero, bytes 2-3 hold the stream value and bytes
				// 4-5 the fps, both big-endian; the fps is the short read from offset 6 of the
				// stored reply.
				byte[] bs = new byte[6];
				// stream
				bs[2] = (byte) ((iStream >> 8) & 0xFF);
				bs[3] = (byte) (iStream & 0xFF);
				bs[4] = (byte) ((iFps >> 8) & 0xFF);
				bs[5] = (byte) (iFps & 0xFF);
				cmsDataAdj.bParams = bs;
				getDevData(cmsDataAdj,camerainfo);
			}
		}).start();

	}

	/**
	 * Reads the stream settings with command 0x4a/0x05 and, on success, keeps the reply in
	 * mResultCmdData and opens the input dialog filled with the current value.
	 */
	public void getVideoStreamValue(final CameraInfo camerinfo) {
		if (TextUtils.isEmpty(mAccessToken)) {
			return;
		}
		// Init progress dialog
		if (!mInitProgressDialog.isShowing()) {
			mInitProgressDialog.show();
		}

		Handler mStreamHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mInitProgressDialog.dismiss();
				if (msg.what == MSG_IERM_OK) {
					mResultCmdData = (cmsCmdStruct) msg.obj;
					// The field at offset 8 is shown unless it is zero or negative, in which case
					// offset 10 is used; for example 0 at 8 and 256 at 10 shows "256".
					short iStream_default = cmsUtils.decodeShort( mResultCmdData.bParams, 8 );
					short iStream = cmsUtils.decodeShort( mResultCmdData.bParams, 10 );
					inputValueView.setText( iStream_default <= 0 ? Short.toString( iStream ) : Short.toString( iStream_default ) );
					mInputStreamValueDialog.show();
				} else if (-1 == msg.what) {
					ToastUtils.showLongToast(getApplicationContext(),
							R.string.tips_server_error);
				}
			}
		};

		cmsCmdStruct mCmsCmd = new cmsCmdStruct();
		mCmsCmd.cmsMainCmd = (byte) 0x4a;
		mCmsCmd.cmsSubCmd = (byte) 0x05;
		getDataFromIerm(mCmsCmd, mStreamHandler,camerinfo);

	}

	/**
	 * Pre-fills the name field with the current description before showing the rename dialog.
	 */
	private void showModifyCameraNameDialog() {
		mInputCameraNameView.setText(mCurrentSelectedInfo.desc);
		if (!mInputCameraNameDialog.isShowing()) {
			mInputCameraNameDialog.show();
		}
	}

	/**
	 * Built on first use; OK toggles the selected camera's live flag through ModifyTask.
	 */
	private void showCloseCameraDialog() {
		if (mCloseCameraDialog == null) {
			mCloseCameraDialog = new AlertDialog.Builder(mCurrentActivity)
					.setMessage(R.string.tips_close_cameralive)
					.setPositiveButton(R.string.btn_sure,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									new ModifyTask()
											.execute(new CameraInfo[] { mCurrentSelectedInfo });
								}
							})
					.setNegativeButton(R.string.button_cancle,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									mCloseCameraDialog.dismiss();
								}
							}).create();
		}

		// Calling this while the dialog is already showing closes it instead.
		if (mCloseCameraDialog.isShowing()) {
			mCloseCameraDialog.dismiss();
		} else {
			mCloseCameraDialog.show();
		}

	}

	/**
	 * Shows a toast when user info can't be fetched or when its name field carries the
	 * invalid-token text; a valid token gives no message.
	 */
	private void checkAccessToken() {
		final Handler checkHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.tips_accesstoken_valid);
			}
		};

		new Thread() {
			@Override
			public void run() {
				cmsUtils.baiduUserStruct userInfo = pcs
						.getUserInfo(mAccessToken);
				if (userInfo != null) {
					if (userInfo.strUName
							.contains("Access token invalid or no longer valid")) {
						checkHandler.sendEmptyMessage(0);
					}
				} else {
					checkHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * A toggle: the first call shows the dialog with the given message and the next call cancels
	 * it, so show and hide calls must stay paired.
	 */
	private void switchLoadingDialog(int lodingTipsId) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(mCurrentActivity);
			mLoadingDialog.setCanceledOnTouchOutside(false);
		}
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.cancel();
		} else {
			mLoadingDialog.setMessage(getResources().getString(lodingTipsId));
			mLoadingDialog.show();
		}
	}

	/**
	 * Async form of getDevData: it runs on its own thread and reports the parsed reply through the
	 * handler. Unlike getDevData, it accepts only a param_len above 0, so an empty reply counts as
	 * failure.
	 */
	private void getDataFromIerm(final cmsCmdStruct cmsData,
			final Handler handler,final CameraInfo cameraInfo) {
		new Thread() {
			@Override
			public void run() {
				int iParamsLen;

				pcsErr err = new pcsErr(-1, "get device stream");
				String strCmd = cmsUtils.getUserCmdJSON(cmsData.cmsMainCmd,
						cmsData.cmsSubCmd, cmsData.bParams);
				String userData = pcs.getDevData(mAccessToken,
						cameraInfo.device_id, strCmd, err);
				Message msg = handler.obtainMessage();
				try {
					userData = new JSONObject(userData).getString("data");
					// The "data" string is cut by dropping its first 11 characters and its last
					// one, then parsed as JSON again; a shorter or differently shaped string
					// throws and lands in the catch as a failure.
					userData = userData.substring(11, userData.length() - 1);
					userData = new JSONObject(userData).getString("userData");
					JSONObject cmsuserData = new JSONObject(userData);
					iParamsLen = cmsuserData.getInt("param_len");
					if (iParamsLen > 0) {
						// The reply's hex "params" string replaces the request's bParams, so the
						// same struct carries the device's answer back to the caller.
						cmsData.bParams = cmsUtils.hexStringToBytes(cmsuserData
								.getString("params"));
						msg.what = MSG_IERM_OK;
						msg.obj = cmsData;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(MSG_IERM_FAIL);
					}
				} catch (Exception e) {
					// A parse error is reported to the handler as a failure.
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_IERM_FAIL);
				}
			}
		}.start();
	}

	/**
	 * Sends mResultCmdData and, only if that returns 0, follows with 0x41/0x03; each failure sends
	 * MSG_IERM_FAIL, so the handler gets exactly one message.
	 */
	private void setStreamThread(final Handler handler,final CameraInfo cameraInfo) {
		new Thread() {
			@Override
			public void run() {
				int ret = getDevData(mResultCmdData,cameraInfo);
				// 设置视频配置
				if (ret > -1) {
					cmsCmdStruct cmsData = new cmsCmdStruct();
					cmsData.cmsMainCmd = (byte) 0x41;
					cmsData.cmsSubCmd = (byte) 0x03; // 保存配置
					int writeRet = getDevData(cmsData,cameraInfo);
					if (writeRet > -1) {
						handler.sendEmptyMessage(MSG_IERM_OK);
					} else {
						handler.sendEmptyMessage(MSG_IERM_FAIL);
					}
				} else {
					handler.sendEmptyMessage(MSG_IERM_FAIL);
				}
			}
		}.start();
	}

	/**
	 * Blocking round trip to one device; call it only off the UI thread. It returns 0 and
	 * overwrites cmsData.bParams with the reply when parsing succeeds with param_len of 0 or more,
	 * and -1 on any parse error.
	 */
	private int getDevData(cmsCmdStruct cmsData,final CameraInfo cameraInfo) {
		int iParamsLen;
		int ret = -1;

		pcsErr err = new pcsErr(-1, "get device stream");
		String strCmd = cmsUtils.getUserCmdJSON(cmsData.cmsMainCmd,
				cmsData.cmsSubCmd, cmsData.bParams);
		String userData = pcs.getDevData(mAccessToken, cameraInfo.device_id, strCmd,
				err);

		try {
			userData = new JSONObject(userData).getString("data");
			userData = userData.substring(11, userData.length() - 1);
			userData = new JSONObject(userData).getString("userData");
			JSONObject cmsuserData = new JSONObject(userData);
			iParamsLen = cmsuserData.getInt("param_len");
			if (iParamsLen > -1) {
				cmsData.bParams = cmsUtils.hexStringToBytes(cmsuserData
						.getString("params"));
				ret = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Sends close (0x0c) if the camera is on and open (0x0d) if it is off. The progress message is
	 * chosen the same way.
	 */
	private void openOrCloseDevice(final CameraInfo mCameraInfo) {
		if (mCameraInfo.device_sw == 1) {
			mControlDeviceProgressDialog
					.setMessage(getString(R.string.camera_closedevice_loading));
		} else {
			mControlDeviceProgressDialog
					.setMessage(getString(R.string.camera_opendevice_loading));
		}

		if (!mControlDeviceProgressDialog.isShowing()) {
			mControlDeviceProgressDialog.show();
		}

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mControlDeviceProgressDialog.cancel();
				if (msg.what == MSG_IERM_OK) {
					// device_sw is flipped locally only after the device confirms, and
					// UpdateCameraInfoTask then posts it and copies the server's values back.
					if (mCameraInfo.device_sw == 1) {
						mCameraInfo.device_sw = 0;
						ToastUtils.showLongToast(mCurrentActivity,
								R.string.camera_closedevice_success);
					} else {
						mCameraInfo.device_sw = 1;
						ToastUtils.showLongToast(mCurrentActivity,
								R.string.camera_opendevice_success);
					}
					new UpdateCameraInfoTask().execute(mCameraInfo);
				} else {
					ToastUtils.showLongToast(mCurrentActivity,
							R.string.tips_set_device_status_fail);
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				cmsCmdStruct cmsData = new cmsCmdStruct();
				cmsData.cmsMainCmd = (byte) 0x48;
				cmsData.cmsSubCmd = (byte) (mCameraInfo.device_sw == 1 ? (byte) 0x0c
						: (byte) 0x0d); // open: 0x0d close: 0x0c;
				cmsData.bParams = null;
				int ret = getDevData(cmsData, mCameraInfo);
				if (ret > -1) {
					// ret is 0 here, equal to MSG_IERM_OK.
					handler.sendEmptyMessage(ret);
				} else {
					handler.sendEmptyMessage(MSG_IERM_FAIL);
				}
			}
		}.start();

	}

	/**
	 * Built once with the shared switch layout; OK sends the current m_bAudioOn through
	 * CloseAudioTask.
	 */
	private void showAudioSettingDialog() {
		if (mAudioSettingDialog == null) {
			mAudioSettingDialog = new AlertDialog.Builder(mCurrentActivity)
					.setTitle(R.string.dialog_title_audio_setting)
					.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							if (!mInitProgressDialog.isShowing()) {
								mInitProgressDialog.show();
							}
							new CloseAudioTask().execute();
						}
					})
					.setNegativeButton(R.string.btn_dialog_dismiss, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									mAudioSettingDialog.dismiss();
								}
							}).create();
			mAudioSettingDialog.setView(mAudioSwitchLayout, 20, 20, 20, 0);
		}
		mAudioSettingDialog.show();
	}

	/**
	 * Reads the settings with 0x4a/0x05, takes the audio flag from byte 13, and then shows the
	 * switch dialog set to that state.
	 */
	private void getAudioStatus(final CameraInfo mCameraInfo) {
		if (!mInitProgressDialog.isShowing()) {
			mInitProgressDialog.show();
		}

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mInitProgressDialog.cancel();
				if (msg.what > -1) {
					cmsCmdStruct cmsData = (cmsCmdStruct) msg.obj;
					// Byte 13 is read only when the reply is longer than 14 bytes; otherwise the
					// previous m_bAudioOn is shown unchanged.
					if (cmsData.bParams.length > 14) {
						// get audio on/off status
						m_bAudioOn = cmsData.bParams[13] == 1 ? true : false;
					}
					resetAudioSwitch();
					showAudioSettingDialog();
				} else {
					ToastUtils.showLongToast(getApplicationContext(),
							R.string.tips_get_audio_status_err);
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				cmsCmdStruct cmsData = new cmsCmdStruct();
				cmsData.cmsMainCmd = (byte) 0x4a;
				cmsData.cmsSubCmd = (byte) 0x05;
				int ret = getDevData(cmsData, mCameraInfo);
				if (ret > -1) {
					Message msg = handler.obtainMessage();
					msg.what = ret;
					msg.obj = cmsData;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(ret);
				}
			}
		}.start();
	}

	/**
	 * Image level 1 draws the on state and 0 the off state of the switch drawable.
	 */
	private void resetAudioSwitch() {
		if (m_bAudioOn) {
			mSwitchIv.setImageLevel(1);
		} else {
			mSwitchIv.setImageLevel(0);
		}
	}

	private void audioOnOrOff() {
		m_bAudioOn = !m_bAudioOn;
		resetAudioSwitch();
	}

	/**
	 * Posts a new camera to "cameras/device" and, on code "e0000", adds the returned record to the
	 * adapter. The loading dialog shown in onReceive is toggled off first in every outcome.
	 */
	class AddDeviceTask extends AsyncTask<CameraInfo, Void, CameraInfoHandler> {
		CameraInfo cameraInfo = null;

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected CameraInfoHandler doInBackground(CameraInfo... params) {
			cameraInfo = params[0];
			String result = AppContext.getInstance().mNetManager
					.sendHttpPostRequest("cameras/device",
							buildParams(params[0]));
			if (!TextUtils.isEmpty(result))
				return new Gson().fromJson(result, CameraInfoHandler.class);
			else
				return null;
		}

		@Override
		protected void onPostExecute(CameraInfoHandler result) {
			super.onPostExecute(result);
			switchLoadingDialog(R.string.tips_in_loading);
			if (result != null
					&& result.code
							.equalsIgnoreCase("e0000")) {
				mListView.setVisibility(View.VISIBLE);
				mDefaultPage.setVisibility(View.GONE);
				mAdapter.addCameraInfo(result.data);
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.camera_adddevice_surccess);
			} else {
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.camera_adddevice_fail);
			}
		}

		/**
		 * TreeMap keeps the parameters in key order. A null camera gives a null map, while the
		 * server fields include both class_id and school_id.
		 */
		private TreeMap<String, String> buildParams(CameraInfo camerainfo) {
			TreeMap<String, String> requestparams = null;
			if (camerainfo != null) {
				requestparams = new TreeMap<String, String>();
				requestparams.put("cam_device_id", camerainfo.device_id);
				requestparams.put("desc", camerainfo.desc);
				requestparams.put("scope", camerainfo.scope);
				requestparams.put("device_sw",
						String.valueOf(camerainfo.device_sw));
				requestparams.put("audio_sw",
						String.valueOf(camerainfo.audio_sw));
				requestparams.put("class_id",
						String.valueOf(camerainfo.class_id));
				requestparams.put("school_id",String.valueOf(camerainfo.school_id));
			}
			return requestparams;
		}
	}

	/**
	 * Fetches the encrypted token and SDK keys from "cameras/pcs"; a missing or unparsable reply,
	 * or a code other than "e0000", closes the screen, since device commands can't work without
	 * the token.
	 */
	class CheckBDPcsTokenTask extends
			AsyncTask<Void, Void, BDPcsTokenHandler> {

		@Override
		protected BDPcsTokenHandler doInBackground(Void... params) {
			TreeMap<String, String> requestparams = new TreeMap<String, String>();
			requestparams.put("iv", "1");
			String result = AppContext.getInstance().mNetManager
					.sendHttpGetRequest("cameras/pcs", requestparams);
			BDPcsTokenHandler handler = null;
			if (!TextUtils.isEmpty(result)) {
				try {
					handler = new Gson()
							.fromJson(result, BDPcsTokenHandler.class);
				} catch (JsonSyntaxException e) {
				}
			}
			return handler;
		}

		@Override
		protected void onPostExecute(BDPcsTokenHandler result) {
			super.onPostExecute(result);
			if (result != null
					&& result.code.equalsIgnoreCase("e0000")) {
				// Each field is decrypted with the account's auth token as the key, and the access
				// token is checked on the network right away.
				mAccessToken = UIUtils.AESDecrypt(result.data.token,
						AppContext.getInstance().mAccountManager.getAuthToken());
				checkAccessToken();
				String appId = UIUtils.AESDecrypt(result.data.app_id,
						AppContext.getInstance().mAccountManager.getAuthToken());
				String apiKey = UIUtils.AESDecrypt(result.data.api_key,
						AppContext.getInstance().mAccountManager.getAuthToken());
				String sKey = UIUtils.AESDecrypt(result.data.secret_key,
						AppContext.getInstance().mAccountManager.getAuthToken());
				String pcsKey = UIUtils.AESDecrypt(result.data.pcs_sk,
						AppContext.getInstance().mAccountManager.getAuthToken());
				initIErMSdk(appId, apiKey, sKey, pcsKey);
				
				if (mRtmpCmdCH == null) {
					mRtmpCmdCH = new BaiduCam();
				}
				
			} else {
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.server_exception);
				finish();
			}
		}

	}

	/**
	 * Loads the server camera list, sending the current time in seconds as "time". It returns null
	 * on an empty reply or a code other than "e0000".
	 */
	class LoadCameraListTask extends AsyncTask<Void, Void, List<CameraInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!mInitProgressDialog.isShowing()) {
				mInitProgressDialog.show();
			}
		}

		@Override
		protected List<CameraInfo> doInBackground(Void... params) {
			TreeMap<String, String> paramsmap = new TreeMap<String, String>();
			paramsmap.put("time",
					String.valueOf(System.currentTimeMillis() / 1000));
			String result = AppContext.getInstance().mNetManager
					.sendHttpGetRequest("cameras", paramsmap);
			Log.i("chjy", "camera info -------- " + result);
			if (!TextUtils.isEmpty(result)) {
				CameraInfosHandler handler = new Gson().fromJson(result,
						CameraInfosHandler.class);
				if (handler != null
						&& handler.code.equalsIgnoreCase("e0000")) {
					return handler.data;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<CameraInfo> result) {
			super.onPostExecute(result);
			try {
				if (mInitProgressDialog != null && mInitProgressDialog.isShowing()) {
					mInitProgressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
			} catch (Exception e) {
			}
			
			// Set before the merge, so XML cameras downloaded after this point go straight to the
			// adapter.
			isGetChjy = true;
			
			// The adapter is replaced only when there is something to show: server cameras plus
			// any buffered XML cameras, or the buffered ones alone. If both are empty, the old
			// contents stay.
			if (result != null && result.size() > 0) {
				mAdapter.clean();
				mAdapter.addDatas(result);
				
				if(box_ipnc_list.size()>0){
					mAdapter.addDatas(box_ipnc_list);
				}
				
				mAdapter.notifyDataSetChanged();
			}else if(box_ipnc_list.size()>0){
				mAdapter.clean();
				mAdapter.addDatas(box_ipnc_list);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Renames the device through the pcs client; a return of "200" counts as success and also
	 * updates the selected camera's desc before the list is redrawn.
	 */
	class ModifyNameTask extends AsyncTask<String, Void, Boolean> {

		String mDeviceId = "";

		@Override
		protected Boolean doInBackground(String... params) {
			boolean modifyresult = false;

			mDeviceId = params[0];

			if (pcs.updateDevDesc(mDeviceId, mAccessToken,
					mInputCameraNameView.getText().toString()).equals("200")) {

				mCurrentSelectedInfo.desc = mInputCameraNameView.getText()
						.toString();
				modifyresult = true;
			}
			return modifyresult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result.booleanValue()) {
				mAdapter.notifyDataSetChanged();
				ToastUtils.showShortToast(mCurrentActivity,
						R.string.camera_modifycameraname_success);
			} else {
				ToastUtils.showShortToast(mCurrentActivity,
						R.string.camera_modifycameraname_fail);
			}

		}
	}

	/**
	 * Toggles the live flag: it sends available "0" when the camera is live and "1" when it isn't,
	 * and flips the local flag only on code "e0000".
	 */
	class ModifyTask extends AsyncTask<CameraInfo, Void, Void> {

		@Override
		protected Void doInBackground(CameraInfo... params) {

			boolean modifyresult = false;

			TreeMap<String, String> mapparams = new TreeMap<String, String>();

			if (params[0] != null && params[0].available) {
				mapparams.put("camera_id", String.valueOf(params[0].camera_id));
				mapparams.put("available", "0");
			} else if (params[0] != null) {
				mapparams.put("camera_id", String.valueOf(params[0].camera_id));
				mapparams.put("available", "1");
			}
			String result = AppContext.getInstance().mNetManager
					.sendHttpPostRequest("cameras", mapparams);

			if (!TextUtils.isEmpty(result)) {
				JsonHandler handler = new Gson().fromJson(result,
						JsonHandler.class);
				if (handler != null
						&& handler.code.equalsIgnoreCase("e0000")) {
					params[0].available = !params[0].available;
					if (params[0].available) {
						ToastUtils.showLongToast(mCurrentActivity,
								R.string.camera_live_hasopened);
					} else {
						ToastUtils.showLongToast(mCurrentActivity,
								R.string.camera_live_hasclosed);
					}
					modifyresult = true;
				}
			}

			// On failure the flag is unchanged, so available still true means the close failed and
			// false means the open failed.
			if (!modifyresult) {
				if (params[0].available) {
					ToastUtils.showLongToast(mCurrentActivity,
							R.string.camera_live_closefail);
				} else {
					ToastUtils.showLongToast(mCurrentActivity,
							R.string.camera_live_openfail);
				}
			}

			return null;
		}
	}

	/**
	 * Unregisters on the pcs side first; only a non-empty reply leads to the "cameras/unregister"
	 * post, and only code "e0000" there counts as success and removes the row.
	 */
	class UnRegisterTask extends AsyncTask<CameraInfo, Void, CameraInfo> {

		private boolean modifyresult;

		@Override
		protected CameraInfo doInBackground(CameraInfo... params) {
			String ret = pcs.unregisterDev(mCurrentSelectedInfo.device_id,
					mAccessToken);
			if (!TextUtils.isEmpty(ret)) {
				TreeMap<String, String> mapparams = new TreeMap<String, String>();
				mapparams.put("cam_device_id",
						String.valueOf(params[0].device_id));
				String result = AppContext.getInstance().mNetManager
						.sendHttpPostRequest("cameras/unregister", mapparams);

				if (!TextUtils.isEmpty(result)) {
					JsonHandler handler = new Gson().fromJson(result,
							JsonHandler.class);
					if (handler != null
							&& handler.code.equalsIgnoreCase("e0000")) {
						modifyresult = true;
					}
				}
			}

			if (modifyresult) {
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.camera_device_unregister_success);
				return params[0];
			} else {
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.camera_device_unregister_fail);
			}

			return null;
		}

		@Override
		protected void onPostExecute(CameraInfo result) {
			super.onPostExecute(result);
			if (result != null)
				mAdapter.removeCameraInfo(result);
		}
	}

	/**
	 * Posts the camera's current fields to "cameras/device" and copies device_sw, is_online and
	 * audio_sw from the reply back onto the same object before updating the adapter row by device
	 * id.
	 */
	class UpdateCameraInfoTask extends
			AsyncTask<CameraInfo, Void, CameraInfoHandler> {
		CameraInfo cameraInfo = null;

		@Override
		protected CameraInfoHandler doInBackground(CameraInfo... params) {
			cameraInfo = params[0];
			String result = AppContext.getInstance().mNetManager
					.sendHttpPostRequest("cameras/device",
							buildParams(params[0]));
			if (!TextUtils.isEmpty(result)) {
				return new Gson().fromJson(result, CameraInfoHandler.class);
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(CameraInfoHandler result) {
			super.onPostExecute(result);
			if (result != null
					&& result.data != null
					&& result.code
							.equalsIgnoreCase("e0000")) {
				cameraInfo.device_sw = result.data.device_sw;
				cameraInfo.is_online = result.data.is_online;
				cameraInfo.audio_sw = result.data.audio_sw;
				mAdapter.updateCameraInfoByDeviceId(cameraInfo);
			}
		}

		/**
		 * Unlike AddDeviceTask, these parameters carry camera_id and leave out school_id.
		 */
		private TreeMap<String, String> buildParams(CameraInfo camerainfo) {
			TreeMap<String, String> requestparams = null;
			if (camerainfo != null) {
				requestparams = new TreeMap<String, String>();
				requestparams.put("cam_device_id", camerainfo.device_id);
				requestparams.put("desc", camerainfo.desc);
				requestparams.put("scope", camerainfo.scope);
				requestparams.put("camera_id",
						String.valueOf(camerainfo.camera_id));
				requestparams.put("device_sw",
						String.valueOf(camerainfo.device_sw));
				requestparams.put("audio_sw",
						String.valueOf(camerainfo.audio_sw));
				requestparams.put("class_id",
						String.valueOf(camerainfo.class_id));
			}
			return requestparams;
		}
	}

	/**
	 * Reads the settings, writes m_bAudioOn into byte 13, resends them as 0x4b, then sends
	 * 0x41/0x03. Any failed step returns -1, and otherwise the result of the last command is
	 * returned.
	 */
	class CloseAudioTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			cmsCmdStruct mCmsData = new cmsCmdStruct();
			mCmsData.cmsMainCmd = (byte) 0x4a;
			mCmsData.cmsSubCmd = (byte) 0x05;
			int getRet = getDevData(mCmsData, mCurrentSelectedInfo);
			if (getRet > -1) {
				mCmsData.bParams[13] = (byte) (m_bAudioOn ? 1 : 0);
				mCmsData.cmsMainCmd = (byte) 0x4b;
				int ret = getDevData(mCmsData, mCurrentSelectedInfo);
				if (ret > -1) {
					// 设置视频配置
					cmsCmdStruct cmsData = new cmsCmdStruct();
					cmsData.cmsMainCmd = (byte) 0x41;
					cmsData.cmsSubCmd = (byte) 0x03; // 保存配置
					int writeRet = getDevData(cmsData, mCurrentSelectedInfo);
					return writeRet;
				}
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			mInitProgressDialog.cancel();
			if (result > -1) {
				ToastUtils.showLongToast(getApplicationContext(),
						R.string.tips_audio_set_success);
			} else {
				ToastUtils.showLongToast(getApplicationContext(),
						R.string.tips_audio_option_fail);
			}
		}

	}
	
	
	/**
	 * Captures the account's class id as a string before the worker thread starts, and getFileList
	 * and getJBoxConfigFile use that field.
	 */
	public void getJBoxIpnc(){
		classid = new StringBuilder(String.valueOf(AppContext.getInstance().mAccountManager.getClassId())).toString();
		new Thread(){
			public void run() {
				getFileList();
			};
		}.start();
	}
	
	/**
	 * Clears the buffer, lists the class's files, and for every name containing ".xml" downloads
	 * and parses it; other names and JSON errors are skipped.
	 */
	public void getFileList(){
		box_ipnc_list.clear();
		String url = new StringBuilder(String.valueOf(JProUrls.classUrl_GetList))
				.append(classid).toString();
		Log.i("chjy", "class_id file list url------ " + url);
		
		mJosephRestClient.DownXMLList(url, new IHttpHandlerCallBack() {
			
			@Override
			public void OnCallBack(boolean state, int statusCode, Object data) {
				if(state)
				{
					filenamelist.clear();
					String strback ="";
					byte[] byte_back = (byte[]) data;
					strback = BytesUtil.bytesToString(byte_back);
					try {
						JSONArray json = new JSONArray(strback);
						int num = json.length();
						if(num!=0)
						{
							for(int i=0;i<num;i++)
							{
								String str = json.getString(i);
								Log.i("chjy", "ipnc xml file name " + str);
								if(str.indexOf(".xml")!= -1)
								{
									filenamelist.add(str);
									getJBoxConfigFile(str);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	
	}
	
	public void getJBoxConfigFile(String name) {
		
		String url = new StringBuilder(String.valueOf(JProUrls.classUrl_Get))
				.append(classid).append("/").append(name).toString();

		Log.i("chjy", "ipnc file url----------- " + url);

		mJosephRestClient.DownXMLFile(url, new IHttpHandlerCallBack() {

			@Override
			public void OnCallBack(boolean state, int statusCode, Object data) {
				if (state) {
					InputStream inputstream = (InputStream) data;
					Log.i("chjy", "return data----------- "+ inputstream.toString());
					if (inputstream != null) {
						try {
							IpncInfo ipnc = XMLJBoxIpncConfig.getPersons(inputstream);
							CameraInfo cam = new CameraInfo(ipnc);
							// Whether the parsed camera goes to the adapter or into the buffer
							// depends on whether LoadCameraListTask has finished at the time this
							// callback runs.
							if(isGetChjy){
								mAdapter.addCameraInfo(cam);
								mAdapter.notifyDataSetChanged();
							}else{
								box_ipnc_list.add(cam);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Deletes the teacher-side file named after the account phone number and the selected device
	 * id; no phone number means nothing is sent and no result follows.
	 */
	public void deleteTeacherXmlFile(){
		String camid = mCurrentSelectedInfo.device_id;
		String teacher = AppContext.getInstance().mAccountManager.getCurrentAccount().getTel();
		if(teacher!=null&&teacher.length()>0){
			
			imark=3;
		
			String url_teacher = new StringBuilder(String.valueOf(JProUrls.TeacherUrl_Delete))
					.append(teacher).append("/").append(camid).append(".xml").toString();
			deleteXMLFile(url_teacher);
		}
	}
	
	/**
	 * Deletes the class-side file named by class id and device id. Which handler branch follows
	 * depends on imark set here: "jbox" then goes on to the teacher file, while "qianyan"
	 * finishes.
	 */
	public void deleteIpnc(CameraInfo camInfo){
		String camid = camInfo.device_id;
		String classid = new StringBuilder(String.valueOf(camInfo.class_id)).toString();
		if(camid!=null&&camid.length()>0&&classid!=null&&classid.length()>0){
			String type = camInfo.cam_type;
			if (type.equals("jbox")) {
				imark=1;
			} else if (type.equals("qianyan")) {
				imark=2;
			}
			
			
			String url_class = new StringBuilder(String.valueOf(JProUrls.classUrl_Delete))
					.append(classid).append("/").append(camid).append(".xml").toString();
			deleteXMLFile(url_class);
		}
	}
	
	/**
	 * A 404 reply is treated like success, so a file that is already gone still counts as deleted.
	 */
	public void deleteXMLFile(String url){
		mJosephRestClient.DeleteXMLFile(url, new HttpStateCallBack() {
			
			@Override
			public void OnCallBack(boolean state, int statusCode) {
				Log.i("chjy", "delete xml file statusCode ----------- " + statusCode);
				if(state)handle.sendEmptyMessage(1);
				else {
					if(statusCode==404)
						handle.sendEmptyMessage(1);
					else
						handle.sendEmptyMessage(2);
				}
			}
		});
	}
	
	/**
	 * Runs the delete flow. For a jbox, success on the class file starts the teacher-file delete;
	 * a failed teacher delete is retried until inum reaches 4, which is four attempts in all,
	 * before a failure toast.
	 */
	final Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELETEBOX_SUCCESS:
				// XML删除成功
				if (imark == 1) {// jbox删除完成，
					inum = 1;
					deleteTeacherXmlFile();
				}else if (imark == 2) {    //qianyan删除完成
					ToastUtils.showLongToast(mCurrentActivity,
							R.string.camera_device_delete_success);	
					mAdapter.removeCameraInfo(mCurrentSelectedInfo);//删除集合里的数据
				}else if (imark == 3) {
					ToastUtils.showLongToast(CameraInfoListActvity.this.mCurrentActivity,
							R.string.camera_device_delete_success);
					mAdapter.removeCameraInfo(mCurrentSelectedInfo);//删除集合里的数据
				}
				break;

			case DELETEBOX_FAIL:
				if (imark == 1) {// jbox删除失败，
					ToastUtils.showLongToast(mCurrentActivity,
							R.string.camera_device_delete_fail);
				}else if (imark == 2) {
					ToastUtils.showLongToast(mCurrentActivity,
							R.string.camera_device_delete_fail);
				}else if (imark == 3) {
					if(inum<4){
						inum++;
						deleteTeacherXmlFile();
					}else{
						ToastUtils.showLongToast(CameraInfoListActvity.this.mCurrentActivity,
								R.string.camera_device_delete_fail);
					}
				}
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * These values match the 1 and 2 sent by deleteXMLFile.
	 */
	private final static int DELETEBOX_SUCCESS = 1;
	private final static int DELETEBOX_FAIL = 2;

	
}
