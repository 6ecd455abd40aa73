/*
 * Holds a small image, a large image and a file type as strings. The getters never return null:
 * missing image values read as "", and a null or empty file type reads as "jpg".
 */
package cn.mellerex.wepi.si.protocol.base;

/**
 * 图片信息
 * 
 */
public class ImgInfo {
	protected String smallImage;
	protected String largeImage;
	protected String fileType;

	public String getSmallImage() {
		return smallImage == null ? "" : smallImage;
	}

	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}

	public String getLargeImage() {
		return largeImage == null ? "" : largeImage;
	}

	public void setLargeImage(String largeImage) {
		this.largeImage = largeImage;
	}

	public String getFileType() {
		return fileType == null || fileType.equals("") ? "jpg" : fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
}
