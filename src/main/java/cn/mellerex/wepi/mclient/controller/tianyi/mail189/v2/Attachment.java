/*
 * Describes one attachment of a mail, linked to its message, account and part id, with a name,
 * size, download status and progress. Only the message id, name, status and progress have setters.
 * Id, account, part id and size are read only, and status and progress can only be written here.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2;

/**
 * 邮件附件。statu：1 下载中，2 已在本地，-1 下载失败，-2 下载完成/已存在
 */
public class Attachment {
    private String id;
    private String messageId;
    private String account;
    private String partid;
    private String name;
    private long size;
    private int statu;
    private int progress;

    public String getId() {
        return id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getAccount() {
        return account;
    }

    public String getPartid() {
        return partid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
