package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.io.Serializable;

/**
 * 上传189云邮的附件信息
 */
public class Add189MailAttachModel extends BaseModel implements Serializable {

    /**
     * Fixed serial version, so serialized copies stay readable only while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 成功：1:上传成功，0：上传失败，-1：未进行操作
     */
    public int errorCode;

    /**
     * 信息：上传成功：
     * else: 错误信息
     */
    public String message;

    /**
     * 上传附件名称
     */
    public String fileName;

    /**
     * 上传附件名大小
     */
    public int size;

    /**
     * 上传附件在189服务器的ID
     */
    public String attachmentId;

    /**
     * 上传附件在189服务器的ContentID
     */
    public String contentId;

    /**
     * SI排序服务器ID
     */
    public String id;

    /**
     * 文件类型：
     * 300 文件夹
     * 311 word文档
     * 312 execl工作表
     * 313 ppt
     * 314 PDF
     * 315 文本文件
     * 316 图片
     * 317 音频
     * 318 视频
     * 319 其他
     */
    public String type;

    /**
     * 文件MIME类型
     */
    public String contentType;
}
