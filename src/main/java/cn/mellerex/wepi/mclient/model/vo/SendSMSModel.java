/*
 * A sent text message with its id, text, send time and recipients. icon and position are the only
 * fields with setters, and the device fills them in afterwards. Recipients are nested UserInfo
 * objects that expose only a name and a mobile number.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;

/**
 * 已发送的短信（530002 返回）
 */
public class SendSMSModel extends BaseModel {
	private static final long serialVersionUID = 8746146027449319861L;

	/** 短信ID */
	private String id;
	/** 短信内容 */
	private String msg;
	/** 发送时间（毫秒数） */
	private String createTime;
	/** 接收人 */
	private List<UserInfo> toUsers;
	/** 头像地址（多个以tab分隔），本地使用 */
	private String icon;
	/** 在列表中的位置，本地使用 */
	private int position;

	public String getId() {
		return id;
	}

	public String getMsg() {
		return msg;
	}

	public String getCreateTime() {
		return createTime;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<UserInfo> getToUsers() {
		return toUsers;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * 短信接收人
	 */
	public static class UserInfo extends BaseModel {
		private static final long serialVersionUID = -1975538117402744071L;

		/**
		 * Both fields have getters only, so this class gives no way to change them after creation.
		 */
		private String userName;
		private String mobile;

		public String getUserName() {
			return userName;
		}

		public String getMobile() {
			return mobile;
		}
	}
}
