package cn.evsario.im.common;

import android.os.Handler;

/**
 * 系统命令执行接口
 */

public interface CallCommandHandler {
    /**
     * 系统命令队列抛投
     */
    public void postCommand(Runnable runnable);

    
    /**
     * 获取系统命令Handler
     */
    public Handler getCommandHandler();

    
    /**
     * 销毁命令处理队列
     */
    public void destroy();
}
