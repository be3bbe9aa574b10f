/*
 * A small replacement of the android-websockets client library (not served by a registry), with
 * only the members the app's WebSocketManager and WebSocketService use. It hands the work on to
 * Java-WebSocket (org.java_websocket): the handshake with the given extra headers, text and binary
 * frames, close. Unlike a Java-WebSocket client it can connect again after a disconnect.
 */
package com.codebutler.android_websockets;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebSocketClient {

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private final URI mURI;
    private final Listener mListener;
    private final Map<String, String> mHeaders = new HashMap<String, String>();
    private org.java_websocket.client.WebSocketClient mClient;

    public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders) {
        mURI = uri;
        mListener = listener;
        if (extraHeaders != null) {
            for (BasicNameValuePair header : extraHeaders) {
                mHeaders.put(header.getName(), header.getValue());
            }
        }
    }

    /** Opens the socket in the background; the listener hears onConnect or onError. */
    public synchronized void connect() {
        if (isConnected()) {
            return;
        }
        mClient = new org.java_websocket.client.WebSocketClient(mURI, mHeaders) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                mListener.onConnect();
            }

            @Override
            public void onMessage(String message) {
                mListener.onMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                mListener.onMessage(data);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                mListener.onDisconnect(code, reason);
            }

            @Override
            public void onError(Exception ex) {
                mListener.onError(ex);
            }
        };
        mClient.connect();
    }

    public synchronized void disconnect() {
        if (mClient != null) {
            mClient.close();
        }
    }

    public synchronized boolean isConnected() {
        return mClient != null && mClient.isOpen();
    }
}
