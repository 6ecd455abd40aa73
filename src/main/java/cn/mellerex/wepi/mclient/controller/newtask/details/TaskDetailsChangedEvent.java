/*
 * Carries the outcome of one detail load; resultCode 0 with taskData and responseModel means
 * success, -1 means failure.
 */
package cn.mellerex.wepi.mclient.controller.newtask.details;

import cn.mellerex.wepi.mclient.dao.greendao.NewTask;
import cn.mellerex.wepi.mclient.model.vo.NewTaskDetailsModel;

import java.io.Serializable;

/**
 * 更新过程事件数据
 */

public class TaskDetailsChangedEvent implements Serializable {
    public String message;
    public int source;          // 来源
    public long timestamp;
    public int resultCode;
    public NewTask taskData;
    public NewTaskDetailsModel responseModel;   // 任务详细请求返回表模型
}
