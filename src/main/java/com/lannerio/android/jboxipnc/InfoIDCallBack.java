/*
 * Turns the generic data argument into an int ID, with null becoming 0, before calling the
 * abstract three-argument OnCallBack.
 */
package com.lannerio.android.jboxipnc;

public abstract class InfoIDCallBack implements IHttpHandlerCallBack{
	public abstract void OnCallBack(boolean state, int statusCode, int ID);
	//返回ID，若为NULL，返回0
	@Override
	public void OnCallBack(boolean state, int statusCode, Object data) {
		int ID = 0;
		if (data != null) {
			ID = (Integer) data;
		}
		OnCallBack(state, statusCode, ID);
	}
}
