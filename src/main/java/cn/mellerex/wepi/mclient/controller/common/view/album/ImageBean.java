package cn.mellerex.wepi.mclient.controller.common.view.album;

import java.io.Serializable;

/**
 * 相册中的一个图片或视频
 */
public class ImageBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    /** 文件路径 */
    private String path;
    /** 是否已选择 */
    private boolean ifSelect;
    /** 类型："image" 或 "video" */
    private String type;
    /** 文件大小（字节） */
    private long size;
    /** 缩略图路径 */
    private String thumPath;

    public ImageBean(long id, String path, boolean ifSelect, String type, long size, String thumPath) {
        this.id = id;
        this.path = path;
        this.ifSelect = ifSelect;
        this.type = type;
        this.size = size;
        this.thumPath = thumPath;
    }

    public String getPath() {
        return path;
    }

    public boolean isIfSelect() {
        return ifSelect;
    }

    public void setIfSelect(boolean ifSelect) {
        this.ifSelect = ifSelect;
    }

    public String getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public String getThumPath() {
        return thumPath;
    }

    public void setThumPath(String thumPath) {
        this.thumPath = thumPath;
    }
}
