package cn.mellerex.wepi.mclient.controller.contacts.uploadFile;

import java.io.File;

/**
 * Callback for upload results. upLoadFile receives RESULT_SUCESS or RESULT_FAIL as state, and
 * progressShow receives the progress value for the file.
 */
public interface UpLoadFileInterface {
	public static final int RESULT_SUCESS = 1;
	public static final int RESULT_FAIL = 2;
	public static final String SI = "si";
	public static final String P = "p";

	/**
	 * @param state
	 *            上传文件的结果
	 * @param upLoadFileKey
	 *            上传文件的key
	 * @param mFile
	 *            上传的文件
	 */
	public void upLoadFile(int state, String upLoadFileKey, File mFile);

	/**
	 * @param p
	 *            进度
	 * @param mFile
	 *            上传的文件
	 */
	public void progressShow(int p, File mFile); // 显示进度条

}
