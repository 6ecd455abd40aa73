/*
 * Posts the request with body action 12, the S2008 head and type 2008, and returns the reply
 * parsed as NewTaskDetailsModel.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.NewTaskDetailsModel;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

public class NewTaskProcessFun implements Function {

     @SuppressWarnings("unused")
     private static final String TAG = NewTaskProcessFun.class.getSimpleName();


    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {

        NetworkServiceHelper helper = new NetworkServiceHelper();
        // Action 12 is a literal; details and reply use 14 and 15 with the same head.
        helper.setBodyAction("12");
        helper.setHeadTo("S2008");
        helper.setHeadType("2008");

        // The response is returned unchecked for the caller to inspect.
        Response resp = helper.doSyncPost(request, NewTaskDetailsModel.class);

        return resp;
    }

}
