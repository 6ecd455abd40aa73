/*
 * Carries a created notice's id, title, place, content, time range, alarm flag and time, source
 * person and a custom handle, all as public strings.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 创建通知返回参数
 *
 */
public class MemoResultModel extends BaseModel {
	
	/**
	 * 通知ID
	 */
	public String id;
	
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
	
	// 唯一标示句柄，可自定义
	public String ext;
	
	/**
	 * Labels the output MomeResult, and sourceId, sourceName and ext follow alarmTime with no
	 * names. For example, alarmTime 08:00 with src, n and e prints alarmTime=08:00srcne].
	 */
	@Override
	public String toString() {
		return "MomeResult [id=" + id + ", title=" + title + ", address=" + address + ", msg=" + msg + ", beginTime="
				+ beginTime + ", endTime=" + endTime + ", alarmFlag=" + alarmFlag + ", alarmTime=" + alarmTime
				+ sourceId + sourceName + ext + "]";
	}
}
