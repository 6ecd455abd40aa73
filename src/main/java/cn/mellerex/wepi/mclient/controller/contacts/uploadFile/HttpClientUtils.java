/*
 * Wraps Apache HttpClient on Android: it builds clients with 60-second connection and socket
 * timeouts and an optional retry handler, builds JSON POST requests carrying sync and sessionId
 * headers, runs GET requests, and reads response bodies into byte arrays. getHttpClinet stores
 * each new client in the static httpClient field, replacing the previous one, and shutdown
 * releases whichever client was stored last. getHttpEntity gets its client through getHttpClinet,
 * so the entity it returns should be read before either shutdown method is called.
 * getImageResource builds a separate client on each call and passes the response entity to
 * ImageInputStream.
 */
package cn.mellerex.wepi.mclient.controller.contacts.uploadFile;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * 
 * 
* @Description HTTP 发送请求的封装工具类
 */
public class HttpClientUtils {
	
	 /** TAG LOG **/
	    private static final String TAG = "HttpConnection";
	    
	    /** GET请求超时 **/
		public static final Integer DEFAULT_GET_REQUEST_TIMEOUT = 60 * 1000;
		
		/** 图片下载超时 **/
		public static final int HTTP_TIMEOUT = 60 * 1000; 
	    
	    /** POST请求超时 **/ 
		public static final Integer DEFAULT_POST_REQUEST_TIMEOUT = 60 * 1000;
		
    /**
     * 文件读取缓冲区大小
     */
    private static final int MAX_BYTE = 10 * 1024;
    
    /**
     * Set by every getHttpClinet call and cleared only by shutdown.
     */
    private static DefaultHttpClient httpClient = null;

    // 重试次数
    public static final int RETRIED_TIME = 3;

