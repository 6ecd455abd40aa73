/*
 * Company yellow-page record shared by several calls, each using its own constructor: by company
 * id, by keyword with paging, by id, name and type, as an edit with added and removed pictures, or
 * as a full profile. Fields that a constructor does not take stay null, so each call carries only
 * the subset it fills.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;

/**
 * 企业黄页（企业官网）信息，既用作请求参数也用作服务端返回的数据
 */
public class CompanyNewsModel extends BaseModel {
	private static final long serialVersionUID = 6625384516942007318L;

	/** 黄页ID */
	private String id;
	private String userId;
	private String companyId;
	/** 企业名称 */
	private String name;
	/** logo token */
	private String logo;
	/** 企业类型 */
	private String classtype;
	/** 简介 */
	private String intro;
	/** 地址 */
	private String address;
	/** 电话 */
	private String phone;
	/** 内容频道 */
	private String channelName;
	/** 网址 */
	private String web;
	/** 图片 */
	private List<String> pic;
	/** 新增的图片 */
	private List<String> addPic;
	/** 删除的图片 */
	private List<String> delPic;
	/** 搜索关键字 */
	private String keyWord;
	/** 分页，格式 "起始-条数" */
	private String size;

	public CompanyNewsModel() {
	}

	public CompanyNewsModel(String companyId) {
		this.companyId = companyId;
	}

	/**
	 * Search form: keyWord plus size in start-count form, for example "0-20" for twenty items from
	 * the first; both parameters are Strings, so swapping the arguments still compiles.
	 */
	public CompanyNewsModel(String keyWord, String size) {
		this.keyWord = keyWord;
		this.size = size;
	}

	public CompanyNewsModel(String id, String name, String classtype) {
		this.id = id;
		this.name = name;
		this.classtype = classtype;
	}

	/**
	 * Edit form: addPic and delPic carry picture changes instead of a full pic list, which stays
	 * null; the argument order differs from the full-profile constructor.
	 */
	public CompanyNewsModel(String userId, String id, String intro, String address, String phone, String channelName,
			List<String> addPic, List<String> delPic) {
		this.userId = userId;
		this.id = id;
		this.intro = intro;
		this.address = address;
		this.phone = phone;
		this.channelName = channelName;
		this.addPic = addPic;
		this.delPic = delPic;
	}

	/**
	 * Full profile: name comes first and id eighth, so the compiler does not catch positional
	 * mistakes among these many String parameters.
	 */
	public CompanyNewsModel(String name, String logo, String intro, String address, String phone, String classtype,
			List<String> pic, String id, String channelName, String web) {
		this.name = name;
		this.logo = logo;
		this.intro = intro;
		this.address = address;
		this.phone = phone;
		this.classtype = classtype;
		this.pic = pic;
		this.id = id;
		this.channelName = channelName;
		this.web = web;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getClasstype() {
		return classtype;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getWeb() {
		return web;
	}

	public List<String> getPic() {
		return pic;
	}

	public void setPic(List<String> pic) {
		this.pic = pic;
	}

	public void setDelPic(List<String> delPic) {
		this.delPic = delPic;
	}

	public String getSize() {
		return size;
	}
}
