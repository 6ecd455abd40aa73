/*
 * Holds the two values an upload reply carries, a token and the graphic server path. It has an
 * empty constructor for filling by setters and a two-argument one that sets both at once.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 响应参数
 */
public class FileUploadFileRespModel extends BaseModel {

    private static final long serialVersionUID = 9015066662845554812L;

    /**
     * 上传成功的token
     */
    private String token;

    /**
     * 图片服务器路径
     */
    private String graphicServerUrl;

    public FileUploadFileRespModel() {
        super();
    }

    /**
     * Sets both values in one step; either may be null, as nothing here checks them.
     */
    public FileUploadFileRespModel(String token, String graphicServerUrl) {
        super();
        this.token = token;
        this.graphicServerUrl = graphicServerUrl;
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