    /**
     * HTTP方式请求失败自动重试机制
     */
    private static HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {
        // Checks run in order: retry cap, then lost response, then SSL handshake, then
        // idempotence. executionCount is 1 after the first failure, so with RETRIED_TIME 3 a
        // request is attempted at most three times.
        public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
            if (executionCount >= RETRIED_TIME)
                // 如果超过最大重试次数,那么就不要继续了
                return false;
            if (exception instanceof NoHttpResponseException) {
                // 如果服务器丢掉了连接,那么就重试
                return true;
            }
            if (exception instanceof SSLHandshakeException) {
                // 不要重试SSL握手异常
                return false;
            }
            HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
            // Requests that carry a body, such as POST, are not resent after other IO errors,
            // because resending could repeat their effect; GET requests are retried.
            boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
            if (idempotent)
                // 如果请求被认为是幂等的,那么就重试
                return true;
            return false;
        }
    };
	
	/**
	 * 打印Post请的Header
	 * @param postMethod
	 */
	public static void printPostRequestHeader(HttpPost postMethod) {
		// Only logs, at verbose level, the URL followed by one line per header in the form name :
		// value.
		URI url = postMethod.getURI();
		Log.v("HttpConnetion", "URL=" + url);
		Header[] header = postMethod.getAllHeaders();
		for (int i = 0; i < header.length; i++) {
			Log.v("HttpConnection Post Request", header[i].getName()+" :  "+header[i].getValue());
		}
	}
	
	
	//从一个url中获取byte字节数组
	public static byte[] getImageResource(HttpGet getMethod) throws IllegalStateException, IOException {
		try {
			// The connection timeout is set on params and then again by raw key on the client. The
			// socket (read) timeout comes only from the second step; both use 60000 ms.
			HttpParams params = new BasicHttpParams();
			// 设置连接超时
			HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);

			HttpClient client = new DefaultHttpClient(params);
			
			// 设置 http 参数
			client.getParams().setIntParameter(
					"http.connection.timeout",
			// 连接超时，60秒
					DEFAULT_POST_REQUEST_TIMEOUT);
			// 请求超时，60秒
			client.getParams().setIntParameter("http.socket.timeout",
					DEFAULT_POST_REQUEST_TIMEOUT);

			HttpResponse httpResponse = client.execute(getMethod);
			// ImageInputStream catches its own errors, so a failed body read returns null here
			// instead of throwing.
			byte[] content = ImageInputStream(httpResponse.getEntity());
			return content;

		} catch (SocketTimeoutException e1) {
			// 重新抛出
			throw e1;
		} finally { 
			// Runs on every exit, including success, to release this request's connection; by then
			// the body has already been copied.
			getMethod.abort();
		}
	}
    
	public static byte[] retrieveInputStream(HttpEntity httpEntity) {
		byte[] imgbyte = null;
		try {
			InputStream in = httpEntity.getContent();
			// The length is -1 when unknown. A length of 0 skips reading, so an empty body gives
			// null, not an empty array. A length of 2048 sizes the buffer to 2048 bytes; -1 falls
			// back to a 10 KB buffer.
			int leng = (int) httpEntity.getContentLength();
			if (leng == 0) {

			} else {
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				byte[] buffer = new byte[leng > 0 ? leng : MAX_BYTE];
				int count = -1;
				// Reads until end of stream whatever the declared length, so a body longer than
				// declared is still read in full.
				while ((count = in.read(buffer)) != -1) {
					bytestream.write(buffer, 0, count);
				}

				imgbyte = bytestream.toByteArray();// 获得图片内容;

				in.close();

				bytestream.close();
			}
		} catch (UnsupportedEncodingException e1) {
			// Every caught error is logged and the method returns null.
			Log.e(TAG, e1.getMessage());
		} catch (IllegalStateException e2) {
			Log.e(TAG, e2.getMessage());
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}

		return imgbyte;
	}
	
	/**
	 * Always reads with a 10 KB buffer, ignoring the declared length. An empty body gives an empty
	 * array, unlike retrieveInputStream, and any exception is printed and gives null.
	 */
	protected static byte[] ImageInputStream(HttpEntity httpEntity) {

		byte[] imgbyte = null;
		InputStream in = null;
		ByteArrayOutputStream out = null;

		try {

			in = httpEntity.getContent();
			out = new ByteArrayOutputStream();
			StringBuffer sBuff = new StringBuffer();
			byte[] buffer = new byte[MAX_BYTE];
			int count = -1;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			imgbyte = out.toByteArray();
			// 关闭输出流和输入流
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return imgbyte;

	}

	public static HttpPost getHttpPost(String url, boolean sync,String sessionId)  {
		HttpPost mPostMethod = new HttpPost(url);
		mPostMethod.addHeader("Content-Type", "application/json; charset=utf-8");
		// sync true sends "1" plus Connection: close, so the connection is not kept alive; false
		// sends "0". The caller still has to attach the JSON body.
		mPostMethod.addHeader("sync", sync?"1":"0");
		// 增加本地连接控制
		if(sync){
			mPostMethod.addHeader("Connection", "close");
		}
		// 添加sessionId
		mPostMethod.addHeader("sessionId",sessionId);
		return mPostMethod;
	}
	
	

	/**
	 * 获取 HttpClient
	 * 
	 * @return
	 */
	public static HttpClient getHttpClinet(){
		// -1 selects the default 60-second timeouts, and the retry handler is installed.
		return getHttpClinet(-1,true);
	}

	/**
	 * 获取 HttpClient
	 * 
	 * @return
	 */
	public static HttpClient getHttpClinet(int timeout,boolean hasHandler) {
		// Any value other than -1 is used in milliseconds for both the connect and the socket
		// timeout; in HttpClient, 0 means no timeout.
		HttpParams httpParams = new BasicHttpParams(); 

		// Overwrites the shared field, so a later shutdown() affects only this newest client.
		httpClient = new DefaultHttpClient(httpParams);
		// 设置自定义的重试机制
	    if(hasHandler) {
	    	httpClient.setHttpRequestRetryHandler(requestRetryHandler);
	    }
		// 设置 http 参数
		if(timeout == -1 ){
			// 设置连接超时
			HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT);
			// 设置 http 参数，连接超时
			httpClient.getParams().setIntParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT,
					DEFAULT_POST_REQUEST_TIMEOUT);
			// 请求超时
			httpClient.getParams()
					.setIntParameter(CoreConnectionPNames.SO_TIMEOUT,
							DEFAULT_POST_REQUEST_TIMEOUT);
		}else{
		
			// 设置连接超时
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			// 设置 http 参数，连接超时
			httpClient.getParams().setIntParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT,
					timeout);
			// 请求超时
			httpClient.getParams()
					.setIntParameter(CoreConnectionPNames.SO_TIMEOUT,
							timeout);
			}
		return httpClient;
	}

	/**
	 * 释放 httpclient
	 */
	public static synchronized void shutdown() {
		// The null check makes repeated calls harmless, and clearing the field stops the same
		// client being shut down twice.
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}
	
	public static HttpEntity getHttpEntity(String url) throws Exception{
		
		return getHttpEntity(url, -1,true);
	}
	 
	/**
	 * 获取响应结果
	 * 
	 * @param url
	 * @param timeout
	 * @return
	 * @throws Exception
	 */
	public static HttpEntity getHttpEntity(String url,int timeout,boolean hasHandler) throws Exception {
		 
		HttpGet httpGet = new HttpGet(url);
		HttpEntity entity = null; 
		HttpClient mHttpClient = getHttpClinet(timeout,hasHandler);
		// Exceptions from execute propagate to the caller.
		HttpResponse response = mHttpClient.execute(httpGet);
		
		 
		// Only a 200 response yields its entity; any other status returns null with the body left
		// unread.
		if ((response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {
			 
			
			entity = response.getEntity();
		} 
		 
		return entity;
	}

	 
	
	/**
	 * 释放连接资源
	 * @param httpClient
	 */
	public static void shutdownHttpClient(HttpClient httpClient) { 
			// Unlike shutdown(), this releases the given client and leaves the static field as it
			// was.
			if ( httpClient != null && httpClient.getConnectionManager() != null){
				httpClient.getConnectionManager().shutdown();
			}
		
		 
	}
}
