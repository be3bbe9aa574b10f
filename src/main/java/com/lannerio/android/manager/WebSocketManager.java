/*
 * Builds one WebSocket client whose handshake carries a signed header, then connects and
 * disconnects it. initWebClient must run first: it turns the path and sorted params into a
 * relative query string, signs that same string into headers, prefixes Config.WS_PORT and stores
 * the client. connect, disconnect, retryConnect and isWebSocketConnected all use that field and
 * throw NullPointerException if called before initWebClient.
 */
package com.lannerio.android.manager;

import android.content.Context;
import android.text.TextUtils;

import com.lannerio.android.AppContext;
import com.lannerio.android.Config;
import com.lannerio.android.net.ApiParams;
import com.lannerio.android.utils.NetUtils;
import com.lannerio.android.utils.UIUtils;
import com.lannerio.android.utils.URLEncoder;
import com.codebutler.android_websockets.WebSocketClient;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;

public class WebSocketManager {
	private WebSocketClient client;

	private Context  context;

	private final static String DEFAULT_PARAMS_ENCODING = "UTF-8";
	
	public WebSocketManager(Context context){
		this.context=context;
	}
	public  void initWebClient(String path,TreeMap<String, String> params,WebSocketClient.Listener listener){
		// The unprefixed path-and-query string is both signed and sent, so the signature covers
		// exactly the requested parameters.
		String uri = getSocketUriByParams(path,params);		
		List<BasicNameValuePair> extraHeaders = getWSRequestHeader(uri);
		String url = Config.WS_PORT+uri;
		// URI.create throws IllegalArgumentException if the joined string is not a valid URI.
		client=new WebSocketClient(URI.create(url), listener, extraHeaders);
	}
	
	private List<BasicNameValuePair> getWSRequestHeader(String uri) {
		List<BasicNameValuePair> extraHeaders = new ArrayList<BasicNameValuePair>();		
		String signvalue = getSignValue(uri);
		// getSignValue always starts with the device field, so this check passes whenever it
		// returns.
		if(!TextUtils.isEmpty(signvalue)){
			BasicNameValuePair headerSig = new BasicNameValuePair(ApiParams.HEADERSIGN, signvalue);
			extraHeaders.add(headerSig);
		}
		BasicNameValuePair headerUID = new BasicNameValuePair(ApiParams.DEVICEID, UIUtils.getPhoneUid(context)+"");
		extraHeaders.add(headerUID);
		
		BasicNameValuePair headerVerson= new BasicNameValuePair(ApiParams.APIVERSION, "/api/1403t");
		extraHeaders.add(headerVerson);
		return extraHeaders;
	}
	private String getSignValue(String uri){
		String ks_sig= UIUtils.hmac_sha1("/api/1403t"+uri, AppContext.getInstance().mAccountManager.getAuthToken());
		
		
		StringBuilder headerbuilder = new StringBuilder();
		headerbuilder.append(ApiParams.DEVICEID).append("=").append(UIUtils.getPhoneUid(context) ).append(","); 
		headerbuilder.append(ApiParams.CLIENTID).append("=").append(Config.APPCLIENT_ID).append(",");
		// The t field is added only for positive ids, e.g. 0 leaves it out.
		if(AppContext.getInstance().mAccountManager.getUUid() >=1){
			headerbuilder.append(ApiParams.UUID).append("=").append(AppContext.getInstance().mAccountManager.getUUid()).append(",");
		}
		try {
			// If encoding fails, the sig field is dropped and the value ends with a comma.
			headerbuilder.append(ApiParams.SIGNATURE).append("=").append(URLEncoder.encode(ks_sig,DEFAULT_PARAMS_ENCODING));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return headerbuilder.toString();
	}
	
	public void connect(){
		client.connect();
	}
	
	public void disconnect(){
		client.disconnect();
	}
	public void retryConnect(){
		// Without network this returns silently and makes no attempt.
		if(NetUtils.hasNetwork(context)){
		client.connect();
		}
	}

	private String getSocketUriByParams(String uri, TreeMap<String, String> params) {
			// The "?" is appended even with null or empty params, so "chat" becomes "chat?".
			StringBuilder builder = new StringBuilder(uri + "?");
			if (params != null && params.size() > 0) {
				Set<String> keys = params.keySet();
				int index = 1;
				int keyscount = params.size();
				// TreeMap iterates keys in ascending order, so {b=2,a=1} always yields "a=1&b=2"
				// and the signed string is repeatable.
				for (String key : keys) {
					try {
						// "&" is left off once index reaches the key count, so the last pair has
						// no separator.
						builder.append(key).append("=").append(URLEncoder.encode(params.get(key), DEFAULT_PARAMS_ENCODING)).append(index >= keyscount ? "" : "&");
						index++;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			return builder.toString();
		}
	
	public boolean isWebSocketConnected(){
		return client.isConnected();
	}
}
