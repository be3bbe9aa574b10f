package com.lannerio.android.jboxipnc;

/**
 * Success and failure both come through this one method.
 */
public interface IHttpHandlerCallBack {
	/**
	 *  网络请求的回调
	 * @param state 是否成功
	 * @param statusCode 网络应答码
	 * @param data 返回数据，请根据调用地方自行定义，因为这个可以是inputStream,String,bitmap,int等等
	 */
	void OnCallBack(boolean state, int statusCode, Object data);

}
