/*
 * Lists task catalogs: a fresh NetworkServiceHelper gets the S2008 head, type 2008 and the
 * NEW_TASK_CATALOG_LIST action, and the request is posted with doSyncPost and parsed as
 * NewTaskCatalogResponse.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.constant.ServiceCodes;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.NewTaskCatalogResponse;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

public class NewTaskCatalogListFun implements Function {
     @SuppressWarnings("unused")
    private static final String TAG = NewTaskCatalogListFun.class.getSimpleName();


    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        // Head and action are set before the post; the create, delete and mark-read calls share
        // this reply type.
        NetworkServiceHelper net = new NetworkServiceHelper();
        net.setHeadTo("S2008");
        net.setHeadType("2008");
        net.setBodyAction(String.valueOf(ServiceCodes.NEW_TASK_CATALOG_LIST));

        Response res = net.doSyncPost(request, NewTaskCatalogResponse.class);

        return res;
    }
}
