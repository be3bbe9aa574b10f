/*
 * Sends this app's requests to the API server in three ways: queued Volley GET/POST through
 * CustomStringRequest, blocking HttpURLConnection GET/POST that return the response body as a
 * string, and blocking multipart file uploads through Apache HttpClient, some of which report
 * progress. Every path attaches the same headers: a KS-Sig value from getHeaderSignValueByParams,
 * plus KS-Class and api-version. Parameters arrive as TreeMaps, so keys always iterate in sorted
 * order and the signed query string matches the query that getRequestUrlByParams builds. The
 * blocking methods catch their exceptions and return "" or null instead, and they hold the calling
 * thread until the response is read.
 */
package com.lannerio.android.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lannerio.android.AppContext;
import com.lannerio.android.Config;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.GroupsChat;
import com.lannerio.android.db.common.Media;
import com.lannerio.android.net.CustomErrorListener;
import com.lannerio.android.net.CustomResponseListener;
import com.lannerio.android.net.CustomStringRequest;
import com.lannerio.android.net.upload.ProgressMultipartEntity;
import com.lannerio.android.net.upload.ProgressMultipartEntity.ProgressListener;
import com.lannerio.android.utils.UIUtils;
import com.lannerio.android.utils.URLEncoder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 提供网络操作
 * 
 */
public class NetManager {
    
    /**
     * Root of the server address: POST and upload URLs are BASE_URL1 + "/api/1403t/" + url, while
     * GET URLs and sendHttpPostRequest use BASE_URL, which adds Config.API_VERSION.
     */
    private static final String BASE_URL1 = Config.API_PORT;
    
    // api
    private static final String BASE_URL = Config.API_PORT + Config.API_VERSION;
    
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    
    /** Default on-wire encoding for posting parameters */
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    
    // 连接主机超时（单位：毫秒）
    public final static int CONNECTION_TIMEOUT = 5 * 1000;

    // 从主机读取数据超时（单位：毫秒）
    public final static int SO_TIMEOUT = 20 * 1000;
    
    private Context mContext;
    /**
     * Created in the constructor; getRequestQueue rebuilds it from mContext if it is ever null.
     */
    private RequestQueue mRequestQueue;

    public NetManager(Context context) {
        this.mContext = context;
        this.mRequestQueue = Volley.newRequestQueue(mContext);
    }

