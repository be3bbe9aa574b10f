/*
 * Reads temperatures from a Bluetooth thermometer identified by the name in DEVICE_NAME, shows
 * each reading, and posts the shown value for a kid to the server. initData registers a receiver
 * and starts discovery. onResume (via bonded devices) and the receiver (via discovery results)
 * both set mBlueDevice and call startConnectDevice, which runs a ConnectThread that retries the
 * socket connect once a second. Once connected, a ManageSocketThread reads bytes and posts them to
 * mHandler, which parses them on the main thread and updates mTemperature and the text view. If
 * reading ends without a cancel, the reader restarts the connect cycle; onStop cancels both
 * threads, and the save button sends mTemperature through SubmitTempTask.
 */
package com.lannerio.android.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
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
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.SharePreferenceUtil;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;
import com.cem.protocarelib.ProtoCare806;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

@SuppressLint("NewApi")
public class MeasureTemperatureActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MeasureTemperatureActivity";
    TextView view;
    Kid mKid;
    RoundedImageView mAvatarView;
    public ImageLoader mImageLoader;
    Button mButton, mWeightCheck;
    ImageButton mBackButton;
    TextView mTitleName;
    /**
     * Message codes for mHandler: MESSAGE_READ carries the byte count in arg1 and the read buffer
     * in obj, and MESSAGE_DISMISS_DIALOG hides the connecting dialog.
     */
    public static final int MESSAGE_READ = 0;
    public static final int MESSAGE_DISMISS_DIALOG = 1;
    /**
     * Refreshed from the has_weight_devices preference on every onResume.
     */
    private boolean hasWeightScale = false;
    private AlertDialog mBuyDialog;
    /**
     * A device is chosen only when its reported name equals this string exactly; equals is
     * case-sensitive.
     */
    public static final String DEVICE_NAME = "DT-806B";
    ProgressDialog mSubmitProgress, mWaittingConnectDialog;
    private SharePreferenceUtil spUtils;
    BluetoothDevice mBlueDevice;
    /**
     * Neither thread is reused: startConnectDevice creates a new ConnectThread and
     * manageConnectedSocket a new ManageSocketThread each time.
     */
    ConnectThread mConnectedThread;
    ManageSocketThread mManagedSocketThread;
    private BluetoothAdapter mBluetoothAdapter;
    private int REQUEST_ENABLE_BT;

    /**
     * Holds the reading as text; an empty value or "0" means no reading yet, and onClick refuses
     * to submit either.
     */
    String mTemperature = "0";// 默认是0

    /**
     * Service UUID passed to createRfcommSocketToServiceRecord for every connect attempt.
     */
    private UUID DEFAULT_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    BlueToothReceiver mReceiver = new BlueToothReceiver();
    /**
     * Created while the activity is constructed, so it handles messages on that thread's looper;
     * the worker threads post here and never touch views themselves.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_READ:
                    byte[] readbytes = (byte[]) msg.obj;
                    if (readbytes.length > 0) {
                        // Only the first arg1 bytes of the buffer come from the latest read, so
                        // copying them keeps any older bytes past that count out of the parse.
                        byte[] result = new byte[msg.arg1];
                        System.arraycopy(readbytes, 0, result, 0, msg.arg1);
                        ProtoCare806 proto806 = new ProtoCare806(UIUtils.bytesToHexString(result));
                        // The reading is cut to four characters, so "36.57" becomes "36.5". A
                        // string of three or fewer characters leaves the previous mTemperature
                        // unchanged, and that value is shown again below.
                        if(proto806.tempValueWithString.length() > 3){
                            mTemperature = proto806.tempValueWithString.substring(0, 4);
                        }
                        LogUtils.d(TAG, "mTemperature =" + mTemperature + "℃");
                        view.setText(mTemperature + "℃");

                    }
                    break;
                // Sent by ConnectThread after a successful connect.
                case MESSAGE_DISMISS_DIALOG:
                    if (mWaittingConnectDialog.isShowing()) {
                        mWaittingConnectDialog.cancel();
                    }
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mManagedSocketThread != null) {
            mManagedSocketThread.cancel();
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
        }
        if (mWaittingConnectDialog.isShowing()) {
            mWaittingConnectDialog.cancel();
        }
    }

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
        return R.layout.activity_temperature_layout;
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void findViewById() {
        // Wires this activity as the click listener for the save, back and check buttons, and
        // makes the back and check buttons visible.
        view = (TextView) findViewById(R.id.temp);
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
        mTitleName.setText(R.string.temp_measure);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // finish only schedules the close, so the rest of this method still runs after the toast.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "BLE not enabled", Toast.LENGTH_SHORT).show();
            finish();
        }
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Ensures Bluetooth is available on the device and it is enabled. If not,
        // displays a dialog requesting user permission to enable Bluetooth.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            // Asks the user to turn Bluetooth on when the adapter is absent or off; setup carries
            // on without waiting for the answer.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        // Saving and opening the calendar both read this kid's id, so both depend on the kids_info
        // extra.
        mKid = (Kid) getIntent().getSerializableExtra("kids_info");
        mImageLoader = new ImageLoader(mCurrentActivity, -1);
        mSubmitProgress = new ProgressDialog(mCurrentActivity);
        mSubmitProgress.setMessage(mCurrentActivity.getString(R.string.tips_submiting));
        mWaittingConnectDialog = new ProgressDialog(mCurrentActivity);
        mWaittingConnectDialog.setMessage("正在连接设备...");
        if (mKid != null) {
            mImageLoader.get(mKid.getAvatar(), mAvatarView);
        }
        spUtils = new SharePreferenceUtil(mCurrentActivity, "homeworkarticle");
        // Listens for link connects, disconnect requests, disconnects and discovery results;
        // disconnect requests only reach the log line in onReceive. The receiver is unregistered
        // in onDestroy.
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentfilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        intentfilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentfilter.addAction(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mReceiver, intentfilter);
        // Each device discovered is delivered as an ACTION_FOUND broadcast to BlueToothReceiver.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.startDiscovery();
        }

    }

    /**
     * Walks the bonded devices and keeps the last one whose name equals DEVICE_NAME. If none
     * match, mBlueDevice keeps its earlier value, which may have been set by the receiver.
     */
    private void initDevice(BluetoothAdapter adapter) {
        if (adapter != null) {
            Set<BluetoothDevice> alldevices = adapter.getBondedDevices();
            Iterator<BluetoothDevice> iterators = alldevices.iterator();
            if (alldevices != null && alldevices.size() > 0) {
                while (iterators.hasNext()) {
                    BluetoothDevice device = iterators.next();
                    String name = device.getName();
                    if (!TextUtils.isEmpty(name)) {
                        if (name.equals(DEVICE_NAME)) {
                            mBlueDevice = device;
                        }
                    }
                }
            }
        }
    }

    /**
     * Set to true when pairDevice requests a bond.
     */
    private boolean waitingForBonding;

    @Override
    protected void onResume() {
        super.onResume();
        hasWeightScale = spUtils.getBooleanValue("has_weight_devices", false);
        // The connecting dialog appears whenever there is no connected ConnectThread. It is hidden
        // by MESSAGE_DISMISS_DIALOG or by an ACL connected broadcast from the thermometer.
        if (mConnectedThread == null
                || (mConnectedThread != null && !mConnectedThread.isConnected())) {
            if (!mWaittingConnectDialog.isShowing()) {
                mWaittingConnectDialog.show();
            }
        }
        // Bonded devices are checked first, so a thermometer paired earlier can connect without
        // waiting for discovery.
        initDevice(mBluetoothAdapter);
        startConnectDevice();
    }

    /**
     * Called from onResume, the receiver, and the reader after a lost connection. A thread whose
     * socket is not connected is cancelled, which ends its retry loop, and then replaced. A
     * connected thread is left running. Nothing starts while mBlueDevice is null.
     */
    private void startConnectDevice() {
        if (mConnectedThread != null && !mConnectedThread.isConnected()) {
            mConnectedThread.cancel();
        }
        if (mConnectedThread != null && mConnectedThread.isConnected()) {
            return;
        }
        if (mBlueDevice != null) {
            mConnectedThread = new ConnectThread(mBlueDevice);
            mConnectedThread.start();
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_weight:
                // Only a non-empty value other than the default "0" is submitted, so nothing is
                // sent before a reading arrives.
                if (!TextUtils.isEmpty(mTemperature) && !mTemperature.equals("0")) {
                    new SubmitTempTask().execute(mTemperature);
                } else {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.temp_invalid);
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.check_weight:
                // Opens CalendarTemperatureActivity for this kid and for the class selected on the
                // current account.
                Intent intent = new Intent(mCurrentActivity, CalendarTemperatureActivity.class);
                intent.putExtra("kid_id", mKid.getId());
                intent.putExtra("kid_name", mKid.getName());
                intent.putExtra("class_id", AppContext.getInstance().mAccountManager
                        .getCurrentAccount().getSelectedClassId());
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds the dialog once and reuses it, and skips show when it is already on screen. The
     * positive button dismisses it and dials the number stored in resources.
     */
    public void showBuyDialog() {
        if (mBuyDialog == null) {
            mBuyDialog = new AlertDialog.Builder(mCurrentActivity)
                    .setMessage(R.string.tips_no_weighting_scale)
                    .setPositiveButton(R.string.btn_call_phone, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mBuyDialog.dismiss();
                            UIUtils.callPhone(
                                    mCurrentActivity.getString(R.string.buy_weightscale_phonenumber),
                                    mCurrentActivity);
                        }
                    }).setNegativeButton(R.string.btn_talk_later, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mBuyDialog.dismiss();
                        }
                    }).create();
        }
        if (!mBuyDialog.isShowing()) {
            mBuyDialog.show();
        }

    }

    public void dismissBuyDialog() {
        if (mBuyDialog != null && mBuyDialog.isShowing()) {
            mBuyDialog.dismiss();
        }
    }

    /**
     * Runs on ConnectThread's thread once its socket connects; the reader is stored so that onStop
     * and onDestroy can cancel it.
     */
    public void manageConnectedSocket(BluetoothSocket mmSocket) {
        mManagedSocketThread = new ManageSocketThread(mmSocket);
        mManagedSocketThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mManagedSocketThread != null) {
            mManagedSocketThread.cancel();

        }
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(mReceiver);
    }

    /**
     * Looks up createBond by reflection and invokes it, ignoring its return value. Any exception,
     * including a missing method, is only logged.
     */
    private void pairDevice(BluetoothDevice device) {
        try {
            LogUtils.d(TAG, "Start Pairing...");
            waitingForBonding = true;
            Method m = device.getClass().getMethod("createBond");
            m.invoke(device);
            LogUtils.d(TAG, "Pairing finished.");
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    /**
     * Owns one RFCOMM socket to one device and calls connect until it succeeds or cancel clears
     * mIsStarted. If socket creation failed, mmSocket is null and run ends at once.
     */
    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;
        /**
         * volatile because cancel runs on another thread, and the loop in run must see the change.
         */
        volatile boolean mIsStarted = true;

        public ConnectThread(BluetoothDevice device) {
            // Use a temporary object that is later assigned to mmSocket,
            // because mmSocket is final
            BluetoothSocket tmp = null;
            mmDevice = device;

            // Get a BluetoothSocket to connect with the given BluetoothDevice
            try {
                tmp = device.createRfcommSocketToServiceRecord(DEFAULT_UUID);
            } catch (IOException e) {
                LogUtils.e(TAG, "create socket failed " + e.toString());
            }
            mmSocket = tmp;
        }

        public void run() {
            // Each failed connect sleeps one second before the next try, so while the device is
            // unreachable attempts repeat about once a second.
            while (mmSocket != null && !mmSocket.isConnected() && mIsStarted) {
                try {
                    // Connect the device through the socket. This will block
                    // until it succeeds or throws an exception
                    LogUtils.d(TAG, "connect  start");
                    mmSocket.connect();
                    // Removing before sending leaves at most one dismiss request queued.
                    mHandler.removeMessages(MESSAGE_DISMISS_DIALOG);
                    mHandler.sendEmptyMessage(MESSAGE_DISMISS_DIALOG);
                    LogUtils.d(TAG, "connect  end");

                } catch (IOException connectException) {
                    // Unable to connect; wait a second and retry
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    LogUtils.d(TAG, "connect  timeout" + connectException.toString());
                }
            }
            // Do work to manage the connection (in a separate thread)
            if (mmSocket != null && mmSocket.isConnected()) {
                manageConnectedSocket(mmSocket);
            }
        }

        /** Will cancel an in-progress connection, and close the socket */
        public void cancel() {
            try {
                mIsStarted = false;
                if (mmSocket != null) {
                    mmSocket.close();
                }
            } catch (IOException e) {
            }
        }

        public boolean isConnected() {
            return mmSocket != null ? mmSocket.isConnected() : false;
        }
    }

    /**
     * Reads from a connected socket and forwards each chunk to mHandler. When the stream ends or
     * fails without a prior cancel, it closes itself and asks startConnectDevice to reconnect.
     */
    private class ManageSocketThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        volatile boolean mIsStarted = true;

        public ManageSocketThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;

            // Get the input stream, using a temp object because
            // the member stream is final
            try {
                // If this fails, mmInStream stays null; the first read then throws, and the catch
                // in run treats that like a lost connection.
                tmpIn = socket.getInputStream();
            } catch (IOException e) {
            }

            mmInStream = tmpIn;
        }

        public void run() {
            // The same buffer is reused for every read and handed to the handler by reference,
            // with the count of valid bytes in arg1.
            byte[] buffer = new byte[1024]; // buffer store for the stream
            int bytes; // bytes returned from read()

            // Keep listening to the InputStream until an exception occurs
            while (mmSocket.isConnected()) {
                try {
                    // Read from the InputStream
                    bytes = mmInStream.read(buffer);
                    // A negative count means end of stream, which ends the loop just as an error
                    // does.
                    if (bytes < 0) {
                        break;
                    }
                    // Send the obtained bytes to the UI activity
                    mHandler.obtainMessage(MESSAGE_READ, bytes, -1, buffer).sendToTarget();
                } catch (Exception e) {
                    LogUtils.d(TAG, "inputstrem  timeout" + "mmSocket isConnected ="
                            + mmSocket.isConnected());
                    break;
                }
            }
            // mIsStarted is false only after cancel, so a shutdown from onStop or onDestroy does
            // not reconnect, while a dropped link does.
            if (mIsStarted) {
                cancel();
                startConnectDevice();
            }
        }

        /* Call this from the main activity to shutdown the connection */
        public void cancel() {
            try {
                mIsStarted = false;
                mmInStream.close();
                mmSocket.close();
            } catch (IOException e) {
            }
        }

    }

    class BlueToothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "action = " + intent.getAction());
            // Each action this receiver registers for carries EXTRA_DEVICE, so the device is read
            // once for all branches.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                // An unbonded thermometer is remembered and sent a bond request, then a connect is
                // tried. A bonded thermometer is remembered and connected. Any other device
                // restarts discovery so the search goes on.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED
                        && !TextUtils.isEmpty(device.getName()) && device.getName().equals(DEVICE_NAME)) {
                    mBlueDevice = device;
                    pairDevice(device);
                    startConnectDevice();
                } else {
                    if (!TextUtils.isEmpty(device.getName()) && device.getName().equals(DEVICE_NAME)) {
                        mBlueDevice = device;
                        startConnectDevice();
                    } else {
                        mBluetoothAdapter.startDiscovery();
                    }

                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
                // A link-level connect from the thermometer hides the connecting dialog, even
                // before the socket thread reports success.
                if (!TextUtils.isEmpty(device.getName()) && device.getName().equals(DEVICE_NAME)) {
                    if (mWaittingConnectDialog.isShowing()) {
                        mWaittingConnectDialog.cancel();
                    }
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                // Losing the link to the thermometer shows the dialog again until a new connect
                // hides it.
                if (!TextUtils.isEmpty(device.getName()) && device.getName().equals(DEVICE_NAME)) {
                    if (!mWaittingConnectDialog.isShowing()) {
                        mWaittingConnectDialog.show();
                    }
                }
            }

        }
    }

    /**
     * Posts one temperature value for mKid. The save button stays disabled and the progress dialog
     * stays up from onPreExecute until onPostExecute.
     */
    class SubmitTempTask extends AsyncTask<String, Void, JsonHandler> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mButton.setEnabled(false);
            mSubmitProgress.show();
        }

        @Override
        protected JsonHandler doInBackground(String... params) {
            // The TreeMap keeps kid_id, type and value in key order for the POST to
            // kids/measurable.
            TreeMap<String, String> httpparams = new TreeMap<String, String>();
            httpparams.put("kid_id", String.valueOf(mKid.getId()));
            httpparams.put("value", params[0]);
            httpparams.put("type", "temperature");
            String result = AppContext.getInstance().mNetManager.sendHttpPostRequest(
                    "kids/measurable", httpparams);
            // An empty response, or one whose code is not e0000, returns null, which onPostExecute
            // reports as a failed save.
            if (!TextUtils.isEmpty(result)) {
                JsonHandler handler = new Gson().fromJson(result, JsonHandler.class);
                if (handler != null && handler.code.equals("e0000")) {
                    return handler;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(JsonHandler result) {
            super.onPostExecute(result);
            if (mSubmitProgress.isShowing()) {
                mSubmitProgress.dismiss();
            }
            // Re-enabled whatever the outcome, so the user can retry after a failure.
            mButton.setEnabled(true);
            if (result != null) {
                ToastUtils.showLongToast(mCurrentActivity, R.string.temp_savesuccess);

            } else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.temp_savefail);
            }
        }
    }

}
