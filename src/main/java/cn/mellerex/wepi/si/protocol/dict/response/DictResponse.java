/*
 * Holds a local dictionary response: a list of DictInfo entries plus a long valid value, on top of
 * the fields BaseInfo supplies, through plain accessors that do no checks.
 */
package cn.mellerex.wepi.si.protocol.dict.response;

import cn.mellerex.wepi.si.protocol.base.BaseInfo;
import cn.mellerex.wepi.si.protocol.base.DictInfo;

import java.util.List;

/**
 * 本地字典数据
 */
public class DictResponse extends BaseInfo {
	/**
	 * 字典数据
	 */
	protected List<DictInfo> data;

	/**
	 * 过期时间
	 */
	protected long valid;

	public long getValid() {

		return valid;
	}

	public void setValid(long valid) {
		this.valid = valid;
	}

	public List<DictInfo> getData() {
		return data;
	}

	public void setData(List<DictInfo> data) {
		this.data = data;
	}
}
