/*
 * Lets callers implement a single OnCallBack(state, code, stream). It asks for inputstrem delivery
 * and passes the open stream on success. Both failure overloads report state false with a null
 * stream and drop any content.
 */
package com.lannerio.android.jboxipnc;

import java.io.InputStream;

public abstract class HttpInputStreamCallBack implements IHttpCallBack {

	public CallbackType getCallbackType() {
		return CallbackType.inputstrem;
	}

	public void OnSuccess(int statusCode, String response) {
		// do nothing
	}

	public void OnSuccess(int statusCode, byte[] responseBytes) {
		// do nothing
	}

	public void OnSuccess(int statusCode, InputStream responseInputStream) {
		OnCallBack(true, statusCode, responseInputStream);
	}

	public void OnFailure(int statusCode, String content) {
		OnCallBack(false, statusCode, null);
	}

	public void OnFailure(int statusCode, byte[] responseBytes) {
		OnCallBack(false, statusCode, null);
	}

	public abstract void OnCallBack(boolean state, int statusCode,
			InputStream responseInputStream);
}
