/*
 * Fetches the kids of one class over Volley and reports the outcome as an app-wide broadcast
 * rather than a return value. sendGetRequest builds the URL, adds signed headers from
 * getRequestHeaderByParams and getHeaderSignValueByParams, and queues a CustomStringRequest whose
 * two listeners are built with the class id. On a reply, StatisticsResponseListener parses the
 * JSON into a KidsRecordHandler and broadcasts it, or broadcasts a signature or permission action
 * for codes e1000 and e1006. A transport error broadcasts state 1048580 on the statistics action,
 * so callers must listen for these broadcasts to learn the result.
 */
package com.lannerio.android.datastatistics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lannerio.android.AppContext;
import com.lannerio.android.Config;
import com.lannerio.android.net.CustomStringRequest;
import com.lannerio.android.net.handler.KidsRecordHandler;
import com.lannerio.android.utils.UIUtils;
import com.lannerio.android.utils.URLEncoder;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class HandleAllStudent {
	public Context mContext;
	private RequestQueue mRequestQueue;

	public HandleAllStudent(Context context) {
		this.mContext = context;
		// The queue is made eagerly here; getRequestQueue only rebuilds it if the field is null.
		this.mRequestQueue = Volley.newRequestQueue(mContext);
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		return mRequestQueue;
	}

	/**
	 * Only queues the request and returns at once; the outcome arrives later through the listeners
	 * below.
	 */
	public synchronized void sendGetRequest(String url,String classid) {

		CustomStringRequest request = new CustomStringRequest(
				getRequestUrlByParams(url),
				new StatisticsResponseListener(classid),new StatisticsErrorListener(classid));
		// The class id travels in a header, not in the URL, which carries no query string.
		request.setHeaders(getRequestHeaderByParams(url,classid));
		getRequestQueue().add(request);

	}
	public class StatisticsResponseListener implements
	Response.Listener<String> {
	    public String imark;

	    public StatisticsResponseListener(String url) {
	        imark = url;
	    }

	    @Override
	    public void onResponse(String response) {
	        Gson gson = new Gson();
	        KidsRecordHandler result = gson.fromJson(response, KidsRecordHandler.class);
	        // Codes are compared case-insensitively; e1000 and e1006 go to their own actions, and
	        // every other code is forwarded to the statistics action for the receiver to inspect.
	        if ("e1000".equalsIgnoreCase(result.code)) {
	            AppContext.getInstance().sendBroadcast("signature_error", 1048580,null);
	        } else if ("e1006".equalsIgnoreCase(result.code)) {// 没有权限。
	        		AppContext.getInstance().sendBroadcast("permission_denied", 1048580, null);
	        } else {
	            Bundle bundle = new Bundle();
	            bundle.putSerializable("class_kids_key",result );
	            AppContext.getInstance().sendBroadcast("statistics_all_students", 1048581, bundle);
	        }
	    }

	}
	public class StatisticsErrorListener implements
		    Response.ErrorListener {
		    public String imark;

		    public StatisticsErrorListener(String url) {
		        imark = url;
		    }

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        // Any failure Volley reports lands here and is sent as state 1048580 with no
		        // bundle.
		        AppContext.getInstance().sendBroadcast("statistics_all_students", 1048580, null);
		    }

		}
	private String getRequestUrlByParams(String url) {
		// Yields Config.API_PORT + Config.API_VERSION + url followed by a bare '?', so url
		// 'class/kids' gives a URL ending in 'class/kids?'.
		StringBuilder stringBuilder = new StringBuilder(Config.API_PORT + Config.API_VERSION + url + "?");
		return stringBuilder.toString();
	}

	private Map<String, String> getRequestHeaderByParams(String url,String classid) {
		Map<String, String> headerparams = new HashMap<String, String>();
		String signvalue = getHeaderSignValueByParams(url);
		// The value built by getHeaderSignValueByParams always starts with 'd=', so it is never
		// empty and KS-Sig is always sent.
		if (!TextUtils.isEmpty(signvalue)) {
			headerparams.put("KS-Sig", signvalue);
		}
		// KS-Class is added only for a non-null, non-empty class id.
		if (classid != null && classid.length() > 0) {
			headerparams.put("KS-Class", classid);
		}
		headerparams.put("api-version", "2");
		return headerparams;
	}

	private String getHeaderSignValueByParams(String url) {
		// The signed text is the fixed prefix plus url, e.g. '/api/1403t/class/kids', passed to
		// UIUtils.hmac_sha1 with the account's auth token as the second argument.
		StringBuilder ksSigLinkBuilder = new StringBuilder("/api/1403t/" + url);
		String ks_sig = UIUtils.hmac_sha1(ksSigLinkBuilder.toString(),
				AppContext.getInstance().mAccountManager.getAuthToken());
		StringBuilder signvaluestring = new StringBuilder();

		// The result has the form d=<phone uid>,c=<client id>,[t=<uuid>,]sig=<url-encoded
		// signature>.
		signvaluestring
				.append("d")
				.append("=")
				.append(UIUtils.getPhoneUid(mContext))
				.append(",");

		signvaluestring.append("c").append("=").append(Config.APPCLIENT_ID)
				.append(",");
		// The t field is added only for a uuid of 1 or more; with uuid 0 the value reads
		// d=...,c=...,sig=....
		if (AppContext.getInstance().mAccountManager.getUUid() >= 1) {
			signvaluestring
					.append("t")
					.append("=")
					.append(AppContext.getInstance().mAccountManager
							.getUUid()).append(",");
		}
		// If encoding throws, the value ends at 'sig=' with nothing after it.
		try {
			signvaluestring.append("sig").append("=")
					.append(URLEncoder.encode(ks_sig, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return signvaluestring.toString();
	}
	
}
