package cn.mellerex.wepi.si.protocol.base;

/**
 * 响应数据，type 为 toast / link / list / detail（推送为 notify）
 */
public class ResponseInfo {
	/**
	 * This holds only the type tag; each subclass adds the fields for its type.
	 */
	protected String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
