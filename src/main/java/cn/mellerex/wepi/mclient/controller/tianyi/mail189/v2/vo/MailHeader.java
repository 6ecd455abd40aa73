/*
 * Holds the header fields of one mail, plus an abstract text, as a serializable model. Most
 * accessors store and return values unchanged. The sender and recipient getters instead re-decode
 * their stored text with the Charset field: the string is turned back into bytes in that charset,
 * and those bytes are read as UTF-8. Setting Charset therefore changes what getFromList and
 * getToList return.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.io.UnsupportedEncodingException;

/**
 * 邮件头信息对象
 *
 */
public class MailHeader extends BaseModel {
	private static final long serialVersionUID = -1785108531144693013L;

	/** 数据库ID */
	private int msId;
	/** stmp邮件服务器端的唯一标识 */
	private String messageId;
	/** 主题，标题 */
	private String subject;
	/** 发件人 */
	private String fromList;
	/** 收件人 */
	private String toList;
	/** 抄送人 */
	private String ccList;
	/** 密送人 */
	private String bccList;
	/** 附件个数 */
	private int attachmentCount = 0;
	/** 邮件大小 */
	private Long size;
	/** 发件时间(Java毫秒数) */
	private Long sentDate;
	/** 邮件编码格式 */
	private String Charset;
	
	private int subjectLengt;
	/** 邮件摘要 */
	private String mailabstract;
	
	
	public int getMsId() {
		return msId;
	}
	public void setMsId(int msId) {
		this.msId = msId;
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
	/**
	 * With Charset "ISO-8859-1", each char of the stored text becomes one byte, and those bytes
	 * are read as UTF-8. A null or empty Charset returns the text as stored, and so does an
	 * unsupported charset name, after printing the stack trace.
	 */
	public String getFromList() {
		String transResult = "";
		if(this.Charset != null && !"".equals(this.Charset)){
			try {
				transResult = new String(this.fromList.getBytes(this.Charset),"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return this.fromList;
			}
		}else{
			transResult = this.fromList;
		}
		return transResult;
	}
	public void setFromList(String fromList) {
		this.fromList = fromList;
	}
	/**
	 * Same decoding as getFromList, applied to the recipient list.
	 */
	public String getToList() {
		String transResult = "";
		if(this.Charset != null && !"".equals(this.Charset)){
			try {
				transResult = new String(this.toList.getBytes(this.Charset),"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return this.toList;
			}
		}else{
			transResult = this.toList;
		}
		return transResult;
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
	public int getAttachmentCount() {
		return attachmentCount;
	}
	public void setAttachmentCount(int attachmentCount) {
		this.attachmentCount = attachmentCount;
	}
	public String getBccList() {
		return bccList;
	}
	public void setBccList(String bccList) {
		this.bccList = bccList;
	}
	public Long getSize() {
		return size;
	}
	public void setSize(Long size) {
		this.size = size;
	}
	public Long getSentDate() {
		return sentDate;
	}
	public void setSentDate(Long sentDate) {
		this.sentDate = sentDate;
	}
	public String getCharset() {
		return Charset;
	}
	/**
	 * Writes the field named Charset, which drives the decoding in getFromList and getToList.
	 */
	public void setCharset(String charset) {
		Charset = charset;
	}
	public int getSubjectLengt() {
		return subjectLengt;
	}
	public void setSubjectLengt(int subjectLengt) {
		this.subjectLengt = subjectLengt;
	}
	public String getMailabstract() {
		return mailabstract;
	}
	public void setMailabstract(String mailabstract) {
		this.mailabstract = mailabstract;
	}
}
