package cn.mellerex.wepi.mclient.framework.service;

import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.Map;

/**
 * 模块中的一个功能，由 FunctionDispatcher 按功能号调用
 */
public interface Function {

    /**
     * 初始化
     *
     * @param params 初始化参数
     */
    public void init(Map<String, String> params);

    /**
     * 执行功能
     *
     * @param request 请求
     * @return 结果
     */
    public Response execute(Request request);
}
