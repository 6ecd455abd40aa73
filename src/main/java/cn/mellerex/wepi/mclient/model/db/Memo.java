/*
 * Holds a memo record in memory: its id, a date, start, end and remind times as Date objects,
 * title, address, remark and owner, and a remind flag with app and service ids. The class has
 * three constructors (empty, id only, and every field) and plain get/set pairs.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.Date;

//备忘录的实体类
public class Memo extends BaseModel {

	private String memoId;    //备忘录的id
	private Date newTime;//MemoContent的最后时间
	private Date memoDate;//备忘录日期yyyymmdd
	private String title;//备忘录的类型
	private Date startTime;//备忘录的开始时间
	private Date endTime;//备忘录的结束时间
	private Date remindTime;//备忘录的提醒时间
	private String address;//备忘录的地点
	private String remark;//备忘录的备注
	private String userAccount;//用户名

	private boolean isRemind;//是否需要提醒
	private String comeon; //固定值69，表示 我的邀约
	private String appid;// 应用ID
	private String siid;// 服务ID

	/**
	 * Leaves all references null and isRemind false.
	 */
	public Memo() {
	}

	/**
	 * Sets only memoId; all other fields keep their defaults.
	 */
	public Memo(String memoId) {
		this.memoId = memoId;
	}

	/**
	 * Parameters are assigned in declaration order. The Date objects are stored as passed, and
	 * java.util.Date is mutable, so a later change to one by the caller also changes this memo.
	 */
	public Memo(String memoId, Date newTime, Date memoDate, String title,
                Date startTime, Date endTime, Date remindTime, String address,
                String remark, String userAccount, boolean isRemind, String comeon,
                String appid, String siid) {
		this.memoId = memoId;
		this.newTime = newTime;
		this.memoDate = memoDate;
		this.title = title;
		this.startTime = startTime;
		this.endTime = endTime;
		this.remindTime = remindTime;
		this.address = address;
		this.remark = remark;
		this.userAccount = userAccount;
		this.isRemind = isRemind;
		this.comeon = comeon;
		this.appid = appid;
		this.siid = siid;
	}

	public String getMemoId() {
		return this.memoId;
	}

	public void setMemoId(String memoId) {
		this.memoId = memoId;
	}

	/**
	 * Returns the stored Date, so changes to it write through to this memo; the other Date getters
	 * work the same way.
	 */
	public Date getNewTime() {
		return this.newTime;
	}

	public void setNewTime(Date newTime) {
		this.newTime = newTime;
	}

	public Date getMemoDate() {
		return this.memoDate;
	}

	public void setMemoDate(Date memoDate) {
		this.memoDate = memoDate;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getStartTime() {
		return this.startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return this.endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getRemindTime() {
		return this.remindTime;
	}

	public void setRemindTime(Date remindTime) {
		this.remindTime = remindTime;
	}

	public String getAddress() {
		return this.address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUserAccount() {
		return this.userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	/**
	 * Named getIsRemind rather than isRemind, so bean tools see the property as isRemind.
	 */
	public boolean getIsRemind() {
		return this.isRemind;
	}

	public void setIsRemind(boolean isRemind) {
		this.isRemind = isRemind;
	}

	public String getComeon() {
		return this.comeon;
	}

	public void setComeon(String comeon) {
		this.comeon = comeon;
	}

	public String getAppid() {
		return this.appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getSiid() {
		return this.siid;
	}

	public void setSiid(String siid) {
		this.siid = siid;
	}

}
