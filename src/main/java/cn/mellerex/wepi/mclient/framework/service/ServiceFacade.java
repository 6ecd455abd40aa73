package cn.mellerex.wepi.mclient.framework.service;

import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.utils.MyLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务门面：模块号 → SpecialService 实现
 * <p>
 * {@code ServiceFacade.App.init(module, className)} registers a service class by name;
 * {@code ServiceFacade.App.callService(request)} runs the service of
 * {@code request.getServiceNumber()} on the calling thread and returns its Response. A service is
 * created and initialized on its first call and then reused. Registering a module again replaces
 * the earlier class.
 */
public enum ServiceFacade {
    /**
     * Single enum constant, so there is one registry per class loader.
     */
    App;

    /**
     * Plain HashMaps: every read and write goes through the synchronized init or getService, and
     * that lock is what keeps them consistent.
     */
    private final Map<Integer, String> serviceClasses = new HashMap<Integer, String>();
    private final Map<Integer, SpecialService> services = new HashMap<Integer, SpecialService>();

    /**
     * 注册模块服务
     *
     * @param moduleNumber 模块号，如 200
     * @param className    SpecialService 实现类的全名
     */
    public synchronized void init(int moduleNumber, String className) {
        serviceClasses.put(moduleNumber, className);
        // Dropping the cached instance makes the next call create the newly registered class
        // instead of reusing the old one.
        services.remove(moduleNumber);
    }

    /**
     * 同步调用服务；模块未注册或无法创建时返回结果码为 -1 的 Response
     */
    public Response callService(Request request) {
        // Only the lookup holds the lock. execute runs unlocked, so calls to the same service can
        // overlap.
        SpecialService service = getService(request.getServiceNumber());
        if (service == null) {
            Response response = new Response();
            response.setResultCode(-1);
            return response;
        }
        return service.execute(request);
    }

    private synchronized SpecialService getService(int moduleNumber) {
        SpecialService service = services.get(moduleNumber);
        if (service == null) {
            String className = serviceClasses.get(moduleNumber);
            if (className == null) {
                MyLog.error(ServiceFacade.class, "service not registered: " + moduleNumber);
                return null;
            }
            try {
                // A class that is not a SpecialService fails the cast with ClassCastException,
                // which is caught below like a missing class.
                service = (SpecialService) Class.forName(className).newInstance();
                // init runs before the instance is cached. If it throws, nothing is stored and the
                // next call tries again.
                service.init(new HashMap<String, String>());
                services.put(moduleNumber, service);
            } catch (Exception e) {
                MyLog.error(ServiceFacade.class, "cannot create service " + className, e);
                return null;
            }
        }
        return service;
    }
}
