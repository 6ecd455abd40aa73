/*
 * News item as listed and as cached on the device. pk, title, date, source, link, read count,
 * small thumbnail and age text come from the list, while data and locId exist only for the local
 * cache. category and four more thumbnail sizes can be set and read but are not filled by the
 * constructor.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 资讯（第三方新闻或企业新闻），对应本地表中的缓存
 */
public class NewsModle extends BaseModel {
	private static final long serialVersionUID = -3648834074550156091L;

	/** 新闻ID */
	private String pk;
	private String title;
	/** 时间 */
	private String date;
	private String category;
	/** 来源 */
	private String author_name;
	/**
	 * Thumbnail variants: the constructor fills only _s, while the plain one and _m, _w and _h are
	 * filled only through their setters.
	 */
	private String thumbnail_pic;
	private String thumbnail_pic_m;
	/** 小图 */
	private String thumbnail_pic_s;
	private String thumbnail_pic_w;
	private String thumbnail_pic_h;
	/** 详情地址 */
	private String url;
	/** 阅读数 */
	private String readCount;
	/** 距今时间的描述 */
	private String timeInterval;
	/** 本地缓存的图片 */
	private byte[] data;
	/** 本地数据库ID */
	private String locId;

	public NewsModle() {
	}

	/**
	 * Fills eight fields in this order; thumbnail_pic_s comes seventh, after readCount, so
	 * positional mix-ups among these Strings compile silently.
	 */
	public NewsModle(String pk, String title, String date, String author_name, String url, String readCount, String thumbnail_pic_s, String timeInterval) {
		this.pk = pk;
		this.title = title;
		this.date = date;
		this.author_name = author_name;
		this.url = url;
		this.readCount = readCount;
		this.thumbnail_pic_s = thumbnail_pic_s;
		this.timeInterval = timeInterval;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAuthor_name() {
		return author_name;
	}

	public void setAuthor_name(String author_name) {
		this.author_name = author_name;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public void setThumbnail_pic(String thumbnail_pic) {
		this.thumbnail_pic = thumbnail_pic;
	}

	public String getThumbnail_pic_m() {
		return thumbnail_pic_m;
	}

	public void setThumbnail_pic_m(String thumbnail_pic_m) {
		this.thumbnail_pic_m = thumbnail_pic_m;
	}

	public String getThumbnail_pic_s() {
		return thumbnail_pic_s;
	}

	public void setThumbnail_pic_s(String thumbnail_pic_s) {
		this.thumbnail_pic_s = thumbnail_pic_s;
	}

	public String getThumbnail_pic_w() {
		return thumbnail_pic_w;
	}

	public void setThumbnail_pic_w(String thumbnail_pic_w) {
		this.thumbnail_pic_w = thumbnail_pic_w;
	}

	public String getThumbnail_pic_h() {
		return thumbnail_pic_h;
	}

	public void setThumbnail_pic_h(String thumbnail_pic_h) {
		this.thumbnail_pic_h = thumbnail_pic_h;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTimeInterval() {
		return timeInterval;
	}

	/**
	 * Returns the cached array itself, so writing into it changes this model's cache.
	 */
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * locId can be set but not read in this class.
	 */
	public void setLocId(String locId) {
		this.locId = locId;
	}
}
