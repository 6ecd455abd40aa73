package cn.mellerex.wepi.mclient.framework.service;

import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.Map;

/**
 * 业务模块服务，按模块号注册到 ServiceFacade
 */
public interface SpecialService {

    /**
     * 初始化
     *
     * @param params 初始化参数
     */
    public void init(Map<String, String> params);

    /**
     * 执行服务
     *
     * @param request 请求
     * @return 结果
     */
    public Response execute(Request request);
}
