/*
 * Asynchronous HTTP verbs that return at once and report through the given IHttpCallBack. The POST
 * overloads send a string, an empty body, a multipart file field or a raw file.
 */
package com.lannerio.android.jboxipnc;

import java.io.File;

public interface IJosephHttp {
	 void get(String url, IHttpCallBack hc);
	 void post(String url,String entity,String contentType, IHttpCallBack hc);
	 void post(String url, IHttpCallBack hc);
	 void post(String url, String key, File file, String contentType, IHttpCallBack hc);
	 void post(String url, File file, String contentType, IHttpCallBack hc);
	 void put(String url, String entity, String contentType, IHttpCallBack hc);
	 void delete(String url, String entity, String contentType, IHttpCallBack hc);
	 void delete(String url, IHttpCallBack hc);
}
