/*
 * Sends HTTP GET requests and turns their outcome into an HttpResponse holding body text and a
 * status code. login builds a query from its arguments through joinParas and encodeParam, appends
 * it to the /smartwifi/token path and sends it with requestByGet over HttpURLConnection.
 * getDoGetURL2 uses Apache HttpClient with automatic redirects off so it can read the Location
 * header itself. Network failures are caught and reported as a null or empty body with code -1
 * rather than thrown.
 */
package cn.mellerex.wepi.mclient.utils;

import android.util.Log;

import cn.mellerex.wepi.mclient.constant.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class SmartWiFiUtil {
	public static final String IP = "http://203.0.113.10:8001/";
	public static final String URL_AND_PARA_SEPARATOR = "?";//url和参数的分隔符
	public static final String PARAMETERS_SEPARATOR = "&";//参数之间的分隔符
	public static final String PATHS_SEPARATOR = "/";//路径分隔符
	public static final String EQUAL_SIGN = "=";//参数名和参数值的分隔符
	private static final String TAG = "SmartWiFiUtil";
	
	/**
	 * A plain result holder; responseCode -1 marks a request that produced no usable status.
	 */
	public static class HttpResponse
	{
		public String responseText;
		public int responseCode;
		public HttpResponse(String body, int code)
		{
			responseText = body;
			responseCode = code;
		}
	}

	public static HttpResponse getDoGetURL2(String url, String cookie) throws Exception
	{
		// Text starts empty and the code at -1; these are the values returned when anything throws
		// before a status is read.
		String responseText = "";
		String Location = "";
		int responseCode = -1;		

		try
		{
			HttpClient httpClient = new DefaultHttpClient();

			HttpParams params = httpClient.getParams();
			// Redirects are not followed automatically, so a 3xx response and its Location header
			// reach this code.
			params.setParameter(ClientPNames.HANDLE_REDIRECTS, false);
			HttpConnectionParams.setConnectionTimeout(params, Config.MAX_CONN_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, Config.MAX_READ_TIMEOUT);

			//构造一个新的GET请求
			HttpGet httpget = new HttpGet();
			httpget.addHeader("Content-Type", "text/html; charset=utf-8");
			
			URI uri = new URI(url);
			httpget.setURI(uri);

			//获取到表单结果
			org.apache.http.HttpResponse response = httpClient.execute(httpget);
			
			// When a Location header exists its value becomes the result text, unless a 200 status
			// later replaces it with the body.
			if (response.getFirstHeader("Location") != null
					&& response.getFirstHeader("Location").getValue() != null) {
				Location = response.getFirstHeader("Location").getValue();
				Log.d("SmartWiFiUtil", "-----Location-----" + Location);
				responseText = Location;
			}
			
			responseCode = response.getStatusLine().getStatusCode();
			HttpEntity httpEntity = response.getEntity();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// EntityUtils.toString reads the whole body using the charset declared by the
				// entity, falling back to ISO-8859-1 when none is declared.
				responseText = EntityUtils.toString(httpEntity);
			} else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
				// For a 302 the same request is sent once more to the Location target. The
				// returned HttpResponse still carries the first response's text and status.
				uri = new URI(response.getFirstHeader("Location").getValue());
				httpget.setURI(uri);
				response = httpClient.execute(httpget);
				Header header = response.getFirstHeader("Location");
				if (header	!= null) {
					StringUtils.optValue(header.getValue(), "!!!empty!!!");
				}
				Log.d("SmartWiFiUtil", "-----Location302-----" + Location);
			}
				
			// 关闭连接
			httpClient.getConnectionManager().closeExpiredConnections();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return new HttpResponse(responseText, responseCode);
	}
	
	

	
	public static HttpResponse login(String baseUrl, String username,
			String password, String productSpecId, String gw_address,
			String gw_port, String gw_id, String autoAuth) {
		String BASE_URL = baseUrl + "/smartwifi/token";
		Map<String,String> params = new HashMap<String,String>();
		params.put("username", username);
		params.put("password", password);
		params.put("productSpecId", productSpecId);
		params.put("gw_address", gw_address);
		params.put("gw_port", gw_port);
		params.put("gw_id", gw_id);
		// HashMap does not keep insertion order, so the parameter order in the query is not the
		// order of the put calls.
		String paraStr = joinParas(params);
		 
		String url = BASE_URL + URL_AND_PARA_SEPARATOR + paraStr;
		// 参数中含有密码，只记录基础地址
		Log.d(TAG, BASE_URL);
		String responseText = "";
		HttpResponse response;
		 
		try {
			responseText = requestByGet(url);
			// Any non-null body is reported as 200, because requestByGet returns null for every
			// non-200 status and for I/O errors.
			response = responseText != null ? new HttpResponse(responseText, 200) : new HttpResponse(null, -1);
		} catch (Exception e) {
			e.printStackTrace();
			response = new HttpResponse(null, -1);
		}
		return response;
	}

	
	 public static String requestByGet(String path) throws Exception
	  {
			String strReturnData = null;
			HttpURLConnection urlConn = null;
			try
			{
				URL url = new URL(path);
				urlConn = (HttpURLConnection)url.openConnection();
				// Connect waits up to 5 s and each read up to 15 s, independent of the Config
				// timeouts used by getDoGetURL2.
				urlConn.setConnectTimeout(5000);
				urlConn.setReadTimeout(15000);
				urlConn.connect();
				Log.i(TAG, "Get请求===" + urlConn.getResponseCode());

				if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					//获取返回的数据
					BufferedReader input = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
					StringBuilder sb = new StringBuilder();
					String s;
					while ((s = input.readLine()) != null)
					{
						// readLine drops line terminators and each line gets a newline back. A
						// body of lines a and b separated by CRLF therefore returns as a, newline,
						// b, newline, with a trailing newline. Bytes are decoded with the platform
						// default charset.
						sb.append(s).append("\n");
					}
					Log.i(TAG, "Get方式请求成功，返回数据如下：");
					Log.i(TAG, sb.toString());
					strReturnData = sb.toString();
				}
				else
				{
					Log.i(TAG, "Get方式请求失败");
				}
			} catch (IOException exp) {
				// Only the part before ? is logged, so query values stay out of the log, and
				// String.valueOf keeps this from failing on a null path. MalformedURLException is
				// an IOException and lands here too, so a bad URL also yields null.
				Log.w(TAG, "GET URL result in error: " + String.valueOf(path).split("\\?")[0], exp);
			} finally {
				if (null != urlConn) {
					urlConn.disconnect();
				}
			}
			
			return strReturnData;
		}
	
	 
	 /**
	 * 将HashMap中拼为参数格式
	 * @param parasMap
	 * @return
		 */
		public static String joinParas(Map<String,String> parasMap){
			String paras = null;
			// A null or empty map yields null, not an empty string.
			if(parasMap != null && parasMap.size() != 0){
				StringBuilder sb = new StringBuilder();
				Iterator<Map.Entry<String, String>> ite = parasMap.entrySet().iterator(); 
				while(ite.hasNext())
				{
					Map.Entry<String, String> entry = ite.next();
					// Keys are appended unencoded and values URL-encoded, so gw_id with value a b
					// becomes gw_id=a+b. A null value comes back from encodeParam as null and is
					// written as the text null.
					sb.append(entry.getKey()).append(EQUAL_SIGN).append(encodeParam(entry.getValue()));
					// The separator goes only between entries, so there is no trailing &.
					if(ite.hasNext()){
						sb.append(PARAMETERS_SEPARATOR);
					}
				}
				paras = sb.toString();
			}
			return paras;
		}

		// 对URL查询参数进行编码
		public static String encodeParam(String value) {
			if (value == null) {
				return null;
			}
			try {
				// URLEncoder produces form encoding: spaces become + and non-ASCII characters
				// become percent-encoded UTF-8 bytes. The raw value is returned only if UTF-8 is
				// reported unsupported.
				return URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return value;
			}
		}
}
