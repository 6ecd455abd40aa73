/*
 * Holds the fields of a notice after it is added: id, owning user and company, title, place,
 * content, time range, alarm flag and time, source person and an extension handle. All fields are
 * public and set directly.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 添加通知返回参数
 * 
 */
public class AddMemoResultModel extends BaseModel {
    
    /**
     * 通知ID
     */
    public String id;
    
    public String userId;
    
    public String companyId;
    
    /**
     * 标题
     */
    public String title;
    
    /**
     * 地点
     */
    public String address;
    
    /**
     * 内容
     */
    public String msg;
    
    /**
     * 开始时间
     */
    public String beginTime;
    
    /**
     * 结束时间
     */
    public String endTime;
    
    // 闹钟标志，0-否 1-是
    public String alarmFlag;
    
    // 闹钟
    public String alarmTime;
    
    // 集团人ID
    public String sourceId;
    
    // 集团人名称
    public String sourceName;
    
    /**
     * 扩展标识句柄
     */
    public String ext;
    
    /**
     * Labels the output MomeResult and leaves out userId and companyId. sourceId, sourceName and
     * ext follow alarmTime with no names or separators.
     */
    @Override
    public String toString() {
        return "MomeResult [id=" + id + ", title=" + title + ", address=" + address + ", msg=" + msg + ", beginTime="
                + beginTime + ", endTime=" + endTime + ", alarmFlag=" + alarmFlag + ", alarmTime=" + alarmTime
                + sourceId + sourceName + ext + "]";
    }
}
