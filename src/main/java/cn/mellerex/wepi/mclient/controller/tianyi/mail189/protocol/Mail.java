/*
 * Collects an outgoing mail through chained add methods that each return the same instance, e.g.
 * new Mail().addTitle(t).addTo(a).addCc(b). Recipient lists start empty and accept duplicates. The
 * getters hand back the live lists, so changes made through them show up in the mail.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 此类描述的是：待发送的邮件
 */
public class Mail {
    // 邮件标题
    private String title;
    // 邮件内容(HTML)
    private String content;
    // 收件人
    private List<String> to = new ArrayList<String>();
    // 抄送
    private List<String> cc = new ArrayList<String>();
    // 暗抄
    private List<String> bcc = new ArrayList<String>();
    // 附件
    private List<File> attachments;

    public Mail addTitle(String title) {
        this.title = title;
        return this;
    }

    public Mail addContent(String content) {
        this.content = content;
        return this;
    }

    public Mail addTo(String address) {
        to.add(address);
        return this;
    }

    public Mail addCc(String address) {
        cc.add(address);
        return this;
    }

    public Mail addBcc(String address) {
        bcc.add(address);
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<String> getTo() {
        return to;
    }

    public List<String> getCc() {
        return cc;
    }

    public List<String> getBcc() {
        return bcc;
    }

    public List<File> getAttachments() {
        return attachments;
    }

    /**
     * Attachments stay null until this is called, and the list passed in is stored as is.
     */
    public void setAttachments(List<File> attachments) {
        this.attachments = attachments;
    }
}
