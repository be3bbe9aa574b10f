/*
 * Walks the user through sending WiFi credentials to a camera, using two fragments that take turns
 * in one container. WiFiConfigFragment reads the current connection, fills in the SSID and hides
 * the password field on open networks. Its confirm button stores the input in the activity fields
 * SSID and PWD and swaps in WiFiRadarFragment. That fragment builds a payload from those fields
 * and hands it to the MulticastSender singleton. It shows progress through ISenderStateCallback
 * and stops the sender when its view is destroyed. Either screen can instead jump to
 * QYCamMessageActivity.
 */
package com.lannerio.android.addcamera;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.lannerio.android.R;

import java.util.List;

public class CameraWiFiRadarActivity extends Activity {
    /**
     * Written only by the config screen's confirm button, and only when the SSID is non-empty. The
     * radar fragment reads it while building its view; it is null until then.
     */
    private String SSID = null;
    /**
     * The trimmed password from the config screen; it may be empty, for example when the field was
     * hidden for an open network.
     */
    private String PWD = null;

    /**
     * 配网界面
     */
    private WiFiConfigFragment mWiFiConfigFragment;
    /**
     * 相机连接界面
     */
    private WiFiRadarFragment mWiFiRadarFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 内部类Fragment无法由系统恢复，这里总是重新创建
        super.onCreate(null);
        setContentView(R.layout.camera_wifi_radar_layout);

