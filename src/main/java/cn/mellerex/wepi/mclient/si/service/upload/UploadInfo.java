/*
 * Parameters for requesting an upload token: sender, receiver, session, type, file name and size,
 * plus a local FImage used to record upload state.
 */
package cn.mellerex.wepi.mclient.si.service.upload;

import cn.mellerex.wepi.mclient.controller.companynews.FImage;
import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 410001 上传文件取 token 的请求参数；fImage 只在本地回写上传状态，不发送
 */
public class UploadInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String from;
	private String to;
	private String sessionId;
	// "p" 普通文件, "si" SI 应用文件
	private String type;
	private String filename;
	/**
	 * The size is kept as a string, as it is sent.
	 */
	private String size;
	/**
	 * Marked transient, so Java serialization skips it, and it is not persisted with the rest of
	 * the object.
	 */
	private transient FImage fImage;

	public UploadInfo(String from, String to, String sessionId, String type, String filename, String size,
			FImage fImage) {
		this.from = from;
		this.to = to;
		this.sessionId = sessionId;
		this.type = type;
		this.filename = filename;
		this.size = size;
		this.fImage = fImage;
	}

	public String getType() {
		return type;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		// The only mutable field, so the file name can change after construction while the other
		// fields cannot.
		this.filename = filename;
	}

	public FImage getfImage() {
		return fImage;
	}
}
