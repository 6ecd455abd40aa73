package cn.mellerex.wepi.mclient.framework.service;

import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.utils.MyLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按功能号分发请求的模块服务基类
 * <p>
 * Subclasses map function numbers (Request.getFunctionNumber) to Function classes with setRule in
 * their init. Every call creates a new instance of the mapped class, initializes it and runs it.
 * A number set twice keeps the class given last.
 */
public abstract class FunctionDispatcher {

    /**
     * A ConcurrentHashMap lets setRule and execute run on different threads without a lock. It
     * rejects null, so setRule with a null class throws NullPointerException.
     */
    private final Map<Integer, Class<? extends Function>> rules =
            new ConcurrentHashMap<Integer, Class<? extends Function>>();

    /**
     * 注册功能号对应的功能类
     *
     * @param functionNumber 功能号
     * @param functionClass  功能类（需有无参构造）
     */
    protected void setRule(int functionNumber, Class<? extends Function> functionClass) {
        rules.put(functionNumber, functionClass);
    }

    /**
     * 执行请求对应的功能；没有注册的功能号或功能类无法创建时返回结果码为 -1 的 Response
     */
    public Response execute(Request request) {
        int functionNumber = request.getFunctionNumber();
        Class<? extends Function> functionClass = rules.get(functionNumber);
        if (functionClass == null) {
            MyLog.error(getClass(), "no function for service code " + request.getServiceCode());
            Response response = new Response();
            response.setResultCode(-1);
            return response;
        }
        Function function;
        try {
            // Needs an accessible no-arg constructor. Any Exception from creating the instance,
            // including one the constructor throws, ends in the -1 response instead of reaching
            // the caller.
            function = functionClass.newInstance();
        } catch (Exception e) {
            MyLog.error(getClass(), "cannot create function " + functionClass.getName(), e);
            Response response = new Response();
            response.setResultCode(-1);
            return response;
        }
        // Each call gets its own empty params map. Exceptions from init or execute are not caught
        // here and reach the caller.
        function.init(new HashMap<String, String>());
        return function.execute(request);
    }
}
