/*
 * Sends the NEW_TASK_MASK_READ action with the S2008 head and type 2008 in one post, returning the
 * reply parsed as NewTaskCatalogResponse.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.constant.ServiceCodes;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.NewTaskCatalogResponse;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

public class NewTaskMarkReadFun implements Function {
     @SuppressWarnings("unused")
    private static final String TAG = NewTaskMarkReadFun.class.getSimpleName();



    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        // A fresh helper per call keeps the head and action local to this request.
        NetworkServiceHelper net = new NetworkServiceHelper();
        
        net.setHeadTo("S2008");
        net.setHeadType("2008");
        net.setBodyAction(String.valueOf(ServiceCodes.NEW_TASK_MASK_READ));
        
         // The result is returned as is; any error code is left for the caller to check.
         Response res = net.doSyncPost(request, NewTaskCatalogResponse.class);
         
        return res;
    }

}
