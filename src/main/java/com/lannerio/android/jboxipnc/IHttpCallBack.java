/*
 * Callback contract for AsyncOKHttp: getCallbackType decides how the body is read, and the
 * matching OnSuccess or OnFailure overload then runs on the main thread.
 */
package com.lannerio.android.jboxipnc;

import java.io.InputStream;

public interface IHttpCallBack {
	enum CallbackType {
		string, byteArray, inputstrem
	}

	CallbackType getCallbackType();

	void OnSuccess(int statusCode, String response);

	void OnSuccess(int statusCode, byte[] responseBytes);

	void OnSuccess(int statusCode, InputStream responseInputStream);

	void OnFailure(int statusCode, String content);

	void OnFailure(int statusCode, byte[] responseBytes);
}
