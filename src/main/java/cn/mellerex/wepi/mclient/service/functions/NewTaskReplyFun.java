/*
 * Posts a task reply using body action 15 with the S2008 head and type 2008, and parses the reply
 * as NewTaskDetailsModel, the same model that details and process return.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.NewTaskDetailsModel;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

/**
 * 新任务回复
 */
public class NewTaskReplyFun implements Function {
        @SuppressWarnings("unused")
        private static final String TAG = NewTaskReplyFun.class.getSimpleName();


    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {

        NetworkServiceHelper helper = new NetworkServiceHelper();
        // Literal action code; the head and type match every other task function here.
        helper.setBodyAction("15");
        helper.setHeadTo("S2008");
        helper.setHeadType("2008");

        Response resp = helper.doSyncPost(request, NewTaskDetailsModel.class);

        return resp;
    }

}
