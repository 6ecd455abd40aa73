/*
 * Holds one entry of the upload attachment list. The constructor fixes the file's name, path, type
 * and upload status, while the progress percent and the size in KB start at 0 and are filled in
 * later through their setters.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189;

/**
 * 上传附件列表的一项。statu：0 上传失败，1 上传中，2 上传完成
 */
public class FileMolde {
    private String fileName;
    private String filePath;
    private String fileType;
    private int statu;
    /**
     * Upload progress. It starts at 0 and only changes through setPercent.
     */
    private int percent;
    // 单位 KB
    private long fileSize;

    public FileMolde(String fileName, String filePath, String fileType, int statu) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileType = fileType;
        this.statu = statu;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
