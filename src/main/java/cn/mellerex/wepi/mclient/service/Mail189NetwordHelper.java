/*
 * Sends synchronous form-encoded, download and multipart POST requests to the mail service,
 * stamping each with headers taken from one static AccessToken that every instance shares. doPost
 * checks the token's age before sending, logs headers and parameters, then either turns a 200 body
 * into a Response through parseRespJson or keeps it raw. When a non-200 body carries errorCode 3,
 * it reads credentials from shared preferences if needed, calls getToken and calls itself again,
 * counting attempts in retryTokenOfNumber. download hands back the length and the live stream,
 * upload posts one file part, and AccessToken is the model the headers are read from.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.base.ModelList;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.GsonDateSerizlier;
import cn.mellerex.wepi.mclient.utils.MyLog;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Mail189NetwordHelper {

	/**
	 * Static, so every helper instance stamps its requests with the same token; setRequestHttpHead
	 * reads it directly.
	 */
	private static AccessToken accessToken;// 189邮箱所需要的token

	/**
	 * Null until the retry path in doPost loads them from shared preferences; nothing else here
	 * assigns these two fields.
	 */
	private String account; // 账号名称(手机号)
	private String password; // 密码

	/** Response Constants */
	public static final String RESPONSE_CONTENT_RAW = "RESPONSE_CONTENT_RAW";
	/**
	 * Key under which parseRespJson stores the raw body when no model class is given; doPost uses
	 * RESPONSE_CONTENT_RAW for the same case, so the key depends on which path built the Response.
	 */
	public static final String CONTENT = "content";
	
	/**
	 * Fetched when the instance is created; only the retry path of doPost reads from it.
	 */
	BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
	
	/**
	 * Per-instance count of token retries in doPost; values 0, 1 and 2 pass the < 3 check, and it
	 * is reset to 0 on the final-error, JSON-failure and exception paths.
	 */
	private int retryTokenOfNumber = 0;

	public Mail189NetwordHelper() {
	}

	public AccessToken getInstantiationAccessToken() {
		return accessToken;
	}

	/**
	 * Returns the current static token; both arguments are ignored, so each call in doPost gets
	 * back whatever token is already stored.
	 */
	public AccessToken getToken(String account, String password) {
		return accessToken;
	}

	/**
	 * 责任：启动HTTP请求，构建REQUEST并发送，解析RESPONSE并返回，发生采用同步方式。
	 * 
	 * @param url
	 *            请求路径
	 * @param intfaceName
	 *            不同接口的秘钥
	 * @param bodyParams
	 *            包体
	 * @param respCLass
	 *            Gson 转换的实体类型
	 * @return Response
	 */
	public Response doPost(String url, String intfaceName, Map<String, String> bodyParams, Class<? extends BaseModel> respCLass) {
		// A missing token, date or expiry takes this branch without any number parsing.
		if (accessToken == null || accessToken.getDate() == null || accessToken.getExpiresIn() == null) {
			accessToken = getToken(account, password);
			MyLog.info(getClass(), "account:" + account);
		} else {
			// These parses sit outside the try block, so a non-numeric date or expiresIn throws
			// NumberFormatException out of doPost.
			long gendateLong = Long.parseLong(accessToken.getDate());
			long expiresIn = Long.parseLong(accessToken.getExpiresIn());
			// date is read as epoch milliseconds and expiresIn as seconds: date 1000000 with
			// expiresIn 3600 gives 1000000 + 3600*1000 = 4600000 ms.
			long expires = gendateLong + expiresIn * 1000;
			if (expires < System.currentTimeMillis()) {
				accessToken = getToken(account, password);
				MyLog.info(getClass(), "account:" + account);
			}
		}
		
		// A fresh client per call, shut down in the finally block so its connection manager is
		// released on every path.
		HttpClient httpClient = new DefaultHttpClient();
		Response response = new Response();
		try {
			HttpPost httpPost = new HttpPost(url);
			setRequestHttpHead(httpPost, intfaceName);
			printHeaders(httpPost);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Each map entry becomes one form field; a null bodyParams throws and lands in the
			// catch as NET_ERROR_CODE.
			for (String key : bodyParams.keySet()) {
				params.add(new BasicNameValuePair(key, bodyParams.get(key)));
			}
			printRequestParams(params);

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			MyLog.info(getClass(), "-------------Http Response-----");
			MyLog.info(getClass(), httpResponse.getStatusLine().toString());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				response = new Response();
				String result = EntityUtils.toString(httpResponse.getEntity());
				MyLog.debug(
						getClass(),
						new StringBuilder().append("Response Json:==[").append(url).append("]=>>>\r\n")
								.append(result).toString());

				// parseRespJson returns null for an empty body, so doPost can return null here;
				// without a model class the raw text is kept under RESPONSE_CONTENT_RAW instead.
				if (respCLass != null) {
					response = parseRespJson(result, respCLass);
				} else {
					response.setExtend(RESPONSE_CONTENT_RAW, result);
				}
			} else {
				String result = EntityUtils.toString(httpResponse.getEntity());
				try {
					MyLog.debug(
							getClass(),
							new StringBuilder().append("Response Json:==[").append(url).append("]=>>>\r\n")
									.append(result).toString());
					JSONObject jsonObject = new JSONObject(result);
					// getFromJson yields an empty string when the key is absent, and the cast to
					// Integer then throws ClassCastException, which reaches the outer catch and
					// becomes NET_ERROR_CODE.
					Integer errorCode = (Integer) getFromJson(jsonObject, "errorCode");
					// Error code 3 triggers a token retry; with the counter starting at 0 this
					// recurses at most three times before the else branch returns the code.
					if (retryTokenOfNumber < 3 && errorCode == 3) {
						MyLog.debug(getClass(), "接口调用失败，重新获取token，再次调用接口。尝试第：" + retryTokenOfNumber + " 次");

						// Credentials come from preferences keyed by the stored phone number, e.g.
						// phone 123 reads TIANYI_USERNAME_123 and TIANYI_PASS_123; missing entries
						// become empty strings.
						if (account == null || password == null) {
							String phone = sp.getString("USER_NAME_KEY", "");
							account = sp.getString("TIANYI_USERNAME_" + phone, "");
							password = sp.getString("TIANYI_PASS_" + phone, "");
						}
						accessToken = getToken(account, password);
						retryTokenOfNumber++;
						// The recursive call opens its own client and its result replaces this
						// response, while this call's finally still shuts down its own client.
						response = doPost(url, intfaceName, bodyParams, respCLass);
					} else {
						retryTokenOfNumber = 0;
						response.setResultCode(errorCode);
					}
				} catch (JSONException e) {
					retryTokenOfNumber = 0;
					// 888002 marks an error body that is not valid JSON.
					response.setResultCode(888002);
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			MyLog.error(getClass(), new StringBuilder().append("Request 189 Mail Service Exception,[").append(url)
					.append("]").toString(), ex);
			// Any exception, including the cast failure above, maps to NET_ERROR_CODE and clears
			// the retry counter.
			response.setResultCode(NetworkServiceHelper.NET_ERROR_CODE);
			retryTokenOfNumber = 0;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return response;
	}

	/**
	 * 责任：启动HTTP请求，构建REQUEST并发送，解析RESPONSE并返回，发生采用同步方式。(不止应用于附件下载 也可以是其它请求)
	 * 
	 * @param url
	 *            请求路径
	 * @param signatureKey
	 *            不同接口的秘钥
	 * @param bodyParams
	 *            包体
	 * @return Object[] demo:[0]=附件总字节长度,[1]=附件Stream对象
	 */
	public Object[] download(String url, String signatureKey, Map<String, String> bodyParams) {
		// Stays null on a non-200 status or on any exception, so callers must check for null
		// before reading the array.
		Object[] obj = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpParams httpParameters = httpClient.getParams();
			// Socket read timeout of 3600 * 1000 ms, one hour, for long transfers.
			HttpConnectionParams.setSoTimeout(httpParameters, 3600 * 1000);
			HttpPost httpPost = new HttpPost(url);
			setRequestHttpHead(httpPost, signatureKey);
			printHeaders(httpPost);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (String key : bodyParams.keySet()) {
				params.add(new BasicNameValuePair(key, bodyParams.get(key)));
			}
			printRequestParams(params);

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			httpPost.setParams(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			MyLog.info(getClass(), "-------------Http Response-----");
			MyLog.info(getClass(), httpResponse.getStatusLine().toString());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				// Negative when the server sends no length.
				long contentLength = httpResponse.getEntity().getContentLength();
				// The stream is handed out unread, and this method does not shut the client down,
				// leaving reading and closing to the caller.
				InputStream stream = httpResponse.getEntity().getContent();
				obj = new Object[] { Long.valueOf(contentLength), stream };
			}
		} catch (Exception ex) {
			MyLog.error(getClass(), "Request 189 Mail Service Exception,[" + url + "]", ex);
		}
		return obj;
	}

	public Response upload(String url, String signatureKey, String account, File file, Class<? extends BaseModel> respCLass) {
		// The account goes into the query string; the file part is the only body content.
		url = url + "?accountName=" + account;
		HttpPost httpPost = new HttpPost(url);
		setRequestHttpHead(httpPost, signatureKey);

		MultipartEntity reqEntity = new MultipartEntity();

		// The entity is attached before the part is added, which works because the same
		// MultipartEntity object is filled in place before execute.
		httpPost.setEntity(reqEntity);
		reqEntity.addPart("file", new FileBody(file));

		HttpClient httpClient = new DefaultHttpClient();
		Response response = new Response();
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				MyLog.debug(getClass(), "Response Json:==[" + url + "]=>>>\r\n" + result);
				// respCLass is passed straight through, so a null class leaves the raw body under
				// CONTENT.
				response = parseRespJson(result, respCLass);
			} else {
				String result = EntityUtils.toString(httpResponse.getEntity());
				try {
					MyLog.debug(getClass(), "Response Json:==[" + url + "]=>>>\r\n" + result);
					JSONObject jsonObject = new JSONObject(result);
					Integer errorCode = (Integer) getFromJson(jsonObject, "errorCode");
					response.setResultCode(errorCode);
				} catch (JSONException e) {
					// 888002 marks an error body that is not valid JSON.
					response.setResultCode(888002);
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Exceptions are only printed, so the caller gets a Response with no result code set
			// by this method.
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Builds a Response with result code 0: a JSON array becomes a ModelList with one model per
	 * element, an object becomes one model, and other JSON such as a bare string leaves the result
	 * unset; malformed JSON throws out of this method.
	 */
	public static Response parseRespJson(String json, Class<? extends BaseModel> respCLass) {
		// An empty body returns null rather than a Response, so callers must handle null.
		if (StringUtils.isEmpty(json)) {
			MyLog.info(Mail189NetwordHelper.class, "Http Response Json is Empty.");
			return null;
		}

		Response response = new Response();
		response.setResultCode(0);

		// 加载Json实体
		if (respCLass != null) {
			// Date fields are read through GsonDateSerizlier.
			Gson contentJson = new GsonBuilder().registerTypeAdapter(Date.class, new GsonDateSerizlier())
					.enableComplexMapKeySerialization().create();
			JsonParser jsonParser = new JsonParser();
			JsonElement jsonElement = jsonParser.parse(json);
			if (jsonElement.isJsonArray()) {
				ModelList<BaseModel> modelList = new ModelList<BaseModel>();
				JsonArray jsonArray = jsonElement.getAsJsonArray();
				for (JsonElement je : jsonArray) {
					// Each element is turned back into text and parsed on its own into respCLass.
					BaseModel bModel = contentJson.fromJson(je.toString(), respCLass);
					modelList.addModel(bModel);
				}
				response.setResult(modelList);
			} else if (jsonElement.isJsonObject()) {
				BaseModel bModel = contentJson.fromJson(json, respCLass);
				response.setResult(bModel);
			}
		}

		if (respCLass == null) {// 是否设置获取结果原样状态标示
			response.setExtend(CONTENT, json);
		}
		return response;
	}

	/**
	 * With no token every header is an empty string and no Signature is added; with a token, the
	 * first signature map holding signatureKey supplies the Signature header, and none is added if
	 * no map holds it. A token whose signature list is null throws here.
	 */
	public static void setRequestHttpHead(HttpPost httpPost, String signatureKey) {
		httpPost.addHeader("AccessToken", accessToken == null ? "" : accessToken.getAccessToken());
		if (accessToken != null) {
			List<Map<String, String>> list = accessToken.getSignature();
			for (Map<String, String> map : list) {
				if (map.containsKey(signatureKey)) {
					httpPost.addHeader("Signature", map.get(signatureKey));
					break;
				}
			}
		}
		httpPost.addHeader("Date", accessToken == null ? "" : accessToken.getDate());
		httpPost.addHeader("AppKey", accessToken == null ? "" : accessToken.getAppKey());
	}

	private void printHeaders(HttpPost httpPost) {
		Header[] headers = httpPost.getAllHeaders();
		MyLog.debug(getClass(), "Request Headers:============\r\n");
		for (Header header : headers) {
			MyLog.debug(getClass(), header.getName() + ":" + header.getValue());
		}
	}

	private void printRequestParams(List<NameValuePair> params) {
		if (params != null && params.size() > 0) {
			MyLog.debug(getClass(), "Request Params:============\r\n");
			for (NameValuePair nameValuePair : params) {
				MyLog.debug(getClass(), nameValuePair.getName() + ":" + nameValuePair.getValue());
			}
		}
	}

	/**
	 * Returns the empty string, not null, when the key is absent, so callers casting the result
	 * must expect a String.
	 */
	private Object getFromJson(JSONObject jsonObject, String key) {
		Object obj = "";
		try {
			obj = jsonObject.get(key);
		} catch (Exception e) {
			MyLog.error(getClass(), "json don't contains key '".concat(key).concat("'"));
		}
		return obj;
	}

	/**
	 * Reads one byte at a time until end of stream and decodes with the platform default charset;
	 * the stream is not closed here.
	 */
	public static String inputStream2String(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while (true) {
			int data = in.read();
			if (data == -1)
				break;
			baos.write(data);
		}
		return baos.toString();
	}

	/**
	 * Token model behind the request headers; doPost reads date as epoch milliseconds and
	 * expiresIn as seconds, and setRequestHttpHead picks Signature from its list of maps by
	 * interface key.
	 */
	public static class AccessToken extends BaseModel {
		private String accessToken;
		private String appKey;
		private String expiresIn;
		private String date;
		private List<Map<String, String>> signature;

		public String getAccessToken() {
			return accessToken;
		}

		public String getAppKey() {
			return appKey;
		}

		public String getExpiresIn() {
			return expiresIn;
		}

		public String getDate() {
			return date;
		}

		public List<Map<String, String>> getSignature() {
			return signature;
		}

		@Override
		public String toString() {
			return "AccessToken [accessToken=" + accessToken + ", appKey=" + appKey + ", expiresIn=" + expiresIn
					+ ", date=" + date + ", signature=" + signature + "]";
		}

	}
}
