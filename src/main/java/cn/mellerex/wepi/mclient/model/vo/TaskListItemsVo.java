/*
 * Carries one page of task records along with paging figures: the page size, the index where the
 * next page starts and the total count of matches.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.model.db.TaskModel;

import java.util.List;

public class TaskListItemsVo extends BaseModel {

    private static final long serialVersionUID = -272588247814551191L;
    // 3（条）
    public int max;
    // 10 下一页的数据库中的索引位置
    public long offset;
    // 2(条) 满足条件的对象总数目
    public long total;
    public List<TaskModel> items;

    /**
     * The items list is stored by reference, so later changes the caller makes to it show up here.
     */
    public TaskListItemsVo(List<TaskModel> items, long offset, int max,
                           long total) {
        this.items = items;
        this.offset = offset;
        this.max = max;
        this.total = total;
    }

}
