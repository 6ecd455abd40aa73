/*
 * Holds one memo entry as a plain Serializable value object: an id, creation and calendar dates, a
 * title, start, end and reminder times, a place, a remark, the owning account, a reminded flag, a
 * source label and two related ids. It has only accessors and a toString for logging. No field is
 * checked or derived from another, so nothing here stops, for example, an endTime earlier than
 * startTime.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

import java.io.Serializable;
import java.util.Date;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding or removing a
 * field changes it and memos serialized before no longer deserialize.
 */
public class Memo implements Serializable{

    private String memoId;
    /** 添加按钮新加的时间 */
    private Date newTime;
    /**
     * 界面日历上的日期
     */
    private Date memoDate;
    private String title;
    private Date startTime;
    private Date endTime;
    private Date remindTime;
    private String address;
    private String remark;
    private String userAccount;
    /**
     * 是否已经提醒 默认未提醒
     */
    private boolean isRemind;
    /** 来源 如：活动 */
    private String comeon;
    /**
     * 应用ID
     */
    private String appid;
    /**
     * 主题ID
     */
    private String siid;

    public Memo() {
    }

    /**
     * Sets only the id; every object field stays null and isRemind false.
     */
    public Memo(String memoId) {
        this.memoId = memoId;
    }

    /**
     * Arguments follow field order; since several neighbours are Dates or Strings, the compiler
     * cannot catch two of them swapped.
     */
    public Memo(String memoId, Date newTime, Date memoDate, String title, Date startTime, Date endTime, Date remindTime,
            String address, String remark, String userAccount, boolean isRemind, String comeon, String appid,
            String siid) {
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
        return memoId;
    }

    public void setMemoId(String memoId) {
        this.memoId = memoId;
    }

    /**
     * Date accessors pass the same Date object through, so calling setTime on a returned Date
     * changes this memo as well.
     */
    public Date getNewTime() {
        return newTime;
    }

    public void setNewTime(Date newTime) {
        this.newTime = newTime;
    }

    public Date getMemoDate() {
        return memoDate;
    }

    public void setMemoDate(Date memoDate) {
        this.memoDate = memoDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(Date remindTime) {
        this.remindTime = remindTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public boolean getIsRemind() {
        return isRemind;
    }

    public void setIsRemind(boolean isRemind) {
        this.isRemind = isRemind;
    }

    public String getComeon() {
        return comeon;
    }

    public void setComeon(String comeon) {
        this.comeon = comeon;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getSiid() {
        return siid;
    }

    public void setSiid(String siid) {
        this.siid = siid;
    }
    
    @Override
    public String toString() {
        // Calls getTime() on newTime, memoDate, startTime and endTime when set; an unset one
        // prints as null. remindTime goes through string concatenation and may be null,
        // e.g. a Memo made with only a memoId.
        return "\nMemo====" + "[memoId：" + memoId + ";newTime：" + (newTime == null ? null : newTime.getTime())
                + ";memoDate：" + (memoDate == null ? null : memoDate.getTime())
                + ";title：" + title + ";startTime：" + (startTime == null ? null : startTime.getTime())
                + ";endTime：" + (endTime == null ? null : endTime.getTime()) + ";remindTime："
                + remindTime + ";address：" + address + ";remark：" + remark + ";userAccount：" + userAccount + ";isRemind："
                + isRemind + ";comeon：" + comeon + ";appid：" + appid + ";siid：" + siid;
    }


}
