/*
 * Fetches a task's details: the request is posted with body action 14, the S2008 head and type
 * 2008, and the reply is parsed as NewTaskDetailsModel.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.NewTaskDetailsModel;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

public class NewTaskGetDetailsFun implements Function {

     @SuppressWarnings("unused")
     private static final String TAG = NewTaskGetDetailsFun.class.getSimpleName();


    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {

        NetworkServiceHelper helper = new NetworkServiceHelper();
        // The action is a literal rather than a ServiceCodes constant; process and reply use 12
        // and 15 with the same head and response type.
        helper.setBodyAction("14");
        helper.setHeadTo("S2008");
        helper.setHeadType("2008");

        Response resp = helper.doSyncPost(request, NewTaskDetailsModel.class);

        return resp;
    }

}
