/*
 * Forwards every request unchanged as a synchronous post with header target S2016, type 2016 and
 * body action 5, and asks NetworkServiceHelper to map the reply to MemoModel; init does nothing
 * and the function number is never checked.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.MemoModel;

import java.util.Map;

public class LoadMemoService implements SpecialService {

    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {

        NetworkServiceHelper net = new NetworkServiceHelper();
        net.setHeadTo("S2016");
        net.setHeadType("2016");
        net.setBodyAction("5");
        Response res = net.doSyncPost(request, MemoModel.class);
        return res;
    }

}
