/*
 * Holds a batch of tasks with a time string and lets the caller stamp a company id onto every task
 * as it reads them.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.model.db.TaskModel;

import java.util.ArrayList;
import java.util.List;

public class TaskPaginalResult extends BaseModel {
    private static final long serialVersionUID = -4063307154337713624L;
    /**
     * Starts as an empty list so setTaskList can append even on an instance built with the
     * no-argument constructor.
     */
    private List<TaskModel> taskList = new ArrayList<TaskModel>();
    private String curTime;

    public TaskPaginalResult() {
    }

    public TaskPaginalResult(List<TaskModel> taskList, String curTime) {
        this.taskList = taskList;
        this.curTime = curTime;
    }

    public List<TaskModel> getTaskList() {
        return taskList;
    }

    /**
     * Sets the company id on each task in place and returns the same list, so the change also
     * stays in this object.
     */
    public List<TaskModel> getTaskList(String cid) {

        for (TaskModel t : taskList) {
            t.setCompanyId(cid);
        }
        return taskList;
    }

    /**
     * Appends rather than replaces: two calls keep both batches, and after the two-argument
     * constructor it adds into the caller's own list.
     */
    public void setTaskList(List<TaskModel> tasks) {
        this.taskList.addAll(tasks);
    }

    public String getCurTime() {
        return curTime;
    }

    public void setCurTime(String curTime) {
        this.curTime = curTime;
    }

}
