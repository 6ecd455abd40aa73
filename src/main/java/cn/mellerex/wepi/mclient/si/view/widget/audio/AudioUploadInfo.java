package cn.mellerex.wepi.mclient.si.view.widget.audio;

import cn.mellerex.wepi.mclient.si.service.upload.ULFile;

/**
 * 类 名 称：AudioUploadInfo
 * 类 描 述：音频信息类
 */
public class AudioUploadInfo extends ULFile {

	public String audioName = "";
	public String audioPath = "";
	/**
	 * The upload status code for this audio file.
	 */
	public int status;// 上传状态
	/**
	 * Extra time the page is shown for, in the units its caller uses.
	 */
	public long delayTime;// 页面显示时间延长

}
