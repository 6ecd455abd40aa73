/*
 * Holds a catalog's id and name with two counters of different types. count, the unfinished work,
 * is a string, while unReadCount is an Integer that stays null when not assigned.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 新增任务分类返回结果
 *
 */
public class NewTaskCatalogResponse extends BaseModel {
    private static final String TAG = NewTaskCatalogResponse.class.getSimpleName();

    /**
     * 分类标识
     */
    public String catalogId;
    /**
     * 分类名称
     */
    public String catalogName;

    /**
     * 未完成的工作条数
     */
    public String count;
    /**
     * 未读条数
     */
    public Integer unReadCount;
}
