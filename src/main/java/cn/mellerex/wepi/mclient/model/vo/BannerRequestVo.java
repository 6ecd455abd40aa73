/*
 * Read-only banner config as returned by the server. BannerModel's constructor copies url into
 * imageurl and copies the other four fields under the same names.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 服务端返回的一条banner配置（510001）
 */
public class BannerRequestVo extends BaseModel {
	private static final long serialVersionUID = 6356326237072918060L;

	/** 图片地址 */
	private String url;
	/** 点击后跳转的地址 */
	private String location;
	/** banner类型，如 homePage、market */
	private String type;
	/** 标题 */
	private String name;
	/** 版本 */
	private String version;

	public String getUrl() {
		return url;
	}

	public String getLocation() {
		return location;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}
}
