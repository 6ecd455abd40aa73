/*
 * Serializable event for a task id, stamped at creation, with default loading and failure texts
 * and a 15000 ms wait; every field is public and mutable.
 */
package cn.mellerex.wepi.mclient.controller.newtask.details;

import java.io.Serializable;

public class ReplyMsgOutdateEvent implements Serializable {

    public ReplyMsgOutdateEvent(Long taskId) {
        this.taskId = taskId;
        this.timestamp = System.currentTimeMillis();
        this.alertText = "加载中...";
        this.errText = "加载失败!";
        this.waitTimeMs = 15000L;
    }

    public Long taskId;
    public long timestamp;

    public String alertText;
    public String errText;
    public long waitTimeMs;
}
