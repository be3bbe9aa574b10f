/*
 * Wraps an AsyncOKHttp instance behind one shared client object and turns each server call into a
 * request plus a callback adapter. Every public method sends one GET or POST. When the response
 * arrives, it hands the state, status code and a payload (null, a stream, raw bytes or a parsed
 * JSONArray) to the caller's IHttpHandlerCallBack, and skips that step if the callback is null.
 * Nothing is retried here; callers such as SettingIpncClassActivity decide what to do on failure.
 */
package com.lannerio.android.jboxipnc;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JosephRestClient {
	private final static String TAG = "JosephRestClient";
	private Context mContext;
	
	/**
	 * Created lazily by the first GetJosephRestClient call. The context passed on that first call
	 * is the one kept, and the contexts passed on later calls are ignored.
	 */
	private static JosephRestClient instance = null;
	public static JosephRestClient GetJosephRestClient(Context context){
		if(instance == null)
		{
			instance = new JosephRestClient(context);
		}
		return instance;
	}
	public static JosephRestClient GetJosephRestClient()
	{
		if(instance == null)
		{
			instance = new JosephRestClient(null);
		}
		return instance;
	}
	
	private AsyncOKHttp mIJosephHttp = null;
	private JosephRestClient(Context context){
		Log.i(TAG, "----------构造JosephRestClient------------");
		mIJosephHttp = new AsyncOKHttp();
		mContext = context;
	}

	/**
	 * Serializes the id and password into a JSON body and posts it to the login URL. The response
	 * body is dropped, so the caller learns only success and status code.
	 */
	public void LoginJPullServer(String user_id,String password,final IHttpHandlerCallBack hhc){
		Log.i(TAG, "----------LoginJPullServer------------");
		JSONObject json = new JSONObject();
		try{
			json.put("user_id", user_id);
			json.put("password", password);
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		mIJosephHttp.post(JProUrls.Login, json.toString(),"application/json",new HttpByteArrayCallBack() {
			@Override
			public void OnCallBack(boolean state, int statusCode, byte[] feedback_content) {
				if(hhc!=null){
					hhc.OnCallBack(state, statusCode, null);
				}
			}
		});
	}
	//----------------------------------------------------------------------------------
	public void GetDrawable(String url,final IHttpHandlerCallBack hhc){
		Log.i(TAG, "----------getFriendList------------");
		mIJosephHttp.get(url, new HttpInputStreamCallBack() {
	
			@Override
			public void OnCallBack(boolean state, int statusCode, InputStream inputStream) {
				if(hhc!=null){
					hhc.OnCallBack(state, statusCode, inputStream);
				}
			}
		});
	}

	public void GetMessageByUrl(String url,final IHttpHandlerCallBack hhc){
		Log.i(TAG, "----------getMesage------------");

		mIJosephHttp.get(url,new HttpByteArrayCallBack() {
			
			@Override
			public void OnCallBack(boolean state, int statusCode, byte[] responseBody) {
				// Only a successful response is parsed: the body is decoded to text and must be a
				// top-level JSON array. A parse error is reported as failure, with the server's
				// status code kept.
				if(state){
					JSONArray data=null;
					try{
						String result = BytesUtil.bytesToString(responseBody);
						data = new JSONArray(result);
					}catch (JSONException e){
						e.printStackTrace();
						if(hhc!=null){
							hhc.OnCallBack(false, statusCode, null);
						}
						return;
					}
					if(hhc!=null){
						hhc.OnCallBack(true, statusCode, data);
					}
				}else{
					if(hhc!=null){
						hhc.OnCallBack(false, statusCode, null);
					}
				}
			}
		});
	}

	public void UploadXMLFile(File file,String url,final IHttpHandlerCallBack hhc)
	{
		Log.i(TAG, "----------UploadXMLFile------------");
		// If the file does not exist, the call ends at once with status -1 and no request is sent.
		if(file != null && !file.exists()){
			Log.i(TAG, "--------file no exists!--------");
			if(hhc!=null){
				hhc.OnCallBack(false, -1, null);
			}
			return;
		}
		// Sends the file as a multipart part named "file". As with login, only the state and
		// status code reach the caller.
		mIJosephHttp.post(url, "file", file, "application/octet-stream", new HttpByteArrayCallBack() {
			
			@Override
			public void OnCallBack(boolean state, int statusCode, byte[] feedback_content) {
				if(hhc!=null){
					hhc.OnCallBack(state, statusCode, null);
				}
			}
		});
	}

	public void DownXMLFile(String url,final IHttpHandlerCallBack hhc){
		Log.i(TAG, "----------get xml file------------");
		mIJosephHttp.get(url, new HttpInputStreamCallBack() {
	
			@Override
			public void OnCallBack(boolean state, int statusCode, InputStream inputStream) {
				if(hhc!=null){
					hhc.OnCallBack(state, statusCode, inputStream);
				}
			}
		});
	}

	public void DownXMLFileByteArray(String url,final IHttpHandlerCallBack hhc){
		Log.i(TAG, "----------get xml file stream------------");
		mIJosephHttp.get(url, new HttpByteArrayCallBack() {
	
			@Override
			public void OnCallBack(boolean state, int statusCode, byte[] data) {
				if(hhc!=null){
					hhc.OnCallBack(state, statusCode, data);
				}
			}
		});
	}

	/**
	 * Deletion is a plain GET on the clear URL, and the raw response bytes are passed back
	 * unchanged.
	 */
	public void DeleteXMLFile(String url,final IHttpHandlerCallBack hhc){
		Log.i(TAG, "----------delete xml file------------");
		mIJosephHttp.get(url, new HttpByteArrayCallBack() {
			
			@Override
			public void OnCallBack(boolean state, int statusCode, byte[] responseBody) {
				if(hhc!=null){
					hhc.OnCallBack(state, statusCode, responseBody);
				}
			}
		});
	}

	public void DownXMLList(String url,final IHttpHandlerCallBack hhc){
		Log.i(TAG, "----------get xml list------------");
		mIJosephHttp.get(url, new HttpByteArrayCallBack() {
			@Override
			public void OnCallBack(boolean state, int statusCode, byte[] responseBody) {
				if(hhc!=null){
					hhc.OnCallBack(state, statusCode, responseBody);
				}
			}
		});
	}

}
