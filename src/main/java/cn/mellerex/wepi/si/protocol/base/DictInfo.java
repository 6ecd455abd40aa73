/*
 * A key and value pair with plain accessors.
 */
package cn.mellerex.wepi.si.protocol.base;

/**
 * 字典项
 */
public class DictInfo {
	protected String key;
	protected String value;

	public String getKey() {
		return key;
	}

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
