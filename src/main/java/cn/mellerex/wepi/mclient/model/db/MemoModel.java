/*
 * Holds the parsed result of adding a memo. Every field is a public String, including the times,
 * the alarm flag and the alarm minutes, so callers parse them as needed.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 添加备忘录结果解析类
 */
public class MemoModel extends BaseModel {
    public String id;                  // 资源id
    public String title;              // 标题。
    public String address;          // 地址
    public String msg;            // 备注
    public String beginTime;        // 开始时间
    public String endTime;            // 结束时间
    public String alarmFlag;        // 提醒标志， 1:提醒 0 不提醒
    public String alarmTime;        // 提醒时间 提醒的时长单位为分钟
    public String companyId;            //自行计算

    public String sourceId;     // 应用id    （siid）
    public String sourceName;  // 应用名称  （随机生成字符串）不需要
    public String ext;         //备用字段

    @Override
    public String toString() {
        // The text uses the label MomeResult and lists the fields from id to alarmTime by name;
        // sourceId, sourceName and ext follow without labels, and companyId is left out.
        return "MomeResult [id=" + id + ", title=" + title + ", address="
                + address + ", msg=" + msg + ", beginTime=" + beginTime
                + ", endTime=" + endTime + ", alarmFlag=" + alarmFlag
                + ", alarmTime=" + alarmTime + sourceId + sourceName + ext
                + "]";
    }

}
