/*
 * Sends one request that creates a task catalog, with the S2008 head, type 2008 and the
 * NEW_TASK_CATALOG_CREATE action, and returns the reply parsed as NewTaskCatalogResponse.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.constant.ServiceCodes;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.NewTaskCatalogResponse;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

public class NewTaskCatalogCreateFun implements Function {
     @SuppressWarnings("unused")
    private static final String TAG = NewTaskCatalogCreateFun.class.getSimpleName();



    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        // A new helper for each call, so head and action settings are never shared between
        // requests.
        NetworkServiceHelper net = new NetworkServiceHelper();

        net.setHeadTo("S2008");
        net.setHeadType("2008");
        // Only this action code differs between the create, delete, list and mark-read calls,
        // which share head and response type.
        net.setBodyAction(String.valueOf(ServiceCodes.NEW_TASK_CATALOG_CREATE));
        
         Response res = net.doSyncPost(request, NewTaskCatalogResponse.class);
         
        return res;
    }

}
