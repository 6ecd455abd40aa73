/*
 * Creates a new task by posting the request with the S2008 head, type 2008 and the NEW_TASK_CREATE
 * action; the reply is parsed as NewTaskCatalogResponse, the same type the catalog calls use.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.constant.ServiceCodes;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.NewTaskCatalogResponse;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

public class NewTaskCreationFun implements Function {

    @SuppressWarnings("unused")
    private static final String TAG = NewTaskCreationFun.class.getSimpleName();

    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        NetworkServiceHelper net = new NetworkServiceHelper();

        net.setHeadTo("S2008");
        net.setHeadType("2008");
        // Unlike the catalog functions, this action code targets the task itself.
        net.setBodyAction(String.valueOf(ServiceCodes.NEW_TASK_CREATE));

        Response res = net.doSyncPost(request, NewTaskCatalogResponse.class);

        return res;
    }

}
