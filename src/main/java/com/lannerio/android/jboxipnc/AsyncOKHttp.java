/*
 * Sends HTTP requests with OkHttp on a cached thread pool and delivers each result on the main
 * thread. Each public verb method builds a Request from the shared default headers, adds the
 * stored session cookie when there is one, and submits an OKHttpRequestRunnable. The runnable runs
 * the call on its worker thread and logs headers with cookie values masked. It saves the first
 * part of any Set-Cookie header into the shared Cookie field, so later requests carry it. It then
 * reads the body in the form the callback's getCallbackType asks for and posts one of three small
 * runnables to a main-looper Handler, which calls OnSuccess or OnFailure.
 */
package com.lannerio.android.jboxipnc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AsyncOKHttp implements IJosephHttp {
	private static final String TAG="AsyncOKHttp";
    /**
     * One client is shared by every worker thread; the constructor sets 10-second connect, write
     * and read timeouts on it.
     */
    private OkHttpClient mOkHttpClient=null;
    /**
     * A cached pool starts a new thread whenever none is idle, so a slow request does not hold up
     * the ones submitted after it.
     */
    private ExecutorService threadPool =null;
    private Headers mHeaders;
    /**
     * Written by worker threads from Set-Cookie responses and read by every request builder. It
     * holds only the "name=value" part and stays null until a response sets a cookie.
     */
    private String Cookie=null;			//cookie，用于验证
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread created this
     * object.
     */
    private Handler mHandler=new Handler(Looper.getMainLooper());
    
    public AsyncOKHttp(){
    	mOkHttpClient=new OkHttpClient(); 
    	//设置超时时间
    	mOkHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
    	mOkHttpClient.setWriteTimeout(10, TimeUnit.SECONDS);
    	mOkHttpClient.setReadTimeout(10, TimeUnit.SECONDS);
    	
    	threadPool=Executors.newCachedThreadPool();
    	Map<String,String> headers_map=new HashMap<String,String>();
    	// Asks the server to close the connection after each response.
    	headers_map.put("Connection","close");
    	headers_map.put("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
    	headers_map.put("Accept-Language","zh-CN,zh;q=0.8,en-US;q=0.5,en;q=0.3");
    	headers_map.put("Cache-Control","max-age=0");
    	// Built once here; every request copies these defaults through Request.Builder.headers().
    	mHeaders=Headers.of(headers_map);
    }

	public void get(String url, IHttpCallBack hc) {
		Request request;
		if(Cookie!=null){
			// headers() replaces all headers already on the builder, so the Cookie header has to
			// be added after it, or it would be wiped out.
			request=new Request.Builder().url(url).get().headers(mHeaders).addHeader("Cookie", Cookie).build();
		}else{
			request=new Request.Builder().url(url).get().headers(mHeaders).build();
		}
		threadPool.submit(new OKHttpRequestRunnable(request, hc));
		
	}

	public void put(String url, String entity, String contentType, IHttpCallBack hc) {
		// The entity string is sent as the body, with the media type parsed from contentType (for
		// example "application/json").
		RequestBody requestBody=RequestBody.create(MediaType.parse(contentType), entity);
		Request request;
		if(Cookie!=null){
			request=new Request.Builder().url(url).put(requestBody).headers(mHeaders).addHeader("Cookie", Cookie).build();
		}else{
			request=new Request.Builder().url(url).put(requestBody).headers(mHeaders).build();
		}		
		threadPool.submit(new OKHttpRequestRunnable(request, hc));
	}

	public void post(String url, String entity, String contentType, IHttpCallBack hc) {
		RequestBody requestBody=RequestBody.create(MediaType.parse(contentType), entity);
		Request request;
		if(Cookie!=null){
			request=new Request.Builder().url(url).post(requestBody).headers(mHeaders).addHeader("Cookie", Cookie).build();
		}else{
			request=new Request.Builder().url(url).post(requestBody).headers(mHeaders).build();
		}
		threadPool.submit(new OKHttpRequestRunnable(request, hc));
	}

	public void post(String url, IHttpCallBack hc) {
		Request request;
		if(Cookie!=null){
			// OkHttp requires a body for POST, so an empty zero-length body with no media type is
			// sent.
			request=new Request.Builder().url(url).post(RequestBody.create(null, new byte[0])).headers(mHeaders).addHeader("Cookie", Cookie).build();
		}else{
			request=new Request.Builder().url(url).post(RequestBody.create(null, new byte[0])).headers(mHeaders).build();
		}
		threadPool.submit(new OKHttpRequestRunnable(request, hc));
	}

	public void post(String url, String key, File file, String contentType,
			IHttpCallBack hc) {
		// Builds a multipart form with one part: the field name is key, the filename is
		// file.getName(), and the file contents are the data.
		RequestBody requestBody=new MultipartBuilder().type(MultipartBuilder.FORM)
				.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse(contentType), file))
				.build();
		Request request;
		if(Cookie!=null){
			request=new Request.Builder().url(url).post(requestBody).headers(mHeaders).addHeader("Cookie", Cookie).build();
		}else{
			request=new Request.Builder().url(url).post(requestBody).headers(mHeaders).build();
		}
		threadPool.submit(new OKHttpRequestRunnable(request, hc));
	}

	public void post(String url, File file, String contentType, IHttpCallBack hc) {
		// The whole file is the raw request body, with no multipart wrapping.
		RequestBody requestBody=RequestBody.create(MediaType.parse(contentType), file);
		Request request;
		if(Cookie!=null){
			request=new Request.Builder().url(url).post(requestBody).headers(mHeaders).addHeader("Cookie", Cookie).build();
		}else{
			request=new Request.Builder().url(url).post(requestBody).headers(mHeaders).build();
		}
		threadPool.submit(new OKHttpRequestRunnable(request, hc));
	}

	public void delete(String url, String entity, String contentType, IHttpCallBack hc) {
		RequestBody requestBody=RequestBody.create(MediaType.parse(contentType), entity);
		Request request;
		if(Cookie!=null){
			request=new Request.Builder().url(url).delete(requestBody).headers(mHeaders).addHeader("Cookie", Cookie).build();
		}else{
			request=new Request.Builder().url(url).delete(requestBody).headers(mHeaders).build();
		}
		threadPool.submit(new OKHttpRequestRunnable(request, hc));
	}

	public void delete(String url, IHttpCallBack hc) {
		Request request;
		if(Cookie!=null){
			// A DELETE with no request body.
			request=new Request.Builder().url(url).delete().headers(mHeaders).addHeader("Cookie", Cookie).build();
		}else{
			request=new Request.Builder().url(url).delete().headers(mHeaders).build();
		}
		threadPool.submit(new OKHttpRequestRunnable(request, hc));
	}
	
	/**
	 * Runs one prepared request on a pool thread, captures the cookie and turns the response into
	 * a main-thread callback.
	 */
	private class OKHttpRequestRunnable implements Runnable {
		private Request request;
		private IHttpCallBack mIHttpCallBack;

		public OKHttpRequestRunnable(Request request,
				IHttpCallBack pIHttpCallBack) {
			this.request = request;
			mIHttpCallBack = pIHttpCallBack;
		}

		public void run() {
			Log.i(TAG, "send "+request.method()+" request by "+request.urlString());
			Headers headers=request.headers();
			Set<String> header_names=headers.names();
			Log.i(TAG, "request headers");
			for(String name:header_names){
				// cookie 值不写入日志
				Log.i(TAG, name+":"+(name.equalsIgnoreCase("Cookie") ? "***" : headers.get(name)));
			}
			Log.i(TAG, "\n\n");
			
			Response response = null;
			try {
				// execute() blocks this worker thread. An IOException, such as a timeout after the
				// 10-second limits, is logged and leaves response null.
				response = mOkHttpClient.newCall(request).execute();	//发送
				Log.i(TAG, "请求结束");
			} catch (IOException e) {
				e.printStackTrace();
				Log.i(TAG, e.toString());
				
			}
			
			if(response!=null){
				Log.i(TAG, "state code "+response.code());
				
				headers=response.headers();
				header_names=headers.names();
				Log.i(TAG, "response headers");
				for(String name:header_names){
					Log.i(TAG, name+":"+(name.equalsIgnoreCase("Set-Cookie") ? "***" : headers.get(name)));
				}
				Log.i(TAG, "\n\n");
				
				// Only the first segment before ";" is kept. For example, "sid=42; Path=/" is
				// stored as "sid=42", and the Cookie header of later requests sends that value.
				String Cookies=response.header("Set-Cookie");
				Log.i(TAG, "Cookies:"+(Cookies!=null ? "***" : null));
				if(Cookies!=null){
					Cookie=Cookies.split(";")[0];	//获取cookie
				}
			}
			
			// The body is read here, on the worker thread, in the form the callback type selects.
			// When there is no response, the callback gets state false and status code 0.
			Runnable runnable = null;
			try {
				if (mIHttpCallBack.getCallbackType() == IHttpCallBack.CallbackType.byteArray) {
					if(response!=null){
						// bytes() reads the entire body into memory.
						runnable = new CallBackByteArrayRunnable(response.isSuccessful(), response.code(),response.body().bytes(),
						mIHttpCallBack);
					}else{
						runnable = new CallBackByteArrayRunnable(false, 0,null,
								mIHttpCallBack);
					}
				}
				if (mIHttpCallBack.getCallbackType() == IHttpCallBack.CallbackType.inputstrem) {
					if(response!=null){
						// The stream is handed over open, and the callback is left to read and
						// close it.
						runnable = new CallBackInputStreamRunnable(response.isSuccessful(), response.code(),response.body().byteStream(), 
								mIHttpCallBack);
					}else{
						runnable = new CallBackInputStreamRunnable(false, 0, null, 
								mIHttpCallBack);
					}
				}
				if (mIHttpCallBack.getCallbackType() == IHttpCallBack.CallbackType.string) {
					if(response!=null){
						// string() reads the whole body and decodes it with the charset from
						// Content-Type.
						runnable = new CallBackStringRunnable(response.isSuccessful(), response.code(),response.body().string(),
							mIHttpCallBack);
					}else{
						runnable = new CallBackStringRunnable(false, 0, null,
								mIHttpCallBack);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// If reading the body fails, byteArray callbacks get a byte failure; every other
				// type gets a string failure with a null body.
				if (mIHttpCallBack.getCallbackType() == IHttpCallBack.CallbackType.byteArray) {
					runnable = new CallBackByteArrayRunnable(false, response.code(), null, mIHttpCallBack);
				} else {
					runnable = new CallBackStringRunnable(false, response.code(), null, mIHttpCallBack);
				}
			}
			
			// Hands the chosen callback runnable to the main thread.
			mHandler.post(runnable);
		}

	}

	/**
	 * Carries a string result to the main thread; mState decides between OnSuccess and OnFailure.
	 */
	private class CallBackStringRunnable implements Runnable {
		private boolean mState;
		private int mCode;
		private String mResponseString;
		private IHttpCallBack mIHttpCallBack;

		public CallBackStringRunnable(boolean state, int code,
				String str, IHttpCallBack pIHttpCallBack) {
			mState = state;
			mCode = code;
			mResponseString = str;
			mIHttpCallBack = pIHttpCallBack;
		}

		public void run() {
			if (mState) {
				mIHttpCallBack.OnSuccess(mCode, mResponseString);
			} else {
				mIHttpCallBack.OnFailure(mCode, mResponseString);
			}
		}

	}

	/**
	 * Carries a byte-array result to the main thread; mState decides between OnSuccess and
	 * OnFailure.
	 */
	private class CallBackByteArrayRunnable implements Runnable {
		private boolean mState;
		private int mCode;
		private byte[] mResponseByteData;
		private IHttpCallBack mIHttpCallBack;

		public CallBackByteArrayRunnable(boolean state, int code,
				byte[] data, IHttpCallBack pIHttpCallBack) {
			mState = state;
			mCode = code;
			mResponseByteData = data;
			mIHttpCallBack = pIHttpCallBack;
		}

		public void run() {
			if (mState) {
				mIHttpCallBack.OnSuccess(mCode, mResponseByteData);
			} else {
				mIHttpCallBack.OnFailure(mCode, mResponseByteData);
			}
		}

	}

	/**
	 * Carries a stream result to the main thread. On failure, the stream is dropped and an empty
	 * string is reported instead.
	 */
	private class CallBackInputStreamRunnable implements Runnable {
		private boolean mState;
		private int mCode;
		private InputStream mResponseInputStream;
		private IHttpCallBack mIHttpCallBack;

		public CallBackInputStreamRunnable(boolean state, int code,
				InputStream inputStream, IHttpCallBack pIHttpCallBack) {
			mState = state;
			mCode = code;
			mResponseInputStream = inputStream;
			mIHttpCallBack = pIHttpCallBack;
		}

		public void run() {
			if (mState) {
				mIHttpCallBack.OnSuccess(mCode, mResponseInputStream);
			} else {
				mIHttpCallBack.OnFailure(mCode, "");
			}
		}

	}
}
