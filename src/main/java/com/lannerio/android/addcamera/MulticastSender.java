/*
 * Broadcasts a string, encoded with Base64Coder, as a stream of UDP multicast datagrams whose data
 * lives in the destination addresses. One shared instance serves all callers. Config must be
 * called before start, which runs two tasks on one Timer. One task resends the whole string every
 * 100 ms; the other counts seconds on the main thread and reports them until the duration is
 * reached.
 */
package com.lannerio.android.addcamera;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class MulticastSender {
    private static final String TAG = "MulticastSender";
    private static MulticastSender instance = null;

    private ISenderStateCallback mISenderStateCallback = null;
    private Handler mHandler = null;
    private DatagramSocket mDatagramSocket = null;
    private Timer mTimer;
    private int sendDuration = 1;
    private String sendString = null;

    private MulticastSender() {
        // Callbacks are posted to the main looper so listeners can update views.
        mHandler = new Handler(Looper.getMainLooper());
        try {
            mDatagramSocket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public static MulticastSender GetInstance() {
        if (instance == null) {
            instance = new MulticastSender();
        }
        return instance;
    }

    public MulticastSender Config(String send_str, int send_duration, ISenderStateCallback issc) {
        if (send_str == null || issc == null) {
            throw new NullPointerException("发送的字符串,状态回调接口不能为空");
        }
        // A zero duration becomes 4; any other value is kept as given. A negative value never
        // equals the counter, so only stop() ends that run.
        sendDuration = send_duration == 0 ? 4 : send_duration;
        sendString = Base64Coder.encodeString(send_str);
        mISenderStateCallback = issc;
        return this;
    }

    public void start() {
        Log.i(TAG, "----------start()----------");
        mISenderStateCallback.OnStart();
        mTimer = new Timer();

        // Sends the full string at once and then every 100 ms until the shared timer is cancelled.
        mTimer.schedule(
                new TimerTask() {

                    @Override
                    public void run() {
                        sendData(sendString);
                    }
                }, 0, 100);

        // The counter is read and incremented only inside the posted runnable, on the main thread.
        // With a duration of 60, the listener gets OnSending(0) through OnSending(60). At 60 the
        // timer is cancelled, which also ends the sending task.
        mTimer.schedule(
                new TimerTask() {
                    int index = 0;

                    @Override
                    public void run() {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                mISenderStateCallback.OnSending(index);
                                if (index == sendDuration) {
                                    mISenderStateCallback.OnStop();
                                    mTimer.cancel();
                                    mTimer.purge();
                                }
                                index++;
                            }
                        });

                    }
                }, 0, 1000);

    }

    public void stop() {
        Log.i(TAG, "----------stop()----------");
        // Reports OnStop even if the run already ended on its own, so a listener can receive it
        // twice.
        mISenderStateCallback.OnStop();
        mTimer.cancel();
        mTimer.purge();
    }

    private void sendData(String stringData) {
        InetAddress address = null;
        try {
            address = InetAddress.getByName("234.123.234." + stringData.length());
            mDatagramSocket.send(new DatagramPacket("0".getBytes(), 1, address, 8888));
            mDatagramSocket.send(new DatagramPacket("0".getBytes(), 1, address, 8888));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The character's index becomes the third octet and its code the fourth; for example, 'Q'
        // at index 0 goes to 234.234.0.81.
        for (int i = 0; i < stringData.length(); i++) {
            try {
                address = InetAddress.getByName("234.234." + i + "." + (int) stringData.charAt(i));
                mDatagramSocket.send(new DatagramPacket("0".getBytes(), 1, address, 8888));
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            address = InetAddress.getByName("234.123.235." + stringData.length());
            mDatagramSocket.send(new DatagramPacket("0".getBytes(), 1, address, 8888));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
