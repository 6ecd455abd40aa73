/*
 * Serves task operations by mapping function numbers to function classes in init, with dispatch
 * itself inherited from FunctionDispatcher. Numbers 1 to 5 route to the original task functions:
 * paging, member details, completion, status change, creation and remote sync. Numbers 11 to 19
 * route to the new task module, which covers creation, processing, listing, details, replies, read
 * marking, and catalog create, delete and list.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.FunctionDispatcher;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.service.functions.NewTaskCatalogCreateFun;
import cn.mellerex.wepi.mclient.service.functions.NewTaskCatalogDeleteFun;
import cn.mellerex.wepi.mclient.service.functions.NewTaskCatalogListFun;
import cn.mellerex.wepi.mclient.service.functions.NewTaskCreationFun;
import cn.mellerex.wepi.mclient.service.functions.NewTaskGetDetailsFun;
import cn.mellerex.wepi.mclient.service.functions.NewTaskGetListFun;
import cn.mellerex.wepi.mclient.service.functions.NewTaskMarkReadFun;
import cn.mellerex.wepi.mclient.service.functions.NewTaskProcessFun;
import cn.mellerex.wepi.mclient.service.functions.NewTaskReplyFun;
import cn.mellerex.wepi.mclient.service.functions.TaskChangeStatusFun;
import cn.mellerex.wepi.mclient.service.functions.TaskCompletionFun;
import cn.mellerex.wepi.mclient.service.functions.TaskCreationFun;
import cn.mellerex.wepi.mclient.service.functions.TaskPaginationFun;
import cn.mellerex.wepi.mclient.service.functions.TaskQueryDetailsFun;
import cn.mellerex.wepi.mclient.service.functions.TaskSyncRemoteFun;

import java.util.Map;

/**
 * 任务相关接口整合
 */
public class TaskOperationServiceImpl extends FunctionDispatcher implements
        SpecialService {

    /**
     * Numbers 6 to 10 are not registered, so this dispatcher has no rule for requests that use
     * them. The rules exist only after init has been called.
     */
    @Override
    public void init(Map<String, String> params) {
        setRule(3, TaskCompletionFun.class);// 完成
        setRule(4, TaskCreationFun.class);// 创建
        setRule(1, TaskPaginationFun.class);// 分页获取任务列表
        setRule(2, TaskQueryDetailsFun.class);// 获取任务成员
        setRule(5, TaskSyncRemoteFun.class);// 同步获取接口
        setRule(3, TaskChangeStatusFun.class);// 任务审核通过|任务审核拒绝
        //新任务模块
        setRule(11, NewTaskCreationFun.class);//新任务创建
        setRule(12, NewTaskProcessFun.class);//新任务处理
        setRule(13, NewTaskGetListFun.class);//新任务获取列表
        setRule(14, NewTaskGetDetailsFun.class);//新任务详情
        setRule(15, NewTaskReplyFun.class);//新任务回复
        setRule(16, NewTaskMarkReadFun.class);//新任务标记已读
        setRule(17, NewTaskCatalogCreateFun.class);//新增一级目录
        setRule(18, NewTaskCatalogDeleteFun.class);//删除目录
        setRule(19, NewTaskCatalogListFun.class);//目录树列表
    }

}
