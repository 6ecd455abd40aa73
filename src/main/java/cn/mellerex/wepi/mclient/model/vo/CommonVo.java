/*
 * Generic key/value carrier; key can only be written, while value can be written and read back.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 通用的键值参数
 */
public class CommonVo extends BaseModel {
	private static final long serialVersionUID = -7923423641303457729L;

	private String key;
	private String value;

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
