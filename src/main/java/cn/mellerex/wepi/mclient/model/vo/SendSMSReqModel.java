/*
 * Request to send one message text from a sender to an array of recipients within a company; the
 * constructor sets all four fields and keeps the recipient array as passed.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.io.Serializable;

/**
 * 批量发送消息
 */
public class SendSMSReqModel extends BaseModel implements Serializable {

	private static final long serialVersionUID = -5012631523307608403L;

	public String from;
	public String[] to;
	public String msg;
	public String companyId;

	public SendSMSReqModel(String from, String[] to, String msg, String companyId) {
		this.from = from;
		this.to = to;
		this.msg = msg;
		this.companyId = companyId;
	}
}