        // The same two instances are passed to replaceFragment on every switch between the
        // screens.
        mWiFiConfigFragment = new WiFiConfigFragment();
        mWiFiRadarFragment = new WiFiRadarFragment();
        replaceFragment(mWiFiConfigFragment);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // The config fragment's own transaction is also on the back stack, so popping it would
        // leave the container empty; the activity finishes instead. From the radar screen, the
        // default pop returns to the config screen.
        if (mWiFiConfigFragment.isVisible()) {
            finish();
        } else {// mWiFiRadarFragment 内按下返回键,返回到WiFiConfigFragment
            super.onBackPressed();
        }
    }

    /**
     * Replaces the container's content and records the transaction on the back stack so Back can
     * undo it. An exception from commit, such as one thrown after the activity state is saved, is
     * dropped and the screen stays as it was.
     */
    private void replaceFragment(Fragment newFragment) {
        FragmentTransaction trasection = getFragmentManager().beginTransaction();
        if (!newFragment.isAdded()) {// 如果newFragment还未被设置过,则替换整个Fragment
            try {
                trasection.replace(R.id.container, newFragment);
                trasection.addToBackStack(null);
                trasection.commit();
            } catch (Exception e) {
            }

        } else {
            trasection.show(newFragment);
        }

    }

    /**
     * Collects the SSID and password to send. The current network's security type is worked out in
     * onAttach, before onCreateView uses it to decide whether the password field is shown.
     */
    public class WiFiConfigFragment extends Fragment {

        private InputMethodManager mInputMethodManager;

        private WifiInfo mWifiInfo = null;
        private int netSecurity = SECURITY_NONE;
        private static final int SECURITY_NONE = 0;
        private static final int SECURITY_WEP = 1;
        private static final int SECURITY_PSK = 2;
        private static final int SECURITY_EAP = 3;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            WifiManager wifi_service = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            mWifiInfo = wifi_service.getConnectionInfo();
            List<WifiConfiguration> wifiConfigList = wifi_service.getConfiguredNetworks();
            // getConfiguredNetworks gives null while WiFi is off, so the activity closes with a
            // hint instead of continuing.
            if (wifiConfigList == null) {
                Toast.makeText(activity, "请开启WiFi，否则相机雷达无法使用。", Toast.LENGTH_LONG).show();
                activity.finish();
            } else {
                for (WifiConfiguration wifiConfiguration : wifiConfigList) {
                    String configSSid = wifiConfiguration.SSID.replace("\"", "");
                    // A configuration matches when its quote-stripped SSID and its network id both
                    // equal those of the current connection. If several match, the last one wins.
                    if (mWifiInfo.getSSID().replace("\"", "").equals(configSSid) && mWifiInfo.getNetworkId() == wifiConfiguration.networkId) {
                        netSecurity = getSecurity(wifiConfiguration);
                    }
                }
            }
        }

        /**
         * Checks in a fixed order: a WPA_PSK flag wins even if EAP is also set, then WPA_EAP or
         * IEEE8021X, and WEP only when the first WEP key slot is filled. For example, a config
         * allowing WPA_EAP with wepKeys[0] set reports SECURITY_EAP.
         */
        private int getSecurity(WifiConfiguration config) {
            if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                return SECURITY_PSK;
            }
            if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                    || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                return SECURITY_EAP;
            }
            return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.wifi_config_layout, container, false);

            // 返回上一页（添加机器）
            rootView.findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            /** 添加奇仪相机设置 */
            //输入wifi
            Button btn_add_qy_device = (Button) rootView.findViewById(R.id.add_qy_device_1);
            btn_add_qy_device.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), QYCamMessageActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            });





            final EditText ssid_et = (EditText) rootView.findViewById(R.id.ssid_et);
            final EditText password_et = (EditText) rootView.findViewById(R.id.password_et);
            final ImageButton password_btn = (ImageButton) rootView.findViewById(R.id.password_btn);
            password_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Changing the input type can move the cursor, so its end position is saved
                    // here and restored after the switch.
                    int Selection = password_et.getSelectionEnd();
                    // Only the exact hidden-password type switches to visible, with image level 1.
                    // Any other type switches to hidden with level 0.
                    if (password_et.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                        password_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        password_btn.setImageLevel(1);
                    } else {
                        password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        password_btn.setImageLevel(0);
                    }
                    password_et.setSelection(Selection);
                }
            });

            String ssid = mWifiInfo.getSSID();
            // Drops the first and last characters, so a quoted name such as "Home" becomes Home.
            String new_ssid = ssid.substring(1, ssid.length() - 1);
            ssid_et.setText(new_ssid);

            // WIFI为非安全性，不需要输入密码
            if (netSecurity == SECURITY_NONE) {
                rootView.findViewById(R.id.password_overlay).setVisibility(View.GONE);
            }

            Button b = (Button) rootView.findViewById(R.id.confirm);
            b.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    String ssid = ssid_et.getText().toString().trim();
                    String password = password_et.getText().toString().trim();

                    // An empty SSID keeps the user on this screen, and only the keyboard is
                    // hidden. A non-empty one is stored with the password before the radar
                    // fragment is shown, because that fragment reads SSID and PWD while building
                    // its view.
                    if (ssid != null && ssid.length() > 0) {
                        SSID = ssid;
                        PWD = password;
                        replaceFragment(mWiFiRadarFragment);
                    }

                    if (mInputMethodManager.isActive()) {
                        mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });

            // Assigned after the listeners are set but before any click can run; both
            // keyboard-hiding handlers need it.
            mInputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Tapping the empty space around the fields dismisses the keyboard.
            rootView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mInputMethodManager.isActive()) {
                        mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                }
            });


            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();

        }
    }

    /**
     * 相机雷达动画
     */
    public class WiFiRadarFragment extends Fragment {

        public WiFiRadarFragment() {
        }

        private Button mButtonStart = null;
        /**
         * Length of one run in seconds. The sender reports once a second and stops when its count
         * reaches this value, so the listener sees counts 0 through 60.
         */
        private final int send_duration = 60;
        private ImageView mProgressBar;
        private Animation rotateAnimation;
        /**
         * These calls arrive on the main thread through the sender's main-looper Handler, as the
         * button and animation calls need. OnStart disables the button for the whole run, and
         * OnStop re-enables it as a restart button.
         */
        private ISenderStateCallback mISenderStateCallback = new ISenderStateCallback() {

            @Override
            public void OnStart() {
                mButtonStart.setEnabled(false);
                mProgressBar.startAnimation(rotateAnimation);
            }

            @Override
            public void OnStop() {
                mButtonStart.setEnabled(true);
                mButtonStart.setText("重新启动相机雷达");
                mProgressBar.clearAnimation();
            }

            @Override
            public void OnSending(int progress) {
                // Shows elapsed seconds against the run length, for example 5/60.
                mButtonStart.setText("已用时" + progress + "/" + send_duration + "秒");
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.wifi_radar_layout, container, false);

            // 返回符上一页（输入WiFi用户名和密码）
            rootView.findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Returns to the config screen; replacing this fragment destroys its view,
                    // which stops the sender.
                    replaceFragment(mWiFiConfigFragment);
                }
            });

            /** 添加奇仪相机设置 */
            //雷达动画
            Button btn_add_qy_device = (Button) rootView.findViewById(R.id.add_qy_device_2);
            btn_add_qy_device.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), QYCamMessageActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            });

            mProgressBar = (ImageView) rootView.findViewById(R.id.ProgressBar_ImageView);
            rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_animation);
            LinearInterpolator lin = new LinearInterpolator();
            rotateAnimation.setInterpolator(lin);
            mButtonStart = (Button) rootView.findViewById(R.id.confirm);
            mButtonStart.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reuses the payload, duration and callback from the last Config call, since
                    // Config is not called again here.
                    MulticastSender.GetInstance().start();
                }
            });

            // Sending begins as soon as this view is built, without waiting for the button. For
            // SSID Home and password abc, the payload is Home, newline, abc, newline, 10000389.
            if (SSID.length() > 0) {
                MulticastSender.GetInstance().Config(
                        SSID + "\n"
                                + PWD + "\n"
                                + "10000389", send_duration, mISenderStateCallback).start();


            }

            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Leaving this screen, by Back or by the activity finishing, ends sending and cancels
            // the sender's timer.
            MulticastSender.GetInstance().stop();
        }
    }

    /**
     * Inflates wifi_radar_result_layout and sets a click listener on its back button.
     */
    public class ResultFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.wifi_radar_result_layout, container, false);

            rootView.findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });


            return rootView;
        }
    }


}
