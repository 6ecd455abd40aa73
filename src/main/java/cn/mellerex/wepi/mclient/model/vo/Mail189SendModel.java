/*
 * Outgoing mail parameters. Each field is set separately and stays null when unused, for example
 * cc and bcc on a plain message or orgMessageId on a new mail. Recipients and attachments are
 * plain Strings, so any list format, such as the JSON for attachmentList, is built by the caller
 * before setting.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 189邮箱发送邮件的请求参数（按字段名转为表单参数）
 */
public class Mail189SendModel extends BaseModel {
	private static final long serialVersionUID = 2085487704677358052L;

	/** 发件账号 */
	private String accountName;
	/** 收件人 */
	private String to;
	/** 抄送 */
	private String cc;
	/** 密送 */
	private String bcc;
	/** 主题 */
	private String subject;
	/** 内容 */
	private String content;
	/** 回复或转发的原邮件ID */
	private String orgMessageId;
	/** 附件（JSON） */
	private String attachmentList;

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public void setBcc(String bcc) {
		this.bcc = bcc;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setOrgMessageId(String orgMessageId) {
		this.orgMessageId = orgMessageId;
	}

	public void setAttachmentList(String attachmentList) {
		this.attachmentList = attachmentList;
	}
}
