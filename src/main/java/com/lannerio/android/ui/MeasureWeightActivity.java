/*
 * Shows a live weight read from BLE advertising packets and lets the user save it for the kid
 * passed in the "kids_info" extra. onResume starts a scan, and mLeScanCallback checks each packet,
 * decodes the weight into mWeight and the WeightView, and uses mHandler to restart the scan 100 ms
 * later. onStop cancels that pending restart and stops scanning. The save button hands mWeight to
 * SubmitWeightTask, which posts it off the main thread. A stored "has_weight_devices" flag decides
 * whether a dialog offering to buy a scale is shown until a valid packet arrives.
 */
package com.lannerio.android.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.common.Kid;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.ui.widget.RoundedImageView;
import com.lannerio.android.ui.widget.WeightView;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.SharePreferenceUtil;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;
import com.google.gson.Gson;

import java.util.List;
import java.util.Set;
import java.util.TreeMap;

@TargetApi(18)
public class MeasureWeightActivity extends BaseActivity implements
		View.OnClickListener{

	WeightView view;
	RoundedImageView mAvatarView;
	Button mButton;
	ImageButton mBackButton;
	Button mWeightCheck;
	TextView mTitleName;
	ProgressDialog mSubmitProgress;
	public ImageLoader mImageLoader;
	Kid mKid;

	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning;
	private int REQUEST_ENABLE_BT;
	private static final long SCAN_PERIOD = 10000;

	/**
	 * Copy of the stored "has_weight_devices" flag; it is reloaded in each onResume and set true
	 * at most once by the scan callback.
	 */
	private boolean hasWeightScale = false;
	private SharePreferenceUtil spUtils;
	
	
	/**
	 * Latest decoded weight as text; the initial "0" means nothing has been read yet, and the save
	 * button rejects it.
	 */
	String mWeight = "0";

	/**
	 * Built lazily on the first showBuyDialog call and reused afterwards.
	 */
	private AlertDialog mBuyDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStop() {

		super.onStop();
		// Drops any pending restart first, so the handler cannot start a new scan after the scan
		// below has been stopped.
		mHandler.removeMessages(1);
		scanLeDevice(false);
	}

	/**
	 * 开始或者结束扫描
	 */
	private void scanLeDevice(final boolean enable) {
		// Both branches return silently when there is no adapter or Bluetooth is off, so callers
		// need not check.
		if (enable) {
			if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
				return;
			}
			// Ends any scan already running with this callback before starting a new one, since
			// the handler calls this again after every valid packet.
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
				return;
			}
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}
	/**
	 * Every message, whatever its contents, restarts the scan; the code only ever sends message 1.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MeasureWeightActivity.this.scanLeDevice(true);
		}
	};
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			int len = scanRecord.length;
			// Packets of 27 bytes or fewer cannot hold index 26, the highest index read below.
			if (len <= 27) {
				return;
			}
			// 第22字节为0xff，第26字节为23~25字节之和的校验值
			if ((scanRecord[22] &0xff )== 0xff) {
				// The three signed bytes are summed and then cast to a byte, so only the low 8
				// bits are compared. For example, 0x01 + 0x2C + 0x10 = 0x3D, so byte 26 must be
				// 0x3D.
				int heightcode = scanRecord[24] + scanRecord[25] + scanRecord[23];
				byte heightcode1 = (byte) heightcode;
				
				if (heightcode1 == scanRecord[26]) {
					// The preference is written only on the first valid packet, not on every
					// packet.
					if (hasWeightScale == false) {
						hasWeightScale = true;
						spUtils.writeBooleanValue("has_weight_devices", true);
					}
					dismissBuyDialog();
					mHandler.removeMessages(1);
					// Removing before sending keeps at most one restart pending, so a burst of
					// packets leads to a single restart 100 ms after the last one.
					mHandler.sendEmptyMessageDelayed(1, 100);

					// 第23、24字节为体重（高位在前），单位0.1
					float result = (scanRecord[24] &0xff) * 1.0f / 10
							+ 256 * ((scanRecord[23] &0xff) * 1.0f) / 10;
					// Worked example: byte 23 = 0x01 and byte 24 = 0x2C give 256*1/10 + 44/10 =
					// 25.6 + 4.4 = 30.0, stored as "30.0".
					final String result0 = String.valueOf(result);
					mWeight = result0;
					// The scan callback is not guaranteed to run on the main thread, so the view
					// update is posted to it.
					MeasureWeightActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							view.setWeight(Float.valueOf(result0));
							Log.d("Height", "result = " + result0);
						}
					});

				}
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_weight_layout;
	}

	@Override
	protected void initTitle() {

	}

	@Override
	protected void findViewById() {
		view = (WeightView) findViewById(R.id.weight);
		mAvatarView = (RoundedImageView) findViewById(R.id.iv_kid_avatar);
		mButton = (Button) findViewById(R.id.save_weight);
		mButton.setOnClickListener(this);
		mBackButton = (ImageButton) findViewById(R.id.back);
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(this);
		mWeightCheck = (Button) findViewById(R.id.check_weight);
		mWeightCheck.setVisibility(View.VISIBLE);
		mWeightCheck.setOnClickListener(this);
		mTitleName = (TextView) findViewById(R.id.title_name);
		mTitleName.setText(R.string.weight_measure);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, "BLE not enabled", Toast.LENGTH_SHORT).show();
			finish();
		}
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            int mode = mBluetoothAdapter.getScanMode();
            Log.i("chjy","-----------11111222222222--------- "+mode);
            // Asks the user to make the device discoverable whenever the adapter is not already
            // connectable and discoverable.
            if(mode != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE){
                Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                startActivity(discoverableIntent);
            }
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            for (int i=0;i<pairedDevices.size();i++){
                BluetoothDevice device = pairedDevices.iterator().next();
                Log.i("chjy","-----------aaaaaaa--------- "+device.getName());
            }
			// Only the first connected profile in the order A2DP, headset, health is checked.
			int profile_a2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);// A2DP
			int profile_headset = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);// HEADSET
			int profile_health = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);// HEALTH
			int usedprofile = -1;
			if(profile_a2dp == BluetoothAdapter.STATE_CONNECTED){
				usedprofile = BluetoothProfile.A2DP;
			} else if (profile_headset == BluetoothAdapter.STATE_CONNECTED) {
				usedprofile = BluetoothProfile.HEADSET;
			} else if(profile_health == BluetoothAdapter.STATE_CONNECTED) {
				usedprofile = BluetoothProfile.HEALTH;
			}
			if (usedprofile != -1) {
				mBluetoothAdapter.getProfileProxy(mCurrentActivity, new BluetoothProfile.ServiceListener() {

					@Override
					public void onServiceDisconnected(int profile) {
						
					}
					// If the chosen profile reports any connected device, the activity closes
					// itself.
					@Override
					public void onServiceConnected(int profile, BluetoothProfile proxy) {
						List<BluetoothDevice> mDevices = proxy.getConnectedDevices();
						if (mDevices != null && mDevices.size() > 0) {
							closeActivity();
						}
						
					}
				}, usedprofile);
			}
		}
		// Asks the user to turn Bluetooth on; without it, scanLeDevice does nothing.
		if(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()){
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
		
		mKid = (Kid) getIntent().getSerializableExtra("kids_info");
		mImageLoader = new ImageLoader(mCurrentActivity, -1);
		
		mSubmitProgress = new ProgressDialog(mCurrentActivity);
		mSubmitProgress.setMessage(mCurrentActivity.getString(R.string.tips_submiting));
		if (mKid != null) {
			mImageLoader.get(mKid.getAvatar(), mAvatarView);
			view.setTitle(getString(R.string.weight_title, mKid.getName()));
		}
		// onResume and the scan callback both read this preferences helper.
		spUtils = new SharePreferenceUtil(mCurrentActivity, "homeworkarticle");
	}
	/**
	 * Shows a toast telling the user another device is connected and must be turned off first,
	 * then closes the screen.
	 */
	public void closeActivity(){
		Toast.makeText(this, "正连接其它设备，请先关闭！", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	protected void onResume() {

		super.onResume();
		scanLeDevice(true);
		// The buy dialog appears on each resume until a valid scale packet has been seen once.
		hasWeightScale = spUtils.getBooleanValue("has_weight_devices", false);
		if (hasWeightScale == false) {
			
		showBuyDialog();
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter intentFilter) {
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 处理提交
		case R.id.save_weight:
			// Rejects an empty value and the initial "0" placeholder; any decoded reading is sent
			// as it is.
			if (TextUtils.isEmpty(mWeight) || mWeight.equals("0")) {
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.weight_invalid);
			} else {
				new SubmitWeightTask().execute(mWeight);
			
			}
			break;
		// 界面返回
		case R.id.back:
			finish();
			break;
			// 查看体重
		case R.id.check_weight:
			// Passes the kid's id and name plus the current account's selected class id to the
			// weight calendar screen.
			Intent intent = new Intent(mCurrentActivity,
					CalendarWeightActivity.class);
			intent.putExtra("kid_id", mKid.getId());
			intent.putExtra("kid_name", mKid.getName());
			intent.putExtra("class_id", AppContext.getInstance().mAccountManager.getCurrentAccount().getSelectedClassId());
			
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	

	public void showBuyDialog() {
		if (mBuyDialog == null) {
			mBuyDialog = new AlertDialog.Builder(mCurrentActivity)
					.setMessage(R.string.tips_no_weighting_scale)
					.setPositiveButton(R.string.btn_call_phone, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mBuyDialog.dismiss();
							UIUtils.callPhone(mCurrentActivity.getString(R.string.buy_weightscale_phonenumber), mCurrentActivity);
						}
					})
					.setNegativeButton(R.string.btn_talk_later, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mBuyDialog.dismiss();
						}
					})
					.create();
		}
		// Skips show() if the dialog is already up, so repeated resumes do not stack it.
		if (!mBuyDialog.isShowing()) {
			mBuyDialog.show();
		}
	}
	/**
	 * Null-safe, so the scan callback can call it even if no dialog was ever built.
	 */
	public void dismissBuyDialog() {
		if (mBuyDialog != null && mBuyDialog.isShowing()) {
			mBuyDialog.dismiss();
		}
	}
	 /**
	  * The button stays disabled and the progress dialog stays shown from onPreExecute until
	  * onPostExecute, which blocks a second submit while one is in flight.
	  */
	 class SubmitWeightTask extends
			AsyncTask<String, Void, JsonHandler> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mButton.setEnabled(false);
			mSubmitProgress.show();
		}

		@Override
		protected JsonHandler doInBackground(String... params) {
			// Sends kid_id and weight to the "kids/weight" endpoint.
			TreeMap<String, String> httpparams = new TreeMap<String, String>();
			httpparams.put("kid_id", String.valueOf(mKid.getId()));
			httpparams.put("weight", params[0]);
			String result = AppContext.getInstance().mNetManager.sendHttpPostRequest("kids/weight",
							httpparams);
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				JsonHandler handler = gson.fromJson(result,
						JsonHandler.class);
				// Only the response code "e0000" counts as success; an empty body, an unparsable
				// result or any other code returns null.
				if (handler != null && handler.code.equals("e0000")) {
					return handler;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(JsonHandler result) {
			super.onPostExecute(result);
			
			// Runs on the main thread, which undoes the changes made in onPreExecute and then
			// reports success or failure with a long toast.
			if (mSubmitProgress.isShowing()) {
				mSubmitProgress.dismiss();
			}
			mButton.setEnabled(true);
			if (result != null) {
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.weight_savesuccess);
			} else {
				ToastUtils
						.showLongToast(mCurrentActivity, R.string.weight_savefail);
			}
		}

	}
}
