/*
 * Holds the upload token and graphic server host for one file; UpLoadFileUtil saves the pair to
 * shared preferences as "token,graphicServerUrl" and rebuilds it with splitStr.
 */
package cn.mellerex.wepi.mclient.controller.contacts.uploadFile;

import java.io.Serializable;

/**
 * 上传文件到服务器的参数
 */
public class FileArgu implements Serializable {
	public String token;
	public String graphicServerUrl;

	public String getToken() {
		return token;
	}

	public FileArgu() {
	}
	
	public FileArgu(String token, String graphicServerUrl) {
		this.token = token;
		this.graphicServerUrl = graphicServerUrl;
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
