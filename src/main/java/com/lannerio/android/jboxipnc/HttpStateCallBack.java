/*
 * For callers that need only success and the status code: the data argument is dropped.
 */
package com.lannerio.android.jboxipnc;

public abstract class HttpStateCallBack implements IHttpHandlerCallBack {
	public abstract void OnCallBack(boolean state, int statusCode);

	@Override
	public void OnCallBack(boolean state, int statusCode, Object data) {
		OnCallBack(state, statusCode);
	}

}
