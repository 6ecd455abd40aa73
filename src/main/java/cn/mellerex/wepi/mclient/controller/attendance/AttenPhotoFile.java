/*
 * Holds one attendance photo as a serializable model. The local path and the integer upload state
 * decide how the photo grid and the full-screen viewer show it, while filename and contentLength
 * describe the file for the upload-token request. Once a token is obtained, setToken and
 * setGraphicServerUrl keep it with the photo so later steps can reuse it. The session id is read
 * from shared preferences when the object is constructed, defaulting to an empty string.
 */
package cn.mellerex.wepi.mclient.controller.attendance;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;

/**
 * 考勤照片：本地路径、上传状态，以及向服务器申请上传 token 时发送的文件名和大小。
 * <p>
 * 状态：-1 末尾的拍照占位项，0 上传成功，1 上传中，2 上传失败。
 * 取得 token 后 token 与 graphicServerUrl 保存在这里，用于断点续传和打卡时提交。
 */
public class AttenPhotoFile extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 申请 token（410001，与 UploadInfo 同一请求）所带的会话：登录时保存的会话 */
	private String sessionId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_SESSION_ID, "");
	/** 本地文件路径 */
	private String path;
	/** 上传状态 */
	private int state;
	/** 文件名 */
	private String filename;
	/** 文件大小（字节数的字符串） */
	private String contentLength;
	/** 上传成功后的 token */
	private String token;
	/** 图片服务器地址 host:port */
	private String graphicServerUrl;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * PhotoAdapter checks this against -1, 1 and 2, and PhotoViewActivity drops every -1 entry.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setfilename(String filename) {
		this.filename = filename;
	}

	public void setContentLength(String contentLength) {
		this.contentLength = contentLength;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getGraphicServerUrl() {
		return graphicServerUrl;
	}

	public void setGraphicServerUrl(String graphicServerUrl) {
		this.graphicServerUrl = graphicServerUrl;
	}
}
