package cn.mellerex.wepi.mclient.controller.newtask.details;

import cn.mellerex.wepi.mclient.dao.greendao.NewTask;

/**
 * 任务详细信息实体视图模型
 */

public interface TaskDetailsViewModel {

    /**
     * 请求任务详细，先从本地加载如无则从远端加载，自动存储
     * @param taskId 任务
     * @param isPriorRemote 是否获取优先需从远端加载
     * @return 任务详细
     */
    public NewTask fetchCachedData(final Long taskId, boolean isPriorRemote);

    /**
     * 异步获取缓存或远端数据(自带显示加载对话框通知) <br/>
     * @param taskId 任务ID
     * @param isPriorRemote 优先从远端加载
     * @param showLoading 显示远端加载过程
     */
    public void fetchCachedDataAsync(final Long taskId, final boolean isPriorRemote, boolean showLoading);

    /**
     * 标记任务完成
     * @param taskId 任务Id
     */
    public void markFinish(final Long taskId);

    /**
     * 注册EventBus
     */
    public void attachEventBus();

    /**
     * 注销EventBus | 退出该界面前需DetachEventBus调用，防止内存泄漏
     */
    public void detachEventBus();

    /**
     * 销毁资源
     */
    public void destroy();
}