    public RequestQueue getRequestQueue() {
        if (this.mRequestQueue == null) {
            this.mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return this.mRequestQueue;
    }
    
 // 发起get请求
    public synchronized void sendGetRequest(String url, TreeMap<String,String> params) {
        // The listeners are keyed by the bare endpoint name, not the full URL, so responses are
        // routed by endpoint.
        CustomStringRequest request = new CustomStringRequest(getRequestUrlByParams(url,params),new CustomResponseListener(url), new CustomErrorListener(url));
        request.setHeaders(getRequestHeaderByParams(url,params));
        getRequestQueue().add(request);
    }

    // 发起 post请求
    public synchronized void sendPostRequest(String url, TreeMap<String,String> params) {
        // The parameters go in the body through setPostParams, and they are also signed into
        // KS-Sig as if they were a query string.
        StringBuilder urlbuilder = new StringBuilder(BASE_URL1);
        urlbuilder.append("/api/1403t/").append(url);
        CustomStringRequest request = new CustomStringRequest(Method.POST,urlbuilder.toString(),new CustomResponseListener(url), new CustomErrorListener(url));
        request.setHeaders(getRequestHeaderByParams(url,params));
        request.setPostParams(params);
        getRequestQueue().add(request);
    }
    
 // 发起 get请求
    public synchronized void sendGetRequest(String url, TreeMap<String,String> params,int action) {
        // Passes action to both listeners so that callers using the same endpoint can tell their
        // responses apart.
        CustomStringRequest request = new CustomStringRequest(getRequestUrlByParams(url,params),new CustomResponseListener(url,action), new CustomErrorListener(url,action));
        request.setHeaders(getRequestHeaderByParams(url,params));
        getRequestQueue().add(request);
    }

    // 发起 post请求
    public synchronized void sendPostRequest(String url, TreeMap<String,String> params,int action) {
        StringBuilder urlbuilder = new StringBuilder(BASE_URL1);
        urlbuilder.append("/api/1403t/").append(url);
        CustomStringRequest request = new CustomStringRequest(Method.POST,urlbuilder.toString(),new CustomResponseListener(url,action), new CustomErrorListener(url,action));
        request.setHeaders(getRequestHeaderByParams(url,params));
        request.setPostParams(params);
        getRequestQueue().add(request);
    }
    
    /**
     * 判断是否有网络
     * 
     * @return
     */
    public static boolean isHasNetwork(Context context) {
        // Reports no network when there is no active network or it is not available. isConnected
        // is not consulted.
        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo workinfo = con.getActiveNetworkInfo();
        if (workinfo == null || !workinfo.isAvailable()) {
            return false;
        } else {
            return true;
        }
    }
    
    
    /**
     * Builds the header map for the Volley paths. KS-Class is sent only when the class id is
     * positive, whereas the blocking methods always send it.
     */
    private Map<String, String> getRequestHeaderByParams(String url,TreeMap<String,String> param) {
        Map<String,String> headers = new HashMap<String,String>();
        String signvalue = getHeaderSignValueByParams(url,param);
        // The sign value always begins with "d=", so in practice this check never skips the
        // header.
        if (!TextUtils.isEmpty(signvalue)) {
            headers.put("KS-Sig", signvalue);
        }
        if (AppContext.getInstance().mAccountManager.getClassId() > 0) {
            headers.put("KS-Class", new StringBuilder(String.valueOf(AppContext.getInstance().mAccountManager.getClassId())).toString());
        }
        headers.put("api-version", "2");
        return headers;
    }
    
    /**
     * Signs "/api/1403t/" + url plus the sorted, URL-encoded query, whatever base the real request
     * uses. For example, url "feed/list" with {page=2, size=10} signs
     * "/api/1403t/feed/list?page=2&size=10".
     */
    private String getHeaderSignValueByParams(String url,TreeMap<String,String> param){
        StringBuilder builder = new StringBuilder("/api/1403t/"+url);
        
        if (param != null && param.size() > 0) {
            builder.append("?");
            Set<String> keys = param.keySet();
            Iterator<String> itr = keys.iterator();
            int index = 1;
            int keyscount = param.size();
            String key;
            while(itr.hasNext()) {
                key = itr.next();
                try {
                    builder.append(key).append("=")
                    .append(URLEncoder.encode(param.get(key), HTTP.UTF_8))
                    .append(index >= keyscount ? "":"&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                index ++;
            }
        }
        // The key is the account's auth token, so a change of token changes every later signature.
        String ks_sig =UIUtils.hmac_sha1(builder.toString(), AppContext.getInstance().mAccountManager.getAuthToken());
        StringBuilder headerbuilder = new StringBuilder();
        // The header reads "d=<phone uid>,c=<client id>,t=<uuid>,sig=<URL-encoded signature>". The
        // t field appears only when the uuid is at least 1.
        headerbuilder .append("d").append("=").append(UIUtils.getPhoneUid(mContext)).append(",");
        headerbuilder .append("c").append("=").append(Config.APPCLIENT_ID).append(",");
        if (AppContext.getInstance().mAccountManager.getUUid() >= 1) {
            headerbuilder .append("t").append("=").append(AppContext.getInstance().mAccountManager.getUUid()).append(",");
        }
        try {
            headerbuilder .append("sig").append("=").append(URLEncoder.encode(ks_sig, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return headerbuilder.toString();
    }
    
    /**
     * Builds the full GET URL. For example, url "feed/list" with {page=2} gives BASE_URL +
     * "feed/list?page=2". With no parameters the trailing "?" is left in place.
     */
    private String getRequestUrlByParams(String url,TreeMap<String,String> param){
        StringBuilder builder;
        // When an "is_wholeurl" key is present, url is used as an absolute address. The key itself
        // still goes into the query string and the signature.
        if (param != null && param.get("is_wholeurl") != null) {
            builder = new StringBuilder(new StringBuilder(String.valueOf(url)).append("?").toString());
        } else {
            builder = new StringBuilder(BASE_URL+url+"?");
        }
        
        if (param != null && param.size() > 0) {
            Set<String> keys = param.keySet();
            Iterator<String> itr = keys.iterator();
            int index = 1;
            int keyscount = param.size();
            String key;
            while(itr.hasNext()) {
                key = itr.next();
                try {
                    builder.append(key).append("=")
                    .append(URLEncoder.encode(param.get(key), HTTP.UTF_8))
                    .append(index >= keyscount ? "":"&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                index ++;
            }
        }
        
        return builder.toString();
    }
    
    
    
    /**
     * 同步文件，只用于同步文件
     */
    public String uploadMedia(String url, TreeMap<String,String> params,String filepath) {
        StringBuilder urlbuilder = new StringBuilder(BASE_URL1);
        urlbuilder.append("/api/1403t/").append(url);
        String result = "";
        HttpParams mHttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(mHttpParams, 5000);
        // 5 s to connect and 5,000,000 ms (about 83 minutes) to read, which leaves large files
        // time to finish.
        HttpConnectionParams.setSoTimeout(mHttpParams, 5000000);
        HttpClient httpclient = new DefaultHttpClient(mHttpParams);
        MultipartEntity reqEntity = new  MultipartEntity();
        File file = new File(filepath);
        if (file.exists()) {
            FileBody uploadFilePart = new FileBody(file);
            // The part name depends on the endpoint: "avatar" for profile/avatar, "image" for
            // class/set_kid_avatar, and "file" for everything else.
            if ("profile/avatar".equalsIgnoreCase(url)) {
                reqEntity.addPart("avatar", uploadFilePart);
            }else if ("class/set_kid_avatar".equalsIgnoreCase(url)) {
                reqEntity.addPart("image", uploadFilePart);
            } else {
                reqEntity.addPart("file", uploadFilePart);
            }
            // 创建一个post请求，将其ContentType设为刚才的multipart内容类型
            HttpPost httpPost = new HttpPost(urlbuilder.toString());
            try {
                httpPost.setHeader("KS-Sig", getHeaderSignValueByParams(url, params));
                // Unlike the Volley header map, this path sends KS-Class even when the class id is
                // 0.
                httpPost.setHeader("KS-Class", new StringBuilder(String.valueOf(AppContext.getInstance().mAccountManager.getClassId())).toString());
                httpPost.setHeader("api-version", "2");
                Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
              //遍历参数并添加post数据
                while (iterator.hasNext())
                {
                    Entry<String, String> entry = (Entry)iterator.next();
                    // Each parameter becomes a UTF-8 text part next to the file part.
                    reqEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
           
            httpPost.setEntity(reqEntity);
            
            // 执行post请求，并获取服务器端的响应HttpResponse 
            HttpResponse response;
            try {
                response = httpclient.execute(httpPost);
                int code = response.getStatusLine().getStatusCode();
                if (code < 300 && code >= 200) {
                    result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    
    /**
     * 同步锦集文件，只用于同步文件
     */
    public String uploadMedia(String url, TreeMap<String,String> params,Media mMedia,ProgressListener mProgressListener,Album mAlbum) {
        StringBuilder urlbuilder = new StringBuilder(BASE_URL1);
        urlbuilder.append("/api/1403t/").append(url);
        String result = "";
        HttpParams mHttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(mHttpParams, 5000);
        HttpConnectionParams.setSoTimeout(mHttpParams, 5000000);
        HttpClient httpclient = new DefaultHttpClient(mHttpParams);
        ProgressMultipartEntity mProgressMultipartEntity = new  ProgressMultipartEntity(mProgressListener);
        File file = new File(mMedia.getLocalpath());
        if (file.exists()) {
            FileBody uploadFilePart = new FileBody(file);
            if ("profile/avatar".equalsIgnoreCase(url)) {
                mProgressMultipartEntity.addPart("avatar", uploadFilePart);
            } else {
                mProgressMultipartEntity.addPart("file", uploadFilePart);
            }
            
            // 创建一个post请求，将其ContentType设为刚才的multipart内容类型
            HttpPost httpPost = new HttpPost(urlbuilder.toString());
            try {
                httpPost.setHeader("KS-Sig", getHeaderSignValueByParams(url, params));
                httpPost.setHeader("KS-Class", new StringBuilder(String.valueOf(AppContext.getInstance().mAccountManager.getClassId())).toString());
                httpPost.setHeader("api-version", "2");
                Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
              //遍历参数并添加post数据
                while (iterator.hasNext())
                {
                    Entry<String, String> entry = (Entry)iterator.next();
                    mProgressMultipartEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));

                }
                // Read after every part is added, so the stored length covers the file part and
                // all the text parts.
                mMedia.filelength = mProgressMultipartEntity.getContentLength();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
           
            httpPost.setEntity(mProgressMultipartEntity);
            
            // 执行post请求，并获取服务器端的响应HttpResponse 
            HttpResponse response;
            try {
                response = httpclient.execute(httpPost);
                int code = response.getStatusLine().getStatusCode();
                if (code < 300 && code >= 200) {
                    result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    /**
     * 发起http post请求，并返回结果
     */
    public String sendHttpPostRequest(String url,TreeMap<String,String> params) {
        String result = "";
        URL connurl = null;
        try {
            connurl = new URL(BASE_URL+url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        HttpURLConnection connection =null;
        try {
            connection = (HttpURLConnection) connurl.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] body = null;
        try {
            // getBody returns null for null or empty params. In that case no body is written, but
            // the request is still sent.
            body = getBody(params);
        } catch (AuthFailureError e1) {
            e1.printStackTrace();
        }
        if(connection != null){
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(SO_TIMEOUT);
            // The body is form-encoded, while KS-Sig signs the same parameters written as a query
            // string.
            connection.addRequestProperty("Content-Type", getBodyContentType());
            connection.setRequestProperty("KS-Class", new StringBuilder(String.valueOf(AppContext.getInstance().mAccountManager.getClassId())).toString());
            connection.setRequestProperty("KS-Sig", getHeaderSignValueByParams(url, params));
            connection.setRequestProperty("api-version", "2");
            try {
                if(body != null){
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    out.write(body);
                    out.close();
                }
                // Only a 2xx response has its body read; any other code leaves the result as "".
                int responsecode = connection.getResponseCode();
                if (responsecode >= 200 && responsecode < 300) {
                    result = dealResponseResult(connection.getInputStream());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    
    
    /**
     * Returns which encoding should be used when converting POST parameters into a raw POST body.
     *
     * <p>This controls both encodings:
     * <ol>
     *     <li>The string encoding used when converting parameter names and values into bytes prior
     *         to URL encoding them.</li>
     *     <li>The string encoding used when converting the URL encoded parameters into a raw
     *         byte array.</li>
     * </ol>
     */
    protected String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }
    
    
    /**
     * Returns the content type of the POST body.
     */
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }
    
    /**
     * Returns the raw POST body to be sent, or null when there are no parameters.
     *
     * <p>The body consists of the request parameters in
     * application/x-www-form-urlencoded format.
     */
    public byte[] getBody(Map<String, String> params) throws AuthFailureError {
        // Callers must handle a null return, which means no body at all.
        return (params != null && params.size() > 0) ? encodeParameters(params, getParamsEncoding()) : null;
    }
    /**
     * Converts <code>params</code> into an application/x-www-form-urlencoded encoded string.
     */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }
    
    /**
     * Reads the stream in 1 KB chunks until read returns -1, then decodes the bytes with the
     * platform default charset. If an IOException occurs partway, it returns whatever was read up
     * to that point. The stream is not closed here.
     */
    public static String dealResponseResult(InputStream inputStream) { 
       String resultData = null;      //存储处理结果        
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();      
        byte[] data = new byte[1024];        
        int len=0;        
        try {            
            while((len=inputStream.read(data))!=-1){                
                byteArrayOutputStream.write(data, 0, len);            
            }    
        } catch (IOException e) {            
            e.printStackTrace();        
        }        
        resultData = new String(byteArrayOutputStream.toByteArray());        
        return resultData;    
    }
    
    /**
     * 发起http get请求，并返回结果
     */
    public String sendHttpGetRequest(String url, TreeMap<String,String> params) {
        String result = null;
        String requestUrl = getRequestUrlByParams(url,params);
        URL connurl = null;
        try {
            connurl = new URL(requestUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        HttpURLConnection connection =null;
        if(connurl != null){
            try {
                connection = (HttpURLConnection) connurl.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(connection != null){
            connection.setUseCaches(false);
            connection.addRequestProperty("Content-Type", getBodyContentType());
            connection.setRequestProperty(
                    "KS-Class",  new StringBuilder(String.valueOf(AppContext.getInstance().mAccountManager.getClassId())).toString());
            connection.setRequestProperty("KS-Sig", getHeaderSignValueByParams(url, params));
            connection.setRequestProperty("api-version", "2");
            // The "connection_timeout" and "so_timeout" parameters override the timeouts in
            // milliseconds and must parse as integers. They stay in params, so they are also sent
            // in the query and signed.
            if (params != null && params.get("connection_timeout") != null) {
                connection.setConnectTimeout(Integer.valueOf(params.get("connection_timeout")));
            } else {
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
            }
            if (params !=null && params.get("so_timeout") != null) {
                connection.setReadTimeout(Integer.valueOf(params.get("so_timeout")));
            } else {
                connection.setReadTimeout(SO_TIMEOUT);
            }
            try {
                // A failed connect is only logged; getResponseCode below attempts the connection
                // again or throws, and that exception is caught there.
                connection.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            try {
                int responsecode = connection.getResponseCode();
                if (responsecode >= 200 && responsecode < 300) {
                    result = dealResponseResult(connection.getInputStream());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs after the response is read, whatever the status code.
            connection.disconnect();
        } 
        return result;
    }
    
    /**
     * 这是发送消息 只用于发送图片消息的
     */
    public String uploadChatMedia(String url, TreeMap<String,String> params,ProgressListener mProgressListener,GroupsChat mGroupsChat) {
        StringBuilder urlbuilder = new StringBuilder(BASE_URL1);
        urlbuilder.append("/api/1403t/").append(url);
        String result = "";
        HttpParams mHttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(mHttpParams, 5000);
        HttpConnectionParams.setSoTimeout(mHttpParams, 5000000);
        HttpClient httpclient = new DefaultHttpClient(mHttpParams);
        ProgressMultipartEntity mProgressMultipartEntity = new  ProgressMultipartEntity(mProgressListener);
        File file = new File(mGroupsChat.image.getLocalpath());
        if (file.exists()) {
            FileBody uploadFilePart = new FileBody(file);
            mProgressMultipartEntity.addPart("image", uploadFilePart);
            // 创建一个post请求，将其ContentType设为刚才的multipart内容类型
            HttpPost httpPost = new HttpPost(urlbuilder.toString());
            try {
                httpPost.setHeader("KS-Sig", getHeaderSignValueByParams(url, params));
                httpPost.setHeader("api-version", "2");
                Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
              //遍历参数并添加post数据
                while (iterator.hasNext())
                {
                    Entry<String, String> entry = (Entry)iterator.next();
                    mProgressMultipartEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));

                }
                // Computed after all parts are added, so it includes the text parameters as well
                // as the image.
                mGroupsChat.image.filelength = mProgressMultipartEntity.getContentLength();

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
           
            httpPost.setEntity(mProgressMultipartEntity);
            
            // 执行post请求，并获取服务器端的响应HttpResponse 
            HttpResponse response;
            try {
                response = httpclient.execute(httpPost);
                int code = response.getStatusLine().getStatusCode();
                if (code < 300 && code >= 200) {
                    result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
}
