package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.io.Serializable;

/**
 * 上传189云邮接口回写接口
 */
public class Mail189UploadModel extends BaseModel implements Serializable {


    /**
     * 把文件上传到189云邮服务器上的并且成功之后的返回的AttachmentId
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

    /**
     * 上传附件在189服务器的ContentID
     */
    public String contentId;
}
