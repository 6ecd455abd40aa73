/*
 * Holds one stored mail's header fields for MailDao, which DaoSession registers under this class.
 * Every field is a reference type, so null stands for an unset value, including the attachment
 * count and the sent date. There is no logic beyond the constructors and accessors.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

public class Mail {

    private String messageId;
    private String subject;
    private String fromList;
    private String toList;
    private String ccList;
    /**
     * Boxed, like sentDate, so either can be null, and unboxing one without a check throws
     * NullPointerException.
     */
    private Integer attachmentCount;
    private String bccList;
    private Long sentDate;
    private String mailabstract;
    private String statu;
    private String owner;

    public Mail() {
    }

    /**
     * Sets only messageId, and the rest stay null until set.
     */
    public Mail(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Arguments run in this order, with attachmentCount between ccList and bccList, so positional
     * callers must not group the three address lists together.
     */
    public Mail(String messageId, String subject, String fromList, String toList,
                String ccList, Integer attachmentCount, String bccList, Long sentDate,
                String mailabstract, String statu, String owner) {
        this.messageId = messageId;
        this.subject = subject;
        this.fromList = fromList;
        this.toList = toList;
        this.ccList = ccList;
        this.attachmentCount = attachmentCount;
        this.bccList = bccList;
        this.sentDate = sentDate;
        this.mailabstract = mailabstract;
        this.statu = statu;
        this.owner = owner;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getFromList() {
        return fromList;
    }

    public void setFromList(String fromList) {
        this.fromList = fromList;
    }

    public String getToList() {
        return toList;
    }

    public void setToList(String toList) {
        this.toList = toList;
    }

    public String getCcList() {
        return ccList;
    }

    public void setCcList(String ccList) {
        this.ccList = ccList;
    }

    public Integer getAttachmentCount() {
        return attachmentCount;
    }

    public void setAttachmentCount(Integer attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    public String getBccList() {
        return bccList;
    }

    public void setBccList(String bccList) {
        this.bccList = bccList;
    }

    public Long getSentDate() {
        return sentDate;
    }

    public void setSentDate(Long sentDate) {
        this.sentDate = sentDate;
    }

    public String getMailabstract() {
        return mailabstract;
    }

    public void setMailabstract(String mailabstract) {
        this.mailabstract = mailabstract;
    }

    public String getStatu() {
        return statu;
    }

    public void setStatu(String statu) {
        this.statu = statu;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

}
