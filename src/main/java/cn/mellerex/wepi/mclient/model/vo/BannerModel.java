/*
 * One banner in two forms. The constructor taking BannerRequestVo builds it from server config,
 * and convertToEntity turns it into the database row. equals and hashCode compare only the six
 * content fields, so a cached banner and a freshly fetched one match whatever their local id or
 * cached image bytes. The bytes in data travel with the object but are not passed to the entity.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.dao.greendao.Banner;
import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 一张banner（首页、发现页轮播图或专题海报）
 */
public class BannerModel extends BaseModel {
	private static final long serialVersionUID = -8251349007214873522L;

	/** 本地数据库ID */
	private Long id;
	/** 类型，如 homePage、discoveryBanner、hotTopic */
	private String type;
	/** 标题 */
	private String name;
	/** 图片地址 */
	private String imageurl;
	/** 专题海报图片地址 */
	private String url;
	/** 点击后跳转的地址 */
	private String location;
	/** 版本 */
	private String version;
	/** 本地缓存的图片 */
	private byte[] data;

	public BannerModel() {
	}

	/**
	 * 由服务端返回的banner配置生成
	 */
	public BannerModel(BannerRequestVo src) {
		// The server's url goes into imageurl, while url, id and data stay null; a null src throws
		// NullPointerException at the first getter.
		this.imageurl = src.getUrl();
		this.location = src.getLocation();
		this.type = src.getType();
		this.name = src.getName();
		this.version = src.getVersion();
	}

	/**
	 * 转为数据库实体
	 */
	public Banner convertToEntity() {
		return new Banner(id, type, name, imageurl, url, location, version);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * 内容相同（类型、标题、图片、跳转地址、版本）即视为同一张banner，不比较本地ID，
	 * 用于本地数据与服务端数据的比对
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof BannerModel)) {
			return false;
		}
		BannerModel other = (BannerModel) o;
		return same(type, other.type) && same(name, other.name) && same(imageurl, other.imageurl)
				&& same(url, other.url) && same(location, other.location) && same(version, other.version);
	}

	@Override
	public int hashCode() {
		// Mixes the same six fields that equals checks, so equal banners get equal hashes; a null
		// field adds 0, and int overflow simply wraps.
		int h = 17;
		for (String s : new String[] { type, name, imageurl, url, location, version }) {
			h = h * 31 + (s == null ? 0 : s.hashCode());
		}
		return h;
	}

	private static boolean same(String a, String b) {
		// Null-safe comparison: two nulls count as equal, and a null against a value does not.
		return a == null ? b == null : a.equals(b);
	}
}
