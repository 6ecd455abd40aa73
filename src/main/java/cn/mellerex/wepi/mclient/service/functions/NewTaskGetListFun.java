/*
 * Loads a page of new tasks: the PAGING extend becomes the body size, then the request is posted
 * with the S2008 head, type 2008 and the NEW_TASK_GET_LIST action and parsed as
 * NewTaskListResponse.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.constant.ServiceCodes;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.newtask.NewTaskListResponse;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

public class NewTaskGetListFun implements Function {
     @SuppressWarnings("unused")
     private static final String TAG = NewTaskGetListFun.class.getSimpleName();

    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {

        NetworkServiceHelper net = new NetworkServiceHelper();

        net.setHeadTo("S2008");
        net.setHeadType("2008");
        net.setBodyAction(String.valueOf(ServiceCodes.NEW_TASK_GET_LIST));
        // Must be read before the removal below.
        net.setBodySize(request.getExtend("PAGING"));
		// Dropped once copied, so the post carries the page size only as the body size.
		request.removeExtend("PAGING");

        Response res = net.doSyncPost(request, NewTaskListResponse.class);
 
        return  res;
    }

}
