/*
 * Resumable upload of one file over HTTP, in three steps. The caller sets the token and host with
 * setArgu, which also saves them under a key made from the file name; CheckSP reads that saved
 * pair back. QuerryFinishSize asks the server how many bytes it already holds, and sendFile posts
 * the rest of the file starting at that offset. setArgu, CheckSP and getFileName use mFile's name,
 * so mFile must be set before they are called.
 */
package cn.mellerex.wepi.mclient.controller.contacts.uploadFile;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.FileUploadFileRespModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;
import cn.mellerex.wepi.mclient.utils.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class UpLoadFileUtil {// 文件上传到服务器

	/**
	 * File whose name, up to its first dot, forms the preferences key.
	 */
	private File mFile;
	private String Type; // 文件Type
	private String queryUrl = "/file/query?token=";
	private String uploadUrl = "/file/upload?token=";
	private FileArgu Argu = null;

	public UpLoadFileUtil(File mFile, String Type) {
		if (mFile == null && Type == null) {

		} else {
			this.Type = Type;
			this.mFile = mFile;
		}
	}
	
	/**
	 * Reuses the existing Argu when there is one, fills it in, then lets the FileArgu overload
	 * save it.
	 */
	public void setArgu(String toke,String graphicServerUrl){
		if(this.Argu == null){
			this.Argu = new FileArgu();
		}
		Argu.setToken(toke);
		Argu.setGraphicServerUrl(graphicServerUrl);
		setArgu(Argu);
	}

	public FileArgu getArgu() {
		return Argu;
	}

	/**
	 * For example, file "photo.jpg" with token "abc" and host "h:80" is saved under key "photo" as
	 * "abc,h:80". A comma inside either value later makes splitStr return null.
	 */
	public void setArgu(FileArgu Argu) {
		StringBuffer value = new StringBuffer();
		value.append(Argu.token).append(",").append(Argu.graphicServerUrl);
		String name = mFile.getName();
		String v = value.toString();
		BaseSharedPreferences.getInstance(WepiApp.getApplication()).setString(
				getFileName(name), v);
		this.Argu = Argu;

	}

	public void removeValue(String fileName) {
		BaseSharedPreferences.getInstance(WepiApp.getApplication()).removeValue(
				getFileName(fileName));
	}

	/**
	 * Returns the text before the first dot: "a.b.jpg" gives "a", "readme" gives "readme", ".jpg"
	 * gives "". A name made only of dots splits into an empty array and gives null.
	 */
	public static String getFileName(String name) {

		String tt[] = name.split("\\.");
		if (tt.length > 0) {
			return tt[0];
		} else {
			return null;
		}
	}

	/**
	 * Returns null if building or sending the request throws. The response is parsed into
	 * FileUploadFileRespModel.
	 */
	public Response getToken(Request request) { // 获取token和Url
		Response resp = null;
		try {
			NetworkServiceHelper helper = new NetworkServiceHelper();
			helper.setBodyAction("12"); 
			helper.setHeadTo("S2001");
			helper.setHeadType("2001");
			// 登录请求
			resp = helper.doLoginPost(request,
					FileUploadFileRespModel.class, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}

	private final int QUERY_SIZE_SUCESS = 1;
	private final int QUERY_SIZE_FAIL = 2;
	private final int UPLOAD_FILE_SUCESS = 3, UPLOAD_FILE_FAIL = 4;

	public void UpLoad(File mFile,final FileArgu Argu) {
		QuerryFinishSize(mFile,Argu);
	}

	/**
	 * 获取已经上传的文件大小
	 * 
	 * @param mFile
	 * @param Argu
	 * @return
	 */
	public long QuerryFinishSize(File mFile,final FileArgu Argu) {
		// Returns the number from the "size" response header, which is the bytes the server
		// already has. Returns -1 when the status isn't 200 or the request fails with an I/O
		// error.
		HttpClient client = null;
		HttpGet mGetMethod = null;
		try {
			client = HttpClientUtils.getHttpClinet(10000,false);
			StringBuffer sb = new StringBuffer();
			try{
				sb.append("http://").append(Argu.graphicServerUrl).append(queryUrl).append(Argu.token);
			}catch(Exception e){
			}
			mGetMethod = new HttpGet(sb.toString());
			// Sends the saved login session id, or an empty string when there is none.
			mGetMethod.setHeader("sessionId", BaseSharedPreferences.getInstance(
							WepiApp.getApplication()).getString(
									SPConfig.LOG_SESSION_ID, ""));
			HttpResponse mRespon = client.execute(mGetMethod);
			if (mRespon.getStatusLine().getStatusCode() == 200) {
				Header mHeader = mRespon.getFirstHeader("size");
				final String size = mHeader.getValue();
				if (Long.parseLong(size) <= mFile.length()) { // 上传到服务器的文件大小小于或者等于现存的文件大小
					return Long.parseLong(size);
				} else {
					return Long.parseLong(size);
				}
			}

		} catch (ClientProtocolException e) {
			MyLog.error(getClass(), "uploadFileUtile. ", e);
			e.printStackTrace();
		} catch (IOException e) {
			MyLog.error(getClass(), "uploadFileUtile. ", e);
			e.printStackTrace();
		} finally {
			if (mGetMethod != null) {
				// Aborting in finally releases the connection on every path, including after a
				// return.
				mGetMethod.abort();
			}
		}
		return -1;
	}

	/**
	 * 上传文件
	 * 
	 * @param mFile 上传的文件
	 * @param Argu FileArgu参数
	 * @param FinshSize Range
	 * @return
	 */
	public boolean sendFile(File mFile, final FileArgu Argu,String FinshSize) {

		// Returns true only for HTTP 200; any caught exception or other status gives false.
		FileInputStream imputStream = null;
		BasicHttpParams httpParams = new BasicHttpParams();
		// 设置超时时间
		HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);

		HttpClient client = new DefaultHttpClient(httpParams);
		HttpPost mHttpPost = null;
		int code = -1;

		try {
			mHttpPost = new HttpPost("http://" + Argu.graphicServerUrl + uploadUrl + Argu.token);
			// The same decimal string is sent as the Range header and parsed as the skip offset. A
			// non-numeric value throws NumberFormatException, which is caught, so the method
			// returns false.
			mHttpPost.addHeader("Range", FinshSize);
			mHttpPost.addHeader("sessionId", BaseSharedPreferences.getInstance(
							WepiApp.getApplication()).getString(
									SPConfig.LOG_SESSION_ID, ""));
			imputStream = new FileInputStream(mFile);
			// Skips the bytes the server already has: a 1000-byte file with FinshSize "400" sends
			// the remaining 600.
			imputStream.skip(Long.parseLong(FinshSize));
			InputStreamEntity reqEntity = new InputStreamEntity(imputStream,
					imputStream.available());
			reqEntity.setChunked(true);
			reqEntity.setContentType("binary/octet-stream");
			mHttpPost.setEntity(reqEntity);
			HttpResponse respon = client.execute(mHttpPost);
			code = respon.getStatusLine().getStatusCode();
			if (code == 200) {
				return true;
			}

		} catch (FileNotFoundException e) {
			System.out.println(e.toString());
		} catch (NumberFormatException e) {
			System.out.println(e.toString());
		} catch (ClientProtocolException e) {
			System.out.println(e.toString());
		} catch (IOException e) {
			System.out.println(e.toString());
		} finally {
			// Each call builds its own DefaultHttpClient, so shutting it down here does not affect
			// other uploads.
			if (imputStream != null) {
				try {
					imputStream.close();
				} catch (IOException e) {

				}

			}
			if (mHttpPost != null) {
				mHttpPost.abort();
			}
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return false;
	}

	/**
	 * Returns the pair saved for this file, or null if none is saved or the stored value is
	 * malformed.
	 */
	public FileArgu CheckSP() {

		String informs = null;

		informs = BaseSharedPreferences.getInstance(WepiApp.getApplication())
				.getString(getFileName(mFile.getName()), "");
		return splitStr(informs);
	}

	/**
	 * Needs exactly two comma-separated parts: "abc,h" gives token "abc" and host "h", while
	 * "abc," splits to one part and gives null.
	 */
	public static FileArgu splitStr(String mStr) {
		FileArgu Argu = null;
		if (mStr != null && !mStr.equals("")) {
			String mTemp[] = mStr.split(",");
			if (mTemp != null && mTemp.length ==2) {
				Argu = new FileArgu();
				Argu.token = mTemp[0];
				Argu.graphicServerUrl = mTemp[1];
				}
		}
		return Argu;
	}
}
