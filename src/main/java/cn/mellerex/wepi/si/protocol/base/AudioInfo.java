/*
 * Holds one audio attachment's source, file type and length as strings. getFileType falls back to
 * "amr" when the stored type is null or empty.
 */
package cn.mellerex.wepi.si.protocol.base;

/**
 * 音频信息
 * 
 */
public class AudioInfo {
	protected String src;
	protected String fileType;
	protected String length;

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getFileType() {
		return fileType == null || fileType.equals("") ? "amr" : fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}
}
