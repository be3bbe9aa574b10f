/*
 * Lets callers implement a single OnCallBack(state, code, bytes). It asks for byteArray delivery
 * and passes byte results through on success. On a string failure it passes the content's bytes,
 * and on a byte failure it passes null.
 */
package com.lannerio.android.jboxipnc;

import java.io.InputStream;

public abstract class HttpByteArrayCallBack implements IHttpCallBack {

	public CallbackType getCallbackType() {
		return CallbackType.byteArray;
	}

	public void OnSuccess(int statusCode, String response) {
		//do nothing
	}

	public void OnSuccess(int statusCode, byte[] responseBytes) {
		OnCallBack(true, statusCode, responseBytes);
	}

	public void OnSuccess(int statusCode, InputStream responseInputStream) {
		// do nothing
	}

	public void OnFailure(int statusCode, String content) {
		OnCallBack(false, statusCode, content.getBytes());
	}

	public void OnFailure(int statusCode, byte[] responseBytes) {
		OnCallBack(false, statusCode, null);
	}

	public abstract void OnCallBack(boolean state, int statusCode,
			byte[] responseBytes);
}
